// Stand-in for the selmemex consent SDK's view styling (the SDK core is not in the project):
// applies the configuration's colours (#rrggbb strings) and fonts; a blank or malformed colour
// leaves the view as it is.
package com.selmemex.mobilesdk.styling

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.selmemex.mobilesdk.util.ErrorLogger

object ViewStyler {

    private fun parse(color: String?): Int? {
        if (color.isNullOrBlank()) return null
        return try {
            Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logWarning(this, "Invalid colour $color")
            null
        }
    }

    fun isLightColor(color: String?): Boolean = parse(color)?.let { ColorUtils.calculateLuminance(it) > 0.5 } ?: false

    fun isDarkModeEnabled(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun applyBackgroundColor(view: View, color: String?) {
        parse(color)?.let { view.setBackgroundColor(it) }
    }

    @JvmStatic
    fun applyTextColor(view: TextView, color: String?) {
        parse(color)?.let { view.setTextColor(it) }
    }

    fun applyLinkColor(view: TextView, color: String?) = applyTextColor(view, color)

    /**
     * The accent colour for the selected or pressed state; the current text colour otherwise.
     */
    @JvmStatic
    fun applyAccentTextColor(view: TextView, color: String?) {
        val accent = parse(color) ?: return
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed), intArrayOf())
        view.setTextColor(ColorStateList(states, intArrayOf(accent, accent, view.currentTextColor)))
    }

    fun applyRippleColor(view: View, color: String?) {
        val ripple = parse(color) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.foreground = RippleDrawable(ColorStateList.valueOf(ColorUtils.setAlphaComponent(ripple, 0x40)), null, ColorDrawable(Color.WHITE))
        }
    }

    fun applyShadow(view: TextView, show: Boolean) {
        ViewCompat.setElevation(view, if (show) 4 * view.resources.displayMetrics.density else 0f)
    }

    /** A font family name; a blank name keeps the current font. */
    fun applyFont(view: TextView, fontName: String?) {
        if (fontName.isNullOrBlank()) return
        view.typeface = Typeface.create(fontName, view.typeface?.style ?: Typeface.NORMAL)
    }

    @JvmStatic
    fun applyFontName(view: TextView, fontName: String) = applyFont(view, fontName)

    fun applyLinkText(view: TextView, text: String?) {
        view.text = SpannableString(text.orEmpty()).apply { setSpan(UnderlineSpan(), 0, length, 0) }
    }

    fun applyStartDrawable(view: TextView, drawableRes: Int, paddingPx: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
        view.compoundDrawablePadding = paddingPx
    }
}

// Stand-in for the selmemex consent SDK's auto-fitting text view (the SDK core is not in the
// project): shrinks its text to one line of its width and reports each new size.
package com.selmemex.mobilesdk.util

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class AutoFitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var notifyListener: (() -> Unit)? = null
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)

    fun setNotifyListener(listener: () -> Unit) {
        notifyListener = listener
    }

    /** Size in pixels. */
    fun applyTextSize(size: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val available = w - totalPaddingLeft - totalPaddingRight
        if (available > 0) {
            val measure = TextPaint(paint)
            while (measure.textSize > minTextSize && measure.measureText(text.toString()) > available) {
                measure.textSize -= 1f
            }
            applyTextSize(measure.textSize)
        }
        notifyListener?.invoke()
    }
}

// Stand-in for the selmemex consent SDK's confirmation dialog (the SDK core is not in the
// project): an AppCompat alert dialog in the configuration's colours.
package com.selmemex.mobilesdk.screen.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selmemex.mobilesdk.styling.ViewStyler

class ConfirmationDialog(
    private val activity: Activity,
    private val dialogTitle: String,
    private val dialogDescription: String,
    private val positiveButtonText: String,
    private val negativeButtonText: String,
    private val bottomSheetButtonColor: String?,
    private val backgroundColor: String?,
    private val androidCustomFont: String,
    private val listener: OnConfirmListener
) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(dialogTitle)
            .setMessage(dialogDescription)
            .setPositiveButton(positiveButtonText) { _, _ -> listener.onConfirm() }
            .setNegativeButton(negativeButtonText, null)
            .create()
            .also { styleDialog(it, bottomSheetButtonColor, backgroundColor, androidCustomFont) }
            .show()
    }
}

/**
 * Buttons in the accent colour; on a background colour the texts turn white or black, whichever
 * stays readable.
 */
internal fun styleDialog(dialog: AlertDialog, buttonColor: String?, background: String?, fontName: String) {
    dialog.setOnShowListener {
        listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).forEach { which ->
            dialog.getButton(which)?.let { ViewStyler.applyTextColor(it, buttonColor) }
        }
        val texts = listOfNotNull(
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle),
            dialog.findViewById<TextView>(android.R.id.message)
        )
        if (!background.isNullOrBlank()) {
            try {
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor(background)))
                val textColor = if (ViewStyler.isLightColor(background)) Color.BLACK else Color.WHITE
                texts.forEach { it.setTextColor(textColor) }
            } catch (e: IllegalArgumentException) {
                // A malformed colour keeps the theme's background.
            }
        }
        texts.forEach { ViewStyler.applyFont(it, fontName) }
    }
}

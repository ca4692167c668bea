// Stand-in for the selmemex consent SDK's information dialog (the SDK core is not in the project):
// one message and one button.
package com.selmemex.mobilesdk.screen.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

class InfoDialog(
    private val activity: Activity,
    private val title: String?,
    private val body: String?,
    private val buttonLabel: String?,
    private val themeColor: String?,
    private val background: String?,
    private val customFontName: String,
    private val onDismiss: (() -> Unit)?
) {
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(buttonLabel ?: activity.getString(android.R.string.ok)) { _, _ -> onDismiss?.invoke() }
            .create()
            .also { styleDialog(it, themeColor, background, customFontName) }
            .show()
    }
}

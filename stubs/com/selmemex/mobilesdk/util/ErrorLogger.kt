// Stand-in for the selmemex consent SDK's logger (the SDK core is not in the project): logcat.
package com.selmemex.mobilesdk.util

import android.util.Log

object ErrorLogger {
    fun logWarning(source: Any, message: String) {
        Log.w(tag(source), message)
    }

    fun logError(source: Any, message: String) {
        Log.e(tag(source), message)
    }

    private fun tag(source: Any) = "Consent " + source.javaClass.name.substringAfterLast('.')
}

package com.selmemex.mobilesdk.ui.activity

import android.widget.ImageView
import com.selmemex.mobilesdk.ConsentChoices
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.i.UiEvent
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.q.ConsentCallback
import com.selmemex.mobilesdk.util.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class ParentHomeScreen: WebScreen(layoutId = R.layout.pm_activity_parent_home) {

    class HeaderLogoLoader(private val config: UiConfig, private val screen: ParentHomeScreen) {

        // Downloads the header logo on the IO dispatcher and shows it; failures are only logged.
        suspend fun loadHeaderLogo(scope: CoroutineScope) {
            try {
                val deferredBitmapImage = CoroutineScope(Dispatchers.Main).async(Dispatchers.IO) {
                    // With no header logo URL this yields null, and setImageBitmap(null) then
                    // leaves the logo view empty instead of failing.
                    config.headerLogoUrl?.let { screen.getBitmapFromUrl(it) }
                }
                val logoImage = deferredBitmapImage.await()
                val layoutLogo = screen.findCachedView<ImageView>(R.id.pmHeaderLogoIv)
                layoutLogo.setImageBitmap(logoImage)
            } catch (ex: Exception) {
                val errorMessage = "Error occurred while loading logo image. ${ex.localizedMessage}"
                // Download and view-lookup errors are caught here, so a missing logo never stops
                // the screen; only the message is logged.
                ErrorLogger.e(scope, errorMessage)
            }
        }
    }

    class AcceptCoroutine(private val choiceId: Int) {

        fun run() {
            ConsentManager.acceptAll(AcceptAllCallback(), choiceId, EventOrigin.MANAGER )
        }

        class AcceptAllCallback: ConsentCallback {
            /**
             * Both events fire whatever success or choices hold, the click event always before
             * USER_ACTION_COMPLETE.
             */
            override fun onResult(success: Boolean, choices: ConsentChoices) {
                with(ConsentManager){
                    onUiEvent(UiEvent.ACCEPT_ALL_BUTTON_CLICKED)
                    onUiEvent(UiEvent.USER_ACTION_COMPLETE)
                }
            }
        }
    }
    class DenyCoroutine(private val choiceId: Int) {
        fun run() {
            ConsentManager.denyAll(DenyAllCallback(), choiceId, EventOrigin.MANAGER)
        }

        class DenyAllCallback : ConsentCallback {
            /**
             * Same as AcceptAllCallback: outcome is ignored, and the deny click is reported before
             * USER_ACTION_COMPLETE.
             */
            override fun onResult(success: Boolean, choices: ConsentChoices) {
                with(ConsentManager){
                    onUiEvent(UiEvent.DENY_ALL_BUTTON_CLICKED)
                    onUiEvent(UiEvent.USER_ACTION_COMPLETE)
                }
            }
        }
    }
}

// Stand-in for the selmemex consent SDK's consent manager (the SDK core is not in the project):
// opens the privacy manager, stores choices as the IAB TCF preferences and reports UI events to the
// registered listeners.
package com.selmemex.mobilesdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.selmemex.mobilesdk.callback.ConsentCallback
import com.selmemex.mobilesdk.event.UiEvent
import com.selmemex.mobilesdk.event.UiEventListener
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.tcf.TcfPreferences
import com.selmemex.mobilesdk.tcf.publisher.PublisherTcData
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import java.util.concurrent.CopyOnWriteArrayList

object ConsentManager {
    private val listeners = CopyOnWriteArrayList<UiEventListener>()
    private var context: Context? = null
    private var privacyManagerVisible = false

    fun addUiEventListener(listener: UiEventListener) {
        listeners.add(listener)
    }

    /**
     * Starts the privacy manager unless it is already shown.
     */
    fun showPrivacyManager(context: Context) {
        this.context = context.applicationContext
        if (privacyManagerVisible) return
        val intent = Intent(context, ParentHomeScreen::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun setPrivacyManagerVisible(visible: Boolean) {
        privacyManagerVisible = visible
    }

    /**
     * Grants every purpose, special feature and vendor, then reports ACCEPT_ALL_BUTTON_CLICKED and
     * USER_ACTION_COMPLETE.
     */
    fun acceptAll(navState: Int) {
        acceptAll(eventCallback(UiEvent.ACCEPT_ALL_BUTTON_CLICKED), navState, EventOrigin.MANAGER)
    }

    /**
     * Refuses everything, legitimate interests included, then reports DENY_ALL_BUTTON_CLICKED and
     * USER_ACTION_COMPLETE.
     */
    fun denyAll(navState: Int) {
        denyAll(eventCallback(UiEvent.DENY_ALL_BUTTON_CLICKED), navState, EventOrigin.MANAGER)
    }

    fun acceptAll(callback: ConsentCallback, navState: Int, origin: EventOrigin) {
        val vendorList = ConsentConfigRepository.vendorList
        val purposes = vendorList.purposes.map { it.id }.toSet()
        val vendors = vendorList.vendors.map { it.id }.toSet()
        val data = ConsentData(purposes, purposes, vendorList.specialFeatures.map { it.id }.toSet(),
            vendors, vendors, PublisherTcData(purposes, purposes))
        submitConsent(callback, data, navState, origin)
    }

    fun denyAll(callback: ConsentCallback, navState: Int, origin: EventOrigin) {
        val data = ConsentData(emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
            PublisherTcData(emptySet(), emptySet()))
        submitConsent(callback, data, navState, origin)
    }

    /**
     * Stores the choice; without a context (the privacy manager was never opened) the callback and
     * the listeners get NOT_INITIALIZED.
     */
    fun submitConsent(callback: ConsentCallback, consentData: ConsentData, navState: Int, origin: EventOrigin) {
        val context = context
        if (context == null) {
            callback.onConsentResult(false, ConsentChoices.NOT_INITIALIZED)
            listeners.forEach { it.onError(ConsentChoices.NOT_INITIALIZED) }
            return
        }
        TcfPreferences.store(context, ConsentConfigRepository.vendorList, consentData, navState,
            ConsentConfigRepository.textLanguage())
        callback.onConsentResult(true, null)
    }

    fun trackEvent(event: UiEvent) {
        listeners.forEach { it.onEvent(event) }
    }

    private fun eventCallback(event: UiEvent) = object : ConsentCallback {
        override fun onConsentResult(consentGiven: Boolean, errorCode: ConsentChoices?) {
            if (consentGiven) {
                trackEvent(event)
                trackEvent(UiEvent.USER_ACTION_COMPLETE)
            }
        }
    }
}

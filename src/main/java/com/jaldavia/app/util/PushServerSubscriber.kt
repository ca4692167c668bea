/*
 * Registers this device with a push server in two stages and keeps the results in shared singleton
 * state. InitRequestListener takes the guid response, keeps it in guid and in preferences, flags a
 * backup, then calls subscribeToService. That method waits for a stored FCM token, sends a
 * ServiceSubscription through the global Volley queue, and on success keeps the returned id in
 * serviceId and in preferences. Failures at either stage are only logged.
 */
package com.jaldavia.app.util

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import com.android.volley.Response
import com.android.volley.VolleyError
import com.jaldavia.app.api.pushserver.SubscribeToAlertService
import com.jaldavia.app.model.Guid
import com.jaldavia.app.model.ServiceSubscription
import com.jaldavia.app.services.fcm.FCMMessagingService
import com.jaldavia.app.api.volley.GlobalRequestQueue
import timber.log.Timber

object PushServerSubscriber {
    var guid = ""
        private set
    var serviceId = ""
        private set

    internal class InitRequestListener(private val prefs: SharedPreferences, private val context: Context) : Response.Listener<Guid> {
        //Obtenemos el guid
        override fun onResponse(response: Guid) {
            Timber.d(" guid received from server => %s", response.guid)
            guid = response.guid
            prefs.edit().putString("guid", response.guid).apply()
            // Tells the backup service that preferences changed, so the new guid can be included
            // in the next backup.
            BackupManager(context).dataChanged()
            // Subscribing starts only here, so the service subscription never happens if the guid
            // request fails.
            subscribeToService(context)
        }
    }

    internal object InitErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            Timber.e(error)
        }
    }


    /**
     * Retries every 1000 ms with no limit until a token has been stored.
     */
    private fun subscribeToService(context: Context) {
        val regId = FCMMessagingService.getStoredToken(context)

        // it can happen that the gcm token is not yet available in our application.
        if (regId == null) {
            // retry once the token has been registered
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    Timber.d("GCM Token not yet available, can happen. retry in 1 sec")
                    subscribeToService(context)
                }
            }, 1000)
            return
        }

        Timber.d("service gcm token : %s", regId)
        // Gives a label of the form "brand, model".
        val device = Build.BRAND + ", " + Build.MODEL
        val androidVersion = Build.VERSION.RELEASE

        val subscription = ServiceSubscription(
                serviceName = "flash",
                registrationId = regId,
                deviceName = device,
                osVersion = androidVersion)

        val listener = Response.Listener<ServiceSubscription> { serviceSubscription ->
            Timber.d("Successfully subscribed to " + serviceSubscription.serviceName + "!"
                    + "\n service id: " + serviceSubscription.serviceId)

            serviceId = serviceSubscription.serviceId

            // The service id goes to the BackupAgent preferences file, which may differ from the
            // prefs that hold the guid.
            context.getSharedPreferences(BackupAgent.prefsName, Context.MODE_PRIVATE)
                    .edit().putString("service_id", serviceId).apply()
            BackupManager(context).dataChanged()
        }

        // On failure serviceId keeps its earlier value and nothing is retried.
        val errorListener = Response.ErrorListener { volleyError -> Timber.e(volleyError) }
        val request = SubscribeToAlertService(subscription, listener, errorListener)
        GlobalRequestQueue.get().add(request)
    }
}

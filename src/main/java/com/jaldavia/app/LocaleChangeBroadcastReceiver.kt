/*
 * When the device locale changes, renames every notification channel the app has already
 * registered to its label in the new language, then registers it again under the same id so the
 * system updates the name it shows.
 */
package com.jaldavia.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LocaleChangeBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast delivered to this receiver is ignored.
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (channel in notificationManager.notificationChannels) {
                // A channel id not listed here takes the app name instead of keeping a label in
                // the old language.
                val name = when (channel.id) {
                    "splash" -> context.getString(R.string.channel_splash)
                    "flood" -> context.getString(R.string.channel_flood)
                    "warning" -> context.getString(R.string.channel_receive_severe_weather_warnings)
                    "flash" -> context.getString(R.string.channel_flash)
                    "message" -> context.getString(R.string.channel_message)
                    else -> context.getString(R.string.app_name)
                }
                channel.name = name
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}

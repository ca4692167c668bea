/*
 * Receives FCM callbacks and hands them to PushNotificationsService. A new token is saved under
 * "gcm_key" and triggers token and subscription updates. Each data message is copied into a Bundle
 * and queued as a notify job.
 */
package com.jaldavia.app.fcm;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

public class FCMMessagingService extends FirebaseMessagingService {
    /**
     * Returns null until a token has been stored.
     */
    public static String getStoredToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_key", null);
    }

    /**
     * The token is saved before either job is queued because both jobs read it back through
     * getStoredToken.
     */
    protected static void storeToken(Context context, @NonNull String token) {
        Timber.a("storeToken: %s", token);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcm_key", token).apply();
        PushNotificationsService.requestTokenUpdate(context);
        PushNotificationsService.requestSubscriptionUpdate(context);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Timber.a("onReceive");
        Bundle extras = new Bundle();
        // Every value is put as a String, so the handlers read these extras with getStringExtra.
        for (String key : message.getData().keySet()) {
            String value = message.getData().get(key);
            Timber.a("key: %s => value: %s", key, value);
            extras.putString(key, value);
        }
        PushNotificationsService.enqueueNotify(getApplicationContext(), extras);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Timber.a("onNewToken: %s", token);
        storeToken(this, token);
    }
}

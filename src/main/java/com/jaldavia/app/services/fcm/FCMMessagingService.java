/*
 * Bridges Firebase Cloud Messaging into the app. Each incoming data payload is copied, key by key,
 * into a Bundle and handed to PushNotificationsService as notify work. Each new token is saved
 * under "gcm_key" in the default shared preferences, then a token update and a subscription update
 * are queued. getStoredToken reads that same key.
 */
package com.jaldavia.app.services.fcm;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

/**
 * Receives FCM messages and token updates.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    public static String getStoredToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_key", null);
    }

    protected static void storeToken(Context context, String token) {
        Logger.d("storeToken: %s", token);
        // apply() updates the in-memory preferences at once, so the two requests queued next read
        // this token even before it reaches disk.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcm_key", token).apply();
        PushNotificationsService.requestTokenUpdate(context);
        PushNotificationsService.requestSubscriptionUpdate(context);
    }

    @Override
    public void onMessageReceived(final RemoteMessage message){
        Logger.d("onReceive");

        final Bundle extras = new Bundle();
        for(final String key: message.getData().keySet()){
            final String value = message.getData().get(key);
            Logger.d("key: %s => value: %s", key, value);
            extras.putString(key, value);
        }
        PushNotificationsService.enqueueNotify(getApplicationContext(), extras);
    }

    @Override
    public void onNewToken(String token) {
        Logger.d("onNewToken: %s", token);
        storeToken(this, token);
    }
}

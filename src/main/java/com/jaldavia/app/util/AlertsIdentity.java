package com.jaldavia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavia.app.JaldaViaApplication;

/**
 * The device's ids on the alerts push server, as PushServerSubscriber stored them at registration:
 * the user id ("guid") and the id of its alert service ("service_id"). Empty until registered.
 */
public final class AlertsIdentity {

    private AlertsIdentity() {
    }

    public static String userId() {
        return prefs().getString("guid", "");
    }

    public static String serviceId() {
        return prefs().getString("service_id", "");
    }

    private static SharedPreferences prefs() {
        return JaldaViaApplication.getInstance().getSharedPreferences(BackupAgent.prefsName, Context.MODE_PRIVATE);
    }
}

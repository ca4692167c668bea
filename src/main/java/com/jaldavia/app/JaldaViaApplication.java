/*
 * Runs once per process, before any activity, service or widget code. onCreate first stores the
 * instance for the static getter and plants a log tree. It then sets up the request queue and asks
 * for an alert id if none is stored. Next it initialises the settings, subscription, analytics and
 * page-view singletons and starts a remote config fetch. Finally it registers a lifecycle callback
 * that keeps the started-activity count read by isInForeground.
 */
package com.jaldavia.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.jaldavia.app.api.GenerateGUIDForAlertsRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.util.BackupAgent;
import com.jaldavia.app.util.PushServerSubscriber;

import java.util.Locale;

import app.jaldavia.shared.AnalyticsTracker;
import app.jaldavia.shared.PageViewTracker;
import app.jaldavia.shared.SettingsStore;
import app.subscription.SubscriptionManager;
import logging.Logger;

/**
 * The app's process: sets up the request queue, the stores, subscription state, analytics and
 * remote config before any screen, widget or service runs, and tracks whether a screen is shown.
 */
public class JaldaViaApplication extends Application implements Configuration.Provider {

    /**
     * Null until onCreate runs, so getInstance only returns an object once the process has started
     * the application.
     */
    private static JaldaViaApplication instance;

    /**
     * Number of activities between onStart and onStop, changed only by the lifecycle callback
     * below.
     */
    private int startedActivities;

    /**
     * The app-wide context, for code that is given none.
     */
    public static JaldaViaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they run can already call getInstance().
        instance = this;
        Logger.plant(new Logger.LogTree());
        // A failure while setting up the queue or sending the alert id request is only logged, and
        // the rest of onCreate still runs.
        try {
            GlobalRequestQueue.init(this);
            SharedPreferences alerts = getSharedPreferences(BackupAgent.prefsName, MODE_PRIVATE);
            // With the empty default, a missing "guid" entry and an empty one both send the
            // request. It is sent again on each process start until the preferences hold a
            // non-empty guid.
            if (alerts.getString("guid", "").isEmpty()) {
                GlobalRequestQueue.get().add(new GenerateGUIDForAlertsRequest(Locale.getDefault().getLanguage(),
                        new PushServerSubscriber.InitRequestListener(alerts, this), PushServerSubscriber.InitErrorListener.INSTANCE));
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // Placed after the try, so these singletons are set up even when the request queue failed.
        SettingsStore.INSTANCE.initialize(this);
        SubscriptionManager.INSTANCE.initialize(this);
        AnalyticsTracker.INSTANCE.initialize(this);
        PageViewTracker.INSTANCE.configure();
        RemoteConfigInitializer.INSTANCE.fetchRemoteConfig();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Going from activity A to B moves the count 1, 2 (B started), 1 (A stopped). B
                // starts before A stops, so the count does not drop to 0 during the switch.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * True while one of the app's screens is started (visible).
     */
    public boolean isInForeground() {
        // A count of 0 means no activity is between onStart and onStop, for example once the last
        // screen has stopped.
        return startedActivities > 0;
    }

    /**
     * WorkManager starts on demand with this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A default configuration with no custom settings.
        return new Configuration.Builder().build();
    }
}

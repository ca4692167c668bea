package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.JaldaViaApplication;

import logging.Logger;

/**
 * Provider for the weather widget. Starts a widget update whenever the widget is updated
 * or its options change.
 */
public class BaseWeatherWidgetProvider extends AppWidgetProvider {

    private void logToCrashlytics(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Chooses the update path by app state: WidgetUpdateService when the app is in the background,
     * WidgetUpdateJobService otherwise. Any failure is logged and recorded, not thrown, so a
     * broadcast callback never brings the process down.
     */
    private void updateWidget(Context context) {
        try {
            Logger.plant(new Logger.LogTree());
            Logger.tag("WeerPlazaWidgetProvider");

            // The cast assumes the application class is JaldaViaApplication.
            JaldaViaApplication app = (JaldaViaApplication) context.getApplicationContext();
            if (!app.isInForeground()) {
                logToCrashlytics("update the widget, WITH notification as we are in background");
                WidgetUpdateService.start(app);
            } else {
                logToCrashlytics("update the widget, no notification needed as we are in foreground");
                WidgetUpdateJobService.start(context);
            }
        } catch (Throwable t) {
            Logger.logException(t);
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // An options change, such as a new widget size, triggers the same full refresh as
        // onUpdate. The id and options passed in are not used.
        updateWidget(context);
    }

    // Called when the widget has been added by the user or needs an update.
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidget(context);
    }
}

package com.jaldavia.app.appwidget;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Job that updates all weather widgets with WidgetUpdater, without a foreground notification; used
 * while the app is in the foreground and after a widget's place was chosen.
 */
public class WidgetUpdateJobService extends JobIntentService {

    /**
     * One id per service class; 1001, 1003 and 1004 belong to the push, splash and flash jobs.
     */
    private static final int JOB_ID = 1002;

    public static void start(Context context) {
        enqueueWork(context, WidgetUpdateJobService.class, JOB_ID, new Intent());
    }

    public static void update(Context context) {
        start(context);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        new WidgetUpdater(this).updateWidgets(intent);
    }
}

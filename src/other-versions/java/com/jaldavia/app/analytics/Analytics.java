/*
 * Keeps one lazily built analytics Tracker for the whole process and sends screen views through
 * it, with trackScreen creating the tracker on first use via getTracker.
 */
package com.jaldavia.app.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaldavia.app.R;

public class Analytics {

    private static Tracker tracker;

    public static Tracker getTracker(Context context) {
        // Built once from the application context and the analytics_id resource; later calls
        // return the same tracker whatever context they pass.
        if (tracker == null) {
            tracker = GoogleAnalytics.a(context.getApplicationContext())
                    .a(context.getString(R.string.analytics_id));
            tracker.c(true);
            tracker.a(false);
            tracker.b(true);
        }
        return tracker;
    }

    public static void trackScreen(Context context, String screen) {
        Tracker tracker = getTracker(context);
        tracker.a(screen);
        tracker.a(new HitBuilders.ScreenViewBuilder().a());
    }

}

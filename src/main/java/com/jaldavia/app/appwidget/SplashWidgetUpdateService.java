/*
 * Draws a precipitation chart for each splash widget's location and sends it to the home screen as
 * a bitmap. update enqueues the job. onHandleWork first collects a location per widget from the
 * SharedPreferences file named after SplashWidgetProvider, falling back to the LocationPrefs
 * location. It then fetches forecast data per widget with a blocking request and calls
 * updateWidget. updateWidget renders FluidPrecipChart off screen, because RemoteViews cannot host
 * that custom view, then sets the bitmap, time labels, location name and click intent. Failures in
 * the job are recorded to Crashlytics.
 */
package com.jaldavia.app.appwidget;

import app.jaldavia.shared.LocationPrefs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.JobIntentService;

import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import java.util.Map;

public class SplashWidgetUpdateService extends JobIntentService {

    private static final String TAG = "SplashWidgetUpdate";
    private static final int SPLASHWIDGET_JOB_ID = 1003;

    /**
     * Returns null for a null location or a failed request. It blocks the worker thread on the
     * future, which acts as both the listener and the error listener.
     */
    private Splash fetchLocationData(JaldaViaLocation location) {
        if (location == null) {
            return null;
        }

        RequestFuture<Splash> future = RequestFuture.newFuture();
        SplashRequest splashRequest = new SplashRequest(location, future, future);
        GlobalRequestQueue.get().add(splashRequest);
        try {
            return future.get();
        } catch (Exception e) {
            Log.e(TAG, "Error refreshing widget", e);
            return null;
        }
    }

    public static void update(Context context) {
        try {
            // Exceptions from enqueueing are recorded to Crashlytics instead of reaching callers
            // such as WidgetConfigurationActivity.
            JobIntentService.enqueueWork(context, SplashWidgetUpdateService.class, SPLASHWIDGET_JOB_ID, new Intent());
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updateWidget(int widgetId, JaldaViaLocation location, Splash data) {
        AppWidgetManager awm = AppWidgetManager.getInstance(this);

        // Returns before any view work and leaves the widget's previous content. The label indexes
        // below need at least one entry.
        if (data.precip == null || data.precip.isEmpty()) {
            Log.w(TAG, "Emtpy data set");
            return;
        }

        // The widget's minimum size from its provider info sizes both the off-screen layout and
        // the chart.
        AppWidgetProviderInfo component = awm.getAppWidgetInfo(widgetId);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.appwidget_chart);

        // Render the remoteview in a backbuffer so we can pass that to the remote layout
        LinearLayout remoteLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.appwidget_chart, null, false);

        FluidPrecipChart chart = new FluidPrecipChart(this);
        // Chart height is half the minimum width; a minWidth of 250 px gives a 250 by 125 chart.
        chart.setLayoutParams(new LinearLayout.LayoutParams(component.minWidth, (int) (0.5f * component.minWidth)));
        chart.setShowNow(false);
        chart.setTextSize(getResources().getDimension(R.dimen.chart_text));

        // Child 1 of the inflated layout is replaced by the real chart, so the chart is measured
        // together with the labels around it.
        remoteLayout.removeViewAt(1);
        remoteLayout.addView(chart, 1);
        // The layout is measured unconstrained, then capped at the minimum size, then fixed at the
        // resulting size. The layout call that follows gives the chart a non-zero width and
        // height, which Bitmap.createBitmap requires.
        remoteLayout.measure(View.MeasureSpec.makeMeasureSpec(component.minWidth, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(component.minHeight, View.MeasureSpec.UNSPECIFIED));
        remoteLayout.measure(View.MeasureSpec.makeMeasureSpec(component.minWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(component.minHeight, View.MeasureSpec.AT_MOST));
        remoteLayout.measure(View.MeasureSpec.makeMeasureSpec(remoteLayout.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(remoteLayout.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        remoteLayout.layout(0, 0, remoteLayout.getMeasuredWidth(), remoteLayout.getMeasuredHeight());

        // The data is set after layout, so the chart draws at its final size.
        chart.setPrecipitation(data.precip);

        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));

        views.setImageViewBitmap(R.id.chart, b);

        // Set click through to chart
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.jaldavia.app.SPLASH_ALARM");
        intent.putExtra("location", location);
        // Widget id plus 4000 gives each widget its own request code. FLAG_CANCEL_CURRENT replaces
        // the older intent, so the latest location extra is used.
        views.setOnClickPendingIntent(R.id.chart, PendingIntent.getActivity(this, widgetId + 4000, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));

        // Set the time labels underneath the chart
        views.setTextViewText(R.id.time1, data.precip.get(0).getTime());
        // The labels take the first, middle and last entries: with 24 entries that is indices 0,
        // 12 and 23, and a single entry fills all three.
        views.setTextViewText(R.id.time2, data.precip.get(data.precip.size() / 2).getTime());
        views.setTextViewText(R.id.time3, data.precip.get(data.precip.size() - 1).getTime());
        views.setTextViewText(R.id.location, location.name);

        awm.updateAppWidget(widgetId, views);
    }

    /**
     * Job handler. This is run on a background thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(SplashWidgetProvider.class.getName(), Context.MODE_PRIVATE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, SplashWidgetProvider.class));
            // This first pass gathers locations. A widget with no stored entry and no
            // LocationPrefs location is left out and not updated.
            Map<Integer, JaldaViaLocation> widgetLocations = new ArrayMap<>(appWidgetIds.length);

            Gson gson = new Gson();
            // Get location
            for (int widgetId : appWidgetIds) {
                String locationString = sharedPreferences.getString(String.valueOf(widgetId), null);
                JaldaViaLocation location;
                if (locationString != null) {
                    location = gson.fromJson(locationString, JaldaViaLocation.class);
                } else {
                    location = LocationPrefs.getLocation(this);
                }

                if (location != null) {
                    widgetLocations.put(widgetId, location);
                }
            }

            // Get forecast data for all locations and update the widgets
            for (Map.Entry<Integer, JaldaViaLocation> entry : widgetLocations.entrySet()) {
                Splash chartData;

                JaldaViaLocation location = entry.getValue();
                // A current-location widget is resolved when its data is fetched, then marked
                // again so the click intent carries "current".
                if ("current".equals(location.id)) {
                    location = LocationPrefs.getLocation(this);
                    chartData = fetchLocationData(location);
                    if (location != null) {
                        location.id = "current";
                    }
                } else {
                    // Each widget fetches on its own, even when several widgets share a location.
                    chartData = fetchLocationData(location);
                }

                // A failed fetch skips only this widget; the others still update.
                if (chartData == null) {
                    continue;
                }

                updateWidget(entry.getKey(), location, chartData);
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

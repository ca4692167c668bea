/*
 * Computes, for each flash widget, how far the nearest lightning flash is from the widget's
 * location, then redraws the widget with a layout chosen by that distance. update enqueues the
 * job. onHandleWork fetches the flash list once, then for each widget reads its location JSON from
 * the SharedPreferences file named after FlashWidgetProvider, computes the distance and calls
 * updateWidget. A stored id of "current" is swapped for the live location from LocationPrefs and
 * set again afterwards, so the click intent keeps the marker. Any throwable in the job is recorded
 * to Crashlytics instead of crashing.
 */
package com.jaldavia.app.appwidget;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.UnitSettings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;

import java.util.List;

public class FlashWidgetUpdateService extends JobIntentService {

    /**
     * JobIntentService expects one fixed job id per service class. This one differs from the
     * splash service's 1003.
     */
    private static final int FLASHWIDGET_JOB_ID = 1004;
    private final static String TAG = "FlashWidgetUpdate";

    /**
     * Returns the distance in kilometers of the given location to the closest flash in the list,
     * or -1 when the location is unknown.
     */
    private float closestFlashDistanceKm(List<Flash> flashes, JaldaViaLocation location) {
        // updateWidget reads -1 as an unknown location and picks the no-lightnings layout and
        // label.
        if (location == null) {
            Log.w(TAG, "No known location");
            return -1;
        }

        // Location.distanceBetween writes the distance in metres into element 0 of this array.
        float[] distance = new float[1];
        // Because the search starts at Float.MAX_VALUE, the list must not be empty; getFlashData
        // returns null rather than an empty list. Example: flashes at 12 400 m and 8 300 m give
        // 8.3 km.
        float best = Float.MAX_VALUE;
        for (Flash flash : flashes) {
            Location.distanceBetween(location.latitude, location.longitude, flash.latitude, flash.longitude, distance);

            if (distance[0] < best) {
                best = distance[0];
            }
        }
        return best / 1000;
    }

    /**
     * Fetches the current flash data, or null when there is none.
     */
    private List<Flash> getFlashData() {
        RequestFuture<FlashResponse> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so get() below either returns the
        // response or throws.
        FlashRequest req = new FlashRequest(0L, future, future);

        GlobalRequestQueue.get().add(req);

        FlashResponse response;
        try {
            // Blocks the worker thread that onHandleWork runs on until the request completes.
            response = future.get();
        } catch (Exception e) {
            Log.e(TAG, "Error refreshing widget", e);
            return null;
        }

        if (response.flashes == null || response.flashes.isEmpty()) {
            return null;
        }

        return response.flashes;
    }

    public static void update(Context context) {
        JobIntentService.enqueueWork(context, FlashWidgetUpdateService.class, FLASHWIDGET_JOB_ID, new Intent());
    }

    private void updateWidget(int widgetId, float distance, JaldaViaLocation location) {
        AppWidgetManager awm = AppWidgetManager.getInstance(this);

        int id;
        // Examples: -1 or 45 km pick no_lightnings, 7.5 km picks lightnings_now, and 25 km picks
        // lightnings_coming. The bounds are inclusive, so exactly 10 km counts as now.
        if (distance < 0) {
            id = R.layout.appwidget_no_lightnings;
        } else if (distance <= 10) {
            id = R.layout.appwidget_lightnings_now;
        } else if (distance <= 30) {
            id = R.layout.appwidget_lightnings_coming;
        } else {
            id = R.layout.appwidget_no_lightnings;
        }

        double displayDistance = UnitSettings.distanceUnit.convertFromKilometers(distance);

        RemoteViews views = new RemoteViews(getPackageName(), id);

        if (location != null) {
            views.setTextViewText(R.id.appwidget_location, location.name);
        }
        // Any known distance, even one beyond 30 km, gets the converted distance label. Only the
        // -1 sentinel shows the no-known-lightnings text.
        if (distance > -1) {
            views.setTextViewText(R.id.appwidget_distance_label, getString(R.string.lightning_distance, displayDistance, getString(UnitSettings.distanceUnit.getKilometerUnitResId())));
        } else {
            views.setTextViewText(R.id.appwidget_distance_label, getString(R.string.no_known_lightnings));
        }

        // Set click through to lightning activity
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.jaldavia.app.FLASH_ALARM");
        intent.putExtra("location", location);
        // Adding the widget id gives each widget its own request code. FLAG_CANCEL_CURRENT
        // replaces the earlier intent, so the new location extra takes effect.
        PendingIntent pendingLightingIntent = PendingIntent.getActivity(this, widgetId + 4001, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.appwidget_status, pendingLightingIntent);

        awm.updateAppWidget(widgetId, views);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(FlashWidgetProvider.class.getName(), Context.MODE_PRIVATE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            List<Flash> flashData = getFlashData();

            // With no flash data, no widget is touched and each keeps its last view.
            if (flashData == null) {
                return;
            }

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, FlashWidgetProvider.class));

            Gson gson = new Gson();
            for (int widgetId : appWidgetIds) {


                String locationString = sharedPreferences.getString(String.valueOf(widgetId), null);
                JaldaViaLocation location = null;
                boolean isActualLocation = false;
                if (locationString != null) {
                    location = gson.fromJson(locationString, JaldaViaLocation.class);
                    // The marker is read before location is replaced, since the live location need
                    // not carry it.
                    isActualLocation = "current".equals(location.id);
                    if (isActualLocation) {
                        location = LocationPrefs.getLocation(this);
                    }
                } else {
                    location = LocationPrefs.getLocation(this);
                }

                float distance = closestFlashDistanceKm(flashData, location);

                // Restores the marker after the distance is computed. A null live location stays
                // null.
                if (isActualLocation && location != null) {
                    location.id = "current";
                }

                updateWidget(widgetId, distance, location);
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}

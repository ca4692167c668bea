/*
 * Refreshes the home-screen weather widgets. updateWidgets picks either every placed widget across
 * the three provider components or the one widget named in a user refresh intent. If any of those
 * widgets follows the device location, it also starts a device-location lookup, then hands the id
 * list to a shared thread pool. On that pool thread, updateWidget sizes each widget's layout from
 * its minimum width and height and resolves its stored location. It shows a spinner, blocks on a
 * forecast request, then fills the views and click actions, pushing each widget's views to the
 * home screen three times. The mapping from widget to location lives in a private preferences file
 * keyed by the widget id as a decimal string.
 */
package com.jaldavia.app.appwidget;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.WindDirectionIcons;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

public class WidgetUpdater {
    /**
     * Name of the private SharedPreferences file where each key is a widget id written as a
     * decimal string and each value is a location id or CURRENT_LOCATION; both updateWidgets and
     * updateWidget read it.
     */
    public final static String WIDGET_SHARED_PREFS = "widget_shared_prefs";

    // Preference value marking a widget that follows the device location
    public final static String CURRENT_LOCATION = "current_location";

    /**
     * Used for resources, preferences and the package manager, both on the calling thread and
     * later from pool threads and the location callback.
     */
    private final Context context;

    /**
     * Created once when the class loads; each updateWidgets call submits one task, so at most four
     * update passes run at the same time and any further passes wait in the queue.
     */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * All WidgetUpdater instances share one pool of 4 threads, including the instance
     * created in updateCurrentLocation.
     */
    ExecutorService executorService = SHARED_EXECUTOR;

    public WidgetUpdater(Context context) {
        this.context = context;
    }

    /**
     * wider (0 to 3) sets how many forecast columns show, and higher (0 to 3) sets how much detail
     * each shows; for example wider=2, higher=1 shows hours_1 and hours_2 without the header, day
     * labels, precip, sun or wind rows.
     */
    private RemoteViews buildLayout(Context context, int wider, int higher, boolean followsCurrentLocation) {
        final String packageName = context.getPackageName();
        final RemoteViews views = new RemoteViews(packageName, R.layout.jaldavia_appwidget);

        // With wider=0 all three cells are hidden and only the current-conditions part remains.
        views.setViewVisibility(R.id.hours_1, wider >= 1 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_2, wider >= 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_3, wider >= 3 ? View.VISIBLE : View.GONE);

        // The tall background appears only at the top height tier, the same tier that reveals the
        // precip, sun and wind rows below.
        if (higher > 2) {
            views.setViewVisibility(R.id.widget_bg_tall, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_bg_tall, View.GONE);
        }

        if (higher > 1) {
            views.setViewVisibility(R.id.place_header_container, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.place_header_container, View.GONE);
        }

        views.setViewVisibility(R.id.location_arrow, followsCurrentLocation ? View.VISIBLE : View.GONE);

        // Child 1 of the switcher goes with the header row; at height tier 1 or lower child 0 is
        // shown and the large now-icon is hidden.
        views.setDisplayedChild(R.id.now_temperature_switcher, higher > 1 ? 1 : 0);
        views.setViewVisibility(R.id.now_icon, higher > 1 ? View.VISIBLE : View.GONE);

        // The separators use the same child index as the temperature switcher so all three columns
        // switch in step with it.
        int ichild = higher > 1 ? 1 : 0;
        views.setDisplayedChild(R.id.hours_1_separator, ichild);
        views.setDisplayedChild(R.id.hours_2_separator, ichild);
        views.setDisplayedChild(R.id.hours_3_separator, ichild);

        views.setViewVisibility(R.id.hours_1_day, higher > 1 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_2_day, higher > 1 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_3_day, higher > 1 ? View.VISIBLE : View.GONE);

        views.setViewVisibility(R.id.hours_1_precip, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_2_precip, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_3_precip, higher > 2 ? View.VISIBLE : View.GONE);

        views.setViewVisibility(R.id.hours_1_sun, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_2_sun, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_3_sun, higher > 2 ? View.VISIBLE : View.GONE);

        views.setViewVisibility(R.id.hours_1_wind, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_2_wind, higher > 2 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.hours_3_wind, higher > 2 ? View.VISIBLE : View.GONE);

        return views;
    }

    @NonNull
    static ArrayList<Integer> getWidgetIds(Context context, AppWidgetManager manager) {
        ArrayList<Integer> appWidgetIds = new ArrayList<>();

        final ComponentName cn = new ComponentName(context, WeatherWidgetProvider1.class);
        for (int appWidgetId_1x1 : manager.getAppWidgetIds(cn)) {
            appWidgetIds.add(appWidgetId_1x1);
        }

        final ComponentName cn3x2 = new ComponentName(context, WeatherWidgetProvider2.class);
        for (int appWidgetId_3x2 : manager.getAppWidgetIds(cn3x2)) {
            appWidgetIds.add(appWidgetId_3x2);
        }

        final ComponentName cn4x2 = new ComponentName(context, WeatherWidgetProvider3.class);
        for (int appWidgetId_4x2 : manager.getAppWidgetIds(cn4x2)) {
            appWidgetIds.add(appWidgetId_4x2);
        }

        return appWidgetIds;
    }

    /**
     * Link data to UI
     */
    private void setupUiWithData(String locationId, final RemoteViews views, LocationData data) {
        views.setTextViewText(R.id.now_temperature, getString(R.string.format_temperature, data.obs.temperature));
        views.setTextViewText(R.id.now_current, getString(R.string.format_temperature, data.obs.temperature));

        // Observation
        // Set large and small now-icon
        {
            final String packageName = context.getPackageName();
            // The drawable is looked up by name, so a code "ABC" becomes "weather_abc";
            // Resources.getIdentifier returns 0 when no drawable has that name.
            int resourceId = context.getResources().getIdentifier("weather_" + data.obs.getCode().toLowerCase(), "drawable", packageName);
            views.setImageViewResource(R.id.now_icon, resourceId);
            views.setImageViewResource(R.id.now_icon1, resourceId);
        }

        // This reports the whole payload as JSON plus an exception to Crashlytics, then leaves the
        // day parts and the alert out of this pass.
        if(data.daypart.isEmpty()) {
            try {
                String json = new Gson().toJson(data);
                FirebaseCrashlytics.getInstance()
                        .log(json);
            } catch (Throwable throwable) {
                FirebaseCrashlytics.getInstance()
                        .log("Could not log data: " + throwable.getMessage());
            }

            FirebaseCrashlytics.getInstance().recordException(new Exception("No dayparts for locationId " + locationId));
            return;
        }

        // The first day part's dayPart string names two resources: a string array of column labels
        // and an int array called "<name>_color". Column i reads index i of both, so each array
        // needs an entry for every column filled.
        String daypart = data.daypart.get(0).dayPart;
        final String packageName = context.getPackageName();
        final Resources res = context.getResources();
        int dayparttableid = res.getIdentifier(daypart, "array", packageName);
        String[] dayparttable = res.getStringArray(dayparttableid);
        int colorTableId = res.getIdentifier(daypart + "_color", "array", packageName);
        final int[] colorTable = res.getIntArray(colorTableId);


        // Parallel id arrays indexed by column 0 to 2, matching the hours_1 to hours_3 cells in
        // the layout.
        final int[] dayTextIds = new int[]{R.id.hours_1_day, R.id.hours_2_day, R.id.hours_3_day};
        final int[] dayIconIds = new int[]{R.id.hours_1_icon, R.id.hours_2_icon, R.id.hours_3_icon};
        final int[] dayIcon1Ids = new int[]{R.id.hours_1_icon1, R.id.hours_2_icon1, R.id.hours_3_icon1};
        final int[] dayTextTempIds = new int[]{R.id.hours_1_temp, R.id.hours_2_temp, R.id.hours_3_temp};
        final int[] dayTextTemp1Ids = new int[]{R.id.hours_1_temp1, R.id.hours_2_temp1, R.id.hours_3_temp1};
        final int[] dayTextPrecipIds = new int[]{R.id.hours_1_precip, R.id.hours_2_precip, R.id.hours_3_precip};
        final int[] dayTextSunIds = new int[]{R.id.hours_1_sun, R.id.hours_2_sun, R.id.hours_3_sun};
        final int[] dayTextWindIds = new int[]{R.id.hours_1_wind, R.id.hours_2_wind, R.id.hours_3_wind};
        final int[] dayCellIds = new int[]{R.id.hours_1, R.id.hours_2, R.id.hours_3};

        // Fills at most three columns; with only two day parts, the third cell keeps whatever the
        // layout already holds.
        for (int i = 0; i < data.daypart.size() && i < 3; i++) {
            final Forecast d = data.daypart.get(i);

            views.setTextViewText(dayTextIds[i], dayparttable[i]);

            // Set small icon
            {
                final String ipackageName = context.getPackageName();
                // Day-part icons use the "weather_white_" prefix, unlike the now-icon, and each is
                // set on both icon views of the column.
                final int resourceId = context.getResources().getIdentifier("weather_white_" + d.getCode().toLowerCase(), "drawable", ipackageName);
                views.setImageViewResource(dayIconIds[i], resourceId);
                views.setImageViewResource(dayIcon1Ids[i], resourceId);
            }

            // The same formatted temperature goes into both text views of the column;
            // buildLayout's switcher and visibility settings pick which one the user sees.
            final String temperature = getString(R.string.format_temperature, d.temperature);
            views.setTextViewText(dayTextTempIds[i], temperature);
            views.setTextViewText(dayTextTemp1Ids[i], temperature);

            views.setTextViewText(dayTextPrecipIds[i], getString(R.string.precip, d.precip));
            views.setTextViewText(dayTextSunIds[i], getString(R.string.suntime_percent, d.sunPercentage));
            // The wind text stays empty when the direction is null or when WindDirectionIcons
            // returns 0 for it.
            int windResId = 0;
            if (d.windDirection != null) {
                windResId = WindDirectionIcons.getWindDirectionResId(d.windDirection);
            }
            views.setTextViewText(dayTextWindIds[i], windResId == 0 ? "" : getString(windResId));
            // RemoteViews applies the background by calling setBackgroundColor on the remote view,
            // using the color at the same index as the column label.
            views.setInt(dayCellIds[i], "setBackgroundColor", colorTable[i]);

            // Sets the same place name on each pass through the loop, so the header is written
            // only when at least one day part exists.
            views.setTextViewText(R.id.place_header, data.geo.name);
        }

        // Without an active splash, the tall area gets its normal color and the alert string
        // formatted with an empty argument. With one, the background is black and the splash text
        // shows. Any color other than exactly "orange" or "red", including null, gets the generic
        // alert icon.
        if (!data.splash.splashActive) {
            views.setInt(R.id.widget_bg_tall, "setBackgroundResource", R.color.widget_bg_tall);
            views.setTextViewText(R.id.alert_text, getString(R.string.widget_alert_text, ""));
        } else {
            views.setInt(R.id.widget_bg_tall, "setBackgroundResource", R.color.black_background);
            views.setTextViewText(R.id.alert_text, data.splash.text);
            if ("orange"
                    .equals(data.splash.color)) {
                views.setImageViewResource(R.id.error_image, R.drawable.alert_orange);
            } else if ("red"
                    .equals(data.splash.color)) {
                views.setImageViewResource(R.id.error_image, R.drawable.alert_red);
            } else {
                views.setImageViewResource(R.id.error_image, R.drawable.alert_generic);
            }
        }
    }

    /**
     * Sends a handled exception to Crashlytics without stopping the update pass.
     */
    private void recordException(IllegalStateException exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * Blocks the calling pool thread until Volley delivers a response or an error. The future is
     * both the success and the error listener, so a failed request surfaces as an exception from
     * get() and comes back as null. get() has no timeout here.
     */
    private LocationData fetchLocationData(String locationId) {
        // no location set
        if (locationId == null) {
            return null;
        }

        RequestFuture<LocationData> future = RequestFuture.newFuture();
        LocationDataRequest locationDataRequest = new LocationDataRequest(locationId, future, future);
        GlobalRequestQueue
                .get()
                .add(locationDataRequest);
        try {
            return future.get();
        } catch (Exception e) {
            Logger.error(e, "Error refreshing widget");
            return null;
        }
    }

    /**
     * Milliseconds the spinner stays up after the fetch when the user pressed refresh.
     */
    private final static long MINIMUM_DELAY_SHOW_SPINNER_FOR_USER = 2000;

    /**
     * Runs on a pool thread and handles widgets one after another, so a slow fetch for one widget
     * delays all later widgets in the list.
     */
    private void updateWidget(AppWidgetManager manager, ArrayList<Integer> appWidgetIds, boolean refreshedOnUserRequest) {
        for (int widgetid : appWidgetIds) {
            Bundle info = manager.getAppWidgetOptions(widgetid);
            final int minWidth = info.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            final int minHeight = info.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // The size options are in dp; for example minWidth 250 and minHeight 120 give wider=2
            // and higher=2.
            int wider = 0, higher = 0;


            if (minWidth >= 170)
                wider++;

            if (minWidth >= 220)
                wider++;

            if (minWidth >= 300)
                wider++;

            if (minHeight >= 40)
                higher++;

            if (minHeight >= 110)
                higher++;

            if (minHeight >= 150)
                higher++;

            final String appWidgetId = Integer.toString(widgetid);

            // Null when no location has been stored for this widget.
            final String locationId = context.getSharedPreferences(WIDGET_SHARED_PREFS, Context.MODE_PRIVATE).getString(appWidgetId, null);

            FirebaseCrashlytics.getInstance().log("Widget " + appWidgetId + " => location " + locationId);

            boolean followsCurrentLocation = CURRENT_LOCATION.equals(locationId);

            final String realId;
            // A current-location widget uses the stored device location when location is enabled,
            // otherwise the last known one; if both are missing, the widget is skipped and keeps
            // its previous views.
            if (followsCurrentLocation) {
                JaldaViaLocation location;
                LocationPrefs locationPrefs = new LocationPrefs(context);
                if (locationPrefs.isLocationEnabled()) {
                    location = locationPrefs.getLocation(context);
                } else {
                    location = locationPrefs.getLastKnownLocation();
                }
                if (location == null) {
                    // the location may be unavailable; skip this widget
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("location is unknown"));
                    continue;
                } else {
                    realId = location.id;
                }

            } else {
                realId = locationId;
            }

            // Sanity check
            if (realId == null) {
                IllegalStateException exception = new IllegalStateException("No location found for id " + widgetid);
                FirebaseCrashlytics.getInstance().recordException(exception);
                continue;
            }

            final RemoteViews views = buildLayout(context, wider, higher, followsCurrentLocation);

            // Refresh button
            views.setViewVisibility(R.id.reload_forecast_button, View.GONE);
            views.setViewVisibility(R.id.reload_progress, View.VISIBLE);
            manager.updateAppWidget(widgetid, views);

            // Get the most recent data
            LocationData data = fetchLocationData(realId);

            // The sleep starts after the fetch returns, so a user refresh always keeps the spinner
            // visible for the fetch time plus 2000 ms.
            if (refreshedOnUserRequest) {
                // Show user the progress bar in a fixed amount os seconds
                try {
                    Thread.sleep(MINIMUM_DELAY_SHOW_SPINNER_FOR_USER);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Second push hides the spinner; views is the same object as before, so the final push
            // also carries these visibility settings.
            views.setViewVisibility(R.id.reload_progress, View.GONE);
            views.setViewVisibility(R.id.reload_forecast_button, View.VISIBLE);
            manager.updateAppWidget(widgetid, views);

            // On missing data, only the header gets the error text. The toast is posted to the
            // main looper because this code runs on a pool thread.
            if (data == null || data.obs == null || data.daypart == null) {
                recordException(new IllegalStateException("no data for " + realId));
                // If we asked for an update from a user, let the user known something is wrong
                if (refreshedOnUserRequest) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(context, context.getString(R.string.server_exception_body), Toast.LENGTH_LONG).show();
                    });
                }
                views.setTextViewText(R.id.place_header, getString(R.string.server_exception_body));
            } else {
                setupUiWithData(realId, views, data);
            }

            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();

            // General launch intent
            Intent launchAppIntent = pm.getLaunchIntentForPackage(packageName);
            // The app opens at the fetched place, at null when the fetch failed, or at the
            // CURRENT_LOCATION marker for widgets that follow the device.
            JaldaViaLocation locationToLaunch = data == null ? null : new JaldaViaLocation(data.geo);
            if (followsCurrentLocation) {
                locationToLaunch = JaldaViaLocation.CURRENT_LOCATION;
            }
            final JaldaViaLocation finalLocationToLaunch = locationToLaunch;
            launchAppIntent.putExtra("location", locationToLaunch);

            launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A fresh action per build makes this Intent unequal to earlier ones under
            // Intent.filterEquals, which ignores extras. The widget id as request code keeps each
            // widget's launch PendingIntent and its "location" extra separate.
            launchAppIntent.setAction(Long.toString(System.currentTimeMillis()));

            // The widget id as request code keeps each widget's PendingIntent separate;
            // FLAG_UPDATE_CURRENT replaces the "location" extra of a matching PendingIntent.
            final PendingIntent pendingOpenIntent = PendingIntent.getActivity(context, widgetid, launchAppIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_container, pendingOpenIntent);

            // Edit places
            Intent editIntent = new Intent(context, EditFavoritesActivity.class);
            editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            editIntent.setAction(Long.toString(System.currentTimeMillis()));
            editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
            final PendingIntent pendingEditIntent = PendingIntent.getActivity(context, widgetid, editIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.place_header, pendingEditIntent);

            // Click on widget for presenting the error dialog
            Intent splashIntent = pm.getLaunchIntentForPackage(packageName);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.setAction("com.jaldavia.app.SPLASH_ALARM");
            splashIntent.putExtra("location", finalLocationToLaunch);
            splashIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
            final PendingIntent pendingErrorClickIntent = PendingIntent.getActivity(context, widgetid, splashIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_bg_tall, pendingErrorClickIntent);

            // Click intent for refresh the data
            Intent refreshIntent = new Intent(context, RefreshWidgetsBroadcastReceiver.class);
            refreshIntent.setAction("ACTION_JALDAVIA_REFRESH_WIDGETS");
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
            final PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(context, widgetid, refreshIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.reload_forecast_button, pendingRefreshIntent);

            // Done, push widget updates to homescreen
            manager.updateAppWidget(widgetid, views);
        }
    }

    /**
     * Formats a string resource through the stored context.
     */
    private String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**
     * Returns once the pass has been queued, because the widget work runs on the pool. The catch
     * covers only work done on the calling thread, not failures inside the queued task.
     */
    public void updateWidgets(Intent parentIntent) {
        try {
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ArrayList<Integer> appWidgetIds;
            String action = parentIntent.getAction();
            boolean ifRefreshedOnUserRequest = false;
            if (action != null) {
                // Only this exact action counts as a user refresh; a null or any other action
                // updates every placed widget.
                ifRefreshedOnUserRequest = action.equals("ACTION_JALDAVIA_REFRESH_WIDGETS");
            }
            if (!ifRefreshedOnUserRequest) {
                appWidgetIds = getWidgetIds(context, manager);
            } else {
                appWidgetIds = new ArrayList<>(1);
                // If the extra is missing, id 0 is used.
                appWidgetIds.add(parentIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            }

            if (appWidgetIds.isEmpty()) {
                Logger.d("No widgets to update");
                return;
            }

            Logger.d("Updating widgets: " + appWidgetIds.size() + " widgets");
            Logger.d("id's of widgets: %s", appWidgetIds.toString());

            // Check if we need to try update the current location
            boolean haswidgetsWithCurrentLocation = false;
            for (int id : appWidgetIds) {
                String widgetId = Integer.toString(id);
                String locationId = context.getSharedPreferences(WIDGET_SHARED_PREFS, Context.MODE_PRIVATE).getString(widgetId, null);
                if (CURRENT_LOCATION.equals(locationId)) {
                    haswidgetsWithCurrentLocation = true;
                    break;
                }
            }

            Logger.d("haswidgetsWithCurrentLocation: " + haswidgetsWithCurrentLocation);
            if (haswidgetsWithCurrentLocation) {
                updateCurrentLocation(parentIntent);
            }

            ArrayList<Integer> finalAppWidgetIds = appWidgetIds;
            final boolean finalIfRefreshedOnUserRequest = ifRefreshedOnUserRequest;
            executorService.execute(() -> updateWidget(manager, finalAppWidgetIds, finalIfRefreshedOnUserRequest));
        } catch (Throwable t) {
            // Record the error instead of crashing
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    /**
     * Reads the fused provider's last location, reverse-looks it up through a Volley request, and
     * stores the place as the last known location. It starts a further update pass only when a
     * previous location exists and the place id changed.
     */
    private void updateCurrentLocation(Intent parentIntent) {
        // Location magic
        final FusedLocationProviderClient fusedLocation = LocationServices.getFusedLocationProviderClient(context);
        Logger.d("Get location...");
        fusedLocation.getLastLocation().addOnCompleteListener(t -> {
            if (t.isSuccessful()) {
                final Location location = t.getResult();
                if (location != null) {
                    Logger.d("Get location: " + location.toString());
                    final LocationPrefs locationPrefs = new LocationPrefs(context);
                    final LocationByLatLonSearchRequest r = new LocationByLatLonSearchRequest(location, place -> {
                        place.location = location;
                        JaldaViaLocation oldLocation = locationPrefs.getPreviousLocation();
                        place.latitude = location.getLatitude();
                        place.longitude = location.getLongitude();

                        // Update widget if location has changed
                        final boolean changed = oldLocation == null || !place.id.equals(locationPrefs.getLastKnownLocation().id);

                        // Stored before any new pass is queued, so a pass that reads the
                        // last-known location sees this place.
                        locationPrefs.setLastKnownLocation(place);

                        if (changed) {
                            if (oldLocation != null) {
                                // The new instance shares the same static pool. Its updateWidgets
                                // call scans preferences again and can start another lookup, which
                                // queues a further pass only if the place id changes again.
                                new WidgetUpdater(context).updateWidgets(parentIntent);
                            }
                        }
                    }, error -> Logger.error(error, "Failed to update widget location"));
                    GlobalRequestQueue
                            .get()
                            .add(r);
                } else {
                    Logger.d("Failed to get location: " + t.getException());
                }
            } else {
                Logger.d("Failed to get location: " + t.getException());
            }
        });
    }
}

/*
 * Base for screens that follow the device location and resolve it to a JaldaViaLocation. onCreate
 * reposts the saved location as a sticky event, then goes through the location settings screen
 * (request 3000) and the location permission check. Once permission is granted, it registers
 * LocationUpdateService and observes LocationLiveData. A fix not equal to the last one is sent to
 * a lat/lon search whose result is saved, published when its id changed, pushed to widgets and
 * reported to the subclass through onLocationUpdated. Requests are tagged with the activity and
 * cancelled in onPause.
 */
package com.jaldavia.app.views.base;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.PermissionHelper;

import util.LocationUtils;

import livedata.LocationLiveData;

import logging.Logger;

import de.greenrobot.event.EventBus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.BuildConfig;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.appwidget.WidgetUpdater;
import com.jaldavia.app.location.LocationUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.SettingsActivity;

import java.util.Locale;

/**
 * This activity handles location changes
 */
public abstract class LocationActivity extends BaseActivity {

    /**
     * A separate helper from BaseActivity's permissionUtils; this one runs the location and
     * notification permission requests.
     */
    PermissionHelper permissionHelper;

    /**
     * The last fix seen; each update is compared against it, and it is kept across recreation
     * through the instance state.
     */
    private Location currentLocation;
    private LocationPrefs locationCache;

    /**
     * Arms a single run of checkLocationPermissions, which acts only while this is true and clears
     * it first.
     */
    private boolean pendingPermissionCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationCache = new LocationPrefs(this);

        // Toon locatie uit geheugen
        if (locationCache.getSavedLocation() != null) {
            // Posted sticky, so subscribers that register later still receive the cached location.
            EventBus.getDefault().postSticky(locationCache.getSavedLocation());
        }

        permissionHelper = PermissionHelper.create(this, getActivityResultRegistry());
        permissionHelper.onCreate(this);

        // With location services off, the settings screen opens first and its result (3000)
        // triggers the permission check. Otherwise the check runs right away.
        if (!LocationUtils.isLocationEnabled(this)) {
            startActivityForResult(createLocationSettingsIntent(), 3000);
        } else {
            pendingPermissionCheck = true;
        }
        // In the settings branch the flag is still false, so this call does nothing until the
        // result for 3000 arrives.
        checkLocationPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels lookups tagged with this activity, so their callbacks do not run after the
        // screen pauses.
        GlobalRequestQueue.get().cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Apply the configured app language
        String language = BuildConfig.language;
        // When BuildConfig.language is set, for example to "nl", the resources switch to new
        // Locale("nl") on every resume, whatever the device locale.
        if (language != null) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(language);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Subclasses supply the intent that opens when location services are off; its result comes
     * back as request 3000.
     */
    public abstract Intent createLocationSettingsIntent();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result other than RESULT_OK for request 1000 closes the activity.
            case 1000:
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
                break;
            case 3000:
                pendingPermissionCheck = true;
                checkLocationPermissions();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkLocationPermissions() {

        final String[] locationPermissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        if (pendingPermissionCheck) {
            // Because the flag is cleared before any work, a second call before it is armed again
            // does nothing.
            pendingPermissionCheck = false;
            boolean permissionGranted = PermissionHelper.isLocationPermissionGranted(this);

            if (permissionGranted) {
                // onLocationAvailable reads only its first argument, which is true both here and
                // in the callback below.
                onLocationAvailable(true, permissionGranted);
                requestNotificationPermission();
            } else {
                // Location observation starts here only from onPermissionsGranted.
                permissionHelper.requestPermissions(locationPermissions, false, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        onLocationAvailable(true, permissionGranted);
                        requestNotificationPermission();
                    }
                });
            }
        }
    }

    private void requestNotificationPermission() {
        //Check notification permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, POST_NOTIFICATIONS is requested only if notifications are
            // enabled in the app settings and the permission is still missing.
            if (SettingsActivity.areNotificationsEnabled(this) &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                permissionHelper.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        false, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                Logger.debug("Notification permissions granted");
                            }
                        });
            }
        }
    }

    protected void onLocationAvailable(Boolean locationPermissionGranted, boolean locationEnabled) {
        if (locationPermissionGranted) {
            // Registers background location updates and, separately, observes live updates for
            // this screen.
            LocationUpdateService.Companion.register(this);
            observeLocation();
        }
    }

    protected void observeLocation() {
        new LocationLiveData(this).observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                LocationActivity.this.onLocationChanged(location);
            }
        });
    }

    private void onLocationChanged(Location location) {

        Logger.debug("onLocationChanged " + location);

        if (location == null) return;

        // Try to find out if the location has been changed
        if (!location.equals(currentLocation)) {
            currentLocation = location;
            lookupLocation(location);
            return;
        }

        currentLocation = location;
        EventBus.getDefault().postSticky(location);
    }

    private void lookupLocation(final Location gpsLocation) {

        // Find location at JaldaVia
        LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(
                gpsLocation,
                new Response.Listener<JaldaViaLocation>() {
                    @Override
                    public void onResponse(JaldaViaLocation location) {
                        // The server result gets the raw fix and its coordinates before it is
                        // saved.
                        location.location = gpsLocation;
                        JaldaViaLocation oldLocation = locationCache.getSelectedLocation();
                        location.latitude = gpsLocation.getLatitude();
                        location.longitude = gpsLocation.getLongitude();
                        // Publishes only when the place changes: with saved id "A" and new id "A",
                        // nothing is posted, but the location is still saved and the widgets still
                        // update.
                        if (oldLocation == null || !location.id.equals(oldLocation.id)) {
                            publishLocation(location);
                        }
                        locationCache.saveLocation(location);

                        // Widgets refresh after saveLocation, so they read the new location.
                        new WidgetUpdater(LocationActivity.this).updateWidgets(new Intent());
                        onLocationUpdated();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.error(volleyError);
                    }
                });
        // 1000 * 60 * 60 * 2 = 7,200,000 ms.
        request.setMinTtl(1000 * 60 * 60 * 2); // 2 uur
        // The tag lets onPause cancel this request.
        request.setTag(this);

        GlobalRequestQueue.get().add(request);
    }

    protected void publishLocation(JaldaViaLocation location) {
        // Posted sticky, so later subscribers get the latest place; subclasses may override this
        // to publish differently.
        EventBus.getDefault().postSticky(location);
    }

    public abstract void onLocationUpdated();

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value means an equal fix after recreation is reposted rather than looked up
        // again.
        currentLocation = savedInstanceState.getParcelable("currentLocation");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("currentLocation", currentLocation);
    }

}

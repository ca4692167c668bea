/*
 * Refreshes the stored device location, then has WidgetUpdater refresh the widgets. start does
 * nothing when WidgetUpdater reports no widget ids; otherwise it copies the action and extras of
 * any given intent and hands that intent to WidgetUpdater. onHandleIntent runs as a foreground
 * service with a low-importance notification. When no fixed location is set, it takes a fix from
 * the fused location provider, resolves it to a named location through a blocking lookup and saves
 * it. It then calls WidgetUpdater.
 */
package com.jaldavia.app.appwidget;

import app.jaldavia.shared.LocationPrefs;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class WidgetUpdateService extends IntentService {
    /**
     * Notification id passed to startForeground.
     */
    public final static int ID = 6000;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, @Nullable Intent intent) {
        // Check whether we need to update in the first place
        if (WidgetUpdater.getWidgetIds(context, AppWidgetManager.getInstance(context)).size() == 0) {
            return;
        }

        Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
        if (intent != null) {
            serviceIntent.setAction(intent.getAction());
            if (intent.getExtras() != null) {
                serviceIntent.putExtras(intent.getExtras());
            }
        }

        new WidgetUpdater(context).updateWidgets(serviceIntent);
    }

    public WidgetUpdateService() {
        super("Widget");
    }

    private Notification createNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notifications")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Updating widgets")
                .setColor(getResources().getColor(R.color.brand))
                .setSound(null);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every run with the same id, so repeat calls leave a single
        // channel. It is silent, shows no badge and does not vibrate.
        NotificationChannel mChannel = new NotificationChannel("notifications", getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
        mChannel.setShowBadge(false);
        mChannel.enableVibration(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(mChannel);

        return mBuilder.build();
    }

    @Nullable
    private Location getCurrentLocation(FusedLocationProviderClient locationProviderClient) {
        // Without fine or coarse permission, no location is requested and the caller treats the
        // location as unknown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        // Ongoing updates are requested, but only the first result is used, since updates are
        // removed after the wait.
        LocationRequest locationRequest = new LocationRequest().setFastestInterval(1000).setSmallestDisplacement(500).setInterval(60 * 60 * 1000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        final Location[] location = new Location[]{null};
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    location[0] = locationResult.getLastLocation();
                }
                latch.countDown();
            }
        };
        // Callbacks arrive on the main looper while this worker thread waits on the latch, so
        // neither blocks the other.
        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        try {
            // Waits at most 5 s; after a timeout or an interrupt, location[0] stays null.
            latch.await(5 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Updates are removed in every case, so none continue after this method returns.
        locationProviderClient.removeLocationUpdates(locationCallback);

        return location[0];
    }

    /**
     * Looks up the current location when needed and stores it, then updates the widgets.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Called before any slow work, so the service is already in the foreground while it waits
        // on location and network.
        startForeground(ID, createNotification());

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Get the current location from GPS
        LocationPrefs locationPrefs = new LocationPrefs(getApplicationContext());
        if (!locationPrefs.isFixedLocationEnabled()) {
            Location l = getCurrentLocation(client);
            JaldaViaLocation prevLoc = LocationPrefs.getLocation(this);
            // A new place is looked up only when none is stored or the fix is more than 1000 m
            // from it. For example, 1500 m away triggers a lookup, while 800 m keeps the stored
            // place. A null fix with no stored location does nothing.
            if (prevLoc == null || (l != null && l.distanceTo(prevLoc.toLocation()) > 1000)) {
                Logger.debug("new location: " + l);
                if (l != null) {
                    RequestFuture<JaldaViaLocation> future = RequestFuture.newFuture();
                    LocationByLatLonSearchRequest req = new LocationByLatLonSearchRequest(l, future, future);
                    GlobalRequestQueue.get().add(req);
                    try {
                        JaldaViaLocation loc = future.get();
                        // The fix's own coordinates replace those in the lookup result before
                        // saving.
                        loc.latitude = l.getLatitude();
                        loc.longitude = l.getLongitude();
                        locationPrefs.saveLocation(loc);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs whether or not a fix was found or the location changed.
        new WidgetUpdater(this).updateWidgets(workIntent);
    }
}

// Stand-in for Google Play services' fused location provider, which needs Play services at run
// time. It hands on to Android's LocationManager (so Robolectric's ShadowLocationManager feeds it):
// - getLastLocation: the newest last-known fix of the enabled providers (null when there is none);
// - requestLocationUpdates: listens on every enabled provider but the passive one, with the
//   request's interval and smallest displacement as minimum time and distance, and hands each fix
//   on as a LocationResult, to the callback on its looper, or as an extra of the PendingIntent
//   (sent with a fill-in intent; a cancelled PendingIntent ends its updates). A second request for
//   the same callback or PendingIntent replaces the first, as Play services does.
// Android's SecurityException without a location permission comes back as a failed task.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Listeners on the LocationManager, by the callback or PendingIntent they deliver to. */
    private static final Map<Object, LocationListener> listeners = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        return request(request, callback, location -> callback.onLocationResult(result(location)),
                looper != null ? looper : Looper.myLooper());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        return request(request, pendingIntent, location -> {
            Intent fillIn = new Intent().putExtra(LocationResult.EXTRA_LOCATION_RESULT, result(location));
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                remove(pendingIntent);
            }
        }, Looper.getMainLooper());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        remove(callback);
        return Tasks.forResult(null);
    }

    private Task<Void> request(LocationRequest request, Object receiver, LocationListener listener, Looper looper) {
        remove(receiver);
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, request.interval,
                            request.smallestDisplacement, listener, looper);
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(receiver, listener);
        }
        return Tasks.forResult(null);
    }

    private void remove(Object receiver) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(receiver);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private static LocationResult result(Location location) {
        return LocationResult.create(Collections.singletonList(location));
    }
}

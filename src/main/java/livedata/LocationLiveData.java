package livedata;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * The device's location while observed: the last known fix first, then each update of the fused
 * location provider. It needs a location permission; without one it stays empty.
 */
public class LocationLiveData extends LiveData<Location> {

    private final FusedLocationProviderClient client;

    private final LocationRequest request = new LocationRequest()
            .setInterval(10 * 1000)
            .setFastestInterval(1000)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location != null) {
                setValue(location);
            }
        }
    };

    public LocationLiveData(Context context) {
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    protected void onActive() {
        // The last known fix is only a first value: an update that came before it wins.
        client.getLastLocation().addOnSuccessListener(location -> {
            if (location != null && getValue() == null) {
                setValue(location);
            }
        });
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
    }

    @Override
    protected void onInactive() {
        client.removeLocationUpdates(callback);
    }
}

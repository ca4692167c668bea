/*
 * Reports whether the device's location setting is on, and treats a missing location service as
 * off.
 */
package util;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Whether the device's location setting is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The null check comes first, so a device without a location service gives false instead
        // of throwing.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}

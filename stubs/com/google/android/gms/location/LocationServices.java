// Stand-in for Google Play services' location API (play-services-location), which needs Play
// services at run time: the fused location client hands on to Android's LocationManager (see
// FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

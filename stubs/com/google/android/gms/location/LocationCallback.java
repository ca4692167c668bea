// Stand-in for Google Play services' LocationCallback: receives the fixes that the stand-in
// FusedLocationProviderClient takes from Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}

// Stand-in for Google Play services' LocationResult: the fixes of one delivery. Updates asked for
// with a PendingIntent carry it as an extra of the intent sent (extractResult reads it back).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult implements Parcelable {

    static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(new ArrayList<>(locations));
    }

    /**
     * The result an intent sent for location updates carries, or null when it carries none.
     */
    public static LocationResult extractResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        intent.setExtrasClassLoader(LocationResult.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_LOCATION_RESULT);
    }

    /**
     * The newest fix of this result, or null when it holds none.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(locations);
    }

    public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel source) {
            return new LocationResult(source.createTypedArrayList(Location.CREATOR));
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };
}

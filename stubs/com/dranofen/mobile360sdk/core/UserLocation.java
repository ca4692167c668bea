// Stand-in for the DranoFen SDK's UserLocation: a latitude and longitude given to the ad request.
package com.dranofen.mobile360sdk.core;

public class UserLocation {

    private final double latitude;
    private final double longitude;

    public UserLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

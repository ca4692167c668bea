package com.jaldavia.app.model;

import androidx.annotation.Keep;

import x2.c;

@Keep
public class LatLongResponse {
    @c("Name")
    public String name;

    @c("Latitude")
    public double latitude;

    @c("Longitude")
    public double longitude;

    /**
     * Float, unlike the integer zoom bounds in Map and Splash.
     */
    @c("ZoomLevel")
    public float zoomLevel;
}

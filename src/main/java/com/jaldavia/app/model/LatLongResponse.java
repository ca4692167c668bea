/*
 * Holds a named point with coordinates and a zoom level, read by Gson from capitalised keys.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LatLongResponse {
    @SerializedName("Name")
    public String name;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("ZoomLevel")
    public float zoomLevel;
}

/*
 * Holds one map point read by Gson, plus display state kept on the client: a key, forceShow, and
 * whether the point shows at high zoom, which defaults to true.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class Flash implements Serializable {

    @SerializedName("lat")
    public double latitude;

    @SerializedName("lon")
    public double longitude;

    public boolean forceShow = false;

    private String key;

    private boolean highZoom = true;

    /**
     * showOnHighZoom writes highZoom and getShowOnHighZoom reads it, despite the mismatched names.
     */
    public boolean getShowOnHighZoom() { return highZoom; }
    public String getKey() {
        return key;
    }
    public void setKey(String key) { this.key = key; }
    public void showOnHighZoom(boolean showOnHighZoom) { highZoom = showOnHighZoom; }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}

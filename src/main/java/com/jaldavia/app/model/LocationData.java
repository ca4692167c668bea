/*
 * Bundles what is returned for one place: its Geo, two warnings, forecast lists at three
 * granularities, the current observation, sun and moon data, and meteo warnings.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationData {

    @SerializedName("Geo")
    public Geo geo;

    @SerializedName("Splash")
    public Warning splash;

    @SerializedName("Flash")
    public Warning flash;

    @SerializedName("Fullday")
    public List<Forecast> fullday;

    @SerializedName("Daypart")
    public List<Forecast> daypart;

    @SerializedName("Hourly")
    public List<Forecast> hourly;

    @SerializedName("Obs")
    public Forecast obs;

    @SerializedName("Astro")
    public Astro astro;

    @SerializedName("MeteoWarning")
    public MeteoWarning meteoWarning;

    public boolean isWinterSportsLocation() {
        // Substring test on the place URL; it throws NullPointerException when geo or its url is
        // null.
        return geo.url.contains("wintersport");
    }

    /**
     * Whether rain is expected here: the splash warning is active.
     */
    public boolean hasSplashWarning() {
        // Reads splashActive, filled from the lowercase "active" key, not Warning.active.
        return splash != null && splash.splashActive;
    }
}

package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.util.List;

import x2.c;

@Keep
public class LocationData {

    @c("Geo")
    public Geo geo;

    @c("Splash")
    public Warning splash;

    @c("Flash")
    public Warning flash;

    @c("Fullday")
    public List<Forecast> fullday;

    @c("Daypart")
    public List<Forecast> daypart;

    @c("Hourly")
    public List<Forecast> hourly;

    @c("Obs")
    public Forecast obs;

    @c("Astro")
    public Astro astro;

    @c("MeteoWarning")
    public MeteoWarning meteoWarning;

    /**
     * Plain substring test on the location URL.
     */
    public boolean isWinterSportsLocation() {
        return geo.url.contains("wintersport");
    }
}

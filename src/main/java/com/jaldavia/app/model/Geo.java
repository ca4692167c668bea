package com.jaldavia.app.model;

import androidx.annotation.Keep;

import x2.c;

@Keep
public class Geo {

    @c("GeoId")
    public String geoId;

    @c("LocationName")
    public String name;

    @c("Url")
    public String url;

    @c("Country")
    public String country;

    @c("CountryCode")
    public String countryCode;

    @c("Latitude")
    public double latitude;

    @c("Longitude")
    public double longitude;

    /**
     * Keyed map as delivered; may be null when absent.
     */
    @c("CountriesNormalized")
    public java.util.Map<String, String> countries;
}

/*
 * Holds a place record as read by Gson: id, name, link, country, coordinates and a map of country
 * names. JaldaViaLocation(Geo) copies its core fields.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Geo {

    @SerializedName("GeoId")
    public String geoId;

    @SerializedName("LocationName")
    public String name;

    @SerializedName("Url")
    public String url;

    @SerializedName("Country")
    public String country;

    @SerializedName("CountryCode")
    public String countryCode;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    /**
     * Qualified as java.util.Map because this package declares its own Map class.
     */
    @SerializedName("CountriesNormalized")
    public java.util.Map<String, String> countries;
}

/*
 * Gson-mapped JSON result holding latitude, longitude and the country_code field as countryCode.
 */
package com.jaldavia.app.geoip;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GeoIpResponse{

    public double latitude;

    public double longitude;

    @SerializedName("country_code")
    public String countryCode;

}

/*
 * Describes a subscription for a place, by geo id or coordinates, with a time window and days, as
 * Gson reads and writes it.
 */
package com.jaldavia.app.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {

    @SerializedName("geoid")
    public String geoId;

    public String location;

    /**
     * Boxed, so unset coordinates stay null, and Gson by default leaves null fields out when
     * serializing.
     */
    public Double lat;

    public Double lon;

    /**
     * Default values here and in days remain whenever the JSON lacks these keys, because Gson uses
     * the implicit no-argument constructor.
     */
    public String app = "FLASH";

    @SerializedName("locationTargetting")
    public String locationTargetting;

    @SerializedName("windowstart")
    public String windowStart;

    @SerializedName("windowend")
    public String windowEnd;

    public String days = "all";

}

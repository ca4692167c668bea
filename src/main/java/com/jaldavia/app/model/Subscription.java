package com.jaldavia.app.model;

import x2.c;

public class Subscription {

    @c("geoid")
    public String geoId;

    public String location;

    public Double lat;

    public Double lon;

    /**
     * Defaults sent unless overwritten: app "FLASH" and days "all".
     */
    public String app = "FLASH";

    @c("locationTargetting")
    public String locationTargetting;

    @c("windowstart")
    public String windowStart;

    @c("windowend")
    public String windowEnd;

    public String days = "all";

}

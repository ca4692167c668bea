package com.jaldavia.app.model;

import androidx.annotation.Keep;

/**
 * Body of a push registration; Gson writes the field names as the JSON keys.
 */
@Keep
public class PushRegistration {

    public String device;

    public String app;

    public String language;

    public String os;

    public String platform;

    public String timezone;

    public String token;

    public String id;

    public String version;

    public int metric;
}

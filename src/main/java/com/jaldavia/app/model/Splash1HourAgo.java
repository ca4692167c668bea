/*
 * Holds an earlier precipitation series with the same summary and data shape as Splash but no
 * metadata, reusing Splash.Summary and Splash.Precip.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class Splash1HourAgo {

    /**
     * Typed as Splash.Summary, so the nested Summary declared below is not what Gson fills here.
     */
    public Splash.Summary summary;

    @SerializedName("data")
    public List<Splash.Precip> precip;

    public static class Summary {
        public float lat;
        public float lon;
    }

}

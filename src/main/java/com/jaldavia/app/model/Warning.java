/*
 * Holds one warning as read by Gson; time is filled from the "RainStart" key.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Warning {

    @SerializedName("Title")
    public String title;

    @SerializedName("Text")
    public String text;

    @SerializedName("RainStart")
    public String time;

    @SerializedName("Color")
    public String color;

    /**
     * Gson matches keys case-sensitively, so "Active" fills this field and "active" fills
     * splashActive.
     */
    @SerializedName("Active")
    public boolean active;

    @SerializedName("Distance")
    public String distance;

    @SerializedName ("active")
    public boolean splashActive;

}

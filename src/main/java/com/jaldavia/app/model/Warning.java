package com.jaldavia.app.model;

import androidx.annotation.Keep;

import x2.c;

@Keep
public class Warning {

    @c("Title")
    public String title;

    @c("Text")
    public String text;

    @c("RainStart")
    public String time;

    @c("Color")
    public String color;

    @c("Active")
    public boolean active;

    @c("Distance")
    public String distance;

    /**
     * Kept apart from active: the keys "Active" and "active" differ only by case.
     */
    @c ("active")
    public boolean splashActive;

}

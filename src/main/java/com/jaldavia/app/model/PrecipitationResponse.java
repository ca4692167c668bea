package com.jaldavia.app.model;

import androidx.annotation.Keep;

import x2.c;

@Keep
public class PrecipitationResponse {

    /**
     * Primitive float: a missing amount reads as 0.
     */
    @c("RRRR")
    public float amount;

    @c("DayPart")
    public String dayPart;
}

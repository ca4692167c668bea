/*
 * Holds a precipitation amount for one day part; amount is 0 when the key is absent.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PrecipitationResponse {

    @SerializedName("RRRR")
    public float amount;

    @SerializedName("DayPart")
    public String dayPart;
}

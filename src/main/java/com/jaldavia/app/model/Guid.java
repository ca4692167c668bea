/*
 * Wraps a single guid string read by Gson.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Guid {

    @SerializedName("guid")
    public String guid;
}

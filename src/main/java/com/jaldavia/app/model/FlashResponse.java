/*
 * Wraps a list of Flash points read from "data", plus an update value.
 */
package com.jaldavia.app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FlashResponse {
    @SerializedName("data")
    public List<Flash> flashes;

    public long update;
}

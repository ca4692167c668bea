/*
 * Wraps the list of WarningElement entries read from "Elements".
 */
package com.jaldavia.app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MeteoWarning {

    @SerializedName("Elements")
    public List<WarningElement> elements;

}

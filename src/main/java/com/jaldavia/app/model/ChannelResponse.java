/*
 * Holds a channel response: a map of current and extremes item lists, each item a title, URL and
 * subtype, plus an update value.
 */
package com.jaldavia.app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    @SerializedName("map")
    public Map map;

    /**
     * Without an annotation, Gson reads this field from the key "update".
     */
    public long update;

    public class Item {
        @SerializedName ("title")
        public String title;

        @SerializedName ("url")
        public String url;

        @SerializedName ("subtype")
        public String subtype;
    }

    /**
     * Inside ChannelResponse, Map means this inner class, not com.jaldavia.app.model.Map.
     */
    public class Map {
        @SerializedName ("actueel")
        public List<Item> currentItems;

        @SerializedName ("extremen")
        public List<Item> extremesItems;
    }

}

/*
 * Describes a set of map layers with their times, plus the bounds and zoom range they cover, as
 * read by Gson. Layer formats its time lazily and compares by layerName alone.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class Map {

    @SerializedName("timeStamps")
    public List<Layer> layers;

    public Metadata metadata;

    public static class Metadata {

        public Bounds bounds;

        public int minZoom;

        public int maxZoom;

        public static class Bounds {

            @SerializedName("N")
            public double n;

            @SerializedName("S")
            public double s;

            @SerializedName("E")
            public double e;

            @SerializedName("W")
            public double w;
        }

    }

    public static class Layer {

        public String layerName;

        public long unixTimestamp;

        public String time;

        /**
         * Returns a server-given time as is. Otherwise it treats unixTimestamp as seconds,
         * multiplies by 1000 into milliseconds, formats it as HH:mm in the device's default zone
         * and caches it. For example, 5400 becomes 5,400,000 ms, which is 01:30 when the default
         * zone is UTC.
         */
        public String getTime() {

            if (time == null) {
                Date date = new Date(unixTimestamp * 1000);
                time = new SimpleDateFormat("HH:mm").format(date);
            }

            return time;
        }

        @Override
        public boolean equals(Object o) {
            // Only layerName counts, so two layers with the same name but different timestamps are
            // one entry in sets and maps; a null layerName throws NullPointerException here and in
            // hashCode.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Layer layer = (Layer) o;

            return layerName.equals(layer.layerName);
        }

        @Override
        public int hashCode() {
            return layerName.hashCode();
        }
    }

}

/*
 * Holds a precipitation response read by Gson: metadata with an endpoint and zoom areas, a summary
 * for one spot, and a time series of Precip entries. Precip turns its UTC timestamp into a Date or
 * a local HH:mm label.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.google.gson.annotations.SerializedName;

@Keep
public class Splash {

    public MetaData metadata;

    public Summary summary;

    @SerializedName("data")
    public List<Precip> precip;

    public static class MetaData {
        public String endpoint;
        public CustomArea customArea;
    }

    public static class CustomArea {
        public List<ZoomArea> custom;
        /**
         * default is a Java keyword, so the key is mapped to another field name.
         */
        @SerializedName("default")
        public DefaultZoomArea defaultZoomArea;
    }

    public static class DefaultZoomArea {
        public int minZoom;
        public int maxZoom;
    }

    public static class ZoomArea {
        public String name;
        public int minLon;
        public int maxLon;
        public int minLat;
        public int maxLat;
        public int minZoom;
        public int maxZoom;
    }

    public static class Summary {
        public float lat;
        public float lon;
        @SerializedName("locname")
        public String name;
        @SerializedName("rainstarttimelt")
        public String rainStartTime;
        @SerializedName("precipstarttime")
        public String time;
        public String text;
        public String color;
        public boolean available;
    }

    public static class Precip {

        public String dateTime;
        public String layerName;
        public String layerNameHD;
        public float precipChance;
        public float precipAmount;

        public String time;

        /**
         * Parses a fresh Date as UTC on each call, with no caching. It returns null for null, and
         * a malformed string throws a RuntimeException wrapping the ParseException.
         */
        public Date getDateTime() {
            if (dateTime == null) {
                return null;
            }

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(dateTime);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Parses dateTime as UTC but formats in the device's default zone, so "…T12:30:00Z" gives
         * 14:30 in a zone two hours ahead of UTC. The label is cached in time, a server-given time
         * is returned as is, and a parse failure leaves null.
         */
        public String getTime() {
            if (time == null && dateTime != null) {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateFormat timeFormat = new SimpleDateFormat("HH:mm");
                try {
                    time = timeFormat.format(sdf.parse(dateTime));
                } catch (ParseException ignored) {
                }
            }
            return time;
        }
    }

}

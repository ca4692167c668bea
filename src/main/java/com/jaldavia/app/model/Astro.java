/*
 * Holds one day's sun and moon data as read by Gson, and maps a moment to the sun's position along
 * a half circle between sunrise and sunset. getAngle parses the ISO strings, not the Date fields.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Keep
public class Astro {

    @SerializedName("Datum")
    public String date;

    @SerializedName("DayLength")
    public String dayLength;

    @SerializedName("DayLengthDiff")
    public Integer dayLengthDiff;

    @SerializedName("MoonPhase")
    public MoonPhase moonPhase;

    @SerializedName("MoonRise")
    public String moonrise;

    @SerializedName("MoonSet")
    public String moonset;

    @SerializedName("SunRise")
    public Date sunrise;

    @SerializedName("SunSet")
    public Date sunset;

    @SerializedName("SunRise_ISO")
    public String sunriseISO;

    @SerializedName("SunSet_ISO")
    public String sunsetISO;

    @SerializedName("CurrentTime")
    public String currentTime;

    @Keep
    public static class MoonPhase {

        @SerializedName("EK")
        public String firstQuarter;

        @SerializedName("LK")
        public String lastQuarter;

        @SerializedName("VM")
        public String fullMoon;

        @SerializedName("NM")
        public String newMoon;
    }

    /**
     * Returns 0 before sunrise, 180 after sunset, and otherwise 180 times the elapsed share of
     * daylight. For example, sunrise 06:00, sunset 18:00 and a time of 15:00 give 180 × 9/12 =
     * 135. The pattern has no zone, so the strings are read in the device's default time zone. A
     * parse failure logs the stack trace and returns 0.
     */
    public float getAngle(Date dateTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date sunrise = df.parse(sunriseISO);
            Date sunset = df.parse(sunsetISO);
            if (dateTime.before(sunrise)) {
                return 0;
            } else if (dateTime.after(sunset)) {
                return 180;
            } else {
                return 180f * ((dateTime.getTime() - sunrise.getTime()) / (float) (sunset.getTime() - sunrise.getTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import x2.c;

@Keep
public class Astro {

    @c("Datum")
    public String date;

    @c("DayLength")
    public String dayLength;

    @c("DayLengthDiff")
    public Integer dayLengthDiff;

    @c("MoonPhase")
    public MoonPhase moonPhase;

    @c("MoonRise")
    public String moonrise;

    @c("MoonSet")
    public String moonset;

    @c("SunRise")
    public Date sunrise;

    @c("SunSet")
    public Date sunset;

    @c("SunRise_ISO")
    public String sunriseISO;

    @c("SunSet_ISO")
    public String sunsetISO;

    @c("CurrentTime")
    public String currentTime;

    @Keep
    public static class MoonPhase {

        @c("EK")
        public String firstQuarter;

        @c("LK")
        public String lastQuarter;

        @c("VM")
        public String fullMoon;

        @c("NM")
        public String newMoon;
    }

    /**
     * Sun position as 0-180 degrees across the day. With sunrise 06:00 and sunset 18:00, 12:00
     * gives 90. Before sunrise gives 0, after sunset gives 180, and unparsable times give 0.
     */
    public float getAngle(Date dateTime) {
        // The ISO strings carry no zone, so they are read in the device's default time zone.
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

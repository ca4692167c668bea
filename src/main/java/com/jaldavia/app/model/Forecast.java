package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import x2.c;

@Keep
public class Forecast {

    @c("WXCO")
    public String code;

    @c("WXCO_EXTENDED")
    public String extendedCode;

    @c("ValidDt")
    public String dateTime;

    @c("WeatherIconMask")
    public String iconMask;

    @c("ValidDay")
    public String date;

    @c("DayPart")
    public String dayPart;

    /**
     * airPressure, sunMinutes and sight are primitives, so absent values read as 0. The Float
     * fields stay null instead.
     */
    @c("PPPP")
    public float airPressure;

    @c("FFFF")
    public Float windForce;

    @c("DDDD")
    public String windDirection;

    @c("TNTN")
    public String minTemp;

    @c("TXTX")
    public String maxTemp;

    @c("TTTT")
    public String temperature;

    @c("SSSP")
    public String sunPercentage;

    @c("SSSD")
    public int sunMinutes;

    @c("RRRR")
    public Float precip;

    @c("RRRK")
    public String precipProbability;

    @c("RHRH")
    public String humidity;

    @c("VVVV")
    public int sight;

    @c("LocationLevel")
    public String locationLevel;

    @c("FFFF_KTS")
    public Float windForceKnots;

    @c("FFFF_MS")
    public Float windForceMs;

    @c("FFFF_MPH")
    public Float windForceMph;

    @c("FFFF_KMH")
    public Float windForceKmh;

    private Date mDate;

    /**
     * The extended code wins whenever present.
     */
    public String getCode() {
        return extendedCode != null ? extendedCode : code;
    }


    /**
     * Caches the first successful parse. A failed or absent parse leaves mDate null, so it is
     * retried on the next call. dateTime takes precedence over date, and both are read in the
     * default time zone.
     */
    public Date parseDate() {
        if (mDate != null) {
            return mDate;
        }
        if (dateTime != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                mDate = dateFormat.parse(dateTime);
            } catch (ParseException e) {
            }
        } else if (date != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                mDate = dateFormat.parse(date);
            } catch (ParseException e) {
            }
        }
        return mDate;
    }

}

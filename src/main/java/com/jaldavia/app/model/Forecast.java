/*
 * Holds one forecast or observation entry as read by Gson and derives a weather code and a date
 * from it. getCode prefers the extended code. parseDate parses the timestamp once and caches the
 * result in mDate.
 */
package com.jaldavia.app.model;

import androidx.annotation.Keep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Keep
public class Forecast {

    @SerializedName("WXCO")
    public String code;

    @SerializedName("WXCO_EXTENDED")
    public String extendedCode;

    @SerializedName("ValidDt")
    public String dateTime;

    @SerializedName("WeatherIconMask")
    public String iconMask;

    @SerializedName("ValidDay")
    public String date;

    @SerializedName("DayPart")
    public String dayPart;

    /**
     * Primitive fields such as this one, sunMinutes and sight read as 0 when the key is absent,
     * while the boxed Float fields stay null.
     */
    @SerializedName("PPPP")
    public float airPressure;

    @SerializedName("FFFF")
    public Float windForce;

    @SerializedName("DDDD")
    public String windDirection;

    @SerializedName("TNTN")
    public String minTemp;

    @SerializedName("TXTX")
    public String maxTemp;

    @SerializedName("TTTT")
    public String temperature;

    @SerializedName("SSSP")
    public String sunPercentage;

    @SerializedName("SSSD")
    public int sunMinutes;

    @SerializedName("RRRR")
    public Float precip;

    @SerializedName("RRRK")
    public String precipProbability;

    @SerializedName("RHRH")
    public String humidity;

    @SerializedName("VVVV")
    public int sight;

    @SerializedName("LocationLevel")
    public String locationLevel;

    @SerializedName("FFFF_KTS")
    public Float windForceKnots;

    @SerializedName("FFFF_MS")
    public Float windForceMs;

    @SerializedName("FFFF_MPH")
    public Float windForceMph;

    @SerializedName("FFFF_KMH")
    public Float windForceKmh;

    /**
     * Cache for parseDate; it stays null until a parse succeeds.
     */
    private Date mDate;

    public String getCode() {
        // Returns the extended code whenever present, and null only when both codes are null.
        return extendedCode != null ? extendedCode : code;
    }


    /**
     * Returns the cached date if there is one. Otherwise it parses dateTime as a full timestamp,
     * or date as a day only when dateTime is null, both in the device's default zone. A malformed
     * string leaves mDate null and returns null, so the next call tries again. A malformed
     * dateTime does not fall back to date.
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

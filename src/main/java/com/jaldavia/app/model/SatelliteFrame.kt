package com.jaldavia.app.model

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * One satellite image layer; dateTime is UTC, as in the splash frames.
 */
@Keep
class SatelliteFrame(val layername: String, val dateTime: String) {

    /**
     * The frame's time as "HH:mm" in the device's time zone.
     */
    fun time(): String {
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        utc.timeZone = TimeZone.getTimeZone("UTC")
        return SimpleDateFormat("HH:mm").format(utc.parse(dateTime)!!)
    }
}

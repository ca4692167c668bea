/*
 * Mutable flash record; key, timestamp and map position are computed once on first read, so later
 * field changes don't update them.
 */
package com.jaldavia.app.model

import com.google.android.gms.maps.model.LatLng
import geo.LocationKeys
import java.util.Date

class FlashItem
{
    var ICHeight = 0
    var latitude = 0.0
    var longitude = 0.0
    var peakCurrent = 0
    var sensorCount = 0
    var time: String? = null
    var type: String? = null
    var overrideTime = 0L

    val key: String by lazy { LocationKeys.encode(latitude, longitude, 5) }

    // Uses the parsed time when present, else overrideTime as epoch milliseconds.
    val timeStamp: Date by lazy {
        if (time != null)
        {
            FLASH_TIME_PARSER.parse(time!!)
        } else
        {
            Date(overrideTime)
        }
    }

    val latLng: LatLng by lazy {
        LatLng(latitude, longitude)
    }
}

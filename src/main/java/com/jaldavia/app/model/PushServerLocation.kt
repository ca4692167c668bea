package com.jaldavia.app.model

import androidx.annotation.Keep

/**
 * A place saved on the alerts server.
 */
@Keep
class PushServerLocation(
    val geoId: String,
    val cityName: String,
    val latitude: Double,
    val longitude: Double,
    val countryCode: String
)

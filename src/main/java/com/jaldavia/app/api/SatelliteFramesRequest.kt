/*
 * Builds a Volley request for the satellite frames of one location, parsed into SatelliteData and
 * never cached.
 */
package com.jaldavia.app.api

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.SatelliteData

class SatelliteFramesRequest(
    val geoId: String,
    val layer: String,
    listener: Response.Listener<SatelliteData>,
    errorListener: Response.ErrorListener
) : GsonRequest<SatelliteData> (
    formatUrl(geoId, layer),
    SatelliteData::class.java,
    listener,
    errorListener
) {
    /**
     * Volley neither stores nor serves this response from its cache, so each queued request goes
     * to the network.
     */
    init {
        setShouldCache(false)
    }
}

/**
 * The HD flag is 1 only when the layer is exactly "satellite"; "radar", for example, gives
 * usehd=0.
 */
fun formatUrl(geoId: String, layer: String): String {
    return String.format("https://api.weather.example/v2/splash/%1\$s/satellite?usehd=%2\$d", geoId, if ("satellite" == layer) 1 else 0)
}

/*
 * Posts a list of location ids to the alerts server for the current user and parses the reply as
 * an array of PushServerLocation.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.PushServerLocation
import com.jaldavia.app.util.AlertsIdentity
import kotlin.text.Charsets.UTF_8

/**
 * The user id is read only once, when the request object is built.
 */
class SaveLocations(val geoIds: List<String>,
                    listener: Response.Listener<Array<PushServerLocation>>,
                    errorListener: Response.ErrorListener) : GsonRequest<Array<PushServerLocation>> (

        Method.POST,
        "https://alerts.weather.example/api/user/"+ AlertsIdentity.userId() +"/location",
        Array<PushServerLocation>::class.java,
        listener,
        errorListener
) {
    /**
     * Replaces Volley's default form-encoded content type, because the body is JSON.
     */
    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun getBody(): ByteArray {
        val gson = Gson()
        // Wrapping each id turns ["a","b"] into [{"geoid":"a"},{"geoid":"b"}]; an empty list sends
        // [].
        val loc = geoIds.map { GeoId(it) }
        val jsonLoc = gson.toJson(loc)
        return jsonLoc.toByteArray(UTF_8)
    }

    private class GeoId(
        val geoid: String
    )
}

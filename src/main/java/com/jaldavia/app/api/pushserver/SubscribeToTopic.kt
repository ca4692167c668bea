/*
 * Posts topic subscriptions for the current user's service to the alerts server as a JSON array of
 * Item. It parses the reply into ResponseItem records, which also carry location details.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.util.AlertsIdentity
import kotlin.text.Charsets.UTF_8

class SubscribeToTopic(val items: List<Item>,
                        listener: Response.Listener<Array<ResponseItem>>,
                        errorListener: Response.ErrorListener) : GsonRequest<Array<SubscribeToTopic.ResponseItem>>(

    Method.POST,
    "https://alerts.weather.example/api/user/" + AlertsIdentity.userId() + "/service/" + AlertsIdentity.serviceId() + "/topic",
    Array<SubscribeToTopic.ResponseItem>::class.java,
    listener,
    errorListener
) {
    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun getBody(): ByteArray {
        val gso = Gson()
        val jsonItem = gso.toJson(items)
        return jsonItem.toByteArray(UTF_8)
    }

    /**
     * The JSON keys follow the property names, so [Item("t1","Storm",["g1"])] is sent as
     * [{"topicid":"t1","name":"Storm","locations":["g1"]}].
     */
    class Item(
        val topicid: String,
        val name: String,
        val locations: List<String>
    )

    /**
     * Gson matches the keys in the reply to these names, so a key spelled other than "topicId" or
     * "location" is not filled in.
     */
    data class ResponseItem(
        val topicId: String,
        val name: String,
        val location: Array<ResponseLocations>
        )

    data class ResponseLocations(
        val geoId: String,
        val cityName: String,
        val latitude: Double,
        val longitude: Double,
        val countryCode: String
    )
}

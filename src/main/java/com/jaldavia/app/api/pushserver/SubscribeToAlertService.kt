/*
 * Posts a ServiceSubscription as JSON to the current user's service endpoint on the alerts server
 * and parses the reply back into a ServiceSubscription.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.google.gson.Gson
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.ServiceSubscription
import com.jaldavia.app.util.AlertsIdentity
import kotlin.text.Charsets.UTF_8

class SubscribeToAlertService(val serviceSubscription: ServiceSubscription,
                              listener: Response.Listener<ServiceSubscription>,
                              errorListener: Response.ErrorListener) : GsonRequest<ServiceSubscription> (

        Method.POST,
        "https://alerts.weather.example/api/user/"+ AlertsIdentity.userId() +"/service",
        ServiceSubscription::class.java,
        listener,
        errorListener
) {
    /**
     * The type matches the JSON body; Volley's default would declare the body as form-encoded.
     */
    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun getBody(): ByteArray {
        val gson = Gson()
        val loc = serviceSubscription
        // The body is built again from the object each time Volley asks for it.
        val jsonService = gson.toJson(loc)
        return jsonService.toByteArray(UTF_8)
    }
}

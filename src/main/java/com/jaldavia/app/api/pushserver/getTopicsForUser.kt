/*
 * Reads the topic list under the current user's service from the endpoint that SubscribeToTopic
 * posts to. It reuses that class's ResponseItem type, so both calls parse the same records.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.util.AlertsIdentity

class getTopicsForUser(listener: Response.Listener<Array<SubscribeToTopic.ResponseItem>>,
                       errorListener: Response.ErrorListener) : GsonRequest<Array<SubscribeToTopic.ResponseItem>> (
        "https://alerts.weather.example/api/user/" + AlertsIdentity.userId() + "/service/" + AlertsIdentity.serviceId() + "/topic",
        Array<SubscribeToTopic.ResponseItem>::class.java,
        listener,
        errorListener
)

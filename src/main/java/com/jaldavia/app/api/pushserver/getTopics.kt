/*
 * Fetches the topics offered by the alerts service as an array of Topic; the path has no user id,
 * and the service id is read once when the request is built.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.Topic
import com.jaldavia.app.util.AlertsIdentity

class getTopics(listener: Response.Listener<Array<Topic>>,
                errorListener: Response.ErrorListener) : GsonRequest<Array<Topic>> (

        "https://alerts.weather.example/api/service/"+ AlertsIdentity.serviceId() +"/topic",
        Array<Topic>::class.java,
        listener,
        errorListener
)

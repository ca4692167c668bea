/*
 * Fetches the current user's saved locations from the alerts server as PushServerLocation records.
 * It reads the same endpoint that SaveLocations posts to and passes no HTTP method.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.PushServerLocation
import com.jaldavia.app.util.AlertsIdentity

class getSavedLocations(listener: Response.Listener<Array<PushServerLocation>>,
                        errorListener: Response.ErrorListener) : GsonRequest<Array<PushServerLocation>> (

        "https://alerts.weather.example/api/user/"+ AlertsIdentity.userId() +"/location",
        Array<PushServerLocation>::class.java,
        listener,
        errorListener
)

package com.jaldavia.app.api.volley;

import com.android.volley.VolleyError;

/**
 * Event object that contains an error that occurred while making a request.
 */
public class RequestErrorEvent {

    public final Object tag;
    public final VolleyError error;

    /**
     * Both fields are set only here and the arguments are not checked, so either may be null.
     */
    public RequestErrorEvent(Object tag, VolleyError error) {
        this.tag = tag;
        this.error = error;
    }

}

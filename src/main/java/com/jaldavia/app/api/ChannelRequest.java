/*
 * Fetches observation map channels into a ChannelResponse, adding type=extreme when isExtreme is
 * true. Caching is turned off, so each request goes to the network.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.ChannelResponse;

public class ChannelRequest extends GsonRequest<ChannelResponse> {

    public ChannelRequest(boolean isExtreme, Response.Listener<ChannelResponse> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast.example/v2/maps/obs/nl" + (isExtreme ? "?type=extreme" : ""), ChannelResponse.class, listener, errorListener);
        setShouldCache(false);
    }

}

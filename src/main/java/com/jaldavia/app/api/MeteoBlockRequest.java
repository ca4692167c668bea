/*
 * Fetches the news forecast block into a MeteoBlockResponse, with response caching turned off so
 * each request goes to the network.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.MeteoBlockResponse;

public class MeteoBlockRequest extends GsonRequest<MeteoBlockResponse> {

    public MeteoBlockRequest(Response.Listener<MeteoBlockResponse> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast.example/v2/news/forecast", MeteoBlockResponse.class, listener, errorListener);
        setShouldCache(false);
    }
}

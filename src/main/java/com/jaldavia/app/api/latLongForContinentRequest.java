/*
 * Builds a GET for the coordinates stored under a continent key, which GsonRequest parses into a
 * LatLongResponse with the shared Gson.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

/**
 * A Volley request which will fetch the coordinates for a continent key.
 */
public class latLongForContinentRequest extends GsonRequest<LatLongResponse> {
    public latLongForContinentRequest(final String continentKey, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        super("https://data.example/v2/kvs/continent_key_%CONTINENT%?authkey=YOUR_AUTH_KEY"
                .replace("%CONTINENT%",continentKey), LatLongResponse.class, listener, errorListener);
        // Caching is off, so each request goes to the network.
        setShouldCache(false);
    }
}

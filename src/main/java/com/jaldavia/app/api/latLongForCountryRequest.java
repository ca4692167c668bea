/*
 * Works like the continent request but for a country key, which plain text replacement puts into
 * the URL without encoding.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LatLongResponse;

/**
 * A Volley request which will fetch the coordinates for a country key.
 */
public class latLongForCountryRequest extends GsonRequest<LatLongResponse> {
    public latLongForCountryRequest(final String countryKey, Response.Listener<LatLongResponse> listener, Response.ErrorListener errorListener) {
        super("https://data.example/v2/kvs/country_key_%COUNTRY%?authkey=YOUR_AUTH_KEY"
                .replace("%COUNTRY%",countryKey), LatLongResponse.class, listener, errorListener);
        // Turns off Volley's cache so no stored reply is returned.
        setShouldCache(false);
    }
}

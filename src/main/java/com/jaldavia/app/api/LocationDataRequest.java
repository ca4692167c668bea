/*
 * Fetches the complete meteo data for one geo id into LocationData. The language is read from the
 * default Locale when the request is built, e.g. nl_NL sends lang=nl.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.LocationData;

import java.util.Locale;

public class LocationDataRequest extends GsonRequest<LocationData> {

    public LocationDataRequest(String geoId, Response.Listener<LocationData> listener, Response.ErrorListener errorListener) {
        super(String.format("https://api.forecast.example/v2/meteo/complete/%1$s?lang=%2$s", geoId, Locale.getDefault().getLanguage()), LocationData.class, listener, errorListener);
    }
}

/*
 * Fetches the ensemble map data as an Ensemble array through Gson parsing, with Volley caching
 * turned off so every request is fetched fresh.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Ensemble;

public class EnsemblesRequest extends GsonRequest<Ensemble[]> {

    public EnsemblesRequest(Response.Listener<Ensemble[]> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast.example/v2/maps/ensembles/map", Ensemble[].class, listener, errorListener);
        setShouldCache(false);
    }
}

/*
 * Fetches the precipitation forecast as a list. The anonymous TypeToken subclass keeps the
 * PrecipitationResponse element type, which would otherwise be lost to erasure, so Gson can build
 * typed elements.
 */
package com.jaldavia.app.api;

import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.PrecipitationResponse;

import java.util.List;

public class PrecipitationRequest extends GsonRequest<List<PrecipitationResponse>> {

    public PrecipitationRequest(Response.Listener<List<PrecipitationResponse>> listener, Response.ErrorListener errorListener) {
        super("https://api.forecast.example/v2/ghana/forecast",
                new TypeToken<List<PrecipitationResponse>>(){}.getType(),
                listener,
                errorListener);
    }

}

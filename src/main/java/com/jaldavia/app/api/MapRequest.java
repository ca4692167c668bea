/*
 * Fetches one map by id from BaseRequest's "maps/<id>" path and parses it into the app's Map
 * model, leaving Volley's default caching in place.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Map;

public class MapRequest extends GsonRequest<Map> {


    public MapRequest(String id, Response.Listener<Map> listener, Response.ErrorListener errorListener) {

        super(BaseRequest.baseUrl("maps", id)
                .build().toString(),
                Map.class, listener, errorListener);
    }
}

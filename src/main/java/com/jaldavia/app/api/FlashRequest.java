/*
 * Requests live flash data from the path that BaseRequest.baseUrl builds from the segments "flash"
 * and "live". The timestamp is sent as a decimal query value, e.g. 1234 becomes timestamp=1234,
 * and response caching is turned off.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.FlashResponse;

public class FlashRequest extends GsonRequest<FlashResponse> {

    public FlashRequest(long timestamp, Response.Listener<FlashResponse> listener, Response.ErrorListener errorListener) {
        super(BaseRequest.baseUrl("flash", "live")
                .appendQueryParameter("timestamp", "" + timestamp)
                .build().toString(),
                FlashResponse.class, listener, errorListener);
        setShouldCache(false);
    }
}

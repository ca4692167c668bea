package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.FlashFloodWaterDepthResponse;
import com.jaldavia.app.network.ApiRequest;

/**
 * Fetches the flood depth for one point. The response body is parsed as
 * FlashFloodWaterDepthResponse.
 */
public class FlashFloodWaterDepthRequest extends ApiRequest<FlashFloodWaterDepthResponse> {
    public FlashFloodWaterDepthRequest(LatLng location, Response.Listener<FlashFloodWaterDepthResponse> listener,
                                         Response.ErrorListener errorListener) {
        // The two location values become the last two path segments, in this order, separated by
        // "/".
        super("https://dev.api.weather.example/v2/ghana/flood/" + location.d + "/" + location.e,
                FlashFloodWaterDepthResponse.class, listener, errorListener);
    }
}

/*
 * Builds a GsonRequest for the flood water-depth endpoint, whose path ends in the location's
 * latitude and longitude, and delivers a FlashFloodWaterDepthResponse to the listener or any error
 * to errorListener.
 */
package com.jaldavia.app.api;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.FlashFloodWaterDepthResponse;
import com.jaldavia.app.api.volley.GsonRequest;

public class FlashFloodWaterDepthRequest extends GsonRequest<FlashFloodWaterDepthResponse> {
    public FlashFloodWaterDepthRequest(LatLng location, Response.Listener<FlashFloodWaterDepthResponse> listener,
                                         Response.ErrorListener errorListener) {
        // Coordinates use the default double text, so latitude 5.6037 and longitude -0.187 end the
        // path in "/5.6037/-0.187".
        super("https://dev.api.weather.example/v2/ghana/flood/" + location.latitude + "/" + location.longitude,
                FlashFloodWaterDepthResponse.class, listener, errorListener);
    }
}

/*
 * Reverse-looks up the location at given coordinates, using BaseRequest's "geodata/search" path
 * with lat and lon query values. An optional minimum lifetime can be set to stretch how long the
 * parsed response stays in Volley's cache.
 */
package com.jaldavia.app.api;

import android.location.Location;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;

public class LocationByLatLonSearchRequest extends GsonRequest<JaldaViaLocation> {
    /**
     * -1 means no minimum is applied.
     */
    private long mMinTtl = -1;

    public LocationByLatLonSearchRequest(final Location coords, final Response.Listener<JaldaViaLocation> listener, final Response.ErrorListener errorListener) {
        this(coords.getLatitude(), coords.getLongitude(), listener, errorListener);
    }

    public LocationByLatLonSearchRequest(double lat, double lon, final Response.Listener<JaldaViaLocation> listener, final Response.ErrorListener errorListener) {
        // The coordinates are written with Double's default string form, e.g. 52.1 becomes "52.1".
        super(BaseRequest.baseUrl("geodata", "search")
                .appendQueryParameter("lat", lat + "")
                .appendQueryParameter("lon", lon + "")
                .build().toString(), JaldaViaLocation.class, listener, errorListener);
    }

    /**
     * When a minimum is set and the server's expiry is sooner, both ttl and softTtl are raised to
     * serverDate + minTtl. For example, serverDate 1000, minTtl 600 and ttl 1200 give ttl =
     * softTtl = 1600. Because the two are set equal, the entry is neither refreshed nor expired
     * before that point.
     */
    @Override
    protected Response<JaldaViaLocation> parseNetworkResponse(final NetworkResponse response) {
        Response<JaldaViaLocation> parsedNetworkResponse = super.parseNetworkResponse(response);
        if (mMinTtl > -1 && parsedNetworkResponse.cacheEntry != null && parsedNetworkResponse.cacheEntry.ttl < parsedNetworkResponse.cacheEntry.serverDate + mMinTtl) {
            parsedNetworkResponse.cacheEntry.ttl = parsedNetworkResponse.cacheEntry.serverDate + mMinTtl;
            parsedNetworkResponse.cacheEntry.softTtl = parsedNetworkResponse.cacheEntry.serverDate + mMinTtl;
        }
        return parsedNetworkResponse;
    }

    /**
     * Volley keeps these cache times in milliseconds, so minTtl is in milliseconds. It has to be
     * set before the response is parsed, which in practice means before the request is queued.
     */
    public void setMinTtl(final long minTtl) {
        mMinTtl = minTtl;
    }
}

/*
 * Volley request that turns tile response bytes into a TileDrawable and sets its own cache
 * lifetime instead of the server's. parseNetworkResponse runs off the main thread, and Volley then
 * hands the result to deliverResponse, which forwards it to the listener.
 */
package com.jaldavia.app.maps;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class TileRequest extends Request {

    private Response.Listener<TileDrawable> listener;
    private int tileSize;

    @Override
    protected void deliverResponse(Object response) {
        deliverDrawable((TileDrawable) response);
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<TileDrawable> parseNetworkResponse(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if(entry != null) {
            // cache the tile for one hour
            long maxAge = 60 * 60 * 1000;
            // Expiry is one hour after the server's Date header, whatever max-age the headers
            // gave. An equal softTtl means no background refresh before expiry.
            entry.ttl = entry.serverDate + maxAge;
            entry.softTtl = entry.ttl;
        } else {
            entry = new Cache.Entry();
        }

        // Any non-200 status still succeeds, with an empty drawable cached for 30 seconds.
        if (response.statusCode == 200) {

            return Response.success(new TileDrawable(response.data, tileSize), entry);
        } else {
            // failed tile: expire after 30 seconds
            entry.ttl = System.currentTimeMillis() + 30 * 1000;
            entry.softTtl = entry.ttl;
            return Response.success(new TileDrawable(null), entry);
        }
    }

    protected void deliverDrawable(TileDrawable response) {
        listener.onResponse(response);
    }

    protected TileRequest() {
        super(null, null);
    }
}

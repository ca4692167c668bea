/*
 * Fetches GeoIP JSON through Volley into a GeoIpResponse, with caching off so every request goes
 * to the network.
 */
package com.jaldavia.app.geoip;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;

public class GeoIpRequest extends GsonRequest<GeoIpResponse> {
	public GeoIpRequest(Response.Listener<GeoIpResponse> listener, Response.ErrorListener errorListener) {
		super("http://freegeoip.net/json", GeoIpResponse.class, listener, errorListener);

		setShouldCache(false);
	}
}

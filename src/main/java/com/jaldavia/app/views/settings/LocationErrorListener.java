package com.jaldavia.app.views.settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LocationErrorListener implements Response.ErrorListener {

	final LocationSearchFragment fragment;

	LocationErrorListener(LocationSearchFragment f) {
		this.fragment = f;
	}

	/**
	 * The adapter keeps whatever location it had selected before the failed lookup.
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// errors of the current location lookup are ignored
	}
}

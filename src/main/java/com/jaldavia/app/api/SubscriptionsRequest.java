/*
 * Sends a subscriber's subscription list to the server as a JSON POST body and reports success
 * without reading the reply. The constructor builds the URL and keeps the subscriptions. Volley
 * later calls getBody and getBodyContentType to send them, then parseNetworkResponse, whose null
 * result BaseRequest hands to the listener.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jaldavia.app.api.gson.GsonFactory;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.model.JaldaviaSubscriptions;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request which will send an updated list of subscriptions to the subscriptions endpoint
 * and return no response.
 */
public class SubscriptionsRequest extends BaseRequest<Void> {
    private final JaldaviaSubscriptions mJaldaviaSubscriptions;

    public SubscriptionsRequest(String subscriberId, JaldaviaSubscriptions subscriptions, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // appendPath percent-encodes the subscriber id, so characters such as a slash stay inside
        // that single path segment.
        super(Method.POST, Uri.parse("https://portal.example")
                .buildUpon()
                .appendPath("subscriber")
                .appendPath(subscriberId)
                .appendPath("subscriptions")
                .build()
                .toString(), listener, errorListener);
        mJaldaviaSubscriptions = subscriptions;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String body = GsonFactory.get().toJson(mJaldaviaSubscriptions);

        try {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            return body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }
}

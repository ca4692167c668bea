/*
 * Common parent of the API requests. Volley's Request keeps the error listener, while this class
 * keeps the success listener and calls it from deliverResponse.
 */
package com.jaldavia.app.api.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A Volley request which contains basic data relevant to the API.
 */
public abstract class BaseRequest<T> extends Request<T> {
    private static final Uri BASE_URI = Uri.parse("https://data.example/v1");
    private final Response.Listener<T> mListener;

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Each argument becomes one encoded path segment after the base path; with no arguments the
     * builder holds just the base URI.
     */
    public static Uri.Builder baseUrl(String... extraPaths) {
        Uri.Builder builder = BASE_URI.buildUpon();

        for(String path: extraPaths) {
            builder.appendPath(path);
        }

        return builder;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}

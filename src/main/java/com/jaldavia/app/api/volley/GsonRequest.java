/*
 * Parses a response body into any type with Gson. The two shorter constructors fill in GET and the
 * shared GsonFactory instance and delegate to the full one. That constructor stores the Gson and
 * the target type, which parseNetworkResponse uses later.
 */
package com.jaldavia.app.api.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldavia.app.api.gson.GsonFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonRequest<T> extends BaseRequest<T> {

    private final Type mType;
    private final Gson mGson;

    public GsonRequest(String url, Type responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, responseType, listener, errorListener);
    }

    public GsonRequest(int method, String url, final Type responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, GsonFactory.get(), url, responseType, listener, errorListener);
    }

    public GsonRequest(int method, Gson gson, String url, final Type responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mGson = gson;
        mType = responseType;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's parser uses ISO-8859-1 when
            // none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Cache.Entry d = HttpHeaderParser.parseCacheHeaders(response);
            // The cast is unchecked, so the Type passed in must describe T, or the mismatch only
            // surfaces where the listener uses the value.
            return Response.success(
                    (T) mGson.fromJson(json, mType), d);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Gson rethrows an IllegalStateException from a type adapter as JsonSyntaxException.
            // An unparseable date in DateTypeAdapter therefore ends here as a ParseError too.
            return Response.error(new ParseError(e));
        }
    }
}

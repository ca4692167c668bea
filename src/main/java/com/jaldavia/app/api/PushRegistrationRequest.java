/*
 * Registers a device for push messages by POSTing a PushRegistration, serialized as JSON by the
 * shared GsonFactory instance, to the subscriber endpoint. It parses the reply itself instead of
 * relying on a generic parser: it decodes the bytes with the response's charset, maps them to
 * PushRegistrationResponse, and keeps the cache headers. Encoding and JSON errors become
 * ParseError, so they reach the error listener rather than being thrown.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.jaldavia.app.api.gson.GsonFactory;
import com.jaldavia.app.api.volley.BaseRequest;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;

import java.io.UnsupportedEncodingException;

public class PushRegistrationRequest extends BaseRequest<PushRegistrationResponse> {

    private final PushRegistration mRegistration;

    public PushRegistrationRequest(PushRegistration registration, Response.Listener<PushRegistrationResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, Uri.parse("https://app.forecast.example").buildUpon().appendPath("subscriber").build().toString(), listener, errorListener);
        mRegistration = registration;
    }

    /**
     * Serializes the registration at send time, so changes made to the object after construction
     * but before sending are included. The bytes are encoded as UTF-8.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        String requestBody = GsonFactory.get().toJson(mRegistration);
        try {
            return requestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    /**
     * HttpHeaderParser picks the charset from the Content-Type header. Either failure returns
     * Response.error, which Volley delivers to the error listener.
     */
    @Override
    protected Response<PushRegistrationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            Cache.Entry cacheHeaders = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(
                    GsonFactory.get().<PushRegistrationResponse>fromJson(jsonString, PushRegistrationResponse.class),
                    cacheHeaders);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

}

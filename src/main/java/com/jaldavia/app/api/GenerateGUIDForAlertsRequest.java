/*
 * POSTs the given language as a JSON object to the alerts user endpoint and parses the reply into
 * a Guid.
 */
package com.jaldavia.app.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.model.Guid;

import java.io.UnsupportedEncodingException;

public class GenerateGUIDForAlertsRequest extends GsonRequest<Guid> {

    private final String language;

    public GenerateGUIDForAlertsRequest(String language, Response.Listener<Guid> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "https://alerts.forecast.example/api/user", Guid.class, listener, errorListener);
        this.language = language;
    }

    /**
     * Builds the body by string formatting, e.g. "nl" gives {"language":"nl"}, and encodes it as
     * UTF-8. Java requires UTF-8 support, so the checked exception is only rethrown unchecked.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        String requestBody = String.format("{\"language\":\"%1$s\"}", language);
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
}

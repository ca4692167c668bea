/*
 * Fetches the key/value data for a geographic id in the device's language and flattens the
 * returned JSON object into a string map. The constructor puts the id and the default locale's
 * language code, such as "en", into the query. parseNetworkResponse decodes the body with the
 * charset from its headers and keeps the cache entry so Volley can reuse the reply.
 */
package com.jaldavia.app.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.jaldavia.app.api.volley.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataRequest extends BaseRequest<Map<String, String>> {

    public WeatherDataRequest(final String geoId, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format("https://data.example/v2/ads/geotargetting?geoid=%1$s&lang=%2$s", geoId, Locale.getDefault().getLanguage()), listener, errorListener);
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Cache.Entry d = HttpHeaderParser.parseCacheHeaders(response);

            JSONObject obj = new JSONObject(json);
            Map<String, String> result = new HashMap<String, String>();
            String key;

            for (Iterator<String> i = obj.keys(); i.hasNext();) {
                key = i.next();
                // getString turns non-string values into text, so a number or nested object
                // becomes its JSON form. Every key comes from obj.keys(), so each one exists.
                result.put(key, obj.getString(key));
            }

            return Response.success(result, d);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object ends here and reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}

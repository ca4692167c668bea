/*
 * Fetches the snow forecast splash for a location into a Splash. It builds the URL the same way as
 * the last-hour request, with location.id in the path and usehd set to 1 only when use2048 is
 * true.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;

public class SplashRequest extends GsonRequest<Splash> {

    public SplashRequest(JaldaViaLocation location, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash.class, listener, errorListener);
    }

    public SplashRequest(JaldaViaLocation location, boolean use2048, Response.Listener<Splash> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, use2048),
                Splash.class, listener, errorListener);
    }

    /**
     * The location must be non-null, since its id is read here before the request exists.
     */
    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean use2048) {
        return String.format("https://api.forecast.example/v2/splash/%1$s/snowforecast?usehd=%2$d&showmercator=1", location.id, use2048 ? 1 : 0);
    }
}

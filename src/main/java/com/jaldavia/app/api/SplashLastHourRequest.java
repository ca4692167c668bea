/*
 * Fetches the last-hour observation splash for a location, placing location.id in the path.
 * use2048 chooses usehd=1 rather than 0, showmercator=1 is always sent, and the shorter
 * constructor uses false.
 */
package com.jaldavia.app.api;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash1HourAgo;

public class SplashLastHourRequest extends GsonRequest<Splash1HourAgo> {

    public SplashLastHourRequest(JaldaViaLocation location, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, false),
                Splash1HourAgo.class, listener, errorListener);
    }

    public SplashLastHourRequest(JaldaViaLocation location, boolean use2048, Response.Listener<Splash1HourAgo> listener, Response.ErrorListener errorListener) {
        super(getUrl(location, use2048),
                Splash1HourAgo.class, listener, errorListener);
    }

    /**
     * Formats the flag as a digit, e.g. id "123" with use2048 true gives a path with 123 and the
     * query usehd=1.
     */
    @NonNull
    private static String getUrl(JaldaViaLocation location, boolean use2048) {
        return String.format("https://api.forecast.example/v2/splash/%1$s/obs?usehd=%2$d&showmercator=1", location.id, use2048 ? 1 : 0);
    }
}

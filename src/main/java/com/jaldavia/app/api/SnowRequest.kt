/*
 * Requests the snow data for one location as a Snow object and asks the server for text in the
 * device's language.
 */
package com.jaldavia.app.api

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.Snow
import java.util.Locale

/**
 * Snow widget request
 */
class SnowRequest(
    geoId: String,
    listener: Response.Listener<Snow>,
    errorListener: Response.ErrorListener
) : GsonRequest<Snow> (
    formatUrl(geoId),
    Snow::class.java,
    listener,
    errorListener
) {
    companion object {
        /**
         * The language is read when the request is built; under a German default locale it is
         * "de".
         */
        private fun formatUrl(geoId: String): String {
            return String.format(
                "https://api.weather.example/v2/snow/widget/%1\$s?lang=%2\$s",
                geoId,
                Locale.getDefault().language
            )
        }
    }
}

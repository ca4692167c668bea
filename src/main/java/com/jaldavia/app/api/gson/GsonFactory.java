package com.jaldavia.app.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Provides the shared Gson instance for use with the API responses.
 */
public class GsonFactory {

    /**
     * Dates use DateTypeAdapter, and nullSafe maps JSON null to a null Date without calling it.
     */
    private static Gson sGson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter().nullSafe())
            .create();

    public static Gson get() {
        return sGson;
    }
}

/*
 * Searches locations by name and parses the reply into two lists of Place records. Each Place
 * carries display data, country, coordinates, population and ordering fields, filled by Gson field
 * mapping.
 */
package com.jaldavia.app.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;

import java.util.List;

public class LocationByNameSearchRequest extends GsonRequest<LocationByNameSearchRequest.Result> {

    /**
     * name is URL-encoded into the query.
     */
    public LocationByNameSearchRequest(String name, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        // Uri.encode escapes spaces and reserved characters, e.g. "Den Haag" becomes "Den%20Haag",
        // so a name cannot break the query string.
        super(
                String.format("https://api.forecast.example/v2/geo/search?name=%1$s&newgeo=true", Uri.encode(name)),
                new TypeToken<Result>(){}.getType(),
                listener,
                errorListener);
    }

    /**
     * Both lists use the same Place type and are read separately by whatever consumes the search
     * results.
     */
    public static class Result {
        public List<Place> places;
        public List<Place> skiPlaces;
    }

    public static class Place {
        public int type;
        public String countryName;
        public String displayName;
        public String countryCode;
        public boolean preferred;
        public int geoId;
        public int canonical_GeoId;
        public double lat;
        public double lon;
        public int population;
        public String regionIdentifier;
        public String indexSearch;
        public String omitSearch;
        public String startsWith;
        public String searchTerm;
        public String language;
        public String warningIdentifier;
        public String url;
        public int orderId;
    }
}

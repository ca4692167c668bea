/*
 * Looks up one location by geo id and parses the reply into a Result holding a country and a
 * location. toJaldaviaLocation then turns that into the app's location type.
 */
package com.jaldavia.app.api;

import com.google.gson.reflect.TypeToken;
import com.android.volley.Response;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;

public class LocationByGeoIdRequest extends GsonRequest<LocationByGeoIdRequest.Result> {

    public LocationByGeoIdRequest(String geoId, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        super(
                String.format("https://api.forecast.example/v2/geo/search?gid=%1$s", geoId),
                new TypeToken<Result>(){}.getType(),
                listener,
                errorListener);
    }

    public static class Result {
        public Country country;
        public GeoIdLocation location;

        public static class Country {
            public String identifier;
        }

        public static class GeoIdLocation {
            public String displayName;
            public String geoId;
            public Double lat;
            public Double lon;
            public String warningId;
        }

        /**
         * Dereferences both location and country, so a response that lacks either one throws
         * NullPointerException here. geoId, display name, coordinates, the country identifier and
         * the warning id are passed across unchanged.
         */
        public JaldaViaLocation toJaldaviaLocation() {
            return new JaldaViaLocation(location.geoId, location.displayName, location.lat, location.lon, country.identifier, location.warningId);
        }
    }
}

/*
 * Reads and writes three location records in the "locations" SharedPreferences file: a selected
 * location under selected_* keys, a current location under plain keys (name, geoid, lat, lon, cc)
 * and a fixed location under fixed_* keys. Coordinates are stored as strings and parsed back with
 * Double.parseDouble, with "0" as the default. Each getter returns null, or the given default,
 * when its id key is unset. Saving a selected location can also start an asynchronous Volley
 * request whose response replaces the static locationData that getLocationData returns. The static
 * helpers each build a short-lived instance.
 */
package com.jaldavia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.core.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private final Context context;
    private final SharedPreferences prefs; // the place where all locations are saved
    private static LocationData locationData;
    private static JaldaViaLocation cachedLocation;

    public LocationUtil(Context context) {
        // The application context is held, so an instance does not keep the caller's activity
        // alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("locations", Context.MODE_PRIVATE);
    }

    public static JaldaViaLocation getCachedLocation() {
        return cachedLocation;
    }

    public static JaldaViaLocation getCurrentLocation(final Context context) {
        return new LocationUtil(context).getCurrentLocation();
    }

    public static JaldaViaLocation getFixedLocation(final Context context, final JaldaViaLocation defaultLocation) {
        return new LocationUtil(context).getFixedLocation(defaultLocation);
    }

    /**
     * Returns the selected location saved in the shared preferences, or null if there is none.
     */
    public JaldaViaLocation getSelectedLocation()
    {
        JaldaViaLocation location = new JaldaViaLocation();
        location.id = prefs.getString("selected_geoid", null);
        location.name = prefs.getString("selected_name", null);
        location.latitude = Double.parseDouble(prefs.getString("selected_lat", "0"));
        location.longitude = Double.parseDouble(prefs.getString("selected_lon", "0"));
        location.countryCode = prefs.getString("selected_country_code", null);
        location.zoomLevel = prefs.getFloat("zoom_level", 0);
        location.isCountryOrContinent = prefs.getBoolean("is_country_or_continent", false);
        // Only the id decides whether a selection exists; the other fields fall back to null, 0.0,
        // 0 or false.
        return location.id != null ? location : null;
    }

    public static Pair<List<String>,List<String>> getCountryList() {
        Locale[] locales = Locale.getAvailableLocales();

        // Arrays.asList is backed by the array, so this sorts locales in place by display country
        // name.
        Collections.sort(Arrays.asList(locales), new Comparator<Locale>() {
            public int compare(Locale l1, Locale l2) {
                return l1.getDisplayCountry().compareTo(l2.getDisplayCountry());
            }
        });
        List<String> countries = new ArrayList<>();
        List<String> countryCode = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            String code = locale.getCountry();
            // Locales with an empty display country are skipped, and only the first locale for
            // each display name is kept, so the two lists stay index-aligned: countries.get(i)
            // pairs with countryCode.get(i).
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
                countryCode.add(code);
            }
        }
        return new Pair<>(countries, countryCode);
    }

    public static LocationData getLocationData() {
        return locationData;
    }

    public boolean saveSelectedLocation(final JaldaViaLocation location) {
        boolean success;
        if (location == null)
        {
            // A null location writes nothing and counts as success.
            success = true;
        } else {
            // load data for the selected location unless it is already loaded
            if (locationData == null || !location.id.equals(locationData.geo.geoId)) {
                // A request is sent only when no data is cached or the cached geo id differs from
                // this location's id.
                final LocationDataRequest request = new LocationDataRequest(location.id, new Response.Listener<LocationData>() {
                    @Override
                    public void onResponse(LocationData response) {
                        storeLocationData(response);
                    }

                    public void storeLocationData(final LocationData result) {
                        // Runs later, after the method has returned; because the error listener is
                        // empty, a failed request leaves the previous locationData in place.
                        locationData = result;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                    }
                });
                GlobalRequestQueue.get().add(request);
            }
            // save location
            // Saved whether or not the data request succeeds. The result is whether the write
            // reached storage.
            success = prefs.edit()
                    .putString("selected_name", location.name)
                    .putString("selected_geoid", location.id)
                    .putString("selected_lat", String.valueOf(location.latitude))
                    .putString("selected_lon", String.valueOf(location.longitude))
                    .putString("selected_country_code", location.countryCode)
                    .putFloat("zoom_level", location.zoomLevel)
                    .putBoolean("is_country_or_continent", location.isCountryOrContinent)
                    .commit();
        }
        return success;
    }

    public boolean saveCurrentLocation(final JaldaViaLocation location) {
        return prefs.edit()
                .putString("name", location.name)
                .putString("geoid", location.id)
                .putString("lat", String.valueOf(location.latitude))
                .putString("lon", String.valueOf(location.longitude))
                .putString("cc", location.countryCode)
                .commit();
    }

    public boolean setUseFixedLocation(final boolean useFixed)
    {
        final JaldaViaLocation fixedLocation = getFixedLocation(null);
        // True is stored only if a fixed location with an id is already saved, so calling this
        // before saveFixedLocation stores false.
        return prefs.edit()
                .putBoolean("use_fixed_location", useFixed && fixedLocation != null)
                .commit();
    }

    public boolean isUsingFixedLocation()
    {
        return prefs.getBoolean("use_fixed_location", false) && getFixedLocation(null) != null;
    }

    public boolean saveFixedLocation(final JaldaViaLocation location) {
        // Turning off leaves the fixed_* keys in place, so getFixedLocation still returns the old
        // place; no country code is saved here.
        return location == null ? setUseFixedLocation(false) : // a null location turns the fixed location off
                prefs.edit()
                        .putString("fixed_name", location.name)
                        .putString("fixed_geoid", location.id)
                        .putString("fixed_lat", String.valueOf(location.latitude))
                        .putString("fixed_lon", String.valueOf(location.longitude))
                        .commit();
    }

    public JaldaViaLocation getCurrentLocation()
    {
        JaldaViaLocation location = new JaldaViaLocation();
        // Reads the plain keys written by saveCurrentLocation, separate from the selected_* and
        // fixed_* records.
        location.id = prefs.getString("geoid", null);
        location.name = prefs.getString("name", null);
        location.latitude = Double.parseDouble(prefs.getString("lat", "0"));
        location.longitude = Double.parseDouble(prefs.getString("lon", "0"));
        location.countryCode = prefs.getString("cc", null);
        return location.id != null ? location : null;
    }

    public JaldaViaLocation getFixedLocation(final JaldaViaLocation defaultLocation) {
        JaldaViaLocation location = new JaldaViaLocation();
        location.id = prefs.getString("fixed_geoid", null);
        location.name = prefs.getString("fixed_name", null);
        location.latitude = Double.parseDouble(prefs.getString("fixed_lat", "0"));
        location.longitude = Double.parseDouble(prefs.getString("fixed_lon", "0"));
        // Returns defaultLocation, which may be null, when no fixed id is saved; countryCode is
        // never set for the fixed location.
        return location.id != null ? location : defaultLocation;
    }
}

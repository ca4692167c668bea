/*
 * Keeps several user locations in the locations preferences file, each slot under its own key
 * prefix: a fixed location with an on/off flag, a saved location, a selected location with map
 * zoom, and a last known location. Coordinates are stored as strings, and a slot counts as present
 * only when its id key is set. A static LocationData cache holds server data for the selected
 * location. Building an instance, or selecting a different location, queues a request whose
 * response replaces that cache. getCountryList stands apart and lists countries from the installed
 * locales.
 */
package app.jaldavia.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LocationPrefs {

    /**
     * Shared by all instances. It stays null until the first successful response, and error
     * responses leave it unchanged.
     */
    private static LocationData cachedData;

    /*
     * @return pair of arraylists, holding country names and country ISO 3166-1 alpha-2 codes
     */
    public static Pair getCountryList() {
        // Sorting the list view from Arrays.asList reorders the loc array itself, so the loop
        // below walks locales in display-name order.
        final Locale[] loc = Locale.getAvailableLocales();
        Collections.sort(Arrays.asList(loc), new Comparator() {
            int compareCountries(Locale lhs, Locale rhs) {
                return lhs.getDisplayCountry().compareTo(rhs.getDisplayCountry());
            }

            public int compare(Object first, Object second) {
                return compareCountries((Locale) first, (Locale) second);
            }
        });

        final ArrayList<String> countryNames = new ArrayList<>();
        final ArrayList<String> codes = new ArrayList<>();
        for (Locale l : loc) {
            final String name = l.getDisplayCountry();
            final String code = l.getCountry();
            // Locales without a country give an empty name and are skipped. When several locales
            // share a country name, only the first one after sorting is kept, so names and codes
            // stay aligned index by index.
            if (name.trim().length() > 0 && !countryNames.contains(name)) {
                countryNames.add(name);
                codes.add(code);
            }
        }

        return new Pair(countryNames, codes);
    }

    private static JaldaViaLocation currentLocation;

    private final Context appContext;
    private final SharedPreferences prefs;

    public LocationPrefs(Context context) {
        // Keeping the application context means a passed-in activity is not retained by this
        // object.
        this.appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("locations", Context.MODE_PRIVATE);


        // Every instance built while the cache is still empty queues a fetch for the selected
        // location, provided one is stored.
        if (cachedData == null) {
            final JaldaViaLocation selected = this.getSelectedLocation();
            if (selected != null) {
                this.requestLocationData(selected);
            }
        }
    }

    static void setCachedData(LocationData data) {
        cachedData = data;
    }

    public static JaldaViaLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Both static helpers build a throwaway instance, so they too can start the cache fetch done
     * in the constructor.
     */
    public static JaldaViaLocation loadFixedLocation(Context c, JaldaViaLocation defaultLoc) {
        return new LocationPrefs(c).getFixedLocation(defaultLoc);
    }

    public static JaldaViaLocation getLocation(Context c) {
        return new LocationPrefs(c).getSavedLocation();
    }

    public static LocationData getCachedData() {
        return cachedData;
    }

    private void requestLocationData(JaldaViaLocation loc) {
        // loc.id must be non-null. The id current is never sent to the API.
        if (loc.id.equals("current")) {
            // the current location has no id that the api can be queried with
            return;
        }
        // The response arrives later, so the cache is replaced asynchronously; an empty error
        // listener leaves the previous cache in place.
        final LocationDataRequest request = new LocationDataRequest(loc.id, new Response.Listener<LocationData>() {
            @Override
            public void onResponse(LocationData locationData) {
                setCachedData(locationData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        GlobalRequestQueue.get().add(request);
    }

    public JaldaViaLocation getFixedLocation(JaldaViaLocation defaultLoc) {
        // Missing coordinates parse from the default "0", giving 0.0. The fixed slot does not
        // store a country code.
        JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = prefs.getString("fixed_geoid", null);
        loc.name = prefs.getString("fixed_name", null);
        loc.latitude = Double.parseDouble(prefs.getString("fixed_lat", "0"));
        loc.longitude = Double.parseDouble(prefs.getString("fixed_lon", "0"));
        // Presence is decided by the id alone: with no fixed_geoid stored, the caller's default
        // comes back, and that default may itself be null.
        if (loc.id == null) {
            return defaultLoc;
        }
        return loc;
    }

    /**
     * Reads the same keys that readLocation would read with an empty prefix, and returns null when
     * no geoid is stored.
     */
    public JaldaViaLocation getSavedLocation() {
        final JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = prefs.getString("geoid", null);
        loc.name = prefs.getString("name", null);
        loc.latitude = Double.parseDouble(prefs.getString("lat", "0"));
        loc.longitude = Double.parseDouble(prefs.getString("lon", "0"));
        loc.countryCode = prefs.getString("cc", null);
        loc.warningId = prefs.getString("warningId", null);
        if (loc.id == null) {
            return null;
        }
        return loc;
    }

    /**
     * Also restores the zoom level and the country-or-continent flag, which only the selected slot
     * stores.
     */
    public JaldaViaLocation getSelectedLocation() {
        final JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = prefs.getString("selected_geoid", null);
        loc.name = prefs.getString("selected_name", null);
        loc.latitude = Double.parseDouble(prefs.getString("selected_lat", "0"));
        loc.longitude = Double.parseDouble(prefs.getString("selected_lon", "0"));
        loc.countryCode = prefs.getString("selected_country_code", null);
        loc.zoomLevel = prefs.getFloat("zoom_level", 0.0f);
        loc.isCountryOrContinent = prefs.getBoolean("is_country_or_continent", false);
        if (loc.id == null) {
            return null;
        }
        return loc;
    }

    public boolean isFixedLocationEnabled() {
        // Both conditions must hold: the flag must be set and a fixed location must be stored,
        // since getFixedLocation(null) returns null when none exists.
        return this.prefs.getBoolean("use_fixed_location", false)
                && this.getFixedLocation(null) != null;
    }

    public boolean setFixedLocation(JaldaViaLocation loc) {
        // Null only switches the flag off. The stored fixed fields remain and are used again if
        // the flag is turned back on.
        if (loc == null) {
            return setUseFixedLocation(false);
        }
        // Storing a location does not turn the flag on; call setUseFixedLocation(true) afterwards.
        // commit writes synchronously and reports whether it succeeded.
        final SharedPreferences.Editor edit = prefs.edit()
                .putString("fixed_name", loc.name)
                .putString("fixed_geoid", loc.id)
                .putString("fixed_lat", String.valueOf(loc.latitude))
                .putString("fixed_lon", String.valueOf(loc.longitude));
        return edit.commit();
    }

    public boolean saveLocation(JaldaViaLocation loc) {
        SharedPreferences.Editor edit = prefs.edit()
                .putString("name", loc.name)
                .putString("geoid", loc.id)
                .putString("lat", String.valueOf(loc.latitude))
                .putString("lon", String.valueOf(loc.longitude))
                .putString("cc", loc.countryCode)
                .putString("warningId", loc.warningId);
        return edit.commit();
    }

    /**
     * A null location changes nothing and reports success.
     */
    public boolean setSelectedLocation(JaldaViaLocation loc) {
        if (loc == null) {
            return true;
        }

        final LocationData data = cachedData;
        // A fetch is queued only when there is no cache or the cache belongs to another geoId. The
        // preferences below are written either way, without waiting for the response.
        if (data == null || !loc.id.equals(data.geo.geoId)) {
            this.requestLocationData(loc);
        }

        final SharedPreferences.Editor edit = prefs.edit()
                .putString("selected_name", loc.name)
                .putString("selected_geoid", loc.id)
                .putString("selected_lat", String.valueOf(loc.latitude))
                .putString("selected_lon", String.valueOf(loc.longitude))
                .putString("selected_country_code", loc.countryCode)
                .putFloat("zoom_level", loc.zoomLevel)
                .putBoolean("is_country_or_continent", loc.isCountryOrContinent);

        return edit.commit();
    }

    public boolean setUseFixedLocation(boolean fixed) {
        JaldaViaLocation fixedLocation = getFixedLocation(null);
        // Enabling sticks only when a fixed location is already stored, so setFixedLocation must
        // be called first; otherwise false is written.
        return prefs.edit().putBoolean("use_fixed_location", fixed && fixedLocation != null).commit();
    }

    /**
     * Whether the device's location services are switched on.
     */
    public boolean isLocationEnabled() {
        return LocationManagerCompat.isLocationEnabled((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The location stored by the last setLastKnownLocation, or null before the first.
     */
    public JaldaViaLocation getPreviousLocation() {
        return readLocation("last_known_");
    }

    /**
     * The location stored by the last setLastKnownLocation; the saved location before the first.
     */
    public JaldaViaLocation getLastKnownLocation() {
        final JaldaViaLocation loc = readLocation("last_known_");
        return loc != null ? loc : getSavedLocation();
    }

    /**
     * Writes, under the last_known_ prefix, the same six fields that readLocation reads back; loc
     * must be non-null.
     */
    public boolean setLastKnownLocation(JaldaViaLocation loc) {
        return prefs.edit()
                .putString("last_known_geoid", loc.id)
                .putString("last_known_name", loc.name)
                .putString("last_known_lat", String.valueOf(loc.latitude))
                .putString("last_known_lon", String.valueOf(loc.longitude))
                .putString("last_known_cc", loc.countryCode)
                .putString("last_known_warningId", loc.warningId)
                .commit();
    }

    private JaldaViaLocation readLocation(String prefix) {
        final JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = prefs.getString(prefix + "geoid", null);
        loc.name = prefs.getString(prefix + "name", null);
        loc.latitude = Double.parseDouble(prefs.getString(prefix + "lat", "0"));
        loc.longitude = Double.parseDouble(prefs.getString(prefix + "lon", "0"));
        loc.countryCode = prefs.getString(prefix + "cc", null);
        loc.warningId = prefs.getString(prefix + "warningId", null);
        // A slot with no stored id reads as null, even if other fields under that prefix exist.
        return loc.id != null ? loc : null;
    }
}

/*
 * Finds the device's place and hands it out. Fixes come from Play services in onConnected and
 * onLocationChanged, or from a geo-IP lookup when nothing better is known, and each can lead into
 * requestLocationSearch. A search turns a Location into a JaldaViaLocation, which is saved through
 * locationUtil and passed to publishLocation when its id differs from the one held by the event
 * bus. onCreate must run before onResume, since googleApiClient and locationUtil are created
 * there. Connection failures are handled one at a time with request code 1000, which
 * onActivityResult matches.
 */
package com.jaldavia.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.gcm.GcmIntentService;
import com.jaldavia.app.geoip.GeoIpRequest;
import com.jaldavia.app.geoip.GeoIpResponse;
import com.jaldavia.app.location.LocationUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.app.volley.GlobalRequestQueue;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class BaseMainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Used only as an identity object. It tags every geo-IP request, and onLocationChanged passes
     * it to the request queue. Being static, one instance is shared by all activities of this
     * class.
     */
    private static final byte[] requestTag = new byte[0];

    protected GoogleApiClient googleApiClient;

    /**
     * Package-private so BaseMainActivityState can read and write it across recreation.
     */
    Location currentLocation;

    private boolean resolvingError;
    private LocationUtil locationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring state right after super.onCreate puts currentLocation back before anything
        // else in this method runs.
        BaseMainActivityState.restoreState(this, savedInstanceState);

        upgradePreferences();

        LocationUpdateService.register(this);

        // try to refresh GCM key if missing
        GcmIntentService.requestRegistrationIfMissing(this);

        // The builder gets this activity as context, connection callbacks and failure listener,
        // which routes results to onConnected, onConnectionSuspended and onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this, this, this).a(LocationServices.a).b();

        locationUtil = new LocationUtil(this);

        // A place saved by an earlier run is handed to the event bus straight away, before any new
        // fix arrives.
        if (locationUtil.getCurrentLocation() != null) {
            EventBus.a().e(locationUtil.getCurrentLocation());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseMainActivityState.saveState(this, outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // BuildConfig.language is declared null, so as written this locale override is skipped.
        if (BuildConfig.language != null) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(BuildConfig.language);
            res.updateConfiguration(conf, dm);
        }

        // With no saved place, the geo-IP lookup gives a coarse position while Play services is
        // not yet connected.
        if (locationUtil.getCurrentLocation() == null) {
            requestGeoIpLocation();
        }

        // requestLocationUpdates runs here only when this check passes. onConnected calls it as
        // well.
        if (googleApiClient.e()) {
            requestLocationUpdates();
        }
        googleApiClient.b();
    }

    private void requestGeoIpLocation() {
        GeoIpRequest request = new GeoIpRequest(new Response.Listener<GeoIpResponse>() {
            @Override
            public void onResponse(GeoIpResponse response) {
                Location location = new Location("geoip");
                location.setLatitude(response.latitude);
                location.setLongitude(response.longitude);
                requestLocationSearch(location);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley's DefaultRetryPolicy here starts with a 250 ms timeout, allows up to 5 retries
        // and uses a backoff multiplier of 2.
        request.setRetryPolicy(new DefaultRetryPolicy(250, 5, 2));
        request.setTag(requestTag);
        // The error listener above is empty, so a failed lookup just leaves the activity without a
        // geo-IP position.
        GlobalRequestQueue.getRequestQueue().a(request);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (googleApiClient.e()) {
            // Guarded by the same check as in onResume. The cast selects the overload that takes
            // this activity as LocationListener.
            LocationServices.b.a(googleApiClient, (LocationListener) this);
        }

        // Passes this activity, the same tag that requestLocationSearch gives its requests.
        GlobalRequestQueue.getRequestQueue().a(this);
    }

    private void requestLocationUpdates() {
        LocationRequest r = new LocationRequest();
        // The arguments work out to 300000, 1000f, 30000, 120000 and 102.
        r.c(5 * 60 * 1000L).a(1000f).b(30 * 1000L).a(120 * 1000L).a(102);
        LocationServices.b.a(googleApiClient, r, this);
    }

    private void upgradePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int defaultVersion = -1;
        // A stored value of -1, the default, means no version was ever written. The first start
        // seeds favorites.
        int version = preferences.getInt("version", defaultVersion);

        // Example: a stored 118 skips the favorites, re-registers GCM and writes 119. A stored 119
        // does nothing. Any other value, including a higher one, is reset to 119.
        if (version != 119) {
            if (version == -1) {
                // First time start
                FavoritesUtil splashFu = new FavoritesUtil(BaseMainActivity.this, "splash");
                FavoritesUtil flashFu = new FavoritesUtil(BaseMainActivity.this, "flash");
                splashFu.addFavorite(JaldaViaLocation.CURRENT_LOCATION, false);
                flashFu.addFavorite(JaldaViaLocation.CURRENT_LOCATION, false);
            }

            // Update GCM registration
            GcmIntentService.register(this, true);

            // Update preference
            preferences.edit().putInt("version", 119).apply();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A non-null Location is searched directly. Otherwise the geo-IP lookup is used, and
        // updates are requested in both cases.
        Location location = LocationServices.b.a(googleApiClient);
        if (location != null) {
            // Initial request for location
            requestLocationSearch(location);
        } else {
            requestGeoIpLocation();
        }

        // Request later updates
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // resolvingError is cleared in onActivityResult for request code 1000, or when the error
        // dialog cannot be shown. Until then, later failures are logged nowhere and shown nothing.
        if (!resolvingError) {
            // Don't try to resolve multiple errors
            Log.e("BaseMainActivity", "Failed to connect to Google Play Services");
            resolvingError = true;
            if (connectionResult.a()) {
                try {
                    // The value 1000 matches the check in onActivityResult. A SendIntentException
                    // is only logged and leaves resolvingError set.
                    connectionResult.a(this, 1000);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("BaseMainActivity", "Could not resolve GMS connection", e);
                }
            } else {
                ErrorDialogFragment fragment = ErrorDialogFragment.a(
                        GooglePlayServicesUtil.getErrorDialog(
                                connectionResult.c(), this, 1000, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Cancelling either dialog layer finishes the activity.
                                        finish();
                                    }
                                }), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        });

                try {
                    // A failure to show the dialog is swallowed. resolvingError is then cleared.
                    fragment.show(getFragmentManager(), null);
                } catch (IllegalStateException e) {
                    resolvingError = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            // Resolving GMS connect errors
            resolvingError = false;
            // Any result other than RESULT_OK, including a cancelled resolution, ends the
            // activity.
            if (resultCode != RESULT_OK) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The tag is the one set on geo-IP requests, passed before this new fix is handled.
        GlobalRequestQueue.getRequestQueue().a(requestTag);

        // A location that differs from currentLocation goes through the lat/lon search. Every
        // location updates the field and is passed on directly, including to Ads.
        if (!location.equals(currentLocation)) {
            requestLocationSearch(location);
        }
        currentLocation = location;
        EventBus.a().e(location);
        Ads.setLocation(location);
    }

    private void requestLocationSearch(final Location location) {
        LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {
            @Override
            public void onResponse(JaldaViaLocation plazaLocation) {
                // The place keeps the exact Location that was searched, overwriting whatever the
                // response held.
                plazaLocation.location = location;
                JaldaViaLocation currentLocation = EventBus.a().a(JaldaViaLocation.class);
                // Publishes only when no JaldaViaLocation is returned from the event bus or the
                // place id differs. The place is saved either way.
                if (currentLocation == null || !plazaLocation.id.equals(currentLocation.id)) {
                    publishLocation(plazaLocation);
                }
                locationUtil.saveCurrentLocation(plazaLocation);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // 2 * 3600 * 1000 is 7,200,000, two hours in milliseconds.
        request.setMinTtl(2 * 3600 * 1000);
        // Tagging with this activity ties these requests to the call onPause makes with the same
        // object.
        request.setTag(this);
        GlobalRequestQueue.getRequestQueue().a(request);
    }

    /**
     * Protected so subclasses can change how a new place is delivered. Here it is called only from
     * the search listener.
     */
    protected void publishLocation(JaldaViaLocation location) {
        EventBus.a().e(location);
    }

}

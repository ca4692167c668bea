/*
 * Watches live location fixes for one BaseActivity and turns them into place lookups. The
 * constructor registers it for application-wide activity callbacks. When the matching activity is
 * created, it restores the last fix from saved state, reposts it and starts observing an
 * AndroidxLocationManager. Each fix is posted as a sticky EventBus event, and a new fix starts a
 * LocationByLatLonSearchRequest. The result is stamped with the fix's coordinates, posted sticky
 * when its id changes and saved to LocationPrefs. On destruction the callbacks are unregistered
 * and the activity reference is dropped.
 */
package com.jaldavia.app.location;

import app.jaldavia.shared.LocationPrefs;
import livelocation.AndroidxLocationManager;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class JaldaviaLocationResolver implements Application.ActivityLifecycleCallbacks, Observer<Location> {

    private static final String TAG = "LocationResolver";

    private int mResolveGooglePlayRequestCode = 0;
    private int mSettingsRequestCode = 0;

    private boolean mActivityStarted;

    private BaseActivity mActivity;

    /**
     * Last fix seen; onChanged compares against it to skip repeat lookups, and it is written into
     * the saved-state bundle.
     */
    private Location mCurrentLocation;

    private final LocationPrefs mLocationPrefs;

    private boolean mResolvingError = false;

    /**
     * A non-null fix that differs from mCurrentLocation becomes mCurrentLocation, is posted like any
     * other fix and is sent for lookup, returning early.
     */
    @Override
    public void onChanged(@Nullable Location location) {
        if (location != null && !location.equals(mCurrentLocation)) {
            mCurrentLocation = location;
            // A sticky post keeps the fix as the latest Location event, so subscribers that
            // register later still receive it.
            EventBus.getDefault().postSticky(location);
            resolveJaldaViaLocation(location);
            return;
        }
        // Null or repeated fixes land here: the stored fix and the sticky event are updated, but
        // no lookup starts.
        mCurrentLocation = location;
        EventBus.getDefault().postSticky(location);
    }

    public JaldaviaLocationResolver(BaseActivity activity) {
        // onActivityCreated only reaches this object if registration happens before the activity's
        // creation callback is dispatched.
        mActivity = activity;
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mLocationPrefs = new LocationPrefs(mActivity.getApplicationContext());
    }

    private void resolveJaldaViaLocation(final Location location) {
        LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(location, new Response.Listener<JaldaViaLocation>() {

            @Override
            public void onResponse(JaldaViaLocation response) {
                // Replaces the server's coordinates with the exact device fix and attaches the fix
                // itself.
                response.location = location;
                JaldaViaLocation myLoc = EventBus.getDefault().getStickyEvent(JaldaViaLocation.class);
                response.latitude = location.getLatitude();
                response.longitude = location.getLongitude();
                // Posts only when no place is posted yet or the id differs. For example, moving
                // within one place keeps the earlier sticky event, whose coordinates stay those of
                // the first fix.
                if (myLoc == null || !response.id.equals(myLoc.id)) {
                    EventBus.getDefault().postSticky(response);
                }
                // Saved on every response, even when not reposted, so the stored place carries the
                // latest coordinates.
                JaldaviaLocationResolver.this.mLocationPrefs.saveLocation(response);
            }
        }, new Response.ErrorListener() {
            // Failures are dropped: nothing is posted and the prefs keep their previous place.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 7,200,000 ms is two hours.
        request.setMinTtl(7200000L);
        // Tagging with this resolver lets Volley cancel its requests by tag.
        request.setTag(this);
        GlobalRequestQueue.get().add(request);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Callbacks arrive for every activity in the application, so any other activity is
        // ignored.
        if (activity != mActivity) {
            return;
        }
        // Reads the key onActivitySaveInstanceState writes, then reposts the fix so subscribers
        // have a position before a new one arrives.
        if (savedInstanceState != null) {
            mCurrentLocation = savedInstanceState.getParcelable("mp_location_resolver_location");
        }
        if (mCurrentLocation != null) {
            EventBus.getDefault().postSticky(mCurrentLocation);
        }
        // Starts delivering fixes to onChanged, tied to mActivity; the cast holds because activity
        // is the same object as mActivity.
        new AndroidxLocationManager((BaseActivity) activity).observe(mActivity, this);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != mActivity)
            return;
        // Unregistering and nulling mActivity stops further callbacks and drops this object's hold
        // on the destroyed activity.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // With no fix yet, nothing is stored and the next onActivityCreated finds no key.
        if (mCurrentLocation != null) {
            bundle.putParcelable("mp_location_resolver_location", mCurrentLocation);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            // Tracks whether the activity is between onStart and onStop.
            mActivityStarted = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            mActivityStarted = false;
        }
    }

    public void setGooglePlayServicesErrorRequestCode(int requestCode) {
        this.mResolveGooglePlayRequestCode = requestCode;
    }

    public void setLocationSettingsRequestCode(int requestCode) {
        this.mSettingsRequestCode = requestCode;
    }

}

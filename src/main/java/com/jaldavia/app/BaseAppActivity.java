package com.jaldavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.jaldavia.app.intro.BaseIntroductionActivity;
import com.jaldavia.app.views.base.LocationActivity;

/**
 * Base of the launcher: the device location (LocationActivity), and on create the version
 * migration and, until the tutorial has been finished once, the tutorial. Screens are tracked under
 * their tracking id.
 */
public abstract class BaseAppActivity extends LocationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionMigrator.INSTANCE.migrate(this);
        // Not again when the activity is only recreated.
        if (savedInstanceState == null && BaseIntroductionActivity.shouldShowIntro(this)) {
            startActivity(getFlashIntroIntent());
        }
    }

    @Override
    protected void onLocationAvailable(Boolean locationPermissionGranted, boolean locationEnabled) {
        super.onLocationAvailable(locationPermissionGranted, locationEnabled);
        onLocationStateChanged(locationEnabled);
    }

    /**
     * Told whether location services are on once the location permission is settled.
     */
    protected void onLocationStateChanged(Boolean locationEnabled) {
    }

    /**
     * A new device location has been looked up and saved.
     */
    @Override
    public void onLocationUpdated() {
        refreshFlashFragment();
    }

    @Override
    public Intent createLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    @Override
    protected String screenName() {
        return getTrackingId();
    }

    protected abstract String getTrackingId();

    public abstract void refreshFlashFragment();

    public abstract Intent getFlashIntroIntent();
}

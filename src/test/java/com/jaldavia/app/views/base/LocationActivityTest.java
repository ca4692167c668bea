/*
 * Runs LocationActivity through a subclass that supplies a settings intent and counts
 * onLocationUpdated calls. setUp starts a local server, installs a test WorkManager built from the
 * app's own configuration, clears sticky bus events, grants the location and notification
 * permissions and keeps the shadow LocationManager, so each test only sets the fix or the enabled
 * state before building the screen. The first test follows one fix from lookup to saving, posting
 * and widget refresh and then repeats it; the second ties the settings request to location being
 * off.
 */
package com.jaldavia.app.views.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.jaldavia.app.TestUtil;
import com.jaldavia.app.appwidget.WeatherWidgetProvider1;
import com.jaldavia.app.appwidget.WidgetUpdater;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

import app.jaldavia.shared.LocationPrefs;
import de.greenrobot.event.EventBus;

/**
 * A screen on the location base: the device's fix is looked up, saved, posted and shown on the
 * widgets; the location settings open only while location is off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    public static class PlaceActivity extends LocationActivity {
        /**
         * The first test expects 1 after the lookup and still 1 after the same fix comes again.
         */
        int updates;

        @Override
        public Intent createLocationSettingsIntent() {
            return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }

        @Override
        public void onLocationUpdated() {
            updates++;
        }
    }

    private LocalServer server;
    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // The screen also starts background tracking, whose worker runs on WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                ((Configuration.Provider) app).getWorkManagerConfiguration(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Sticky events stay on the default bus between tests; without this, getStickyEvent could
        // return an earlier test's location and the asserts would check the wrong value.
        EventBus.getDefault().removeAllStickyEvents();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fixed time and elapsed time make two fixes built here with the same coordinates
        // identical, which the repeated-fix check relies on.
        location.setTime(1000);
        location.setElapsedRealtimeNanos(1_000_000_000L);
        return location;
    }

    @Test
    public void fixIsLookedUpSavedPostedAndShownOnTheWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget with its place, bound without an update of its own.
        app.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit().putString("7", "2759794").commit();
        widgets.bindAppWidgetId(7, new ComponentName(app, WeatherWidgetProvider1.class));
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.080, 4.310));

        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        // The place lookup goes through the server, so the callback count is awaited.
        TestUtil.await(() -> activity.updates == 1);
        JaldaViaLocation posted = EventBus.getDefault().getStickyEvent(JaldaViaLocation.class);
        assertEquals("Den Haag", posted.name);
        assertEquals(52.080, posted.latitude, 1e-9);
        // The saved device place id differs from the widget's place id, so the request awaited
        // next comes from the widget refresh, not from the fix lookup.
        assertEquals("2747373", new LocationPrefs(app).getSavedLocation().id);
        // The widget's place is fetched for the update.
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/v2/meteo/complete/2759794")));

        // The same fix again is no change: it is posted as it is, without a new lookup.
        locationManager.simulateLocation(fix(52.080, 4.310));
        // The repeat is posted as a plain Location; waiting for it shows it reached the bus.
        TestUtil.await(() -> EventBus.getDefault().getStickyEvent(Location.class) != null);
        // The count is unchanged, so the repeated fix caused no second lookup.
        assertEquals(1, activity.updates);
    }

    @Test
    public void locationSettingsOpenOnlyWhileLocationIsOff() {
        // Location is switched off before the screen is built, since the screen checks it during
        // setup.
        locationManager.setLocationEnabled(false);
        ShadowActivity off = shadowOf(Robolectric.buildActivity(PlaceActivity.class).setup().get());
        ShadowActivity.IntentForResult settings = off.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(3000, settings.requestCode);

        locationManager.setLocationEnabled(true);
        ShadowActivity on = shadowOf(Robolectric.buildActivity(PlaceActivity.class).setup().get());
        // With location on, nothing is started for a result.
        assertNull(on.getNextStartedActivityForResult());
    }
}

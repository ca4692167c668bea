/*
 * Tests the settings activity and its NotificationSettingsFragment against a local server. Setup
 * clears the JobWork queue and seeds Den Haag into the "my_locations" store, so the fragment has
 * one alert place to list. One test changes a place and the distance unit, pauses the activity,
 * and follows the change into the "flash" store, UnitSettings and an upload request. The other
 * switches to a fixed place and feeds a picker result back into the fragment. Teardown sets the
 * distance unit back to metric, because UnitSettings holds the unit in a static field that would
 * otherwise carry over into the next test.
 */
package com.jaldavia.app.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.jaldavia.app.JobWork;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;
import app.jaldavia.shared.UnitSettings;
import app.ui.NotificationSettingsFragment;

/**
 * The settings screen lists the alert places and the settings; leaving it stores the chosen places,
 * uploads them and applies the units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class SettingsActivityTest {

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        JobWork.clear();
        JaldaViaLocation denHaag = new JaldaViaLocation();
        denHaag.id = "2747373";
        denHaag.name = "Den Haag";
        denHaag.latitude = 52.08;
        denHaag.longitude = 4.31;
        new LocationStore(context, "my_locations").add(denHaag, false);
    }

    @After
    public void tearDown() {
        UnitSettings.setDistanceUnit("metric");
        server.close();
    }

    private static NotificationSettingsFragment fragment(Activity activity) {
        // The fragment sits in root_container of the framework FragmentManager, not the support
        // one.
        return (NotificationSettingsFragment) activity.getFragmentManager().findFragmentById(R.id.root_container);
    }

    @Test
    public void showsThePlacesAndSettingsAndUploadsAndAppliesTheChangesOnPause() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("gcm_key", "token-3").putString("push_id", "sub-9").commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        NotificationSettingsFragment fragment = fragment(controller.get());
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = fragment.getView().findViewById(android.R.id.list);
        CheckBoxPreference denHaag = (CheckBoxPreference) fragment.findPreference("flash_1");
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The comparison is by identity: the list must show this very preference object, not
            // an equal one.
            listed |= list.getAdapter().getItem(i) == denHaag;
        }
        assertTrue(listed);
        assertEquals("Den Haag", denHaag.getTitle());
        // Alert place "flash_0" is titled as the current location by default, and "flash_1" is the
        // seeded Den Haag.
        assertEquals(context.getString(R.string.current_location), fragment.findPreference("flash_0").getTitle());
        assertNotNull(fragment.findPreference("unit_distance"));
        assertNull(fragment.findPreference("unit_temperature"));

        denHaag.setChecked(true);
        ((ListPreference) fragment.findPreference("unit_distance")).setValue("imperial");
        // Pausing is what stores the checked places, applies the unit and schedules the upload, so
        // nothing is asserted before it.
        controller.pause();

        assertTrue(new LocationStore(context, "flash").contains("2747373"));
        // The stored value "imperial" is applied as the MILES distance unit.
        assertEquals(UnitSettings.DistanceUnit.MILES, UnitSettings.distanceUnit);
        JobWork.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Running the queued jobs and idling starts the upload. The test then polls until the
        // server has seen the subscriptions request for "sub-9" whose body names geoid "2747373".
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/subscriber/sub-9/subscriptions")
                && r.body.contains("\"geoid\":\"2747373\"")));
    }

    @Test
    public void switchingToAFixedPlaceAndPickingItRetitlesTheFirstAlertPlace() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        NotificationSettingsFragment fragment = fragment(controller.get());
        Preference useLocation = fragment.findPreference("use_location");
        Preference fixed = fragment.findPreference("fixed_location");

        // Calls the change listener directly with false, as turning off "use_location" would,
        // which retitles "flash_0" to the fixed-place label.
        useLocation.getOnPreferenceChangeListener().onPreferenceChange(useLocation, false);
        assertEquals(context.getString(R.string.fixed_location), fragment.findPreference("flash_0").getTitle());

        fixed.getOnPreferenceClickListener().onPreferenceClick(fixed);
        ShadowActivity shadow = shadowOf(controller.get());
        // The fixed-place click starts EditFavoritesActivity for a result, and Robolectric records
        // that intent.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EditFavoritesActivity.class.getName(), picker.getComponent().getClassName());
        JaldaViaLocation utrecht = new JaldaViaLocation();
        utrecht.id = "2745912";
        utrecht.name = "Utrecht";
        // Delivers Utrecht back as the picker's result through the activity, which passes it on to
        // the fragment.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(EditFavoritesActivity.EXTRA_SELECTED_LOCATION, utrecht));

        assertEquals("Utrecht", fragment.findPreference("flash_0").getTitle());
        assertEquals("Utrecht", fixed.getSummary());
        // The pick is also saved as the fixed location in LocationPrefs, not only shown in titles.
        assertEquals("2745912", new LocationPrefs(context).getFixedLocation(null).id);
    }
}

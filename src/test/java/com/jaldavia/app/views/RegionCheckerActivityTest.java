/*
 * Tests the region chooser against a local server started and closed around each test, reading the
 * saved region from the default shared preferences and checking the relaunch through
 * assertRelaunched. The location cases set permissions and a fix on the shadow LocationManager
 * before open builds the screen, because the screen acts on them during setup. The last test
 * snapshots the Volley requests in flight through TestUtil.requestsInFlight, to show that two
 * fixes lead to two place searches yet one saved region and one restart.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.jaldavia.shared.LocationPrefs;

import com.android.volley.Request;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.server.LocalServer;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The region chooser: a region from the list, from the device's position (through the place
 * search of the local server) or, without the location permission, from the device's language;
 * each is saved and the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionCheckerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private RegionCheckerActivity open() {
        Intent intent = new Intent(app, RegionCheckerActivity.class);
        // Fails at once when the intent matches no manifest entry.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(RegionCheckerActivity.class, intent).setup().get();
    }

    private String savedRegion() {
        // The key comes from the same string resource the app reads, and null means no region has
        // been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.preference_region_select), null);
    }

    /** The region was saved and the app's launcher screen started again. */
    private void assertRelaunched(RegionCheckerActivity activity, String region) {
        assertEquals(region, savedRegion());
        assertTrue(activity.isFinishing());
        // getNextStartedActivity hands out the earliest started intent not yet read; only its
        // component is compared with the launcher's, so flags and extras don't matter.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
    }

    /** A GPS fix in Accra, which the local server's place search puts in Ghana. */
    private static Location accra() {
        Location accra = new Location(LocationManager.GPS_PROVIDER);
        // The latitude is checked again later as the string "5.6" in the search request's query.
        accra.setLatitude(5.6);
        accra.setLongitude(-0.2);
        return accra;
    }

    @Test
    public void aRegionChosenFromTheListIsSavedAndTheAppRestarts() {
        RegionCheckerActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.item_list);
        // Runs the queued main-thread work so the list is filled before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The pair holds display names in first and region codes in second at the same index, so
        // row 1's name goes with the code expected to be saved for it.
        Pair<List<String>, List<String>> countries = LocationPrefs.getCountryList();
        assertEquals(countries.first.size(), list.getAdapter().getItemCount());
        TextView row = list.getChildAt(1).findViewById(R.id.textView);
        assertEquals(countries.first.get(1), row.getText().toString());

        list.getChildAt(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the choice; the idle after it lets the save and the
        // relaunch run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRelaunched(activity, countries.second.get(1));
    }

    @Test
    public void theDevicePositionGivesTheRegionOrWithoutPermissionTheLanguage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location accra = accra();
        // This fix gets a current timestamp and is served as the last known location; the last
        // test leaves the time unset and delivers its fixes as updates instead.
        accra.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, accra);
        RegionCheckerActivity located = open();
        // The region comes from a network lookup, so the save is awaited; the query check then
        // shows the coordinate reached the server's place search as the "lat" parameter.
        TestUtil.await(() -> "GH".equals(savedRegion()));
        assertRelaunched(located, "GH");
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/v1/geodata/search") && "5.6".equals(r.query.get("lat"))));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        RegionCheckerActivity asked = open();
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        // Two results, one for each of the two permissions the screen asked for, both denied.
        asked.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With the permission refused, the region saved equals the language code of the default
        // Locale.
        assertRelaunched(asked, Locale.getDefault().getLanguage());
    }

    @Test
    public void twoFixesBeforeThePlaceSearchAnswersSaveOneRegionAndRestartOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location accra = accra();
        // Taken before open so requests queued during setup are counted as well.
        Set<Request<?>> inFlight = TestUtil.requestsInFlight();
        RegionCheckerActivity activity = open();
        // a second fix one update interval (10 s) later
        Location later = new Location(accra);
        // 10_000_000_000 ns is 10 s on the elapsed-realtime clock; copying accra keeps the
        // coordinates, so both fixes resolve to GH.
        later.setElapsedRealtimeNanos(accra.getElapsedRealtimeNanos() + 10_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(accra);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle both searches are still pending: one lookup per fix, with no merging
        // before the server answers.
        assertEquals(2, inFlight.size());
        TestUtil.await(inFlight::isEmpty);
        assertRelaunched(activity, "GH");
        // assertRelaunched already read the one relaunch intent, so null here means the app was
        // not started a second time.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Checks that LocationPrefs and LocationUtil read and write the same stored places: the saved
 * place, the fixed place with its on/off switch, the last known and previous places, and the
 * selected place. The first test round-trips each kind through both classes. The second runs
 * against the local server and shows that selecting a place starts an asynchronous weather load
 * into a static cache, that selecting the same place again does not fetch again, and that
 * LocationUtil's save path fills the same selection and cache. Because the cache is static, the
 * test clears it before it starts.
 */
package app.jaldavia.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldavia.app.TestUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LocationPrefs and the older LocationUtil keep the saved, fixed, selected and last known places in
 * one preferences file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationStoresTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Two fixed places shared by both tests; the last constructor argument is the value read back
     * as warningId.
     */
    private final JaldaViaLocation bilt = new JaldaViaLocation("2750837", "De Bilt", 52.110, 5.181, "NL", "UT");
    private final JaldaViaLocation london = new JaldaViaLocation("2643743", "London", 51.509, -0.126, "GB", "GB-LND");

    @Test
    public void savedFixedAndLastKnownPlacesRoundTrip() {
        LocationPrefs prefs = new LocationPrefs(app);
        // With nothing saved yet, reading the saved place gives null rather than a default.
        assertNull(LocationPrefs.getLocation(app));
        prefs.saveLocation(bilt);
        JaldaViaLocation saved = LocationPrefs.getLocation(app);
        assertEquals("De Bilt", saved.name);
        assertEquals(5.181, saved.longitude, 1e-9);
        assertEquals("UT", saved.warningId);
        // LocationUtil reads the place that LocationPrefs just saved, which shows both use one
        // file.
        assertEquals("2750837", LocationUtil.getCurrentLocation(app).id);

        // the fixed place is used only once one is stored
        prefs.setUseFixedLocation(true);
        assertFalse(prefs.isFixedLocationEnabled());
        prefs.setFixedLocation(london);
        prefs.setUseFixedLocation(true);
        assertTrue(prefs.isFixedLocationEnabled());
        assertTrue(new LocationUtil(app).isUsingFixedLocation());
        assertEquals("London", LocationPrefs.loadFixedLocation(app, bilt).name);
        prefs.setFixedLocation(null);
        // Clearing the fixed place also turns the switch off, even though it was turned on.
        assertFalse(prefs.isFixedLocationEnabled());

        // before the first last known place, the saved one stands in for it
        assertNull(prefs.getPreviousLocation());
        assertEquals("De Bilt", prefs.getLastKnownLocation().name);
        prefs.setLastKnownLocation(london);
        // Once a last known place is set, the previous place gives back that place.
        assertEquals("GB", prefs.getPreviousLocation().countryCode);
        assertEquals("London", prefs.getLastKnownLocation().name);
    }

    @Test
    public void selectingAPlaceLoadsItsWeatherOnce() throws Exception {
        try (LocalServer server = LocalServer.start()) {
            // The weather cache is static and outlives a test, so it is cleared to make the await
            // below wait for this test's load.
            LocationPrefs.setCachedData(null);
            LocationPrefs prefs = new LocationPrefs(app);
            // The zoom level is stored together with the selected place and read back.
            bilt.zoomLevel = 9;
            prefs.setSelectedLocation(bilt);
            assertEquals(9, prefs.getSelectedLocation().zoomLevel, 0);
            // The weather for the selected place is loaded off the calling thread, so the test
            // polls until the cache is filled.
            TestUtil.await(() -> LocationPrefs.getCachedData() != null);
            assertEquals("De Bilt", LocationPrefs.getCachedData().geo.name);
            // Selecting the same place a second time must not fetch its weather again; the request
            // count below checks this.
            prefs.setSelectedLocation(bilt);

            // The older LocationUtil path changes the same selection and fills the same cache that
            // LocationPrefs uses.
            new LocationUtil(app).saveSelectedLocation(london);
            TestUtil.await(() -> LocationUtil.getLocationData() != null
                    && "London".equals(LocationUtil.getLocationData().geo.name));
            assertEquals("London", new LocationPrefs(app).getSelectedLocation().name);
            // Exactly one request for the De Bilt id reached the server, even though that place
            // was selected twice.
            assertEquals(1, server.requests.stream().filter(r -> r.path.endsWith("/2750837")).count());
        }
    }
}

/*
 * Runs BaseWeatherMapFragment inside a bare activity, with a small subclass that only centres the
 * camera and records bounds changes, against the local tile and ad server. Each test opens the
 * activity with Amsterdam in its intent and waits for the map, which arrives asynchronously. It
 * then drives the camera, the subscription state, the buttons or the network state and checks the
 * views, the server's request log and the activities that get started. The subscription manager is
 * a shared singleton, so a test that changes it sets it again before it moves on. After each test
 * the teardown waits until queued requests and pending tile loads are done before stopping the
 * server.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.androidmapsextensions.StubGoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.menu.MenuActivity;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.server.LocalServer;
import com.revenuecat.purchases.kmp.models.CustomerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.jaldavia.shared.LocationPrefs;
import app.subscription.SubscriptionManager;
import de.greenrobot.event.EventBus;

/**
 * The map-tab base on a small test subclass: tile layers, the status inside and outside the HD box,
 * the geotargeted banner unless subscribed, the menu and favourites buttons, the offline dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWeatherMapFragmentTest {

    /** What a map screen adds to the base: here, it centres the camera on the selected place. */
    public static class TestWeatherMapFragment extends BaseWeatherMapFragment {
        /**
         * Records every value the base passes to onWithinBoundsChanged, in order.
         */
        final List<Boolean> boundsChanges = new ArrayList<>();

        @Override
        protected Ads.TargetZone getTargetZone() {
            // This target zone is what the base sends with its ad requests.
            return Ads.TargetZone.WEERPLAZA_OTHER;
        }

        @Override
        protected int getAdTextRes() {
            // Any string resource will do here, because the tests never check the ad text.
            return R.string.app_name;
        }

        @Override
        protected String getTitle() {
            return "Map";
        }

        @Override
        public void loadWeather(boolean refresh) {
            // The map is created asynchronously and a place may not be selected yet, so the camera
            // moves only once both exist.
            if (map != null && getSelectedLocation() != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(getSelectedLocation().toLatLng(), zoomLevel));
            }
        }

        @Override
        protected void onLocationSelected() {
        }

        @Override
        protected void onWithinBoundsChanged(boolean withinBounds) {
            boundsChanges.add(withinBounds);
        }

        @Override
        protected void onCameraMove() {
        }

        @Override
        protected void onCameraIdle() {
        }
    }

    public static class MapTestActivity extends AppCompatActivity {
        TestWeatherMapFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the AppCompat views and the fragment
            // inflate with the app's styling.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The container needs an id because the fragment transaction adds the fragment by
            // container id.
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = new TestWeatherMapFragment();
            // commitNow adds the fragment at once, so the fragment field is attached by the time
            // setup returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    /**
     * EventBus delivers to public methods named onEvent, so this class only needs to collect what
     * it gets.
     */
    public static class LocationEvents {
        final List<LocationChangeEvent> events = new ArrayList<>();

        public void onEvent(LocationChangeEvent event) {
            events.add(event);
        }
    }

    private static final JaldaViaLocation AMSTERDAM = new JaldaViaLocation("2759794", "Amsterdam", 52.374, 4.890, "NL", "NH");

    private LocalServer server;
    /**
     * Every map opened in a test, so that the teardown can wait for their tile layers to finish.
     */
    private final List<StubGoogleMap> maps = new ArrayList<>();
    /** Requests of the queue not finished yet. */
    private Set<Request<?>> inFlight;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        inFlight = TestUtil.requestsInFlight();
    }

    /** Lets the requests in flight end while the server still answers them. */
    @After
    public void stopServer() {
        // Stopping the server while a request or tile load is still open would make it fail after
        // the test, so the teardown waits for all of them first.
        TestUtil.await(() -> inFlight.isEmpty()
                && maps.stream().allMatch(map -> map.tileOverlays.stream().allMatch(layer -> layer.pending.isEmpty())));
        server.close();
    }

    private static Intent intent() {
        // The fragment takes its starting place from the "location" extra.
        return new Intent(RuntimeEnvironment.getApplication(), MapTestActivity.class).putExtra("location", AMSTERDAM);
    }

    private MapTestActivity open() {
        return started(Robolectric.buildActivity(MapTestActivity.class, intent()).setup().get());
    }

    private MapTestActivity started(MapTestActivity activity) {
        // The fragment gets its map asynchronously; until the map is there, nothing can be checked
        // on it.
        TestUtil.await(() -> activity.fragment.map != null);
        maps.add((StubGoogleMap) activity.fragment.map);
        return activity;
    }

    private static String status(MapTestActivity activity) {
        View footer = activity.findViewById(R.id.included_one);
        // The footer is hidden while no status applies, and in that case this returns null instead
        // of stale text.
        return footer.getVisibility() == View.VISIBLE ? ((TextView) footer.findViewById(R.id.subtitle_view)).getText().toString() : null;
    }

    @Test
    public void mapShowsBothTileLayersAndTheStatusFollowsTheCamera() {
        MapTestActivity activity = open();
        StubGoogleMap map = (StubGoogleMap) activity.fragment.map;
        // Two tile layers are set up: the base at z-index 0 and the overlay at 2, so the overlay
        // draws above the base.
        assertEquals(2, map.tileOverlays.size());
        assertEquals(0f, map.tileOverlays.get(0).zIndex, 0);
        assertEquals(2f, map.tileOverlays.get(1).zIndex, 0);
        assertEquals(13f, map.getMaxZoom(), 0);
        for (StubGoogleMap.StubTileOverlay layer : map.tileOverlays) {
            assertTrue(layer.visible);
            TestUtil.await(() -> !layer.tiles.isEmpty());
            // Layer tiles are 512 pixels wide, twice the 256 of a source tile, because each one is
            // built from four tiles of the next zoom level.
            assertEquals(512, layer.tiles.values().iterator().next().width);
        }
        // Both layers asked the server for tiles at zoom 8, the level their tiles are composed
        // from.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.startsWith("/styles/base-layer/8/")));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.startsWith("/styles/b2c-overlay/8/")));

        assertEquals(52.374, map.getCameraPosition().target.latitude, 1e-6);
        // Opened on its selected place, the map shows no status footer.
        assertEquals(null, status(activity));

        // A point well away from the selected place is outside the box; idling the looper lets the
        // camera listener run.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.4, -3.7)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.location_status_outside), status(activity));
        // Outside the box the locate button is offered, so the user can return.
        assertEquals(View.VISIBLE, activity.fragment.locateButton.getVisibility());

        map.moveCamera(CameraUpdateFactory.newLatLng(AMSTERDAM.toLatLng()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.location_status_inside), status(activity));
        assertEquals(View.GONE, activity.fragment.locateButton.getVisibility());
        // Two changes were reported, first to outside and then back inside, in that order.
        assertEquals(List.of(false, true), activity.fragment.boundsChanges);
    }

    @Test
    public void subscriberGetsNoAdAndAFreeUserOneGeotargetedBanner() {
        // Pending main-thread work runs before the subscription state is changed below.
        shadowOf(Looper.getMainLooper()).idle();
        // A customer record with this yearly product active and its expiry time makes the user a
        // subscriber.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        ActivityController<MapTestActivity> subscribed = Robolectric.buildActivity(MapTestActivity.class, intent()).setup();
        started(subscribed.get());
        FrameLayout noAds = subscribed.get().findViewById(R.id.frame_one);
        assertEquals(0, noAds.getChildCount());
        // For a subscriber the ad container stays empty and hidden.
        assertEquals(View.GONE, noAds.getVisibility());
        // A subscriber's screen never asks for a geotargeted ad.
        assertTrue(server.requests.stream().noneMatch(r -> r.path.equals("/v2/ads/geotargetting")));
        // The subscribed screen is closed before the user is turned back into a free user.
        subscribed.pause().stop().destroy();

        // An empty customer record turns the user back into a free user for this and later tests.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(Collections.emptySet(), Collections.emptyMap()));
        MapTestActivity activity = open();
        FrameLayout adContainer = activity.findViewById(R.id.frame_one);
        // The banner is loaded asynchronously; the test waits for the container to appear and for
        // the queue to drain.
        TestUtil.await(() -> adContainer.getVisibility() == View.VISIBLE && inFlight.isEmpty());
        // The ad request carries the selected place's id as the geoid, here Amsterdam's.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/v2/ads/geotargetting") && "2759794".equals(r.query.get("geoid"))));
        assertEquals(1, adContainer.getChildCount());
    }

    @Test
    public void buttonsOpenTheMenuAndTheFavouritesEditorWhoseResultIsSavedAndPosted() {
        MapTestActivity activity = open();
        activity.findViewById(R.id.button_three).performClick();
        // The menu button starts the menu screen as a plain activity.
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.button).performClick();
        // The favourites button starts the editor for a result, so its reply comes back to this
        // screen.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditFavoritesActivity.class.getName(), editor.getComponent().getClassName());

        LocationEvents listener = new LocationEvents();
        // The listener is registered only while the result is delivered, so it sees only the event
        // that result posts.
        EventBus.getDefault().register(listener);
        JaldaViaLocation utrecht = new JaldaViaLocation("2745912", "Utrecht", 52.091, 5.122, "NL", "UT");
        // An OK result whose "location" extra holds Utrecht, as the editor would return it.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("location", utrecht));
        EventBus.getDefault().unregister(listener);

        // The returned place is stored as the selected place.
        assertEquals("2745912", new LocationPrefs(activity).getSelectedLocation().id);
        assertEquals(1, listener.events.size());
        assertEquals("2745912", listener.events.get(0).location.id);
        // The posted event marks the place as chosen, not as the current one.
        assertFalse(listener.events.get(0).current);
    }

    @Test
    public void withoutNetworkADialogOffersToLeave() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the offline dialog as soon as it opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapTestActivity activity = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button finishes the screen.
        assertTrue(activity.isFinishing());
    }
}

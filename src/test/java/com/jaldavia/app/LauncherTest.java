/*
 * Drives GoogleMapsFlashActivity through the intents it is launched with and checks the screens it
 * starts, the stored preferences, the map's markers, overlays and tiles, and what reaches
 * LocalServer. setUp starts the server and a test WorkManager, clears queued job work and begins
 * tracking the request queue. Each launch records its controller, so tearDown can close every
 * screen and wait until the queued requests and pending tile loads end before the server closes.
 * Strikes, radar and the map itself arrive on other threads, so tests poll: TestUtil.await waits
 * on real time, while runUntil also advances the main looper clock.
 */
package com.jaldavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.volley.Request;
import com.androidmapsextensions.StubGoogleMap;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.jaldavia.app.consent.AskForCookiesActivity;
import com.jaldavia.app.flash.FlashHelpActivity;
import com.jaldavia.app.flash.GoogleMapsFlashActivity;
import com.jaldavia.app.flash.GoogleMapsFlashFragment;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.maps.FlashIntroActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;
import app.subscription.SubscriptionManager;

/**
 * The launcher, started as Android starts it (its MAIN/LAUNCHER intent, or the alert intents that
 * the push service and the widgets send): tutorial and migration on the first start, the lightning
 * map with strikes and radar from the local server, the alert intents, the cookie wall, help and
 * the push token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class LauncherTest {

    /**
     * Places passed as widget and alert extras; assertions compare camera targets with their
     * toLatLng() and check saved ids against them.
     */
    private static final JaldaViaLocation DEN_HAAG = new JaldaViaLocation("2747373", "Den Haag", 52.077, 4.300, "NL", "ZH");
    private static final JaldaViaLocation UTRECHT = new JaldaViaLocation("2745912", "Utrecht", 52.091, 5.122, "NL", "UT");
    private static final JaldaViaLocation ROTTERDAM = new JaldaViaLocation("2747891", "Rotterdam", 51.922, 4.479, "NL", "ZH");
    private static final JaldaViaLocation LONDON = new JaldaViaLocation("2643743", "London", 51.507, -0.128, "GB", "ENG");

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * Every launched controller, so tearDown closes all of them, including screens a test leaves
     * running.
     */
    private final List<ActivityController<GoogleMapsFlashActivity>> started = new ArrayList<>();
    /** Requests of the queue not finished yet. */
    private Set<Request<?>> inFlight;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // PRESERVE_EXECUTORS keeps the executors of the app's own WorkManager configuration, so
        // work runs as it does in the app rather than synchronously.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, ((Configuration.Provider) app).getWorkManagerConfiguration(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // JobWork's queue is static, so items left by an earlier test are dropped here.
        JobWork.clear();
        // Taken before any launch, so every request a test makes is tracked until it finishes.
        inFlight = TestUtil.requestsInFlight();
    }

    /** Closes the screens, then lets the requests and tiles in flight end while the server answers. */
    @After
    public void tearDown() {
        List<StubGoogleMap> maps = new ArrayList<>();
        for (ActivityController<GoogleMapsFlashActivity> controller : started) {
            // Only screens whose map arrived have tile overlays to wait for; the map is collected
            // before the screen is destroyed.
            if (fragment(controller.get()).googleMap != null) {
                maps.add(map(controller.get()));
            }
            controller.pause().stop().destroy();
        }
        // The server closes only after all requests and tile loads have ended, so none of them is
        // answered by a closed server halfway through.
        TestUtil.await(() -> inFlight.isEmpty()
                && maps.stream().allMatch(map -> map.tileOverlays.stream().allMatch(layer -> layer.pending.isEmpty())));
        server.close();
    }

    private ActivityController<GoogleMapsFlashActivity> launch(Intent intent) {
        // An explicit component makes an action intent such as FLASH_ALARM start this activity
        // while keeping its action.
        intent.setClassName(app, GoogleMapsFlashActivity.class.getName());
        // setup runs create, start, postCreate, resume and visible, so the fragment and its map
        // loading begin before the test continues.
        ActivityController<GoogleMapsFlashActivity> controller = Robolectric.buildActivity(GoogleMapsFlashActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    private static Intent main() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static FlashFragmentApi fragment(GoogleMapsFlashActivity activity) {
        return (FlashFragmentApi) activity.getSupportFragmentManager().findFragmentById(R.id.flashFragment);
    }

    private static StubGoogleMap map(GoogleMapsFlashActivity activity) {
        return (StubGoogleMap) fragment(activity).googleMap;
    }

    /** The activities the screen has started, by class name. */
    private static List<String> startedBy(GoogleMapsFlashActivity activity) {
        List<String> names = new ArrayList<>();
        // Drains the started-activity queue, so a later call sees only newer starts; an intent
        // without a component is listed by its action.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the main looper's clock on, a tenth of a second at a time, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // The 10 s limit counts wall time, while each round advances the looper clock separately.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            // Each round moves the looper clock on by 100 ms and then sleeps 10 ms, giving worker
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String distance(GoogleMapsFlashActivity activity) {
        return fragment(activity).infoText.getText().toString();
    }

    private static long strikeMarkers(StubGoogleMap map) {
        // Only markers that carry data count as strikes.
        return map.getMarkers().stream().filter(marker -> marker.getData() != null).count();
    }

    @Test
    public void firstStartShowsTheTutorialAndMigratesTheNextStartDoesNot() {
        GoogleMapsFlashActivity first = launch(main()).get();
        assertTrue(fragment(first) instanceof GoogleMapsFlashFragment);
        assertEquals(first.getString(R.string.nav_flash), first.getSupportActionBar().getTitle());
        assertTrue(startedBy(first).contains(FlashIntroActivity.class.getName()));
        // The first start stores the migration version the test expects and adds the
        // current-location entry to both location stores.
        assertEquals(666, PreferenceManager.getDefaultSharedPreferences(app).getInt("version", -1));
        assertNotNull(new LocationStore(app, "flash").getLocation(JaldaViaLocation.CURRENT_LOCATION.id));
        assertNotNull(new LocationStore(app, "splash").getLocation(JaldaViaLocation.CURRENT_LOCATION.id));

        // the tutorial is gone through once
        ActivityController<FlashIntroActivity> intro = Robolectric.buildActivity(FlashIntroActivity.class).setup();
        // Finishing the intro records that the tutorial was seen, so the second launch starts no
        // intro.
        intro.get().finish();
        intro.pause().stop().destroy();

        GoogleMapsFlashActivity second = launch(main()).get();
        assertFalse(startedBy(second).contains(FlashIntroActivity.class.getName()));
    }

    @Test
    public void polledStrikesBecomeMarkersWithTheDistanceAndTheRadarShows() {
        // the weather widget opens the launcher with its place
        GoogleMapsFlashActivity activity = launch(main().putExtra("location", DEN_HAAG)).get();
        // The map arrives asynchronously, and the strikes and radar checks below need it.
        TestUtil.await(() -> fragment(activity).googleMap != null);
        StubGoogleMap map = map(activity);

        // the first answer is the baseline; the next brings the strikes of the last two minutes
        runUntil(() -> distance(activity).equals("12 km away"));
        // At least two polls of the live endpoint were made: the baseline and the one that brought
        // the strikes.
        assertTrue(server.requests.stream().filter(r -> r.path.equals("/v1/flash/live")).count() >= 2);
        // a zoom ends the strike animations at once: each strike is a fading marker (the same tiles);
        // the strikes reach the overlay from a worker thread after the label, so the zoom is repeated
        float[] zoom = {7f};
        runUntil(() -> {
            // zoom alternates between 7.5 and 7 (14.5 − 7 = 7.5, then 14.5 − 7.5 = 7), so each
            // round is a real zoom change that ends the animations.
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom[0] = 14.5f - zoom[0]));
            return strikeMarkers(map) > 0;
        });
        // Exactly two strikes became markers.
        assertEquals(2, strikeMarkers(map));

        // inside the HD box the radar is the HD picture over the box
        runUntil(() -> map.groundOverlays.stream().anyMatch(o -> ObjectWrapper.unwrap(o.image.zzb()) instanceof Bitmap));
        // Picks the ground overlay whose image wraps a Bitmap, which the test treats as the HD
        // picture.
        StubGoogleMap.StubGroundOverlay hd = map.groundOverlays.stream()
                .filter(o -> ObjectWrapper.unwrap(o.image.zzb()) instanceof Bitmap).findFirst().get();
        // Its north-east corner matches the fragment's box corner, so the picture covers the box.
        assertEquals(fragment(activity).northEast, hd.bounds.northeast);
        assertTrue(hd.visible);

        // outside it, radar tiles
        map.moveCamera(CameraUpdateFactory.newLatLng(LONDON.toLatLng()));
        // After moving outside the box, the overlay with a TileProviderWrapper provider has stored
        // tiles, and the HD overlay is hidden.
        runUntil(() -> map.tileOverlays.stream().anyMatch(o -> o.provider instanceof TileProviderWrapper && !o.tiles.isEmpty()));
        assertFalse(hd.visible);
        assertTrue(server.requests.stream().anyMatch(r -> r.host.equals("tiles.example") && r.path.startsWith("/splash/splash_")));
    }

    @Test
    public void alertIntentsShowTheirMessageTheirPlaceAndTheirStrike() {
        // Den Haag is saved as the device's place; the last assertion checks that alerts leave it
        // unchanged.
        new LocationPrefs(app).saveLocation(DEN_HAAG);
        GoogleMapsFlashActivity activity = launch(new Intent("com.jaldavia.app.MESSAGE_ALARM")
                .putExtra("title", "Storm").putExtra("message", "Severe thunderstorms tonight")).get();
        // The MESSAGE_ALARM intent shows its title and message in a dialog right away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Storm", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Severe thunderstorms tonight", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TestUtil.await(() -> fragment(activity).googleMap != null);

        // a lightning alert on a cold start: its place and its strike, 3 km north
        GoogleMapsFlashActivity cold = launch(rotterdamAlert()).get();
        TestUtil.await(() -> fragment(cold).googleMap != null);
        // The strike lies 51.950 − 51.922 = 0.028° north of Rotterdam on the same longitude, about
        // 3.1 km, shown as "3 km away".
        runUntil(() -> distance(cold).equals("3 km away"));
        assertEquals(ROTTERDAM.toLatLng(), map(cold).getCameraPosition().target);

        // on a running map of a place from a widget, the alert shows its place and its strike too;
        // the device's own place stays
        ActivityController<GoogleMapsFlashActivity> controller = started.get(0);
        // The first activity, launched with MESSAGE_ALARM, gets a FLASH_ALARM with only a place,
        // and the camera moves there at once.
        controller.newIntent(new Intent("com.jaldavia.app.FLASH_ALARM").putExtra("location", UTRECHT));
        assertEquals(UTRECHT.toLatLng(), map(activity).getCameraPosition().target);
        // An alert delivered while paused takes effect on resume: the camera moves to Rotterdam
        // and the strike distance appears.
        controller.pause().newIntent(rotterdamAlert()).resume();
        assertEquals(ROTTERDAM.toLatLng(), map(activity).getCameraPosition().target);
        runUntil(() -> distance(activity).equals("3 km away"));
        assertEquals(DEN_HAAG.id, new LocationPrefs(app).getSavedLocation().id);
    }

    private static Intent rotterdamAlert() {
        // A strike just north of Rotterdam on its longitude, sent as the alert's strike extra.
        Flash strike = new Flash();
        strike.latitude = 51.950;
        strike.longitude = ROTTERDAM.longitude;
        return new Intent("com.jaldavia.app.FLASH_ALARM").putExtra("location", ROTTERDAM).putExtra("flash_location", strike);
    }

    @Test
    public void freeUsersWithoutConsentGetTheCookieWall() {
        // Without a stored consent value, a free user is sent to the cookie wall.
        assertTrue(startedBy(launch(main()).get()).contains(AskForCookiesActivity.class.getName()));

        // commit() stores the value synchronously, so the next launch reads it and, as the
        // assertion shows, skips the wall.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", "11110000000").commit();
        assertFalse(startedBy(launch(main()).get()).contains(AskForCookiesActivity.class.getName()));

        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IABTCF_PurposeConsents").commit();
        // With the consent value removed again, customer info listing the yearly product makes the
        // user a subscriber, who gets no wall.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        try {
            assertFalse(startedBy(launch(main()).get()).contains(AskForCookiesActivity.class.getName()));
        } finally {
            // The subscription manager is a shared singleton, so finally restores the free state
            // for later tests.
            SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(Collections.emptySet(), Collections.emptyMap()));
        }
    }

    @Test
    public void helpOpensAndEachResumeAsksForAPushTokenUpdate() {
        ActivityController<GoogleMapsFlashActivity> controller = launch(main());
        GoogleMapsFlashActivity activity = controller.get();
        // Drains the starts from the launch, so the next started activity is the help screen.
        startedBy(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashHelpActivity.class.getName(), help.getComponent().getClassName());
        FlashHelpActivity helpScreen = Robolectric.buildActivity(FlashHelpActivity.class, help).setup().get();
        // The help screen inflates and finds its image view.
        assertNotNull(helpScreen.findViewById(R.id.image));

        // Drops work queued by the launch, so only the work caused by the resume counts.
        JobWork.clear();
        controller.pause().resume();
        // A single pause and resume queues exactly one work item, for the push notification
        // service.
        assertEquals(List.of(PushNotificationsService.class.getName()), JobWork.pending());
    }
}

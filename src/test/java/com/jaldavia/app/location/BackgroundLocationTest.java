/*
 * Follows location fixes through background work. LocationUpdateService.Companion.register
 * subscribes to updates, and simulated fixes become location_update_job unique work that saves the
 * looked-up place in LocationPrefs. NotificationWorker compares the last known fix with a place
 * stored in shared preferences. JobWork's shadow scheduler collects the services that get
 * scheduled, so the tests read JobWork.pending() to see which follow-up jobs a fix causes,
 * clearing it between steps. LocalServer answers the place lookups.
 */
package com.jaldavia.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.jaldavia.app.JobWork;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.appwidget.FlashWidgetUpdateService;
import com.jaldavia.app.appwidget.WidgetUpdateJobService;
import com.jaldavia.app.location.notificationwork.NotificationWorker;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import app.jaldavia.shared.LocationPrefs;

/**
 * Background tracking: fused updates reach the receiver of the manifest, whose worker looks the
 * place up and saves it; the moved-10-metres worker renews the push subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class BackgroundLocationTest {

    private LocalServer server;
    private Application app;
    /**
     * Robolectric's shadow of the location manager. It pushes fixes to registered listeners and
     * sets the last known fix.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Empties the jobs collected by the scheduler shadow so that pending() shows only what
        // this test causes.
        JobWork.clear();
        // The app's own WorkManager configuration, with its executors: workers run off the main
        // thread, where the request queue delivers.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                ((Configuration.Provider) app).getWorkManagerConfiguration(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // Granted so that the location calls the app makes are permitted under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a GPS fix at the given time in milliseconds. Elapsed realtime is the same instant in
     * nanoseconds, so 1000 ms gives 1,000,000,000 ns.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        return location;
    }

    private static List<String> services(Class<?>... classes) {
        return Arrays.stream(classes).map(Class::getName).collect(Collectors.toList());
    }

    /**
     * get() blocks until the WorkInfo is available. A failure to fetch it fails the test with an
     * AssertionError instead of returning false.
     */
    private boolean succeeded(UUID id) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns false while no work is queued yet, so await keeps polling until the fix has produced
     * work and every item of it has succeeded.
     */
    private boolean locationUpdateSucceeded() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("location_update_job").get();
            return !work.isEmpty() && work.stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fusedFixIsLookedUpAndSavedThenWidgetsAndPushAreUpdated() {
        // register returns true when the subscription is made.
        assertTrue(LocationUpdateService.Companion.register(app));
        // The server's lookup for this fix answers Den Haag with id 2747373, while the saved
        // coordinates stay the fix's own.
        locationManager.simulateLocation(fix(52.080, 4.310, 1000));
        TestUtil.await(this::locationUpdateSucceeded);

        JaldaViaLocation saved = new LocationPrefs(app).getSavedLocation();
        assertEquals("2747373", saved.id);
        assertEquals("Den Haag", saved.name);
        assertEquals(52.080, saved.latitude, 1e-9);
        assertEquals(4.310, saved.longitude, 1e-9);
        // A new saved place schedules three services in this order: the widget update, the push
        // service and the flash widget update.
        assertEquals(services(WidgetUpdateJobService.class, PushNotificationsService.class, FlashWidgetUpdateService.class),
                JobWork.pending());

        // With a fixed place the device's place is still saved, but only the widgets follow it.
        JobWork.clear();
        LocationPrefs prefs = new LocationPrefs(app);
        prefs.setFixedLocation(saved);
        prefs.setUseFixedLocation(true);
        // A second fix at another place, 7,200,000 ms (two hours) after the first.
        locationManager.simulateLocation(fix(51.925, 4.480, 2 * 60 * 60 * 1000L));
        // The saved name changing to Rotterdam shows the second fix was handled before the work
        // state is checked.
        TestUtil.await(() -> new LocationPrefs(app).getSavedLocation().name.equals("Rotterdam"));
        TestUtil.await(this::locationUpdateSucceeded);
        // With a fixed place in use, only the widget job is scheduled.
        assertEquals(services(WidgetUpdateJobService.class), JobWork.pending());
    }

    @Test
    public void notificationWorkerResubscribesOnlyAfterAMoveOfTenMetresOrMore() {
        // The worker keeps its last place in this preferences file as two floats.
        SharedPreferences last = app.getSharedPreferences("com.jaldavia.flash", Context.MODE_PRIVATE);
        last.edit().putFloat("last_latitude", 52.0f).putFloat("last_longitude", 5.0f).commit();

        // 20 m north of the last place: re-subscribed, and the last place moves along.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.00018, 5.0, 1000));
        // 0.00018 degrees of latitude is about 20 m, since one degree is about 111 km, so the move
        // is past the 10 m limit.
        runNotificationWorker();
        assertEquals(services(PushNotificationsService.class), JobWork.pending());
        // The stored latitude becomes the new fix's, so the next move is measured from here.
        assertEquals(52.00018f, last.getFloat("last_latitude", 0f), 0f);

        // 5 m further: nothing.
        JobWork.clear();
        // Another 0.000045 degrees is about 5 m from the stored place, which is under 10 m. So no
        // job is scheduled and the stored place is left unchanged.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.000225, 5.0, 2000));
        runNotificationWorker();
        assertTrue(JobWork.pending().isEmpty());
        assertEquals(52.00018f, last.getFloat("last_latitude", 0f), 0f);
    }

    private void runNotificationWorker() {
        // Enqueued directly instead of waiting for a schedule, and awaited until it succeeds.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        TestUtil.await(() -> succeeded(request.getId()));
        // The worker's location check answers on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

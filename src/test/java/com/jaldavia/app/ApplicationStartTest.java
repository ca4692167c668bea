/*
 * Checks what the Application sets up when Robolectric starts the process. It covers the global
 * request queue, a subscription manager that reports a free user with ads, and an analytics call
 * that lands both in the Firebase event list and in the page-view queue. It also covers foreground
 * tracking from started activities and the routing of requests to the in-process LocalServer. The
 * tests only read state the application left behind, so they depend on the runner creating the
 * manifest's Application before each test.
 */
package com.jaldavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.api.volley.GsonRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import app.jaldavia.shared.AnalyticsTracker;
import app.subscription.SubscriptionManager;
import app.subscription.SubscriptionState;
import io.piano.android.cxense.CxenseSdk;
import io.piano.android.cxense.model.PageViewEvent;

/**
 * The process starts as Android starts it: the manifest's Application sets everything up.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationSetsUpQueueSubscriptionAnalyticsAndConsent() {
        JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();

        assertNotNull(GlobalRequestQueue.get());

        AtomicReference<SubscriptionState> state = new AtomicReference<>();
        // The state is read right after adding the listener, so the listener must receive the
        // current state when it is added.
        SubscriptionManager.INSTANCE.addSubscriptionListener(state::set);
        assertEquals(SubscriptionState.FREE_USER, state.get());
        assertTrue(SubscriptionManager.INSTANCE.hasAds());

        // commit() writes synchronously, so the consent value is stored before logEvent, whose
        // recorded parameters the next lines check.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABTCF_PurposeConsents", "11111111111").commit();
        AnalyticsTracker.INSTANCE.logEvent("radar");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // The last entry of the recorded event list holds the name (first) and the parameters
        // (second) of the event just logged.
        Bundle params = analytics.events.get(analytics.events.size() - 1).second;
        assertEquals("radar", analytics.events.get(analytics.events.size() - 1).first);
        assertEquals("old | full", params.getString("cmChosenOption"));
        // The same call also queues a page-view event; the last one in the queue names the page
        // after the logged event.
        PageViewEvent pageView = (PageViewEvent) CxenseSdk.getInstance().getEventQueue()
                .get(CxenseSdk.getInstance().getEventQueue().size() - 1);
        assertEquals("radar", pageView.getPageName());
    }

    @Test
    public void foregroundWhileAScreenIsStarted() {
        JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();
        // No activity has started yet, so the app is not in the foreground.
        assertFalse(app.isInForeground());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.isInForeground());
        // Pausing and stopping the only started activity takes the app out of the foreground
        // again.
        screen.pause().stop();
        assertFalse(app.isInForeground());
    }

    @Test
    public void requestsGoToTheLocalServerAndParseTheirModel() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (LocalServer server = LocalServer.start()) {
            AtomicReference<JaldaViaLocation> place = new AtomicReference<>();
            // The URL names an outside host, yet the request is answered and the server records
            // that host, so the queue's requests are served by the local server.
            GlobalRequestQueue.get().add(new GsonRequest<JaldaViaLocation>(Request.Method.GET,
                    "https://data.example/v1/geodata/search?lat=52.08&lon=4.31", JaldaViaLocation.class,
                    place::set, error -> { throw new AssertionError(error); }));
            // The response arrives asynchronously, so the test polls until the parsed place is
            // set.
            TestUtil.await(() -> place.get() != null);
            assertEquals("2747373", place.get().id);
            assertEquals("Den Haag", place.get().name);
            assertEquals("NL", place.get().countryCode);
            assertTrue(server.requests.stream().anyMatch(request -> request.host.equals("data.example")));
        }
    }
}

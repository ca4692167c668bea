/*
 * Exercises the app's API request classes against a local server started before each test and
 * closed after it. Each test builds a request through the Build callback, which receives a
 * RequestFuture that callers pass as both the success and the error listener. fetch then adds the
 * request to a Volley queue, waits until the future is done and returns the parsed result. Most
 * requests go through the shared GlobalRequestQueue, and one goes through a separately started
 * queue on an OkHttpStack. The server records the requests it receives, so a test can check the
 * path and body of the last one.
 */
package com.jaldavia.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.api.volley.OkHttpStack;
import com.jaldavia.app.geoip.GeoIpRequest;
import com.jaldavia.app.geoip.GeoIpResponse;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.ChannelResponse;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.model.FlashFloodWaterDepthResponse;
import com.jaldavia.app.model.FlashResponse;
import com.jaldavia.app.model.Guid;
import com.jaldavia.app.model.JaldaviaSubscriptions;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.model.MeteoBlockResponse;
import com.jaldavia.app.model.PrecipitationResponse;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;
import com.jaldavia.app.model.SatelliteData;
import com.jaldavia.app.model.Snow;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.model.Splash1HourAgo;
import com.jaldavia.app.model.Subscription;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each request, built as its callers build it, goes through the app's queue to the local server and
 * parses into its model.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * A new server for each test; its requests list is read to check what a request actually sent.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods even when the test fails, so the server is closed in every
        // case.
        server.close();
    }

    /**
     * Wraps a request constructor around the future; each call site here passes the future twice,
     * so either a response or an error completes it.
     */
    private interface Build<T> {
        Request<T> with(RequestFuture<T> future);
    }

    /**
     * Adds the built request to the given queue, polls until the future is done, then returns its
     * value; if the request failed, get throws an ExecutionException carrying the Volley error,
     * which fails the test.
     */
    private static <T> T fetch(RequestQueue queue, Build<T> build) throws Exception {
        RequestFuture<T> future = RequestFuture.newFuture();
        queue.add(build.with(future));
        // By the time get runs the future is already done, so get returns at once.
        TestUtil.await(future::isDone);
        return future.get();
    }

    private static <T> T fetch(Build<T> build) throws Exception {
        // Routes the request through the app-wide queue that the production request code uses.
        return fetch(GlobalRequestQueue.get(), build);
    }

    @Test
    public void placesAreFoundByNameIdAndCoordinates() throws Exception {
        // A name search for one place yields exactly one match, and its geoId is the one looked up
        // by id next.
        LocationByNameSearchRequest.Result byName = fetch(f -> new LocationByNameSearchRequest("de bilt", f, f));
        assertEquals(1, byName.places.size());
        assertEquals(2750837, byName.places.get(0).geoId);

        LocationByGeoIdRequest.Result byId = fetch(f -> new LocationByGeoIdRequest("2750837", f, f));
        assertEquals("De Bilt", byId.toJaldaviaLocation().name);
        assertEquals("NL", byId.toJaldaviaLocation().countryCode);

        // The geo-IP lookup takes no arguments and resolves the caller's country, which the local
        // server answers as NL.
        GeoIpResponse here = fetch(f -> new GeoIpRequest(f, f));
        assertEquals("NL", here.countryCode);

        // the pinning stack opens its connections through the same rewrite to the local server
        RequestQueue pinned = new RequestQueue(new NoCache(),
                new BasicNetwork(new OkHttpStack(RuntimeEnvironment.getApplication())));
        // A queue built by hand does not dispatch until start is called; stop at the end ends its
        // dispatcher threads.
        pinned.start();
        // The coordinate search returns a JaldaViaLocation directly rather than a Result wrapper
        // like the other two lookups.
        JaldaViaLocation nearest = fetch(pinned, f -> new LocationByLatLonSearchRequest(52.37, 4.89, f, f));
        assertEquals("Amsterdam", nearest.name);
        pinned.stop();
    }

    @Test
    public void weatherOfAPlaceAndItsSurroundings() throws Exception {
        // The parsed LocationData must carry four day parts, an observation date that parseDate
        // can read, sunrise before sunset and an active flash block.
        LocationData data = fetch(f -> new LocationDataRequest("2747373", f, f));
        assertEquals("Den Haag", data.geo.name);
        assertEquals(4, data.daypart.size());
        assertNotNull(data.obs.parseDate());
        assertTrue(data.astro.sunrise.before(data.astro.sunset));
        assertTrue(data.flash.active);

        // WeatherDataRequest yields a flat key-value map; its lang entry follows the JVM's default
        // locale language.
        java.util.Map<String, String> targeting = fetch(f -> new WeatherDataRequest("2750837", f, f));
        assertEquals("De Bilt", targeting.get("city"));
        assertEquals(Locale.getDefault().getLanguage(), targeting.get("lang"));

        // PrecipitationRequest takes no place argument and returns a list of four entries from the
        // server.
        List<PrecipitationResponse> ghana = fetch(f -> new PrecipitationRequest(f, f));
        assertEquals(4, ghana.size());
        MeteoBlockResponse news = fetch(f -> new MeteoBlockRequest(f, f));
        assertNotNull(news.getForecast().getText());
        Snow snow = fetch(f -> new SnowRequest("2750837", f, f));
        assertNotNull(snow);
        FlashFloodWaterDepthResponse flood = fetch(f -> new FlashFloodWaterDepthRequest(new LatLng(5.556, -0.197), f, f));
        assertNotNull(flood);
        // Country and continent are looked up by lowercase name; the continent's latitude only has
        // to fall within 0.5 of 52.
        LatLongResponse country = fetch(f -> new latLongForCountryRequest("nederland", f, f));
        assertEquals("Nederland", country.name);
        LatLongResponse continent = fetch(f -> new latLongForContinentRequest("europa", f, f));
        assertEquals(52.0, continent.latitude, 0.5);

        // With true, ChannelRequest returns the extremes map, whose first item mentions De Bilt.
        ChannelResponse extremes = fetch(f -> new ChannelRequest(true, f, f));
        assertTrue(extremes.map.extremesItems.get(0).title.contains("De Bilt"));
        Ensemble[] ensembles = fetch(f -> new EnsemblesRequest(f, f));
        assertEquals("2759794", ensembles[0].regions.get(0).locations.get(0).code);
    }

    @Test
    public void radarSatelliteMapAndLightningFrames() throws Exception {
        JaldaViaLocation denHaag = new JaldaViaLocation("2747373", "Den Haag", 52.077, 4.300, "NL", "ZH");
        // The splash requests take the whole place, not just its id, so the place is built with
        // coordinates and codes.
        Splash splash = fetch(f -> new SplashRequest(denHaag, true, f, f));
        // The forecast splash has 25 precipitation points, and the last-hour splash has 13.
        assertEquals(25, splash.precip.size());
        assertEquals("orange", splash.summary.color);
        Splash1HourAgo lastHour = fetch(f -> new SplashLastHourRequest(denHaag, f, f));
        assertEquals(13, lastHour.precip.size());

        Map map = fetch(f -> new MapRequest("forecast", f, f));
        assertEquals(25, map.layers.size());
        SatelliteData satellite = fetch(f -> new SatelliteFramesRequest("2747373", "satellite", f, f));
        assertTrue(satellite.getData()[0].getLayername().startsWith("satellite_"));
        assertTrue(satellite.getData()[0].time().matches("\\d\\d:\\d\\d"));

        // A start time of 0 asks for every strike the server has, seven of them.
        FlashResponse all = fetch(f -> new FlashRequest(0L, f, f));
        assertEquals(7, all.flashes.size());
        // the feed is complete up to two minutes ago: the strikes since then come again
        FlashResponse later = fetch(f -> new FlashRequest(all.update, f, f));
        // Asking again from the update value of the first reply gives back the two strikes in the
        // re-sent window.
        assertEquals(2, later.flashes.size());
    }

    @Test
    public void pushRegistrationAndSubscriptions() throws Exception {
        PushRegistration registration = new PushRegistration();
        registration.token = "token-1";
        // Registering without an id gets an id from the server; registering again with that id set
        // must return the same id, not a new one.
        PushRegistrationResponse first = fetch(f -> new PushRegistrationRequest(registration, f, f));
        String id = first.id;
        registration.id = id;
        PushRegistrationResponse again = fetch(f -> new PushRegistrationRequest(registration, f, f));
        assertEquals(id, again.id);

        JaldaviaSubscriptions subscriptions = new JaldaviaSubscriptions();
        Subscription subscription = new Subscription();
        subscription.geoId = "2750837";
        subscriptions.flash = Collections.singletonList(subscription);
        subscriptions.warning = Collections.emptyList();
        // The subscriptions call has no response body, so its result is Void; the test checks the
        // request the server recorded instead.
        Void none = fetch(f -> new SubscriptionsRequest(id, subscriptions, f, f));
        LocalServer.Request sent = server.requests.get(server.requests.size() - 1);
        // The subscriber id goes into the path, and the geo id is serialised under the lowercase
        // key geoid.
        assertEquals("/subscriber/" + id + "/subscriptions", sent.path);
        assertTrue(sent.body.contains("\"geoid\":\"2750837\""));

        // The alerts GUID is generated for a language code and must be non-empty.
        Guid user = fetch(f -> new GenerateGUIDForAlertsRequest("nl", f, f));
        assertFalse(user.guid.isEmpty());
    }
}

/*
 * Tests PushServer and the start-up registration against a LocalServer that lives for the whole
 * class. register() waits for the registration the application runs on start: first a GUID, then,
 * once a push token is stored, a service id. calls() turns the server's request log into method
 * host path strings, used to check the order of requests. The sync tests fill the FavoritesUtil
 * lists, run PushServer.INSTANCE.sync, and compare the stored favourites and the sent topic body
 * with what the server returns.
 */
package com.jaldavia.app.pushserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.jaldavia.app.JaldaViaApplication;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.BackupAgent;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * The alerts push server: the device registration the app start sends, and the favourites sync.
 * The server runs before the app starts, so each start's registration reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsPushServerTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Lets the start's registration finish; the push token comes after the GUID (the service waits for it). */
    public static SharedPreferences register(Context app) {
        SharedPreferences alerts = app.getSharedPreferences(BackupAgent.prefsName, Context.MODE_PRIVATE);
        // An empty GUID means the device registration has not been answered yet.
        TestUtil.await(() -> !alerts.getString("guid", "").isEmpty());
        // This token is the one the service registration body must carry.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcm_key", "token-1").commit();
        // Runs main-looper work posted with up to a second's delay, so the waiting registration
        // can pick up the token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A service id is stored once the service registration is answered.
        TestUtil.await(() -> !alerts.getString("service_id", "").isEmpty());
        return alerts;
    }

    private static List<String> calls() {
        // Copied while holding the request list's monitor, since the server can still add to the
        // list while the test reads it.
        synchronized (server.requests) {
            return server.requests.stream().map(r -> r.method + " " + r.host + r.path).collect(Collectors.toList());
        }
    }

    @Test
    public void startWithoutGuidRegistersDeviceThenServiceAndWithGuidSendsNothing() {
        JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();
        SharedPreferences alerts = register(app);

        List<String> calls = calls();
        // The service call goes to the user's own path, built from the GUID the start stored.
        int service = calls.indexOf("POST alerts.weather.example/api/user/" + alerts.getString("guid", "") + "/service");
        // lastIndexOf takes the latest device registration, which must come before the service
        // call.
        assertTrue(calls.lastIndexOf("POST alerts.forecast.example/api/user") < service);
        assertTrue(server.requests.get(service).body.contains("\"registrationId\":\"token-1\""));

        // A second start, this time with the GUID already stored.
        app.onCreate();
        List<Request<?>> sent = new ArrayList<>();
        // With this filter, cancelAll collects each queued request and answers false for it,
        // because add returns true and is negated, so nothing is cancelled. An empty list means
        // the second start queued no request.
        GlobalRequestQueue.get().cancelAll(request -> !sent.add(request));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void syncUploadsFavouritesAndTopicsThenTakesTheServerList() {
        Context app = RuntimeEnvironment.getApplication();
        register(app);
        FavoritesUtil mine = new FavoritesUtil(app, "my_locations");
        mine.addFavorite(new JaldaViaLocation("2759794", "Amsterdam", 52.374, 4.89, "NL"));
        mine.addFavorite(new JaldaViaLocation("999", "Nowhere", 0, 0, "NL"));
        mine.addFavorite(new JaldaViaLocation("2745912", "Utrecht", 52.091, 5.122, "NL"));
        new FavoritesUtil(app, "flash").addFavorite(new JaldaViaLocation("2745912", "Utrecht", 52.091, 5.122, "NL"), false);
        new FavoritesUtil(app, "splash").addFavorite(new JaldaViaLocation("999", "Nowhere", 0, 0, "NL"), false);
        AtomicBoolean changed = new AtomicBoolean();

        // The callback only sets the flag; the test waits for it and for the topic upload
        // together.
        PushServer.INSTANCE.sync(app, () -> changed.set(true));

        TestUtil.await(() -> changed.get() && calls().stream().anyMatch(c -> c.startsWith("POST") && c.endsWith("/topic")));
        List<JaldaViaLocation> places = mine.getFavorites();
        // The server's list replaces the local one: 999 is gone, and the order is Amsterdam then
        // Utrecht.
        assertEquals("2759794", places.get(0).id);
        assertEquals("2745912", places.get(1).id);
        assertEquals("Utrecht", places.get(1).name);
        assertEquals(2, places.size());
        // A finished sync leaves the changed flag cleared.
        assertFalse(FavoritesUtil.isChanged());
        String topics = server.requests.stream().filter(r -> r.method.equals("POST") && r.path.endsWith("/topic"))
                .findFirst().get().body;
        // The flash topic is sent with Utrecht, and the splash topic with no locations, even
        // though 999 was added to splash.
        assertTrue(topics.contains("{\"topicid\":\"1\",\"name\":\"flash\",\"locations\":[\"2745912\"]}"));
        assertTrue(topics.contains("{\"topicid\":\"2\",\"name\":\"splash\",\"locations\":[]}"));
    }

    @Test
    public void anHttpErrorEndsTheSync() {
        // The sync starts from a cleared changed flag.
        FavoritesUtil.clearChanged();
        AtomicBoolean changed = new AtomicBoolean();

        // Not registered yet: the server knows no user "" and answers 404.
        PushServer.INSTANCE.sync(RuntimeEnvironment.getApplication(), () -> changed.set(true));

        // The 404 reaches the log as an ExecutionException wrapping Volley's ClientError. The sync
        // stops there and never calls back.
        TestUtil.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR
                && log.msg.startsWith("java.util.concurrent.ExecutionException: com.android.volley.ClientError")));
        assertFalse(changed.get());
    }
}

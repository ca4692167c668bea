/*
 * Exercises the app's push path under Robolectric, end to end. Messaging intents go to whichever
 * service the manifest registers for Firebase messaging events, and that service queues jobs with
 * JobWork. Each test waits for the expected number of pending jobs, runs them all and idles the
 * main looper so work they post can finish. It then checks the requests the LocalServer recorded,
 * the stored preferences or the posted notifications. setUp gives each test a fresh server and an
 * empty job queue, and tearDown restores the default time zone that one test replaces.
 */
package com.jaldavia.app.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import app.jaldavia.shared.LocationStore;

/**
 * Push messages and tokens reach the app through the messaging service of the manifest; the push
 * service's jobs register the device, upload the subscriptions and show the alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class PushNotificationsTest {

    /**
     * Started anew for each test; its recorded requests are what lastRequest and the assertions
     * search.
     */
    private LocalServer server;
    private Context context;
    /**
     * Default time zone saved before any test changes it, so a replaced zone does not leak into
     * later tests in the same JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // Empties the job queue so that pending() counts only this test's jobs; the exact size
        // checks below rely on it.
        JobWork.clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.close();
    }

    /**
     * Builds a location with fixed coordinates and country; only id and name vary, and the id is
     * what alerts match by geoid.
     */
    private static JaldaViaLocation place(String id, String name) {
        JaldaViaLocation place = new JaldaViaLocation();
        place.id = id;
        place.name = name;
        place.latitude = 52.1;
        place.longitude = 4.3;
        place.countryCode = "NL";
        return place;
    }

    /** Delivers an intent to the service that the manifest names for messaging events, as FCM does. */
    private void deliver(Intent intent) {
        // Looks the service up by action and package rather than by class, so the test also proves
        // the manifest routes messaging events; a null result means nothing matched.
        ResolveInfo info = context.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
        assertNotNull("no messaging service", info);
        try {
            Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            // Runs onCreate and then onStartCommand with the intent, flags 0 and start id 1, as
            // the system would for a fresh start.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // A class that the manifest names but that cannot be loaded becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Arguments are key, value pairs, e.g. ("type", "flash", "geoid", "2759794") gives two extras;
     * an odd count throws at keysAndValues[i + 1].
     */
    private void message(String... keysAndValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Every extra is a String, so values such as "12.5" for range or "true" for sound
            // reach the service as text it has to parse.
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        deliver(intent);
    }

    private LocalServer.Request lastRequest(String host, String path) {
        // Requests come from background jobs, so it first waits for one to match; the reduce then
        // keeps the last match, so a later request to the same path wins over an earlier one.
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.host.equals(host) && r.path.equals(path)));
        return server.requests.stream().filter(r -> r.host.equals(host) && r.path.equals(path))
                .reduce((a, b) -> b).get();
    }

    @Test
    public void newTokenRegistersTheDeviceAndKeepsItsPushId() throws Exception {
        // A new token queues two jobs; the test waits until both are pending before running them.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1"));
        TestUtil.await(() -> JobWork.pending().size() == 2);
        JobWork.runAll();

        JsonObject registration = JsonParser.parseString(lastRequest("app.forecast.example", "/subscriber").body).getAsJsonObject();
        assertEquals("token-1", registration.get("token").getAsString());
        assertEquals("FLASH", registration.get("app").getAsString());
        // The expected push id is the name-based UUID of the token's UTF-8 bytes, so the same
        // token always gives the same id.
        assertEquals(UUID.nameUUIDFromBytes("token-1".getBytes(StandardCharsets.UTF_8)).toString(),
                PreferenceManager.getDefaultSharedPreferences(context).getString("push_id", null));
    }

    @Test
    public void subscriptionUpdatePostsTheFlashAndWarningPlacesWithTheLocalDayWindow() throws Exception {
        // commit writes synchronously, so the token and subscriber id are stored before the job
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("gcm_key", "token-2").putString("push_id", "sub-7").commit();
        // Places go into the "flash" and "warning" stores; the request body has one array named
        // after each.
        new LocationStore(context, "flash").add(place("2759794", "Amsterdam"), false);
        new LocationStore(context, "warning").add(place("2747373", "Den Haag"), false);
        // One hour east of GMT, with a DST rule that is not in effect today.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, 60);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 90);
        // The DST rule runs from 60 to 90 days ahead at midnight, so today's offset is the plain
        // 3,600,000 ms.
        TimeZone.setDefault(new SimpleTimeZone(3_600_000, "Test/OutOfDst",
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0));

        PushNotificationsService.requestSubscriptionUpdate(context);
        JobWork.runAll();
        // Lets work that the jobs posted to the main thread run for up to five simulated seconds
        // before the request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        JsonObject body = JsonParser.parseString(
                lastRequest("portal.example", "/subscriber/sub-7/subscriptions").body).getAsJsonObject();
        JsonObject flash = body.getAsJsonArray("flash").get(0).getAsJsonObject();
        assertEquals(1, body.getAsJsonArray("flash").size());
        assertEquals("2759794", flash.get("geoid").getAsString());
        // The window is given as local clock times, 06:00 to 22:00, under the zone set above.
        assertEquals("06:00", flash.get("windowstart").getAsString());
        assertEquals("22:00", flash.get("windowend").getAsString());
        assertEquals("2747373", body.getAsJsonArray("warning").get(0).getAsJsonObject().get("geoid").getAsString());
    }

    @Test
    public void flashFloodAndMessageAlertsShowOnTheirChannelsWithTheirTapActions() throws Exception {
        new LocationStore(context, "flash").add(place("2759794", "Amsterdam"), false);
        // range arrives as the string "12.5"; the expected text formats it as the number 12.5 with
        // the unit "km".
        message("type", "flash", "geoid", "2759794", "range", "12.5");
        message("type", "flood", "message", "Water on the road");
        message("type", "message", "topic", "flash", "title", "News", "message", "Storm tonight", "sound", "true");
        // Each of the three messages queues one job.
        TestUtil.await(() -> JobWork.pending().size() == 3);
        JobWork.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The test reads each alert type under its own id: 1000 for flash, 3000 for flood, 4000
        // for message.
        Notification flash = notifications.getNotification(1000);
        assertEquals("flash", flash.getChannelId());
        assertEquals(context.getString(R.string.notification_flash_description, "Amsterdam", 12.5, "km"),
                flash.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, so the tap's action and extras can be checked.
        Intent tap = shadowOf(flash.contentIntent).getSavedIntent();
        assertEquals("com.jaldavia.app.FLASH_ALARM", tap.getAction());
        assertEquals("2759794", ((JaldaViaLocation) tap.getParcelableExtra("location")).id);

        Notification flood = notifications.getNotification(3000);
        assertEquals("flood", flood.getChannelId());
        assertEquals("com.jaldavia.app.FLOOD_ALARM", shadowOf(flood.contentIntent).getSavedIntent().getAction());

        Notification news = notifications.getNotification(4000);
        assertEquals("message", news.getChannelId());
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals("com.jaldavia.app.MESSAGE_ALARM", open.getAction());
        assertEquals("Storm tonight", open.getStringExtra("message"));
        // "sound" arrives as the string "true": the message channel gets the alert sound.
        assertNotNull(manager.getNotificationChannel("message").getSound());
    }

    @Test
    public void alertsHandledByTwoRunsOfTheServiceWithinTwoSecondsBothShow() throws Exception {
        new LocationStore(context, "flash").add(place("2759794", "Amsterdam"), false);
        message("type", "flash", "geoid", "2759794", "range", "12.5");
        TestUtil.await(() -> JobWork.pending().size() == 1);
        JobWork.runAll();
        message("type", "flood", "message", "Water on the road");
        TestUtil.await(() -> JobWork.pending().size() == 1);
        JobWork.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(1000));
        assertNotNull(notifications.getNotification(3000));
    }

    @Test
    public void noAlertWhenSwitchedOffForAnotherTopicOrAnUnknownPlace() throws Exception {
        new LocationStore(context, "flash").add(place("2759794", "Amsterdam"), false);
        // Rejected in turn: another topic, an unknown type, a place that is not stored, and a
        // flash without a range; each still queues a job, as the count of four shows.
        message("type", "message", "topic", "splash", "message", "Not for this app");
        message("type", "news", "topic", "flash", "message", "News is not shown");
        message("type", "flash", "geoid", "2747373", "range", "3");
        message("type", "flash", "geoid", "2759794");
        TestUtil.await(() -> JobWork.pending().size() == 4);
        JobWork.runAll();
        // With notifications switched off, an otherwise valid flash alert must show nothing
        // either.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_notifications", false).commit();
        message("type", "flash", "geoid", "2759794", "range", "3");
        TestUtil.await(() -> JobWork.pending().size() == 1);
        JobWork.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}

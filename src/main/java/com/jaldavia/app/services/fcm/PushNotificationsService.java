/*
 * Runs as a JobIntentService that handles three queued actions. NOTIFY routes an FCM payload, by
 * its "type" extra, to a handler that builds and posts a notification. UPDATE_TOKEN registers the
 * device again with the push server. UPDATE_SUBSCRIPTIONS waits out a debounce and then sends the
 * locations saved in the "flash" and "warning" stores. Registration and subscription calls block
 * on Volley futures, so they run off the main thread. The push id that registration returns is
 * kept in preferences as "push_id" and reused by later subscription updates. Notifications pass
 * through a static map and a shared main-thread handler that posts them in batches.
 */
package com.jaldavia.app.services.fcm;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;
import app.jaldavia.shared.UnitSettings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaldavia.app.R;
import com.jaldavia.app.api.PushRegistrationRequest;
import com.jaldavia.app.api.SubscriptionsRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.appwidget.FlashWidgetUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.JaldaviaSubscriptions;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;
import com.jaldavia.app.model.Subscription;
import com.jaldavia.app.views.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;

/**
 * A service that manages push notifications, subscription updates and token updates.
 */
public class PushNotificationsService extends JobIntentService {


    /**
     * Shared by every service instance and used only for the delayed flush in showNotification.
     * The removeCallbacksAndMessages(null) call there cancels any flush still pending on it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On the main looper and static, so one pending subscription update is shared by every
     * instance of the service.
     */
    private static final Handler debounceHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds notifications waiting for the next flush, keyed by notification id. A second
     * notification with the same id before a flush replaces the first. Access is synchronized on
     * the map itself, because the work thread writes to it and the main thread reads and clears
     * it.
     */
    private static final SparseArray<Notification> notifications = new SparseArray<Notification>();

    /**
     * Creates a channel with default importance, a badge, vibration and public lock-screen
     * visibility. A null soundUri is passed straight to setSound. Once a channel id exists,
     * Android keeps its original sound when it is created again, so the sound given the first time
     * stays.
     */
    public static void createChannel(NotificationManager notificationManager,
                                     Uri soundUri, String channelId, String channelName) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        NotificationChannel notificationChannel;
        notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableVibration(true);

        // use the given sound for this channel.
        notificationChannel.setSound(soundUri, audioAttributes);

        // finally show the notification on locked device
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // create channel
        notificationManager.createNotificationChannel(notificationChannel);
    }


    /**
     * Creates the "flash" channel with the flash sound resolved from preferences. It uses the same
     * channel id as case 1000 in showNotification, but a different name string.
     */
    public static void createFlashChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = resolveSoundUri(context, false);
        String channelId = "flash";
        createChannel(notificationManager, soundUri, channelId, context.getString(R.string.notification_flash_title));
    }

    public static void initChannels(Context context) {
    }



    /**
     * Every action uses job id 1001, and JobIntentService needs the same id for every enqueue of
     * one service class. The queued intents are then handled one at a time on its background
     * thread through onHandleWork.
     */
    private static void enqueueIntent(Context context, String action, @Nullable Bundle extras) {
        final Intent i = new Intent(context, PushNotificationsService.class).setAction(action);
        if (extras != null) {
            i.putExtras(extras);
        }
        enqueueWork(context, PushNotificationsService.class, 1001, i);
    }

    /**
     * Looks up the location named by the payload's "geoid" extra. The device's saved location is
     * used instead only when three things hold: the store lacks that id, the store has a "current"
     * entry, and the saved location carries that same id. Example: geoid "42" is absent, the store
     * has "current" and the saved location's id is "42", so the saved location is returned.
     * Otherwise the store's result, possibly null, is returned.
     */
    private JaldaViaLocation getLocationForIntent(Intent intent, LocationStore store) {
        String locationId = intent.getStringExtra("geoid");

        JaldaViaLocation currentLocation = LocationPrefs.getLocation(this);
        JaldaViaLocation notificationLocation = store.getLocation(locationId);

        if (notificationLocation == null &&
            store.getLocation("current") != null &&
            currentLocation != null &&
            currentLocation.id.equals(locationId))
            return currentLocation;
        else
            return notificationLocation;
    }

    /**
     * Returns the cached push id, or registers for a new one when none is stored, which blocks on
     * the network. A null result means registration failed.
     */
    private String getPushId(String gcmToken) {
        String pushId = PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", null);

        if (pushId == null) {
            // call without push id to get a new one.
            pushId = registerPushId(null, gcmToken);
        }
        return pushId;
    }

    /**
     * Picks the flash or the splash sound. When the default-sound preference is on (it defaults to
     * true), the bundled raw resource URI is built from the package name. Otherwise the stored
     * ringtone string is used. If that string is missing, the system notification sound is
     * returned; if it is empty, null is returned, so no sound is set.
     */
    private static Uri resolveSoundUri(Context context, boolean splash) {
        SettingsActivity.installDefaultRingtones(context);

        // Get alert sound uri
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean useDefaultSound = shared.getBoolean(splash ? "default_splash_sound" : "default_flash_sound", true);
        final String soundString;

        if (useDefaultSound)
            soundString = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + (splash ? "splash" : "flash");
        else
            soundString = shared.getString(splash ? "notifications_new_message_ringtone_splash" : "notifications_new_message_ringtone_flash", null);

        final Uri sound;

        if (soundString == null) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if ("".equals(soundString)) {
            sound = null;
        } else {
            sound = Uri.parse(soundString);
        }
        return sound;
    }

    private Uri getSoundUri(boolean splash) {
        return resolveSoundUri(getBaseContext(), splash);
    }

    /**
     * Turns each stored location into one Subscription and skips null entries. An empty store
     * yields Collections.emptyList(), which is immutable. Night mode applies the same window to
     * every entry.
     */
    private List<Subscription> buildSubscriptions(final LocationStore store) {
        final JaldaViaLocation currentLocation = LocationPrefs.getLocation(this);

        final List<JaldaViaLocation> locations = store.getAll();
        if (locations.isEmpty()) return Collections.emptyList();

        final List<Subscription> subscriptions = new ArrayList<>(locations.size());
        final boolean night = SettingsActivity.isNightNotificationsEnabled(this);

        for (JaldaViaLocation l : locations) {
            if (l == null) { continue; }

            // l.id is read without a null check, so every stored location needs an id. The
            // "current" entry is replaced by the saved location, or failing that by
            // LocationPrefs.getCurrentLocation(), and it is dropped when both are null.
            if (l.id.equals("current")) {
                if(currentLocation != null){
                    l = currentLocation;
                }
                else {
                    l = LocationPrefs.getCurrentLocation();
                }

                if (l == null) { continue; }
            }

            final Subscription subscription = new Subscription();
            subscription.geoId = l.id;
            subscription.location = l.name;
            subscription.lat = l.latitude;
            subscription.lon = l.longitude;

            if (night) {
                // A window from 00:00 to 00:00 is what is sent when night notifications are
                // enabled.
                subscription.windowStart = "00:00";
                subscription.windowEnd = "00:00";
            } else {
                // Converts local 07:00–23:00 to GMT hours. The DST saving is added only while DST
                // is in effect, and integer division drops half-hour offsets. Example: raw offset
                // 3600000 plus DST 3600000 in summer gives 2 hours, so 05:00–21:00. For a -10
                // hour zone floorMod gives 17:00–09:00.
                final int currentHourOffsetFromGmt = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
                // %02d pads the hour to two digits, so an hour of 5 becomes "05:00".
                subscription.windowStart = String.format(
                    new Locale("nl-NL"), "%02d:00", Math.floorMod(7 - currentHourOffsetFromGmt, 24)
                );
                subscription.windowEnd = String.format(
                    new Locale("nl-NL"), "%02d:00", Math.floorMod(23 - currentHourOffsetFromGmt, 24)
                );
            }

            subscription.locationTargetting = l.warningId;
            subscriptions.add(subscription);
        }

        return subscriptions;
    }

    /**
     * A null topic is rejected, because equals is called on the literal "flash".
     */
    private boolean shouldShowMessage(String type, String topic) {
        // "news" notifications are not shown
        if ("news".equals(type))
            return false;

        // all message notifications match one topic. If it's the wrong topic, don't show it
        if (!("flash".equals(topic)))
            return false;
        return true;
    }

    /**
     * Setting inScaled to false decodes the resource at its native pixel size, with no density
     * scaling. If decoding throws, the extender is still attached to the builder, just without a
     * background.
     */
    private void applyWearBackground(NotificationCompat.Builder builder, int background) {
        final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        try {
            extender.setBackground(BitmapFactory.decodeResource(getResources(), background, options));
        } catch (final Throwable ignore) {
            // Bitmap could not be loaded, don't set background
        }

        builder.extend(extender);
    }

    /**
     * Shows nothing unless the flash store yields a location. It also shows nothing when both
     * "message" and "range" are missing.
     */
    private void handleFlash(final Intent intent) {
        JaldaViaLocation location = getLocationForIntent(intent, new LocationStore(this, "flash"));
        if (location == null) return;

        String message = intent.getStringExtra("message");

        if (message == null) {
            // without a message, build one from the "range"
            final String rangeStr = intent.getStringExtra("range");
            if (rangeStr == null) return;

            // The range is read as kilometres and converted through the configured distance unit
            // for the text. A non-numeric range throws NumberFormatException out of this handler,
            // so no notification is shown.
            final double range = Double.parseDouble(rangeStr);

            final double rangeForUnit = UnitSettings.distanceUnit.convertFromKilometers(range);
            final String rangeUnit = getString(UnitSettings.distanceUnit.getKilometerUnitResId());

            message = getString(R.string.notification_flash_description, location.name, rangeForUnit, rangeUnit);
        }

        final Intent alarmIntent = new Intent();
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.setPackage(getPackageName());
        alarmIntent.setAction("com.jaldavia.app.FLASH_ALARM");
        alarmIntent.putExtra("location", location);
        // Malformed flashLocation JSON is logged and reported. The notification is still shown,
        // without the flash_location extra.
        if (intent.hasExtra("flashLocation")) {
            try{
                alarmIntent.putExtra("flash_location", new Gson().fromJson(intent.getStringExtra("flashLocation"), Flash.class));
            }
            catch (JsonSyntaxException e) {
                Logger.e(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The request code is the location id plus 1000; for example id "42" gives 1042. So each
        // location has its own PendingIntent, and FLAG_CANCEL_CURRENT replaces an older one for
        // the same location. Integer.valueOf throws if the id is not numeric.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(location.id) + 1000, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The notification id is fixed at 1000, so a new flash replaces the one shown, whatever
        // its location.
        showNotification(1000, R.drawable.ic_detail_caution, getString(R.string.notification_flash_title),
                message, pendingIntent, getSoundUri(false), R.raw.wear_bg_flash);

        FlashWidgetUpdateService.update(this);
    }

    /**
     * Always shows a notification, using the splash sound setting and a fixed request code and
     * notification id of 3000, so each flood replaces the previous one. A missing "message" extra
     * leaves the body null.
     */
    private void handleFlood(final Intent intent) {
        String message = intent.getStringExtra("message");

        final Intent alarmIntent = new Intent();
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.setPackage(getPackageName());
        alarmIntent.setAction("com.jaldavia.app.FLOOD_ALARM");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 3000, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        showNotification(3000, R.drawable.ic_status_flood, getString(R.string.notification_flood),
                message, pendingIntent, getSoundUri(true), 0);

        FlashWidgetUpdateService.update(this);
    }

    /**
     * Passes url, title and message on to the screen opened by a tap. Notification id 4000 is
     * fixed, so a new message replaces the previous one.
     */
    private void handleMessage(final Intent intent) {
        final String body = intent.getStringExtra("message");

        // Create an intent that shows the message when the notification is pressed
        final Intent alarmIntent = new Intent();
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.setPackage(getPackageName());
        alarmIntent.setAction("com.jaldavia.app.MESSAGE_ALARM");
        alarmIntent.putExtra("url", intent.getStringExtra("url"));
        alarmIntent.putExtra("title", intent.getStringExtra("title"));
        alarmIntent.putExtra("message", body);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 4000, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        final Uri sound;
        // Sound plays only when the "sound" extra is "true", ignoring case. Anything else,
        // including a missing extra, gives a null sound.
        if (Boolean.parseBoolean(intent.getStringExtra("sound"))) {
            sound = getSoundUri(true);
        } else {
            sound = null;
        }

        showNotification(4000, R.drawable.ic_status_precipitation, getString(R.string.notification_message),
                body, pendingIntent, sound, 0);
    }

    private void handleSplash(final Intent intent) {
    }

    /**
     * Shows the notification with the given information.
     *
     * @param title              The title of the notification.
     * @param body               The description of the notification.
     * @param contentPendingIntent The intent that is dispatched when the notification is pressed.
     * @param sound              The notification sound.
     */
    private void showNotification(int notificationId, final int icon, final String title, final String body,
                                  final PendingIntent contentPendingIntent, @Nullable final Uri sound,
                                  final int wearBackground) {


        // Maps the fixed ids that the handlers pass in to a channel id and name. Any other id
        // falls into the generic "notifications" channel.
        String channelId;
        String channelName;
        switch(notificationId) {
            case 1000:
                channelName = getString(R.string.flash_notification_channel_name);
                channelId = "flash";
                break;
            case 2000:
                channelName = getString(R.string.splash_notification_channel_name);
                channelId = "splash";
                break;
            case 3000:
                channelName = getString(R.string.notification_flood);
                channelId = "flood";
                break;
            case 4000:
                channelName = getString(R.string.notification_message);
                channelId = "message";
                break;
            case 5000:
                channelName = getString(R.string.settings_meteoalarm_notifications);
                channelId = "warning";
                break;
            default:
                channelName = getString(R.string.notification_default);
                channelId = "notifications";
                break;
        }



        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setColor(getResources().getColor(R.color.notification_color))
            .setContentIntent(contentPendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        if (sound != null) {
            builder.setSound(sound);
        }
        if (wearBackground > 0) {
            applyWearBackground(builder, wearBackground);
        }

        // Vibration is on when the preference has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_new_message_vibrate", true)) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification needs its channel to exist, so the channel is
        // created before the flush posts anything.
        createChannel(manager, sound, channelId, channelName);

        final Notification notification = builder.build();

        // Each new notification cancels the pending flush and schedules another 2 seconds later,
        // so notifications arriving in a burst are posted together. The flush posts every stored
        // entry and then empties the map.
        synchronized (notifications) {
            notifications.put(notificationId, notification);
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (notifications) {
                    for (int i = 0; i < notifications.size(); i++) {
                        int nId = notifications.keyAt(i);
                        Notification notification = notifications.valueAt(i);
                        // Runs on the main thread two seconds after the most recent
                        // showNotification call.
                        manager.notify(nId, notification);
                    }
                    notifications.clear();
                }

            }
        }, 2000);
    }

    /**
     * Does nothing when notifications are turned off in settings. "message" and "news" payloads go
     * through shouldShowMessage. "warning" payloads and unknown or missing types are dropped.
     */
    private void dispatchNotification(final Intent intent) {
        if (!SettingsActivity.areNotificationsEnabled(this)) return;

        final String type = intent.getStringExtra("type");
        final String topic = intent.getStringExtra("topic");

        if ("splash".equals(type))
            handleSplash(intent);
        else if ("message".equals(type) || "news".equals(type)) {
            if (shouldShowMessage(type, topic)) {
                handleMessage(intent);
            }
        } else if ("warning".equals(type)) {
            // warnings are not shown
        } else if ("flash".equals(type)) {
            handleFlash(intent);
        } else if ("flood".equals(type)) {
            handleFlood(intent);
        }
    }

    /**
     * Enqueues a notification intent for this service.
     */
    public static void enqueueNotify(Context context, Bundle extras) {
        // The extras become the intent's extras, and the handlers read type, topic and the payload
        // fields from there.
        enqueueIntent(context, "com.jaldavia.app.NOTIFY", extras);
    }

    /**
     * Sends the device details, the FCM token and any existing push id, then blocks on the Volley
     * future until a reply arrives, so it must not run on the main thread. On success the returned
     * id is stored as "push_id" and returned. On any failure it logs, attaches the token and the
     * id to the crash report, and returns null.
     */
    private String registerPushId(String pushId, String gcmToken) {
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PushNotificationsService.this);

        final PushRegistration registration = new PushRegistration();
        registration.device = Build.MODEL;
        registration.app = "FLASH";
        registration.language = Locale.getDefault().getLanguage();
        registration.os = "" + Build.VERSION.SDK_INT;
        registration.platform = "Android";
        registration.timezone = TimeZone.getDefault().getID();
        registration.token = gcmToken;
        registration.id = pushId;

        final String unit = shared.getString("unit_distance", "metric");
        // Any distance unit other than "metric" is sent as 0.
        registration.metric = unit.equals("metric") ? 1 : 0;
        registration.version = "3.4.1";

        final RequestFuture<PushRegistrationResponse> future = RequestFuture.newFuture();
        final PushRegistrationRequest request = new PushRegistrationRequest(registration, future, future);
        GlobalRequestQueue.get().add(request);

        try {
            final PushRegistrationResponse response = future.get();
            // apply() updates memory immediately, so a later getPushId in the same process sees
            // this id even before it is written to disk.
            shared.edit().putString("push_id", response.id).apply();
            pushId = response.id;
            return pushId;
        } catch (Exception e) {
            Log.e("PushNotifications", "Error subscribing to the push server", e);
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("FCM-Token", gcmToken);
                FirebaseCrashlytics.getInstance().setCustomKey("Push-Id", pushId);
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {}
            return null;
        }
    }

    /**
     * Stops after logging if no FCM token is stored. Stops silently if no push id can be obtained,
     * even after trying to register. Otherwise it sends the flash and warning subscriptions in one
     * request and blocks until it completes. Failures are logged with the request URL and
     * reported, and the update is not retried.
     */
    private void updateSubscriptions() {
        final String gcmToken = FCMMessagingService.getStoredToken(this);
        if (gcmToken == null) {
            Log.e("PushNotifications", "No GCM registration id!");
            return;
        }

        final LocationStore flashLocations = new LocationStore(this, "flash");
        final LocationStore splashLocations = new LocationStore(this, "splash");
        final LocationStore warningLocations = new LocationStore(this, "warning");

        final String pushId = getPushId(gcmToken);
        if (pushId == null) return;

        final JaldaviaSubscriptions subscriptions = new JaldaviaSubscriptions();
        subscriptions.flash = buildSubscriptions(flashLocations);
        subscriptions.warning = buildSubscriptions(warningLocations);

        final RequestFuture future = RequestFuture.newFuture();
        final Request<?> request = new SubscriptionsRequest(pushId, subscriptions, future, future);
        GlobalRequestQueue.get().add(request);
        try {
            future.get();
        } catch (Exception e) {
            Logger.error("Failed to update subscriptions, request: " + request.getUrl(), e);
            FirebaseCrashlytics.getInstance().log("Failed to update subscriptions, request: " + request.getUrl());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Debounces subscription updates. Each request within 5 seconds replaces the pending one, so
     * only the last update is sent. The update runs on a thread of its own, where blocking on the
     * request is allowed.
     */
    private void scheduleSubscriptionUpdate(){
        debounceHandler.removeCallbacksAndMessages(null);
        debounceHandler.postDelayed(() -> new Thread(this::updateSubscriptions, "registrationDebounceThread").start(), 5*1000);
    }

    /**
     * Enqueues a subscription update intent for this service.
     */
    public static void requestSubscriptionUpdate(Context context) {
        enqueueIntent(context, "com.jaldavia.app.UPDATE_SUBSCRIPTIONS", null);
    }

    /**
     * Enqueues a token update intent for this service.
     */
    public static void requestTokenUpdate(Context context) {
        enqueueIntent(context, "com.jaldavia.app.UPDATE_TOKEN", null);
    }

    /**
     * UPDATE_TOKEN sends the stored push id, possibly null, together with the current token, and
     * the id returned is stored for later use. Unknown actions are ignored.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if ("com.jaldavia.app.UPDATE_SUBSCRIPTIONS".equals(intent.getAction())) {
            // Only schedules the update. The request runs later on its own thread, so this work
            // item returns at once.
            scheduleSubscriptionUpdate();
        }
        else if ("com.jaldavia.app.UPDATE_TOKEN".equals(intent.getAction())) {
            final String token = FCMMessagingService.getStoredToken(this);
            final String pushId = PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", null);
            registerPushId(pushId, token);
        }
        else if ("com.jaldavia.app.NOTIFY".equals(intent.getAction())) {
            dispatchNotification(intent);
        }
    }
}

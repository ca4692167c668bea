/*
 * Turns push payloads into Android notifications and keeps this device's registration and location
 * subscriptions on the push server current, all as JobIntentService work. The static enqueue and
 * request methods queue intents by action. onHandleWork dispatches them to the notify path
 * (handleNotifyIntent, then a per-type handler, then showNotification), to registerPushId, or to a
 * 5-second debounced updateSubscriptions. Notifications collect in pendingNotifications and are
 * posted together by a 2-second debounced runnable on the main thread. The FCM token and the
 * server-issued push id are shared through the default SharedPreferences keys "gcm_key" and
 * "push_id".
 */
package com.jaldavia.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.R;
import com.jaldavia.app.api.PushRegistrationRequest;
import com.jaldavia.app.api.SubscriptionsRequest;
import com.jaldavia.app.appwidget.FlashWidgetUpdateService;
import com.jaldavia.app.network.RequestQueueHolder;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.JaldaviaSubscriptions;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;
import com.jaldavia.app.model.Subscription;
import com.jaldavia.app.settings.SettingsActivity;
import com.jaldavia.app.util.FavoriteStore;
import com.jaldavia.app.util.LastLocationStore;
import com.jaldavia.app.util.UnitFormatter;

import e.b.d.f_2;
import e.b.d.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class PushNotificationsService extends JobIntentService {
    /**
     * Shared by every instance. showNotification clears all callbacks on it before queuing a post,
     * so only the most recently scheduled post runs.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds built notifications keyed by notification id. A second notification with the same id
     * arriving before the post replaces the first.
     */
    private SparseArray<Notification> pendingNotifications = new SparseArray<>();

    /**
     * Created lazily by scheduleSubscriptionUpdate on its own HandlerThread; the blocking
     * subscription update runs on that thread.
     */
    private Handler debounceHandler;

    /**
     * Registers a channel with default importance, a badge, vibration, public lock-screen
     * visibility and the given sound; a null sound gives a silent channel. Once a channel id
     * exists, Android keeps its sound and importance, so later calls with the same id only refresh
     * its name and the first sound passed stays in force.
     */
    @RequiresApi(26)
    public static void createChannel(NotificationManager notificationManager, Uri soundUri, String channelId, String channelName) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setSound(soundUri, audioAttributes);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Creates the "flash" channel before any flash notification, so its sound comes from the flash
     * sound settings at that moment.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createFlashChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = getSoundUri(context, false);
        createChannel(manager, soundUri, "flash", context.getString(R.string.push_flash_title));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createSplashChannel(Context context) {
    }

    /**
     * Every action uses job id 1001, since JobIntentService requires one fixed job id per service
     * class. Null extras leave the intent with only its action.
     */
    private static void enqueueAction(Context context, String action, Bundle extras) {
        Intent i = new Intent(context, PushNotificationsService.class).setAction(action);
        if (extras != null) {
            i.putExtras(extras);
        }
        JobIntentService.enqueueWork(context, PushNotificationsService.class, 1001, i);
    }

    /**
     * Looks up the intent's "geoid" in the given favorites first. Failing that, it returns the
     * last known location only if a "current" favorite exists and that location's id equals geoid.
     * Null means the alert matches no followed location.
     */
    private JaldaViaLocation getLocationFromIntent(Intent intent, FavoriteStore store) {
        String geoid = intent.getStringExtra("geoid");
        JaldaViaLocation currentLocation = LastLocationStore.get(this);
        JaldaViaLocation foundLocation = store.find(geoid);

        if (foundLocation != null) {
            return foundLocation;
        } else if (store.find("current") != null && currentLocation != null && currentLocation.id.equals(geoid)) {
            return currentLocation;
        } else {
            return null;
        }
    }

    /**
     * Returns the cached server push id, or registers once without an id and returns the new one.
     * Returns null if that registration fails.
     */
    private String getPushId(String gcmId) {
        String pushId = PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", null);
        if (pushId == null) {
            pushId = registerPushId(null, gcmId);
        }
        return pushId;
    }

    private static Uri getSoundUri(Context context, boolean isSplash) {
        SettingsActivity.setupDefaultRingtone(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDefault = sharedPreferences.getBoolean(isSplash ? "default_splash_sound" : "default_flash_sound", true);
        String soundString;
        if (isDefault) {
            StringBuilder sb = new StringBuilder();
            sb.append("android.resource://");
            sb.append(context.getPackageName());
            sb.append("/raw/");
            sb.append(isSplash ? "splash" : "flash");
            soundString = sb.toString();
        } else {
            soundString = sharedPreferences.getString(isSplash ? "notifications_new_message_ringtone_splash" : "notifications_new_message_ringtone_flash", null);
        }
        Uri sound;
        if (soundString == null) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if ("".equals(soundString)) {
            sound = null;
        } else {
            sound = Uri.parse(soundString);
        }
        return sound;
    }

    private Uri getSound(boolean isSplash) {
        Context context = getBaseContext();
        return getSoundUri(context, isSplash);
    }

    /**
     * Turns each favorite in the store into a server subscription. Null entries are skipped. The
     * "current" entry is replaced by the last stored location, or failing that the cached one, and
     * is skipped when neither exists. An empty store yields an empty list.
     */
    private List<Subscription> buildSubscriptions(FavoriteStore store) {
        JaldaViaLocation currentLocation = LastLocationStore.get(this);
        List<JaldaViaLocation> locations = store.getAll();
        if (locations.isEmpty()) return Collections.emptyList();

        List<Subscription> subs = new ArrayList<>(locations.size());
        boolean nightNotifications = SettingsActivity.isNightNotificationsEnabled(this);
        for (JaldaViaLocation location : locations) {
            if (location == null)
                continue;
            if (location.id.equals("current")) {
                if (currentLocation != null) {
                    location = currentLocation;
                } else {
                    location = LastLocationStore.getCached();
                    if (location == null)
                        continue;
                }
            }
            Subscription sub = new Subscription();
            sub.geoId = location.id;
            sub.location = location.name;
            sub.lat = location.latitude;
            sub.lon = location.longitude;
            if (nightNotifications) {
                sub.windowStart = "00:00";
                sub.windowEnd = "00:00";
            } else {
                // Filter flash messages between 7 and 23 local time.
                int localOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000 / 60 / 60;
                // The offset is truncated to whole hours and includes the zone's DST amount;
                // subtracting it moves local 7 and 23 off local time. The double modulo keeps the
                // start within 0..23: at offset 9, (7-9)%24 is -2, plus 24 gives 22, so "22:00",
                // and the end is "14:00". At offset 2 the window is "05:00" to "21:00".
                sub.windowStart = String.format("%02d:00", ((7 - localOffset) % 24 + 24) % 24);
                sub.windowEnd = String.format("%02d:00", (23 - localOffset) % 24);
            }
            sub.locationTargetting = location.warningId;
            subs.add(sub);
        }

        return subs;
    }

    /**
     * News is never shown. A "message" is shown only when its topic is "flash", so topic "weather"
     * drops it.
     */
    private boolean shouldShowMessage(String intentType, String topic) {
        if ("news".equals(intentType))
            return false;
        if ("flash".equals(topic))
            return true;
        return false;
    }

    /**
     * inScaled=false decodes the bitmap at its stored pixel size without density scaling. Any
     * Throwable from decoding, OutOfMemoryError included, is swallowed, and the extender is still
     * attached.
     */
    private void setWearBackground(NotificationCompat.Builder builder, @RawRes int id) {
        NotificationCompat.WearableExtender wearExtender = new NotificationCompat.WearableExtender();
        Bitmap wearBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        try {
            wearBitmap = BitmapFactory.decodeResource(getResources(), id, options);
            wearExtender.setBackground(wearBitmap);
        } catch (Throwable e) {
            // The notification is shown without a background.
        }
        builder.extend(wearExtender);
    }

    /**
     * Shows a flash alert only for a followed location (see getLocationFromIntent). Without a
     * "message" extra, the text is built from "range", a metric distance converted to the user's
     * distance unit. With neither extra, nothing is shown. The tap intent carries the location
     * and, when "flashLocation" parses into a Flash, that Flash too. A t thrown while parsing is
     * logged and recorded, and the notification still goes out without it.
     */
    private void handleFlashAlert(Intent intent) {

        FavoriteStore flashFavoriteStore = new FavoriteStore(this, "flash");
        JaldaViaLocation location = getLocationFromIntent(intent, flashFavoriteStore);
        if (location == null) return;

        String message = intent.getStringExtra("message");
        if (message == null) {
            String range = intent.getStringExtra("range");
            if (range == null) return;
            double rangeMetric = Double.parseDouble(range);
            double rangeInUnit = UnitFormatter.DISTANCE.convert(rangeMetric);
            UnitFormatter.DISTANCE.getUnitResId();
            String unit = getString(UnitFormatter.DISTANCE.getUnitResId());
            message = getString(R.string.push_flash_distance, location.name, rangeInUnit, unit);
        }

        Intent actionIntent = new Intent();
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        actionIntent.setPackage(getPackageName());
        actionIntent.setAction("com.jaldavia.app.FLASH_ALARM");
        actionIntent.putExtra("location", location);
        if (intent.hasExtra("flashLocation")) {
            try {
                actionIntent.putExtra("flash_location", new f_2().i(intent.getStringExtra("flashLocation"), Flash.class));
            } catch (t e) {
                Timber.b(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // The request code is 1000 plus the numeric location id, so id "42" gives 1042. This keeps
        // one pending intent per location, and FLAG_CANCEL_CURRENT replaces only that location's
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000 + Integer.valueOf(location.id),
                actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The fixed id 1000 selects the "flash" channel in showNotification and makes each new
        // flash alert replace the one before it.
        int notificationId = 1000;

        showNotification(notificationId, R.drawable.ic_stat_flash,
                getString(R.string.push_flash_title), message, pendingIntent, getSound(false),
                R.raw.wear_background_flash);

        FlashWidgetUpdateService.enqueueUpdate(this);
    }

    /**
     * Flood alerts need no location match. Id 3000 selects the "flood" channel, the sound follows
     * the splash sound settings, and a wear background of 0 means none is attached.
     */
    private void handleFloodAlert(Intent intent) {
        String message = intent.getStringExtra("message");

        Intent actionIntent = new Intent();
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        actionIntent.setPackage(getPackageName());
        actionIntent.setAction("com.jaldavia.app.FLOOD_ALARM");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 3000, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        int notificationId = 3000;

        showNotification(notificationId, R.drawable.ic_flood_normal,
                getString(R.string.push_flood_title), message, pendingIntent, getSound(true),
                0);

        FlashWidgetUpdateService.enqueueUpdate(this);
    }

    /**
     * Forwards url, title and message to whatever handles MESSAGE_ALARM. A sound is added only
     * when the "sound" extra is true; otherwise null is passed, so the builder gets no sound and a
     * newly created "message" channel is silent.
     */
    private void handleMessageAlert(Intent intent) {
        String message = intent.getStringExtra("message");

        Intent actionIntent = new Intent();
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        actionIntent.setPackage(getPackageName());
        actionIntent.setAction("com.jaldavia.app.MESSAGE_ALARM");
        actionIntent.putExtra("url", intent.getStringExtra("url"));
        actionIntent.putExtra("title", intent.getStringExtra("title"));
        actionIntent.putExtra("message", message);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 4000, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri sound = null;
        if (intent.getBooleanExtra("sound", false)) {
            sound = getSound(true);
        }

        showNotification(4000, R.drawable.ic_notification, getString(R.string.push_message_title), message, pendingIntent, sound, 0);
    }

    /**
     * Maps the id to a channel: 2000 splash, 1000 flash, 3000 flood, 4000 message, 5000 warning,
     * and anything else "notifications". It then builds an auto-cancelling big-text notification
     * and, on API 26+, ensures the channel exists. Posting is debounced: the notification is
     * stored by id, any queued post on mainHandler is cancelled, and a new post is queued 2
     * seconds later that notifies every stored entry, so a burst of pushes ends in a single post.
     */
    private void showNotification(int id, @DrawableRes int smallIcon, String title, String message,
                                  PendingIntent action, Uri sound, @RawRes int wearBackground) {
        String channelName;
        String channelId;
        switch (id) {
            case 2000: // Splash
                channelName = getString(R.string.pref_splash);
                channelId = "splash";
                break;
            case 1000: // Flash
                channelName = getString(R.string.pref_flash);
                channelId = "flash";
                break;
            case 3000: // Flood
                channelName = getString(R.string.push_flood_title);
                channelId = "flood";
                break;
            case 4000: // Message
                channelName = getString(R.string.push_message_title);
                channelId = "message";
                break;
            case 5000: // Weather
                channelName = getString(R.string.pref_weather_alarm);
                channelId = "warning";
                break;
            default:
                channelName = getString(R.string.notifications);
                channelId = "notifications";
        }
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentIntent(action)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        if (sound != null) {
            notificationBuilder.setSound(sound);
        }
        // A value of 0 means no background; resource ids are positive.
        if (wearBackground > 0) {
            setWearBackground(notificationBuilder, wearBackground);
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notifications_new_message_vibrate", true)) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }


        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel(manager, sound, channelId, channelName);
        }
        Notification notification = notificationBuilder.build();
        pendingNotifications.put(id, notification);

        Handler handler = mainHandler;
        // A null token removes every pending callback on the shared handler, including posts
        // queued by earlier calls; this is what makes the 2-second debounce.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pendingNotifications.size(); i++) {
                    int key = pendingNotifications.keyAt(i);
                    Notification notification = pendingNotifications.valueAt(i);
                    manager.notify(key, notification);
                }
            }
        }, 2000);
    }

    /**
     * Does nothing when notifications are disabled in settings, then routes by the payload's
     * "type". "warning", "splash" and unknown types show nothing.
     */
    private void handleNotifyIntent(Intent intent) {
        if (!SettingsActivity.isNotificationsEnabled(this)) {
            return;
        }
        String type = intent.getStringExtra("type");
        String topic = intent.getStringExtra("topic");
        if ("splash".equals(type)) {
            handleSplashAlert(intent);
        } else if ("message".equals(type) || "news".equals(type)) {
            if (shouldShowMessage(type, topic)) {
                handleMessageAlert(intent);
            }
        } else if ("warning".equals(type)) {
            // Warnings are not shown.
        } else if ("flash".equals(type)) {
            handleFlashAlert(intent);
        } else if ("flood".equals(type)) {
            handleFloodAlert(intent);
        }
    }

    private void handleSplashAlert(Intent intent) {
        // Ignore.
    }

    /**
     * Entry point used by FCMMessagingService: queues the payload extras as a NOTIFY job.
     */
    public static void enqueueNotify(Context context, Bundle extras) {
        enqueueAction(context, "com.jaldavia.app.NOTIFY", extras);
    }

    /**
     * Registers this device with the push server (pushId null) or re-registers it, then blocks on
     * the RequestFuture until the reply arrives. It is called only from worker threads:
     * onHandleWork and the debounce thread. On success the returned id is stored as "push_id" and
     * returned. On any failure the error is logged and recorded in Crashlytics with the token and
     * id as custom keys, and null is returned.
     */
    private String registerPushId(String pushId, String gcmId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        PushRegistration registration = new PushRegistration();
        registration.device = Build.MODEL;
        registration.app = "FLASH";
        registration.language = Locale.getDefault().getLanguage();
        registration.os = "" + Build.VERSION.SDK_INT;
        registration.platform = "Android";
        registration.timezone = TimeZone.getDefault().getID();
        registration.token = gcmId;
        registration.id = pushId;
        // Set to 1 when "unit_distance" is "metric" or unset, otherwise 0.
        registration.metric = sharedPreferences.getString("unit_distance", "metric").equals("metric") ? 1 : 0;
        registration.version = "1.5.10";

        RequestFuture<PushRegistrationResponse> future = RequestFuture.newFuture();
        PushRegistrationRequest request = new PushRegistrationRequest(registration, future, future);
        RequestQueueHolder.getInstance().add(request);
        try {
            PushRegistrationResponse response = future.get();
            sharedPreferences.edit().putString("push_id", response.id).apply();
            return response.id;
        } catch (Exception e) {
            Log.e("PushNotifications", "Error subscribing to the push server", e);
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("FCM-Token", gcmId);
                FirebaseCrashlytics.getInstance().setCustomKey("Push-Id", pushId);
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ex) { }
        }
        return null;
    }

    /**
     * Needs the stored FCM token and a push id, cached or newly registered; without either it
     * returns without sending. Sends the flash and warning favorites as subscriptions and waits
     * for the reply. A failure is only logged and reported, with no retry here.
     */
    private void updateSubscriptions() {
        String gcmId = FCMMessagingService.getStoredToken(this);

        if (gcmId == null) {
            Log.e("PushNotifications", "No GCM registration id!");
            return;
        }

        FavoriteStore flashFavoriteStore = new FavoriteStore(this, "flash");
        FavoriteStore splashFavoriteStore = new FavoriteStore(this, "splash");
        FavoriteStore weatherFavoriteStore = new FavoriteStore(this, "warning");

        String pushId = getPushId(gcmId);
        if (pushId == null) return;
        JaldaviaSubscriptions subscriptions = new JaldaviaSubscriptions();
        subscriptions.flash = buildSubscriptions(flashFavoriteStore);
        subscriptions.warning = buildSubscriptions(weatherFavoriteStore);

        RequestFuture<Void> future = RequestFuture.newFuture();
        Request request = new SubscriptionsRequest(pushId, subscriptions, future, future);
        RequestQueueHolder.getInstance().add(request);
        try {
            future.get();
        } catch (Exception e) {
            Timber.c("Failed to update subscriptions, request: " + request.getUrl(), e);
            FirebaseCrashlytics.getInstance().c("Failed to update subscriptions, request: " + request.getUrl());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each call cancels the queued run and schedules updateSubscriptions 5 seconds later on a
     * background HandlerThread, created once per service instance. A burst of requests, such as a
     * token update followed by favorite changes, therefore results in one server update.
     */
    private void scheduleSubscriptionUpdate() {
        if (debounceHandler == null) {
            HandlerThread thread = new HandlerThread("registrationDebounceThread");
            thread.start();
            debounceHandler = new Handler(thread.getLooper());
        }

        debounceHandler.removeCallbacksAndMessages(null);
        debounceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSubscriptions();
            }
        }, 5000);
    }

    public static void requestSubscriptionUpdate(Context context) {
        enqueueAction(context, "com.jaldavia.app.UPDATE_SUBSCRIPTIONS", null);
    }

    public static void requestTokenUpdate(Context context) {
        enqueueAction(context, "com.jaldavia.app.UPDATE_TOKEN", null);
    }

    /**
     * Runs on JobIntentService's worker thread, so the blocking registerPushId call here stays off
     * the main thread. UPDATE_TOKEN re-registers with the stored push id (null if none) and the
     * current token, and the returned id replaces the stored one.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if ("com.jaldavia.app.UPDATE_SUBSCRIPTIONS".equals(intent.getAction())) {
            scheduleSubscriptionUpdate();
        } else if ("com.jaldavia.app.UPDATE_TOKEN".equals(intent.getAction())) {
            String gcmKey = FCMMessagingService.getStoredToken(this);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            registerPushId(sharedPreferences.getString("push_id", null), gcmKey);
        } else if ("com.jaldavia.app.NOTIFY".equals(intent.getAction())) {
            handleNotifyIntent(intent);
        }
    }
}

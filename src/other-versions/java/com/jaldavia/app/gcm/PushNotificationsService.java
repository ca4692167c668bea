/*
 * Runs push work on the IntentService worker thread and picks the task by action: syncing favorite
 * flash locations to the push server, re-registering the GCM token, or turning an incoming push
 * into a notification. Server calls go on the global Volley queue and are awaited through a
 * blocking RequestFuture, which is why they must stay off the main thread. The server's push id is
 * kept under push_id and reused. Notifications follow the user's enable switch, sound and
 * vibration settings.
 */
package com.jaldavia.app.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RawRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.jaldavia.app.R;
import com.jaldavia.app.api.PushRegistrationRequest;
import com.jaldavia.app.api.SubscriptionsRequest;
import com.jaldavia.app.appwidget.FlashWidgetUpdateService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.JaldaviaSubscriptions;
import com.jaldavia.app.model.PushRegistration;
import com.jaldavia.app.model.PushRegistrationResponse;
import com.jaldavia.app.model.Subscription;
import com.jaldavia.app.settings.SettingsActivity;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.app.util.UnitsUtil;
import com.jaldavia.app.volley.GlobalRequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PushNotificationsService extends IntentService {
	public PushNotificationsService() {
		super("Worker");
	}

	/**
	 * GcmIntentService calls this right after storing a new registration id, so a fresh token is
	 * followed by a subscription sync.
	 */
	public static void requestSubscriptionUpdate(Context context) {
		Intent intent = new Intent(context, PushNotificationsService.class);
		intent.setAction("com.jaldavia.app.UPDATE_SUBSCRIPTIONS");
		context.startService(intent);
	}

	protected void onHandleIntent(Intent intent) {
		if("com.jaldavia.app.UPDATE_SUBSCRIPTIONS".equals(intent.getAction())) {
			updateSubscriptions();
		} else if("com.jaldavia.app.UPDATE_TOKEN".equals(intent.getAction())) {
			String gcmToken = GcmIntentService.getRegistrationId(this);
			String pushId = PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", null);
			// Sends the stored push id, which may be null, together with the current token; a
			// successful response overwrites push_id.
			registerPushId(pushId,gcmToken);
		} else if("com.jaldavia.app.NOTIFY".equals(intent.getAction())) {
			dispatchNotification(intent);
		}
	}

	private void dispatchNotification(Intent intent) {
		// Pushes are dropped entirely while notifications are disabled; an unknown or missing type
		// also shows nothing.
		if(!SettingsActivity.areNotificationsEnabled(this))
			return;
		if("splash".equals(intent.getStringExtra("type"))) {
			showSplashNotification(intent);
		} else if("flash".equals(intent.getStringExtra("type"))) {
			showFlashNotification(intent);
		} else if("flood".equals(intent.getStringExtra("type"))) {
			showFloodNotification(intent);
		}
	}

	/**
	 * Prefers a favorite whose id equals geoid. If none matches, the current location is returned
	 * only when a current favorite exists and the current location's id equals geoid. Example: for
	 * geoid 42 with no favorite 42, a current favorite and current.id 42, the result is current;
	 * otherwise it may be null.
	 */
	private JaldaViaLocation resolveLocation(Intent intent, FavoritesUtil favoritesUtil) {
		String id = intent.getStringExtra("geoid");
		JaldaViaLocation current = LocationUtil.getCurrentLocation(this);
		JaldaViaLocation favorite = favoritesUtil.getFavorite(id);
		if(favorite!=null || favoritesUtil.getFavorite("current")==null || current==null || !current.id.equals(id))
			return favorite;
		else return current;
	}

	private void showFlashNotification(final Intent intent) {
		FavoritesUtil favoritesUtil = new FavoritesUtil(this, "flash");
		JaldaViaLocation favorite = resolveLocation(intent, favoritesUtil);
		// A push whose location resolves to nothing is ignored.
		if(favorite==null) return;

		String rangeStr = intent.getStringExtra("range");
		if(rangeStr==null) return;
		// The range arrives as a numeric string, and a non-numeric value throws here. The number
		// is then converted into the user's distance unit before it is formatted.
		double d = Double.parseDouble(rangeStr);
		double range = UnitsUtil.distanceUnit.convert(d);
		UnitsUtil.distanceUnit.getUnitResource();
		String unit = getString(UnitsUtil.distanceUnit.getUnitResource());
		String message = getString(
				R.string.push_flash_distance,favorite.name,range,unit);

		// create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.a(getString(R.string.push_flash_title));
		builder.b(message);
		builder.a(R.drawable.ic_stat_flash);
		builder.a(true);

		Intent open = new Intent();
		open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.setPackage(getPackageName());
		open.setAction("com.jaldavia.app.FLASH_ALARM");
		open.putExtra("location",favorite);
		// Request code 1000 with FLAG_CANCEL_CURRENT replaces any earlier flash pending intent, so
		// the attached location is the newest; notification id 1000 likewise replaces the previous
		// flash alert.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 1000, open, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.a(pendingIntent);
		applyNotificationSound(builder);
		setWearBackground(builder, R.raw.wear_background_flash);

		builder.c(getResources().getColor(R.color.colorPrimary));
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
		bigTextStyle.b(message);
		bigTextStyle.a(getString(R.string.push_flash_title));
		// notify
		NotificationManagerCompat.from(this).notify(1000,bigTextStyle.d());
		FlashWidgetUpdateService.requestUpdate(this);
	}

	private void showFloodNotification(final Intent intent) {
		final String text = intent.getStringExtra("message");

		// create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.a(getString(R.string.push_flood_title));
		builder.b(text);
		builder.a(R.drawable.ic_flood_normal);
		builder.a(true);


		Intent open = new Intent();
		open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.setPackage(getPackageName());
		open.setAction("com.jaldavia.app.FLOOD_ALARM");
		// Request code and notification id 3000 stay apart from flash's 1000, so a flood alert
		// never replaces a flash alert.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 3000, open, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.a(pendingIntent);
		applyNotificationSound(builder);
		setWearBackground(builder,R.raw.wear_background_flash);

		builder.c(getResources().getColor(R.color.colorPrimary));
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
		bigTextStyle.b(text);
		bigTextStyle.a(getString(R.string.push_flood_title));
		// notify
		NotificationManagerCompat.from(this).notify(3000,bigTextStyle.d());
		FlashWidgetUpdateService.requestUpdate(this);
	}

	private void setWearBackground(NotificationCompat.Builder builder, @RawRes int backgroundResource) {
		NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		try {
			// Any Throwable from decoding, out-of-memory errors included, is swallowed, so the
			// notification is still posted without a background.
			Bitmap background = BitmapFactory.decodeResource(getResources(), backgroundResource, opt);
			extender.setBackground(background);
		} catch (Throwable t){
			// the background image is optional
		}

		builder.extend(extender);
	}

	private void applyNotificationSound(NotificationCompat.Builder builder) {
		SettingsActivity.ensureDefaults(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean vibrate = prefs.getBoolean("notifications_new_message_vibrate",true);
		String sound = prefs.getString("notifications_new_message_ringtone",null);
		Uri ringtoneUri = null;

		// A missing setting falls back to the system default notification sound. An empty string
		// leaves ringtoneUri null, so no sound is set, and any other value is parsed as a URI.
		if(sound==null) ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		else if(!"".equals(sound)) ringtoneUri = Uri.parse(sound);

		// Set Vibrate
		if(vibrate)
			builder.b(Notification.DEFAULT_VIBRATE);

		// Sound
		if(ringtoneUri != null)
			builder.setSound(ringtoneUri);
	}

	private void showSplashNotification(final Intent intent) {

	}

	/**
	 * Call subscription update. Use only from background thread!
	 */
	private void updateSubscriptions() {
		// Without a GCM token there is nothing to register, so the sync stops here.
		String gcmToken = GcmIntentService.getRegistrationId(this);
		if(gcmToken == null) {
			Log.e("PushNotifications", "No GCM registration id!");
			return;
		}

		// get list of flash locations
		FavoritesUtil flashLocations = new FavoritesUtil(this, "flash");
		FavoritesUtil splashLocations = new FavoritesUtil(this, "splash");

		// Reuses the stored push id or registers once to get one; null means registration failed
		// and nothing is sent.
		String pushId = obtainPushId(gcmToken);
		if(pushId == null) return;

		JaldaviaSubscriptions locations = new JaldaviaSubscriptions();
		locations.flash = buildSubscriptions(flashLocations);

		// The same future serves as both the success and the error listener. get therefore blocks
		// this worker thread until Volley answers, and it throws on a failed request, which is
		// only logged.
		RequestFuture<Void> future = RequestFuture.newFuture();
		SubscriptionsRequest subscriptions = new SubscriptionsRequest(pushId, locations, future, future);

		GlobalRequestQueue.getInstance().a(subscriptions);
		try {
			future.get();
		} catch (Exception e) {
			Log.e("PushNotifications", "Failed to update subscriptions", e);
			return;
		}
	}

	/**
	 * Builds one Subscription per favorite, all with the same alert window, and returns an empty
	 * list when there are no favorites.
	 */
	private List<Subscription> buildSubscriptions(FavoritesUtil flashLocations) {
		JaldaViaLocation current = LocationUtil.getCurrentLocation(this);
		List<JaldaViaLocation> locationList = flashLocations.getFavorites();
		if (!locationList.isEmpty()) {
			List<Subscription> subscriptions = new ArrayList<>(locationList.size());
			boolean alwaysAlert = SettingsActivity.isAlwaysAlert(this);
			for(JaldaViaLocation l : locationList) {
				// The current placeholder is swapped for the device's current location and skipped
				// if that is unknown; favorites [current, A] with no known location yield only A.
				if(l.id.equals("current")) l = current;
				if(l == null) continue;
				Subscription s = new Subscription();
				s.geoId = l.id;
				s.location = l.name;
				s.lat = l.latitude;
				s.lon = l.longitude;
				// The window pair is 0 and 0 when the always-alert setting is on, otherwise 7 and
				// 23.
				if(alwaysAlert) {
					s.windowStart = 0;
					s.windowEnd = 0;
				} else {
					s.windowStart = 7;
					s.windowEnd = 23;
				}
				subscriptions.add(s);
			}
			return subscriptions;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Registration happens only while push_id is absent; once it is stored, every later sync
	 * reuses it.
	 */
	private String obtainPushId(String gcmToken) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String id = sp.getString("push_id",null);
		if(id != null)
			return id;
		else
			return registerPushId(null,gcmToken);
	}

	/**
	 * Builds the registration from device model, language, SDK level, time zone and token, blocks
	 * on the server, then stores the returned id under push_id. obtainPushId passes a null pushId
	 * on first registration.
	 */
	private String registerPushId(String pushId,String gcmToken) {
		PushRegistration reg = new PushRegistration();
		reg.device = android.os.Build.MODEL;
		reg.app = "FLASH";
		reg.language = Locale.getDefault().getLanguage();
		reg.os = Build.VERSION.SDK_INT+"";
		reg.platform = "Android";
		reg.timezone = TimeZone.getDefault().getID();
		reg.token = gcmToken;
		reg.id = pushId;
		reg.version = "1.5.1";

		RequestFuture<PushRegistrationResponse> future = RequestFuture.newFuture();
		PushRegistrationRequest request = new PushRegistrationRequest(reg, future, future);
		GlobalRequestQueue.getInstance().a(request);
		try {
			PushRegistrationResponse result = future.get();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push_id", result.id).apply();
			return result.id;
		} catch (Exception e) {
			Log.e("PushNotifications", "Error subscribing to the push server", e);
			// Failures while reporting the crash are ignored, so the method still returns null to
			// signal that registration failed.
			try {
				Crashlytics.setString("GCM-Token", gcmToken);
				Crashlytics.setString("Push-Id", pushId);
				Crashlytics.logException(e);
			} catch(Exception x) {
			}
			return null;
		}
	}
}

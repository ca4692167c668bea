package com.jaldavia.app.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * This service handles the registration for GCM push notifications.
 * Registration id is stored in shared preferences. 
 */
public class GcmIntentService extends IntentService {
	public GcmIntentService() {
		super("GCMWorker");
	}

	/** request GCM registration, in case not done yet **/
	public static void requestRegistrationIfMissing(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A stored key means registration already succeeded, so no service start is needed.
		if(sp.getString("gcm_key",null)!= null) return; //no need to subscribe again
		ctx.startService(new Intent(ctx,GcmIntentService.class));
	}

	/** request re-registration for GCM **/
	public static void register(Context context, boolean restart) {
		Intent i = new Intent(context,GcmIntentService.class);
		// When restart is true, onHandleIntent registers again even if a key is stored.
		i.putExtra("force_registration",restart);
		context.startService(i);
	}

	public static String getRegistrationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_key", null);
	}

	protected void onHandleIntent(Intent intent) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Skips the work when a key exists, unless re-registration was forced.
		if(sp.getString("gcm_key",null)!= null
				&& intent.getBooleanExtra("force_registration",false) == false)
		{
			return; //already subscribed. Don't check again.
		}
		// The old key is removed first, so a failed register leaves no key and the next
		// requestRegistrationIfMissing tries again.
		sp.edit().remove("gcm_key").apply();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String regid;
		try {
			regid = gcm.register("YOUR_GCM_SENDER_ID");
			sp.edit().putString("gcm_key",regid).apply();
			// Subscriptions are sent only once a key is stored, because updateSubscriptions
			// returns early without one.
			PushNotificationsService.requestSubscriptionUpdate(this);
		} catch (IOException e) {
			// No retry here; the missing key makes a later call try again.
			Log.w("GcmIntentService","Unable to register for GCM",e);
			Crashlytics.logException(e);
		}
	}
}

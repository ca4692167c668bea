/*
 * Shows the notification settings screen and offers static helpers for notification preferences
 * and for installing the bundled notification sound. installRingtone copies a raw resource to the
 * app's external notifications folder, registers it in the media store, and saves its content URI
 * in a preference unless one is already set. The activity runs that install on every create, and
 * on every pause it pushes the unit preferences into UnitSettings and asks the push service to
 * update its subscription.
 */
package com.jaldavia.app.views.settings;

import app.jaldavia.shared.UnitSettings;

import app.ui.NotificationSettingsFragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;

import com.jaldavia.app.R;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.views.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingsActivity extends BaseActivity {

	private SharedPreferences preferences;

	/**
	 * Both readers use the default shared preferences; when a key is unset, notifications default
	 * to on and night notifications to off.
	 */
	public static boolean areNotificationsEnabled(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("enable_notifications", true);
	}

	public static boolean isNightNotificationsEnabled(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean("notifications_night", false);
	}

	public static void installDefaultRingtones(Context c) {
		installRingtone(c, "default_ringtone",
				"notifications_new_message_ringtone", "onweeralarm");
	}

	private static void installRingtone(Context c, String resName,
			String prefName, String title) {
		// getIdentifier returns 0 when the raw resource is absent, and then nothing is installed.
		int rawId = c.getResources().getIdentifier(resName, "raw",
				c.getPackageName());
		if(rawId == 0) {
			return;
		}
		// getExternalFilesDir returns null when external storage is unavailable, which also stops
		// the install.
		File folder = c
				.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
		if(folder == null) {
			return;
		}
		File file = new File(folder, resName + ".ogg");
		Uri ringtoneUri = null;
		// An existing copy is not written again, which leaves ringtoneUri null, so the URI is
		// looked up in the media store further down.
		if(!file.exists()) {
			try {
				try(AssetFileDescriptor afd = c.getResources().openRawResourceFd(
						rawId);
					FileInputStream inputStream = new FileInputStream(
						afd.getFileDescriptor());
					FileChannel src = inputStream.getChannel();
					FileChannel dst = new FileOutputStream(file).getChannel()) {
					// A raw resource descriptor points into the packaged file, so the copy must
					// start at the descriptor's start offset and take exactly its length.
					src.transferTo(afd.getStartOffset(), afd.getLength(), dst);
				}

				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA,
						file.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, title);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				// The file is marked only as a notification sound, not as a ringtone, an alarm or
				// music.
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);

				// remove an existing media store entry for this file before inserting it again
				Uri uri = MediaStore.Audio.Media
						.getContentUriForPath(file.getAbsolutePath());
				// Deleting any entry for the same path first means that inserting again does not
				// leave two entries for the file.
				c.getContentResolver().delete(
						uri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { file.getAbsolutePath() });

				// insert returns the new entry's URI; if it returns null, the lookup below is
				// tried instead.
				ringtoneUri = c
						.getContentResolver()
						.insert(MediaStore.Audio.Media
								.getContentUriForPath(file.getAbsolutePath()),
								values);
			} catch(IllegalArgumentException | IOException | SecurityException e) {
				// A failure is only logged, and the method still goes on to the preference step,
				// where the lookup finds nothing if the file was never registered.
				Log.e("SettingsActivity", "Could not setup ringtone", e);
			}
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);
		// A value already saved, from an earlier run or from the user, is left unchanged.
		if(prefs.getString(prefName, null) != null) {
			return;
		}

		try {
			// Without a system default notification sound, the preference is left unset.
			if(RingtoneManager.getActualDefaultRingtoneUri(c,
					RingtoneManager.TYPE_NOTIFICATION) == null) {
				// no ringtone found
				return;
			}

			// look up the uri of the existing file in the media store

			if(ringtoneUri == null) {
				ContentResolver resolver = c.getContentResolver();
				Cursor cursor;
				cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + " = ?",
						new String[] { file.getAbsolutePath() }, null);

				// With no media store row for the file there is no URI to save; the cursor is
				// closed on each way out.
				if(cursor == null || !cursor.moveToNext()) {
					if(cursor != null) {
						cursor.close();
					}
					return;
				}
				// The content URI is built from the row id; for example, id 17 gives the external
				// audio URI with /17 appended.
				ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
				cursor.close();
			}

			if(ringtoneUri != null) {
				// commit writes synchronously, so the value is saved before the method returns.
				prefs.edit().putString(prefName, ringtoneUri.toString())
						.commit();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the settings UI is built, so the sound preference can already hold the
		// installed URI.
		installDefaultRingtones(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.activity_settings);

		if(savedInstanceState == null) {
			// Added only on first creation; after a recreation the fragment manager restores it.
			getFragmentManager().beginTransaction()
					.add(R.id.root_container, new NotificationSettingsFragment(), null)
					.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Copies the unit preferences into UnitSettings on every pause, falling back to celsius,
		// metric and beaufort when they are unset.
		UnitSettings.setTemperatureUnit(preferences.getString("unit_temperature", "celsius"));
		UnitSettings.setDistanceUnit(preferences.getString("unit_distance", "metric"));
		UnitSettings.setWindUnit(preferences.getString("unit_wind", "beaufort"));

		// Requested on every pause, so the subscription can follow any change made on this screen.
		PushNotificationsService.requestSubscriptionUpdate(this);

		super.onPause();
	}

	@Override
	protected String screenName() {
		return "instellingen";
	}
}

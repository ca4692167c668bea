/*
 * Hosts SettingsFragment and, when paused, applies the stored temperature, distance and wind units
 * to UnitFormatter and asks for a push subscription update. Static helpers read the notification
 * switches from default shared preferences. setupDefaultRingtone, run on every onCreate, copies a
 * raw audio resource once into the app's external notifications folder, registers it in MediaStore
 * as a notification sound, and saves its content Uri into the ringtone preference when that
 * preference is unset and the device has a default notification sound.
 */
package com.jaldavia.app.settings;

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

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.fcm.PushNotificationsService;
import com.jaldavia.app.util.UnitFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingsActivity extends BaseActivity {

  /**
   * Default shared preferences, set in onCreate and read in onPause.
   */
  private SharedPreferences p;

  @Override
  protected String getToolbarTitle() {
    return "instellingen";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupDefaultRingtone(this);
    p = PreferenceManager.getDefaultSharedPreferences(this);
    setContentView(R.layout.single_fragment);

    // Only on first creation; after recreation the framework fragment manager restores the
    // fragment.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(R.id.fragment, new SettingsFragment(), null).commit();
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // The second arguments are used when a key has never been stored.
    UnitFormatter.setTemperatureUnit(p.getString("unit_temperature", "celsius"));
    UnitFormatter.setDistanceUnit(p.getString("unit_distance", "metric"));
    UnitFormatter.setWindUnit(p.getString("unit_wind", "beaufort"));

    // Runs after the units are applied and before super.onPause().
    PushNotificationsService.requestSubscriptionUpdate(this);
    super.onPause();
  }

  public static boolean isNotificationsEnabled(Context context){
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to true when never set, while night notifications default to false.
    return p.getBoolean("enable_notifications", true);
  }

  public static boolean isNightNotificationsEnabled(Context context){
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
    return p.getBoolean("notifications_night", false);
  }

  public static void setupDefaultRingtone(Context context) {
    installRingtone(context, "default_ringtone", "notifications_new_message_ringtone", "flash");
  }

  private static void installRingtone(Context appContext, String ringToneName,
                                      String notificationRingtonePreference, String ringToneTitle){
    // getIdentifier returns 0 when no raw resource has that name; then nothing is copied or saved.
    int ringtoneResourceId = appContext.getResources().getIdentifier(ringToneName,
        "raw", appContext.getPackageName());
    if(ringtoneResourceId == 0)
      return;

    // getExternalFilesDir returns null when external storage is unavailable.
    final File dir =
        appContext.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
    if(dir == null)
      return;

    // For "default_ringtone" the file is default_ringtone.ogg in that folder.
    final File mp3 = new File(dir, "" + ringToneName + ".ogg");
    Uri uri;
    // Only copied when absent; an existing file leaves uri null, so the MediaStore lookup below
    // finds its row.
    if(!mp3.exists()) {
      AssetFileDescriptor afd = null;
      FileChannel inChannel = null;
      FileChannel outChannel = null;
      try {
        afd = appContext.getResources().openRawResourceFd(ringtoneResourceId);
        inChannel = new FileInputStream(afd.getFileDescriptor()).getChannel();
        outChannel = new FileOutputStream(mp3).getChannel();
        // The descriptor can cover a larger file, so copying uses the resource's start offset and
        // length rather than the whole file.
        inChannel.transferTo(afd.getStartOffset(), afd.getLength(), outChannel);
        // The finally block closes them again, which also covers failure paths.
        inChannel.close();
        outChannel.close();

        // Show it in the notifications ringtone picker by saving the sound in MediaStore.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mp3.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringToneTitle);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Make sure the file is not already registered.
        final Uri fileUri = MediaStore.Audio.Media.getContentUriForPath(mp3.getAbsolutePath());
        // Deleting any row with the same path first keeps repeated setup from adding duplicate
        // MediaStore entries.
        appContext.getContentResolver().delete(fileUri,
            MediaStore.MediaColumns.DATA + "=\"" + mp3.getAbsolutePath() + "\"", null);

        // Insert into media store.
        final Uri newUri = appContext.getContentResolver().insert(
            MediaStore.Audio.Media.getContentUriForPath(mp3.getAbsolutePath()), values);
        uri = newUri;
      } catch (IOException | SecurityException e) {
        Log.e("SettingsActivity", "Could not setup ringtone", e);
        // On failure uri stays null, and the lookup below may still find a row from an earlier
        // run.
        uri = null;
      } finally {
        try {
          if (inChannel != null) inChannel.close();
        } catch (IOException ignored) {
        }
        try {
          if (outChannel != null) outChannel.close();
        } catch (IOException ignored) {
        }
        try {
          if (afd != null) afd.close();
        } catch (IOException ignored) {
        }
      }
    } else {
      // File already exists: don't bother copying it again.
      uri = null;
    }

    // Save settings if not already set.
    final SharedPreferences p =
        PreferenceManager.getDefaultSharedPreferences(appContext);
    // Only an unset preference is filled in; a value already stored is never overwritten.
    final String currentRingtone = p.getString(notificationRingtonePreference, null);
    if (currentRingtone == null) {
      try {
        // Check if there is an actual default ringtone installed. If not, we don't want
        // to ring on notifications so we leave it blank.
        // Note: getActualDefaultRingtoneUri differs from getDefaultRingtoneUri in that
        // it does not return the system default notification sound
        if (RingtoneManager.getActualDefaultRingtoneUri(
            appContext, RingtoneManager.TYPE_NOTIFICATION) != null) {
          // Uses the Uri from the insert when there is one, else looks the file up by path.
          Uri resultUri = uri;
          if (resultUri == null) {
            // URI wasn't saved to media store previously. Look it up again.
            final Cursor cursor =
                appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[] { mp3.getAbsolutePath() }, null);
            if (cursor != null && cursor.moveToNext()) {
              resultUri = ContentUris.withAppendedId(
                  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
              cursor.close();
            } else {
              if (cursor != null) {
                cursor.close();
              }
              // Returns with the preference still unset when no row is found, so a later call
              // tries again.
              return;
            }
          }
          if (resultUri != null) {
            final SharedPreferences.Editor pe =
                p.edit();
            // commit() writes synchronously before returning.
            pe.putString(notificationRingtonePreference, resultUri.toString()).commit();
          }
        }
      } catch (Exception ex){
        // Failures in this part are printed, not thrown to the caller.
        ex.printStackTrace();
      }
    }
  }
}

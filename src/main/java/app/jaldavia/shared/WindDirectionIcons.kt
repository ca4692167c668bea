/*
 * Maps direction keys to drawable and string resource ids through lookup tables that the object's
 * initializer fills once. directionResources and directionLabels share the same 18 keys: 16
 * direction keys plus "VAR" and "STIL". resourceDegrees is keyed by the 16 matching direction
 * drawables and holds one integer for each. getDirectionResource and getWindDirectionResId both
 * return 0 for a missing key, and only getDirectionResource reports the miss.
 */
package app.jaldavia.shared

import android.util.Log
import androidx.collection.ArrayMap
import com.google.firebase.crashlytics.FirebaseCrashlytics

object WindDirectionIcons {

  /**
   * The map references are read-only, but their contents stay mutable, so any caller can add or
   * overwrite entries. The capacity of 32 covers the 18 or 16 entries each map holds.
   */
  val directionLabels: ArrayMap<String, Int> = ArrayMap(32)
  val resourceDegrees = ArrayMap<Int, Int>(32)
  val directionResources = ArrayMap<String, Int>(32)

  init {
    // VAR and STIL have no entry here, so a lookup by their drawables returns null.
    resourceDegrees[R.drawable.dm_wind_n] = 0
    resourceDegrees[R.drawable.dm_wind_nno] = 621
    resourceDegrees[R.drawable.dm_wind_no] = 1215
    resourceDegrees[R.drawable.dm_wind_nnw] = 9099
    resourceDegrees[R.drawable.dm_wind_nw] = 8505
    resourceDegrees[R.drawable.dm_wind_o] = 2500
    resourceDegrees[R.drawable.dm_wind_ono] = 1809
    resourceDegrees[R.drawable.dm_wind_ozo] = 3051
    resourceDegrees[R.drawable.dm_wind_w] = 7500
    resourceDegrees[R.drawable.dm_wind_wnw] = 7911
    resourceDegrees[R.drawable.dm_wind_wzw] = 6669
    resourceDegrees[R.drawable.dm_wind_z] = 5000
    resourceDegrees[R.drawable.dm_wind_zo] = 3645
    resourceDegrees[R.drawable.dm_wind_zzw] = 5481
    resourceDegrees[R.drawable.dm_wind_zzo] = 4239
    resourceDegrees[R.drawable.dm_wind_zw] = 6075
    directionResources["N"] = R.drawable.dm_wind_n
    directionResources["NNO"] = R.drawable.dm_wind_nno
    directionResources["NNW"] = R.drawable.dm_wind_nnw
    directionResources["NO"] = R.drawable.dm_wind_no
    directionResources["NW"] = R.drawable.dm_wind_nw
    directionResources["O"] = R.drawable.dm_wind_o
    directionResources["ONO"] = R.drawable.dm_wind_ono
    directionResources["OZO"] = R.drawable.dm_wind_ozo
    directionResources["W"] = R.drawable.dm_wind_w
    directionResources["WNW"] = R.drawable.dm_wind_wnw
    directionResources["WZW"] = R.drawable.dm_wind_wzw
    directionResources["Z"] = R.drawable.dm_wind_z
    directionResources["ZO"] = R.drawable.dm_wind_zo
    directionResources["ZW"] = R.drawable.dm_wind_zw
    directionResources["ZZO"] = R.drawable.dm_wind_zzo
    directionResources["ZZW"] = R.drawable.dm_wind_zzw
    directionResources["VAR"] = R.drawable.dm_wind_var
    directionResources["STIL"] = R.drawable.dm_wind_stil
    directionLabels["N"] = R.string.wind_dir_n
    directionLabels["NNO"] = R.string.wind_dir_nno
    directionLabels["NO"] = R.string.wind_dir_no
    directionLabels["ONO"] = R.string.wind_dir_ono
    directionLabels["O"] = R.string.wind_dir_o
    directionLabels["OZO"] = R.string.wind_dir_ozo
    directionLabels["ZO"] = R.string.wind_dir_zo
    directionLabels["ZZO"] = R.string.wind_dir_zzo
    directionLabels["Z"] = R.string.wind_dir_z
    directionLabels["ZZW"] = R.string.wind_dir_zzw
    directionLabels["ZW"] = R.string.wind_dir_zw
    directionLabels["WZW"] = R.string.wind_dir_wzw
    directionLabels["W"] = R.string.wind_dir_w
    directionLabels["WNW"] = R.string.wind_dir_wnw
    directionLabels["NW"] = R.string.wind_dir_nw
    directionLabels["NNW"] = R.string.wind_dir_nnw
    directionLabels["VAR"] = R.string.wind_dir_var
    directionLabels["STIL"] = R.string.wind_dir_stil
  }

  /**
   * Lookup is by exact, case-sensitive key, so "nno" misses where "NNO" hits. On a miss the method
   * writes to logcat, adds a Crashlytics log line naming the key, and records a non-fatal
   * exception whose message leaves the key out, so the key appears only in the log line. Callers
   * receive 0 and must not use it as a drawable id.
   */
  @JvmStatic
  fun getDirectionResource(direction: String): Int {
    val dir = directionResources[direction]

    if (dir == null) {
      // This is not a exception at the moment, but we want to have more details send to firebase
      Log.e("WeatherViews", "No mapping for wind direction $direction")
      FirebaseCrashlytics.getInstance().log("No mapping for wind direction $direction")
      FirebaseCrashlytics.getInstance()
        .recordException(Exception("No mapping for wind direction"))
      return 0
    } else return dir

  }

  /**
   * The string resource naming the wind direction (a Dutch compass key such as "NNO"); 0 when the
   * key is unknown.
   */
  @JvmStatic
  fun getWindDirectionResId(direction: String): Int = directionLabels[direction] ?: 0

}

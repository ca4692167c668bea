/*
 * Base activity that, on each creation, runs a favorites migration keyed on an integer "version"
 * in the default shared preferences and then asks GcmIntentService to request registration if it
 * is missing.
 */
package com.jaldavia.app

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import com.jaldavia.app.gcm.GcmIntentService
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.util.FavoritesUtil

open class BaseGoogleMapsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        migrateFavoritesIfNeeded()
        GcmIntentService.requestRegistrationIfMissing(this)
    }

    private fun migrateFavoritesIfNeeded() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // -1 is returned when no version was ever stored, which the block below treats as a fresh
        // install.
        val currentVersion = preferences.getInt("version", -1)
        val newVersion = 119

        // Any stored version other than newVersion forces GCM registration. Writing newVersion
        // afterwards makes the block run only once until that number changes.
        if (currentVersion != newVersion) {
            if (currentVersion == -1) {
                val splashFavoritesUtil = FavoritesUtil(this, "splash")
                val flashFavoritesUtil = FavoritesUtil(this, "flash")

                splashFavoritesUtil.addFavorite(JaldaViaLocation.CURRENT_LOCATION, false)
                flashFavoritesUtil.addFavorite(JaldaViaLocation.CURRENT_LOCATION, false)
            }

            GcmIntentService.register(this, true)

            preferences
                    .edit()
                    .putInt("version", newVersion)
                    .apply()
        }
    }
}

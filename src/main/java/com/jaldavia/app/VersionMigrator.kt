package com.jaldavia.app

import android.content.Context
import android.preference.PreferenceManager
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.flash.GoogleMapsFlashFragment
import app.jaldavia.shared.LocationStore

object VersionMigrator {

    /**
     * Stored as "version" once migration finishes and passed to every migration as the current
     * version.
     */
    private const val CURRENT_VERSION = 666

    fun migrate(context: Context) {
        // Step 0: get the previous and the current version numbers
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 means no version was stored, which is treated as a fresh install rather than an
        // upgrade.
        val previousVersion: Int = sharedPrefs.getInt("version", -1)

        if (previousVersion != CURRENT_VERSION) { // Step 1: if previous version is the current version, do nothing
            val editor = sharedPrefs.edit()

//        Step 2: if no version was stored yet, this is not an upgrade. Add the current
//        location to the splash and the flash location stores
            if (previousVersion == -1) {
                // location store for splash
                LocationStore(context, "splash")
                    .add(JaldaViaLocation.CURRENT_LOCATION, false)

                // location store for flash
                LocationStore(context, "flash")
                    .add(JaldaViaLocation.CURRENT_LOCATION, false)
            }

//        Step 3: Iterate over all migrations and allow them to do their migration. Each
//        migration gets the previous and the current version number
            migrations.forEach { migration ->
                migration.migrate(
                    context,
                    previousVersion,
                    CURRENT_VERSION
                )
            }

            // finally update to set the current version to the installed version
            editor.putInt("version", CURRENT_VERSION)
            // Reached only after every migration returned, so a migration that throws leaves the
            // old version stored and everything runs again next launch.
            editor.apply()
        }
    }

    interface Migration {
        fun migrate(context: Context, previousVersion: Int, currentVersion: Int)
    }

    /**
     * Migrations run in list order, and also on a fresh install, where previousVersion is -1.
     */
    private val migrations = listOf<Migration>(GoogleMapsFlashFragment.VersionMigration)
}

/*
 * Forwards fused location broadcasts to a background job: the receiver checks the action, takes
 * the result's last location, packs its latitude and longitude into work input data under keys the
 * worker reads back, and enqueues LocationUpdateService.
 */
package com.jaldavia.app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.location.LocationResult

/**
 * Listens for location update broadcasts and
 * passes the new location along to a background worker.
 */
class LocationUpdateBroadcastReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_LOCATION_UPDATE = "com.jaldavia.flash_LOCATION_UPDATE"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_LOCATION_UPDATE == intent.action) {
            // A broadcast without a location result yields null and is dropped.
            val location = LocationResult.extractResult(intent)?.lastLocation

            if (location != null) {
                val data = Data.Builder()
                data.putDouble("latitude", location.latitude)
                data.putDouble("longitude", location.longitude)

                val workRequest = OneTimeWorkRequest
                    .Builder(LocationUpdateService::class.java)
                    .setInputData(data.build())
                    .build()

                // Unique work under one name with REPLACE means a new fix cancels any pending job
                // for an older one.
                WorkManager.getInstance(context)
                    .enqueueUniqueWork("location_update_job", ExistingWorkPolicy.REPLACE, workRequest)
            }
        }
    }
}

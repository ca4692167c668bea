package com.jaldavia.app.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.volley.toolbox.RequestFuture
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.jaldavia.app.api.LocationByLatLonSearchRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.appwidget.FlashWidgetUpdateService
import com.jaldavia.app.appwidget.WidgetUpdateJobService
import com.jaldavia.app.services.fcm.PushNotificationsService
import app.jaldavia.shared.LocationPrefs
import app.jaldavia.shared.PermissionHelper

/**
 * Performs an API call in the background to update the nearest search location after a location update.
 */
class LocationUpdateService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Blocks the worker thread until the lookup answers; any exception, including a failed lookup,
     * is swallowed and nothing is saved or refreshed.
     */
    private fun updateLocation(location: Location) {
        val future = RequestFuture.newFuture<JaldaViaLocation>()
        val request = LocationByLatLonSearchRequest(location, future, future)
        GlobalRequestQueue.get().add(request)

        val locationPrefs = LocationPrefs(applicationContext)
        try {
            val nearest = future.get()
            // The saved entry keeps the device's own coordinates instead of those of the nearest
            // search location.
            nearest.latitude = location.latitude
            nearest.longitude = location.longitude
            locationPrefs.saveLocation(nearest)

            WidgetUpdateJobService.update(applicationContext)

            // Update the subscriptions too unless a fixed location is used.
            if (! locationPrefs.isFixedLocationEnabled) {
                PushNotificationsService.requestSubscriptionUpdate(applicationContext)
                FlashWidgetUpdateService.update(applicationContext)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun doWork(): Result {

        // Missing input keys default to 0.0. Success is returned even when the lookup fails, so
        // WorkManager does not retry.
        val location = Location("")
        location.latitude = inputData.getDouble("latitude", .0)
        location.longitude = inputData.getDouble("longitude", .0)

        updateLocation(location)

        return Result.success()
    }

    companion object {
        /**
         * Requests location updates from the Fused Location Provider, delivered as broadcasts.
         *
         * The LocationUpdateBroadcastReceiver will pick up the change on location and does this via the
         * LocationUpdateService which eventually saves the new location into [LocationPrefs].
         *
         * @return true if successful false when we did not have location permission.
         */
        fun register(context: Context): Boolean {
            if (!PermissionHelper.isLocationPermissionGranted(context)) {
                return false
            }

            val intent = Intent(context, LocationUpdateBroadcastReceiver::class.java)
            intent.action = LocationUpdateBroadcastReceiver.ACTION_LOCATION_UPDATE

            // FLAG_CANCEL_CURRENT cancels a PendingIntent left by an earlier register call and
            // issues a new one.
            val pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)

            // Times are in milliseconds: 1 * 1000L is one second, 60 * 60 * 1000L is one hour. The
            // 500 m smallest displacement suppresses updates for smaller moves.
            val locationRequest = LocationRequest()
                    .setFastestInterval(1 * 1000L)
                    .setSmallestDisplacement(500.0f)
                    .setInterval(60 * 60 * 1000L)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, pendingIntent)

            return true
        }
    }

}

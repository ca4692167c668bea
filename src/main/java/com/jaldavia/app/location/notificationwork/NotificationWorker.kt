package com.jaldavia.app.location.notificationwork

import android.content.Context
import android.location.Location
import java.util.concurrent.CountDownLatch
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.jaldavia.app.services.fcm.PushNotificationsService
import logging.Logger

/**
 * Worker for checking if the user has moved at least [DISTANCE_FILTER] meters
 * from their last saved location, and if so, updates notification subscriptions.
 */
class NotificationWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    companion object {
        // Meters, matching the unit Location.distanceTo returns.
        const val DISTANCE_FILTER = 10f
    }

    override fun doWork(): Result {
        Logger.instance.info("doWork() called")
        val done = CountDownLatch(1)
        checkUserHasMoved { hasMoved ->
            if (hasMoved) {
                Logger.instance.info("We have moved, perform API call")
                updateNotificationSubscriptions()
            }
            done.countDown()
        }
        done.await()
        // Success is returned whatever the location check finds, once it has finished.
        return Result.success()
    }

    /**
     * Checks whether the user has moved at least [DISTANCE_FILTER] from the last saved position.
     * Updates the saved location in preferences if they have.
     *
     * @param onResult callback invoked with true if the user has moved significantly, false otherwise
     */
    private fun checkUserHasMoved(
        onResult: (Boolean) -> Unit
    ) {
        // lastLocation is a cached fix and can be null, for example with no recent fix; null
        // reports not moved.
        locationClient.lastLocation
            .addOnSuccessListener { location ->
                val lat = location?.latitude
                val lon = location?.longitude
                Logger.instance.info("Got location: $lat, $lon}")
                if (location != null) {
                    // Before the first save both keys default to 0, so the comparison is against
                    // latitude 0, longitude 0 and almost any real position counts as moved.
                    val lastLocation = getLastLocationFromPreferences()
                    val distance = location.distanceTo(lastLocation)
                    // The saved anchor only moves when this passes, so small steps add up: three 4
                    // m moves give 12 m from the anchor and trigger an update.
                    if (distance >= DISTANCE_FILTER) {
                        Logger.instance.info("User has moved 10 meters or more")
                        saveLastLocationToPreferences(location)
                        onResult(true)
                    } else {
                        Logger.instance.info("User has NOT moved 10 meters or more. Actual distance: $distance")
                        onResult(false)
                    }
                } else {
                    onResult(false)
                }
            }
            .addOnFailureListener { exception ->
                Logger.instance.error(exception, "Failed to get last location")
                onResult(false)
            }
    }

    /**
     * Retrieves the last known location from shared preferences.
     *
     * @return A [Location] object representing the last saved latitude and longitude.
     */
    private fun getLastLocationFromPreferences(): Location {
        val prefs = applicationContext.getSharedPreferences("com.jaldavia.flash", Context.MODE_PRIVATE)
        val lat = prefs.getFloat("last_latitude", 0f).toDouble()
        val lon = prefs.getFloat("last_longitude", 0f).toDouble()
        return Location("").apply {
            latitude = lat
            longitude = lon
        }
    }

    /**
     * Saves the given [location]'s latitude and longitude to shared preferences.
     *
     * @param location The current location to save.
     */
    private fun saveLastLocationToPreferences(location: Location) {
        val prefs = applicationContext.getSharedPreferences("com.jaldavia.flash", Context.MODE_PRIVATE)
        with(prefs.edit()) {
            // Stored as Float, coordinates keep roughly metre precision, below DISTANCE_FILTER.
            putFloat("last_latitude", location.latitude.toFloat())
            putFloat("last_longitude", location.longitude.toFloat())
            apply()
        }
    }

    /**
     * Starts a service to update the user's push notification subscription based on the new location.
     */
    private fun updateNotificationSubscriptions() {
        Logger.instance.info("Starting service to update notification subscriptions")
        PushNotificationsService.requestSubscriptionUpdate(applicationContext)
    }
}

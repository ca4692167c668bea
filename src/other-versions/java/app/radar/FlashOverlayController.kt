/*
 * Keeps one map entry per flash key, fading each by its age and dropping it once fully faded, plus
 * a separate location entry drawn from a bitmap icon. addFlash, which is also the
 * MyFlashOverlay.Listener callback, and addFlashes create entries with a starting alpha from
 * computeAlpha. updateFades must be called repeatedly to recompute alpha from TimeProvider.now()
 * and prune expired entries. Each removal keeps flashMarkers and the entries from map.e() in step,
 * and clearFlashes empties both while sparing locationMarker.
 */
package app.radar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.util.TimeProvider
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.jaldavia.app.R
import com.jaldavia.app.model.FlashItem
import com.jaldavia.app.views.flash.MyFlashOverlay
import java.util.concurrent.ConcurrentHashMap
import y.b_2
import y.f_2
import y.g_2

class FlashOverlayController(context: Context, private val map: b_2) : MyFlashOverlay.Listener {

    private var locationMarker: f_2? = null

    /**
     * Keyed by flash key, so each key holds at most one entry; a ConcurrentHashMap tolerates
     * access from several threads.
     */
    private val flashMarkers = ConcurrentHashMap<String, f_2>()
    private val flashIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin)
    /**
     * Null when the drawable cannot be loaded, in which case updateLocation never creates
     * locationMarker.
     */
    private val flashBitmap = ContextCompat.getDrawable(context, R.drawable.location_blu_3)?.toBitmap()

    private fun Drawable.toBitmap(): Bitmap? {
        // A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size.
        if (this is BitmapDrawable) {
            return this.bitmap
        }
        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return bitmap
    }

    // Fades linearly from opaque to transparent over three minutes
    private fun computeAlpha(currentTime: Long, flashTime: Long): Float {
        val timeDifference = currentTime - flashTime
        // For a flash 90000 ms old this is 180000 / 90000 = 2, giving alpha 1 - 1/2 = 0.5; at 0 ms
        // the float division yields Infinity and alpha 1, and at 180000 ms alpha reaches 0.
        val deterioratedFlashes = (3 * 60 * 1000f) / timeDifference
        return 1.0f - 1.0f / deterioratedFlashes
    }

    override fun addFlash(flash: FlashItem) {
        // Only a strictly newer timestamp replaces an existing entry; an equal or older flash for
        // the same key is ignored.
        val existing = flashMarkers[flash.key]?.data as FlashItem?
        if (existing == null || existing.timeStamp.before(flash.timeStamp)) {
            // The old entry is taken out of flashMarkers and has remove() called before the new
            // one is created, so no stale entry lingers under the key.
            flashMarkers.remove(flash.key)?.remove()
            val flashMarker = map.i(g_2()
                .h(flash.latLng)
                .b(0.5f, 0.5f)
                .f(flashIcon)
                .a(computeAlpha(TimeProvider.now(), flash.timeStamp.time))
                .c(flash))
            flashMarkers[flash.key] = flashMarker
        }
    }

    fun addFlashes(flashes: List<FlashItem>) {
        flashes.forEach { item ->
            addFlash(item)
        }
    }

    fun updateFades() {
        val now = TimeProvider.now()
        map.e().forEach { marker ->
            val flash = marker.data as? FlashItem
            if (flash != null) {
                val alpha = computeAlpha(now, flash.timeStamp.time)
                marker.setAlpha(alpha)
                // Once alpha reaches zero or below, three minutes after the flash, the entry is
                // removed and its key dropped from flashMarkers.
                if (alpha <= 0f) {
                    marker.remove()
                    flashMarkers.remove(flash.key)
                }
            }
        }
    }

    fun clearFlashes() {
        flashMarkers.clear()
        map.e().forEach { marker ->
            if (marker != locationMarker) {
                marker.remove()
            }
        }
    }

    fun updateLocation(location: LatLng) {
        // An existing location entry is moved with a(location); otherwise one is created from
        // flashBitmap, and if that bitmap is null creation is retried on every call.
        if (locationMarker != null) {
            locationMarker?.a(location)
        } else {
            flashBitmap?.let { icon ->
                locationMarker = map.i(g_2()
                    .h(location)
                    .b(0.5f, 0.5f)
                    .f(BitmapDescriptorFactory.fromBitmap(icon)))
            }
        }
    }
}

/*
 * Requests a Splash for a location through GlobalRequestQueue and, from the response, draws either
 * a tiled precipitation layer or a single HD image stretched over the fragment's visible bounds,
 * then places a distance ring around the chosen location. All map work goes through the nullable
 * map field, so setMap must be called before updateSplash for anything to be drawn;
 * setFlashOverlay lets the location also reach FlashOverlayController. endpoint is shared state:
 * handleSplashResponse stores it before building the tile provider, which reads it again for every
 * tile URL. Each layer is removed before being replaced, keeping at most one of each.
 */
package app.radar

import D.i_2
import com.android.volley.VolleyError
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.UrlTileProvider
import com.jaldavia.app.R
import com.jaldavia.app.TileProviderOverlay
import com.jaldavia.app.api.SplashRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Splash
import app.map.BaseWeatherMapFragment
import app.jaldavia.shared.UnitSettings
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import d0.g_2
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.cos
import kotlin.math.min
import y.b_2
import y.c
import y.d_2
import y.j_2
import y.k_2

class RadarOverlayController(
    private val activity: FragmentActivity,
    private val googleMapsFragment: BaseWeatherMapFragment
) {
    private var map: b_2? = null
    private var flashOverlay: FlashOverlayController? = null
    private var precipOverlay: j_2? = null
    private var cloudOverlay: c? = null
    private var endpoint: String? = null

    private var hdLocationMarker: c? = null
    private var unit: UnitSettings.DistanceUnit? = null

    /**
     * Counts precip items whose time is at or before now, capped at the last index: with 5 items
     * and 3 in the past the result is 3, with all 5 past it is 4, and with none past it is 0. The
     * cap relies on callers having checked that precip is not empty.
     */
    private fun getCurrentPrecipIndex(response: Splash): Int {
        var index = 0
        val now = System.currentTimeMillis()

        for (precipItem in response.precip) {
            val dateTime = precipItem.dateTime
            if (dateTime != null && dateTime.time <= now) {
                index++
            }
        }
        return min((response.precip.size - 1), index)
    }

    private fun boundsAround(location: LatLng): LatLngBounds {
        val lat = location.latitude
        val lon = location.longitude
        // Half-width is 50000 * 1.25 = 62500 m, converted to degrees on a sphere of radius 6378137
        // m: dLat is about 0.5614 degrees, and dLng grows with 1/cos(lat), so at latitude 60 it is
        // about 1.1229 degrees.
        val meters = 50000L * 1.25
        val radius = 6378137.0
        val dLat = meters / radius * 180.0 / Math.PI
        val dLng = meters / (radius * cos(Math.PI * lat / 180.0)) * 180.0 / Math.PI
        return LatLngBounds(LatLng(lat - dLat, lon - dLng), LatLng(lat + dLat, lon + dLng))
    }

    private fun addCloudOverlay(bitmap: Bitmap, isCloudEnabled: Boolean) {
        val cloudIcon = BitmapDescriptorFactory.fromBitmap(bitmap)
        // The previous image is removed first so repeated responses don't stack images.
        cloudOverlay?.remove()
        cloudOverlay = map?.j(d_2()
            .c(cloudIcon)
            .a(0f, 1f)
            .d(LatLngBounds(googleMapsFragment.southWest, googleMapsFragment.northEast)))
        cloudOverlay?.b(1f)
        cloudOverlay?.setVisible(isCloudEnabled)
    }

    private fun handleSplashResponse(showingHDRadar: Boolean, cloudOn: Boolean, useMyLocation: Boolean, location: JaldaViaLocation, response: Splash) {
        // With no precip items nothing is drawn, endpoint keeps its previous value and the ring
        // isn't moved.
        if (response.precip == null || response.precip.isEmpty()) return

        endpoint = response.metadata.endpoint

        if (!showingHDRadar) {
            drawRadarTiles(response, cloudOn)
        } else {
            drawHdRadar(response, cloudOn)
        }

        // The ring sits on the device's location when requested, else on the coordinates the
        // response's summary reports.
        if (useMyLocation) {
            drawLocationMarker(location.toLatLng())
        } else {
            val splashLoc = response.summary
            drawLocationMarker(LatLng(splashLoc.lat, splashLoc.lon))
        }
    }

    /**
     * The error is ignored, but the ring still moves to the requested location.
     */
    private fun handleSplashError(location: JaldaViaLocation, error: VolleyError) {
        drawLocationMarker(location.toLatLng())
    }

    private fun drawHdRadar(response: Splash, cloudOn: Boolean) {
        // Images load asynchronously, so nothing starts once the activity is finishing; a missing
        // HD layer at the current index also ends the method at the next step.
        if (activity.isFinishing) return

        val index = getCurrentPrecipIndex(response)
        val hdUrl = response.precip[index].layerNameHD ?: return

        // GIF URLs go through the J() chain and take their Bitmap from the resource's e(); others
        // use I() and receive a Bitmap directly. A null result draws nothing.
        if (hdUrl.endsWith(".gif")) {
            i_2.w(activity).q(hdUrl).J().o(object : g_2<V.b_2>() {
                override fun b(resource: V.b_2?, glideAnimation: c0.c) {
                    val bitmap = resource?.e()
                    if (bitmap != null) {
                        addCloudOverlay(bitmap, cloudOn)
                    }
                }
            })
        } else {
            i_2.w(activity).q(hdUrl).I().o(object : g_2<Bitmap>() {
                override fun b(bitmap: Bitmap?, glideAnimation: c0.c) {
                    if (bitmap != null) {
                        addCloudOverlay(bitmap, cloudOn)
                    }
                }
            })
        }
    }

    private fun drawLocationMarker(location: LatLng) {
        // The ring icon depends on the distance unit, so a unit change discards the existing ring
        // to be rebuilt; on the first call unit is null, which also counts as a change.
        val unitsChanged = UnitSettings.distanceUnit != unit
        if (unitsChanged) {
            hdLocationMarker?.remove()
            hdLocationMarker = null
        }
        unit = UnitSettings.distanceUnit
        flashOverlay?.updateLocation(location)

        val bounds = boundsAround(location)
        // An existing ring only gets its bounds moved; otherwise a new one is built with the km
        // icon for METERS and the mile icon for any other unit. If map is null the ring stays null
        // and is retried on the next call.
        hdLocationMarker?.apply {
            d(bounds)
        } ?: kotlin.run {
            hdLocationMarker = map?.j(d_2()
                .c(BitmapDescriptorFactory.fromResource(when(unit) {
                    UnitSettings.DistanceUnit.METERS -> R.drawable.ring_5km
                    else -> R.drawable.ring_5mi
                }))
                .d(bounds)
                .a(0f, 1f))
            hdLocationMarker?.b(5f)
        }
    }

    private fun drawRadarTiles(response: Splash, cloudOn: Boolean) {
        val index = getCurrentPrecipIndex(response)
        val layerName = response.precip[index].layerName ?: return
        // Tiles are 256 px; layerName is fixed when the provider is built, while endpoint is read
        // per tile, so a later response's endpoint affects this provider too.
        val tileProvider = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                try {
                    // Each placeholder in the endpoint template is replaced in turn, e.g. layer L,
                    // zoom 5, x 10 and y 12 fill {t}, {z}, {x} and {y}.
                    return URL(endpoint
                        ?.replace("{t}", layerName)
                        ?.replace("{z}", zoom.toString())
                        ?.replace("{x}", x.toString())
                        ?.replace("{y}", y.toString()))
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
            }
        }
        val alphaTileProvider = TileProviderOverlay(tileProvider, googleMapsFragment)
        // The previous tile layer is removed first; the new one is visible only when cloudOn is
        // true.
        precipOverlay?.remove()
        precipOverlay = map?.c(k_2().c(alphaTileProvider))
        precipOverlay?.setVisible(cloudOn)
        precipOverlay?.b(1f)
    }

    fun setMap(googleMap: b_2?) {
        map = googleMap
    }

    fun setFlashOverlay(controller: FlashOverlayController?) {
        flashOverlay = controller
    }

    fun updateCloudVisibility() {
        map?.let {
            // The ring is shown only while map.u().b is below 10.
            hdLocationMarker?.setVisible(it.u().b < 10f)
        }
    }

    fun updateSplash(selectedLocation: JaldaViaLocation?, isCurrentLocation: Boolean, showHDRadar: Boolean, isCloudEnabled: Boolean) {
        // Visibility is applied to existing layers before the request, so toggles take effect
        // without waiting for a response; the HD image shows only in HD mode and the tiles only
        // outside it, each only when clouds are enabled.
        if (showHDRadar) {
            cloudOverlay?.setVisible(isCloudEnabled)
        } else {
            cloudOverlay?.setVisible(false)
        }

        precipOverlay?.c()
        precipOverlay?.setVisible(!showHDRadar && isCloudEnabled)

        // Without a location only the visibility changes above happen.
        if (selectedLocation == null) return

        // The callbacks capture this call's arguments, so a response is drawn with the settings in
        // force when it was requested.
        val request = SplashRequest(selectedLocation, showHDRadar,
            { response -> handleSplashResponse(showHDRadar, isCloudEnabled, isCurrentLocation, selectedLocation, response) },
            { error -> handleSplashError(selectedLocation, error) }
        )
        GlobalRequestQueue.get().add(request)
    }

    fun setCloudVisible(isCloudChecked: Boolean, showHDRadar: Boolean) {
        // Only the layer for the current mode is toggled; the other keeps its visibility.
        if (showHDRadar) {
            cloudOverlay?.setVisible(isCloudChecked)
        } else {
            precipOverlay?.c()
            precipOverlay?.setVisible(isCloudChecked)
        }
    }
}

/*
 * Shows a looping animation of satellite image layers on the map for the current location.
 * loadFrames picks the layer name from isEuropeView and requests the frame list; the response
 * fills frames and the zoom and endpoint metadata, sizes the timeline and starts the animation.
 * FrameCycler is both the Runnable that the handler reposts to step through frames and the
 * timeline listener that shows a chosen frame. Requests carry this fragment as their tag, so
 * onStop can cancel them, and stopAnimation clears the handler queue.
 */
package com.jaldavia.app.views.satellite

import android.os.Bundle
import android.view.View
import com.android.volley.Response
import com.jaldavia.app.R
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.api.SatelliteFramesRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.model.SatelliteFrame
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment
import app.jaldavia.shared.AnalyticsTracker
import logging.Logger

class SatelliteFragment : GoogleMapsSplashFragment() {

    companion object {}
    
    override fun getLayoutResId() : Int {
        return R.layout.fragment_satellite
    }
    
    /**
     * Returns the screen title from a string resource.
     */
    override fun getTitle(): String = getString(R.string.satellite_title)

    
    override fun getAdTargetZone(): Ads.TargetZone {
        return Ads.TargetZone.WEERPLAZA_OTHER
    }
    
    /**
     * Without a view there is nothing to redraw, so HD changes made before the view exists or
     * after it is gone are ignored; otherwise frames are reloaded before the base class handles
     * the change.
     */
    override fun onHdChanged(isOn: Boolean) {
        if (getView() == null) {
            return
        }

        loadFrames()
        super.onHdChanged(isOn)
    }
    
    /**
     * Stopping first leaves at most one cycler chain queued on the handler. The animation is
     * skipped while the fragment is not visible to the user, or when the location is a country or
     * continent.
     */
    override fun startAnimation() {
        stopAnimation()
        if (userVisibleHint) {
            val loc = currentLocation
            if (loc == null || !loc.isCountryOrContinent) {
                frameCycler.reset()
                layerCheckBox.isChecked = true
                handler.post(frameCycler)
            }
        }
    }
    
    /**
     * Passing null to removeCallbacksAndMessages removes every pending callback and message on
     * this handler, not only the frame cycler.
     */
    override fun stopAnimation() {
        layerCheckBox.isChecked = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Unchecking the layer box restarts the cycle from the first frame, and startAnimation checks
     * the box again.
     */
    override fun onLayerChecked() {
        if (layerCheckBox.isChecked) {
            super.onLayerChecked()
        } else {
            stopLoading()
            startAnimation()
        }
    }
    
    override fun onMapReady(map: com.androidmapsextensions.GoogleMap) {
        super.onMapReady(map)
        loadFrames()
    }
    
    /**
     * A new FrameCycler starts at index 0 with the fast first pass. With no current location it
     * returns before any request is queued, so the earlier frames are kept.
     */
    private fun loadFrames() {
        layer = if (isEuropeView) {
            "satellite"
        } else {
            "satellite-world"
        }
        frameCycler = FrameCycler()
        val loc = currentLocation ?: return
        val radar = SatelliteFramesRequest(loc.id, layer,
                Response.Listener { response ->
                    stopLoading()
                    frames = response.data.toList()
                    endpoint = response.metadata.endpoint
                    minZoom = response.metadata.minZoom
                    maxZoom = response.metadata.maxZoom
                    // The timeline takes the last valid index, so 12 frames give 11 and an empty
                    // list gives -1.
                    timeline.setMaxIndex(frames.size - 1)
                    startAnimation()

                    val loc = currentLocation
                    if (loc != null) {
                        moveCamera(loc.toLatLng())
                    }
        }, Response.ErrorListener { error ->
            Logger.error(error.message)
        })
        // Tagging with this fragment lets onStop drop the request through cancelAll(this).
        radar.setTag(this)
        GlobalRequestQueue.get().add(radar)
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        legendView.visibility = View.INVISIBLE
    }
    
    /**
     * The layer, the cycler and map retention are set before super.onCreate, so they already exist
     * while the base class creates itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        layer = "satellite"
        frameCycler = FrameCycler()
        retainMap = true
        super.onCreate(savedInstanceState)
    }
    
    override fun onResume() {
        super.onResume()
        
        loadFrames()
        AnalyticsTracker.trackScreenView(SatelliteFragment::class.simpleName!!, "/satelliet/")
    }
    
    override fun onStop() {
        GlobalRequestQueue.get().cancelAll(this)
        stopAnimation()
        stopLoading()
        super.onStop()
    }
    
    /**
     * Readable from outside; only the request response replaces it.
     */
    var frames : List<SatelliteFrame> = emptyList()
        private set
    
    private inner class FrameCycler : GoogleMapsSplashFragment.FrameListener, Runnable {
        private var frameIndex: Int = 0
        private var first: Boolean = true
        override fun onPositionChanged(position: Int) {
            showFrame(position)
        }

        fun showFrame(position: Int) {
            if (!isAdded) {
                return
            }
            frameIndex = position
            val frame = frames[frameIndex]
            showLayer(frame.layername, first)
            timeLabel.visibility = View.VISIBLE
            progressView.visibility = View.GONE
            timeLabel.text = frame.time()
        }

        override fun reset() {
            first = true
            frameIndex = -1
        }

        /**
         * The index goes past the end once, which resets it to -1 and ends the first pass. With 3
         * frames it shows 0, 1 and 2 with no delay, then wraps and shows the frames again at 500
         * ms each. Reposting stops once the fragment is no longer visible to the user.
         */
        override fun run() {
            if (!isAdded) return
            if (++frameIndex < frames.size) {
                showFrame(frameIndex)
            } else {
                frameIndex = -1
                first = false
            }
            if (userVisibleHint) {
                // no delay during the first pass through the frames
                handler.postDelayed(this, if (first) 0 else 500.toLong())
            }
        }
    }

}

package com.jaldavia.app.model

import androidx.annotation.Keep

/**
 * Satellite frames for a place, oldest first, and where and at which zooms their tiles are served.
 */
@Keep
class SatelliteData(val data: Array<SatelliteFrame>, val metadata: Metadata) {
    @Keep
    class Metadata(val endpoint: String, val minZoom: Int, val maxZoom: Int)
}

/*
 * Rectangle defined by two corner coordinates; @Keep preserves both classes through code
 * shrinking.
 */
package com.jaldavia.app.model

import androidx.annotation.Keep

@Keep
data class BoundingBox(val upperLeft: LatitudeLongitude, val lowerRight: LatitudeLongitude) {
    @Keep
    data class LatitudeLongitude(val latitude: Double, val longitude: Double)
}

/*
 * Holds a country and region pair that can be serialized with kotlinx.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Geolocation(var country: String, var region: String)

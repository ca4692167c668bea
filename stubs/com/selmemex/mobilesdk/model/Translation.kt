// Stand-in for the selmemex consent SDK's translation record (the SDK core is not in the project).
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * One language's texts of a purpose, feature or special feature.
 */
@Serializable
data class Translation(
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null
)

// Stand-in for the selmemex consent SDK's publisher TC data (the SDK core is not in the project).
package com.selmemex.mobilesdk.tcf.publisher

/**
 * The publisher's own purposes the user granted.
 */
data class PublisherTcData(
    val purposeConsents: Set<Int>,
    val purposeLegitimateInterests: Set<Int>
)

// Stand-in for the selmemex consent SDK's consent record (the SDK core is not in the project).
package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.tcf.publisher.PublisherTcData

/**
 * The ids the user granted, per kind.
 */
data class ConsentData(
    val purposeConsents: Set<Int>,
    val purposeLegitimateInterests: Set<Int>,
    val specialFeatureOptIns: Set<Int>,
    val vendorConsents: Set<Int>,
    val vendorLegitimateInterests: Set<Int>,
    val publisherTcData: PublisherTcData
)

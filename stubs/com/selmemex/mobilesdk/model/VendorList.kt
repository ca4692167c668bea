// Stand-in for the selmemex consent SDK's global vendor list (the SDK core is not in the project).
package com.selmemex.mobilesdk.model

data class VendorList(
    val vendorListVersion: Int,
    val tcfPolicyVersion: Int,
    val purposes: List<Purpose>,
    val specialFeatures: List<SpecialFeature>,
    val features: List<Feature>,
    val vendors: List<Vendor>
)

/**
 * A vendor and the purpose ids it asks consent for, or uses on legitimate interest.
 */
data class Vendor(
    val id: Int,
    val name: String,
    val purposes: List<Int>,
    val legIntPurposes: List<Int>
)

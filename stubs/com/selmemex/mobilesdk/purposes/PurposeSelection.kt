// Stand-in for the selmemex consent SDK's purpose selection (the SDK core is not in the project).
package com.selmemex.mobilesdk.purposes

import com.selmemex.mobilesdk.ConsentConfigRepository
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration

/**
 * What the privacy manager lists, in the language of its texts.
 */
class PurposeSelection(
    val purposes: List<Purpose>,
    val specialFeatures: List<SpecialFeature>,
    val features: List<Feature>
) {
    companion object {
        /**
         * Translates into the device's language when the configuration has texts in it, so that
         * names and screen texts are in one language; otherwise the list stays English.
         */
        fun create(vendorList: VendorList?, configuration: Configuration): PurposeSelection {
            val language = ConsentConfigRepository.textLanguage(configuration)
            return PurposeSelection(
                vendorList?.purposes.orEmpty().map { it.getTranslated(language) },
                vendorList?.specialFeatures.orEmpty().map { it.getTranslated(language) },
                vendorList?.features.orEmpty().map { it.getTranslated(language) }
            )
        }
    }
}

// Stand-in for the selmemex consent SDK's session (the SDK core is not in the project): what the
// open privacy manager shows and the choices made in it so far.
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.purposes.PurposeSelection

object ConsentSession {
    private var vendorList: VendorList? = null
    private var language: String = "en"
    private var configuration: Configuration? = null
    private var uiConfig: UiConfig? = null
    private var purposeSelection: PurposeSelection? = null

    private val purposeConsents = mutableSetOf<Int>()
    private val purposeLegitimateInterests = mutableSetOf<Int>()
    private val specialFeatureOptIns = mutableSetOf<Int>()
    private val vendorConsents = mutableSetOf<Int>()
    private val vendorLegitimateInterests = mutableSetOf<Int>()

    fun setVendorList(vendorList: VendorList) {
        this.vendorList = vendorList
    }

    fun getVendorList(): VendorList? = vendorList

    /**
     * Vendors start without consent; those that name legitimate interests keep them until the user
     * objects.
     */
    fun initVendorList() {
        vendorConsents.clear()
        vendorLegitimateInterests.clear()
        vendorList?.vendors?.filter { it.legIntPurposes.isNotEmpty() }?.forEach { vendorLegitimateInterests.add(it.id) }
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    fun setConfiguration(configuration: Configuration) {
        this.configuration = configuration
    }

    fun getConfiguration(): Configuration? = configuration

    fun setUiConfig(uiConfig: UiConfig) {
        this.uiConfig = uiConfig
    }

    fun getUiConfig(): UiConfig? = uiConfig

    fun setPurposeSelection(purposeSelection: PurposeSelection) {
        this.purposeSelection = purposeSelection
    }

    fun getPurposeSelection(): PurposeSelection? = purposeSelection

    /**
     * Purposes and special features start without consent; legitimate interest holds for every
     * purpose until the user objects.
     */
    fun initConfiguration() {
        purposeConsents.clear()
        specialFeatureOptIns.clear()
        purposeLegitimateInterests.clear()
        purposeSelection?.purposes?.forEach { purposeLegitimateInterests.add(it.id) }
    }

    /**
     * The texts in the session's language, else the English ones.
     */
    fun getLocalization(): LangLocalization? =
        configuration?.localization?.let { it[language] ?: it["en"] }

    // The app publishes for the same purposes that it asks its vendors' consent for.
    fun getPublisherPurposeConsents(): Set<Int> = purposeConsents.toSet()

    fun getPublisherLegitimateInterests(): Set<Int> = purposeLegitimateInterests.toSet()

    fun getPurposeConsents(): Set<Int> = purposeConsents.toSet()

    fun getPurposeLegitimateInterests(): Set<Int> = purposeLegitimateInterests.toSet()

    fun getSpecialFeatureOptIns(): Set<Int> = specialFeatureOptIns.toSet()

    fun getVendorConsents(): Set<Int> = vendorConsents.toSet()

    fun getVendorLegitimateInterests(): Set<Int> = vendorLegitimateInterests.toSet()

    fun setPurposeConsent(id: Int, granted: Boolean) = toggle(purposeConsents, id, granted)

    fun setSpecialFeatureOptIn(id: Int, granted: Boolean) = toggle(specialFeatureOptIns, id, granted)

    fun setVendorConsent(id: Int, granted: Boolean) = toggle(vendorConsents, id, granted)

    private fun toggle(ids: MutableSet<Int>, id: Int, granted: Boolean) {
        if (granted) ids.add(id) else ids.remove(id)
    }

    fun clear() {
        vendorList = null
        language = "en"
        configuration = null
        uiConfig = null
        purposeSelection = null
        purposeConsents.clear()
        purposeLegitimateInterests.clear()
        specialFeatureOptIns.clear()
        vendorConsents.clear()
        vendorLegitimateInterests.clear()
    }
}

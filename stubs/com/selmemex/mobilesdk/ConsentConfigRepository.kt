// Stand-in for the selmemex consent SDK's configuration repository (the SDK core is not in the
// project): answers from a built-in vendor list and the default configuration, with no server.
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.callback.ConfigurationCallback
import com.selmemex.mobilesdk.callback.VendorListCallback
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import java.util.Locale

object ConsentConfigRepository {

    /**
     * The eleven purposes, two special features and three features of TCF 2.2, and the app's two ad
     * vendors (their declarations here are the stand-in's own).
     */
    internal val vendorList = VendorList(
        vendorListVersion = 1,
        tcfPolicyVersion = 4,
        purposes = listOf(
            Purpose(1, "Store and/or access information on a device", "Cookies, device identifiers or similar data on your device can be stored and read."),
            Purpose(2, "Use limited data to select advertising", "Ads are chosen from limited data such as the content you view, your device and your approximate location."),
            Purpose(3, "Create profiles for personalised advertising", "Information about your activity is used to build a profile of your interests for advertising."),
            Purpose(4, "Use profiles to select personalised advertising", "Ads can be chosen from a profile of your interests."),
            Purpose(5, "Create profiles to personalise content", "Information about your activity is used to build a profile for personalised content."),
            Purpose(6, "Use profiles to select personalised content", "Content can be chosen from a profile of your interests."),
            Purpose(7, "Measure advertising performance", "How ads are shown and how you interact with them can be measured."),
            Purpose(8, "Measure content performance", "How content is shown and how you interact with it can be measured."),
            Purpose(9, "Understand audiences through statistics or combinations of data from different sources", "Reports are made from combined data about the audience of ads and content."),
            Purpose(10, "Develop and improve services", "Information about your activity can be used to improve products and develop new ones."),
            Purpose(11, "Use limited data to select content", "Content is chosen from limited data such as the content you view and your device.")
        ),
        specialFeatures = listOf(
            SpecialFeature(1, "Use precise geolocation data", "Your precise location can be used for one or more purposes."),
            SpecialFeature(2, "Actively scan device characteristics for identification", "Your device can be identified from a scan of its characteristics.")
        ),
        features = listOf(
            Feature(1, "Match and combine data from other data sources", "Data collected here can be combined with data from other sources."),
            Feature(2, "Link different devices", "Devices can be judged to belong to you or your household."),
            Feature(3, "Identify devices based on information transmitted automatically", "Your device can be told apart from the data it sends, such as its IP address.")
        ),
        vendors = listOf(
            Vendor(76, "PubMatic, Inc.", listOf(1, 3, 4, 7), listOf(2, 9, 10)),
            Vendor(755, "Google Advertising Products", listOf(1, 3, 4), listOf(2, 7, 9, 10))
        )
    )

    fun getVendorList(callback: VendorListCallback) {
        callback.onResult(vendorList, null)
    }

    internal val configuration = Configuration()

    fun getConfiguration(callback: ConfigurationCallback) {
        callback.onResult(configuration, null)
    }

    /**
     * The device's language; screens fall back to English where the configuration has no texts in it.
     */
    fun getLanguage(): String = Locale.getDefault().language

    /**
     * The language the screens show: the device's where the configuration has texts in it, else English.
     */
    internal fun textLanguage(configuration: Configuration = this.configuration): String =
        getLanguage().takeIf { configuration.localization.containsKey(it) } ?: "en"
}

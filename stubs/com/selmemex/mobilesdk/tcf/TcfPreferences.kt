// Part of the stand-in for the selmemex consent SDK core (not in the project): stores a consent
// choice as the IAB TCF 2.2 preferences, the TC string's core segment included.
package com.selmemex.mobilesdk.tcf

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.VendorList

internal object TcfPreferences {
    /** No CMP id is registered for the stand-in. */
    private const val CMP_ID = 0
    private const val CMP_VERSION = 1
    /** ISO 3166 leaves "AA" unassigned: the publisher's country is not configured. */
    private const val PUBLISHER_COUNTRY = "AA"

    /**
     * Writes the choice to the default shared preferences, where apps and ad SDKs read it.
     * consentScreen is the screen it was made on (1 notice, 2 manager).
     */
    fun store(context: Context, vendorList: VendorList, data: ConsentData, consentScreen: Int, language: String) {
        val purposeCount = vendorList.purposes.maxOf { it.id }
        val specialFeatureCount = vendorList.specialFeatures.maxOf { it.id }
        val maxVendorId = vendorList.vendors.maxOf { it.id }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("IABTCF_CmpSdkID", CMP_ID)
            .putInt("IABTCF_CmpSdkVersion", CMP_VERSION)
            .putInt("IABTCF_PolicyVersion", vendorList.tcfPolicyVersion)
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PublisherCC", PUBLISHER_COUNTRY)
            .putString("IABTCF_TCString", tcString(vendorList, data, consentScreen, language))
            .putString("IABTCF_PurposeConsents", flags(data.purposeConsents, purposeCount))
            .putString("IABTCF_PurposeLegitimateInterests", flags(data.purposeLegitimateInterests, purposeCount))
            .putString("IABTCF_SpecialFeaturesOptIns", flags(data.specialFeatureOptIns, specialFeatureCount))
            .putString("IABTCF_VendorConsents", flags(data.vendorConsents, maxVendorId))
            .putString("IABTCF_VendorLegitimateInterests", flags(data.vendorLegitimateInterests, maxVendorId))
            .putString("IABTCF_PublisherConsent", flags(data.publisherTcData.purposeConsents, purposeCount))
            .putString("IABTCF_PublisherLegitimateInterests", flags(data.publisherTcData.purposeLegitimateInterests, purposeCount))
            .apply()
    }

    /** "1" at position n-1 for each granted id n, e.g. {1, 3} over 4 gives "1010". */
    private fun flags(ids: Set<Int>, count: Int) = (1..count).joinToString("") { if (it in ids) "1" else "0" }

    private fun tcString(vendorList: VendorList, data: ConsentData, consentScreen: Int, language: String): String {
        val now = System.currentTimeMillis() / 100
        val bits = StringBuilder()
        fun int(value: Long, length: Int) {
            for (i in length - 1 downTo 0) bits.append(if ((value shr i) and 1L == 1L) '1' else '0')
        }
        fun letters(code: String) = code.uppercase().forEach { int((it - 'A').toLong(), 6) }
        fun vendors(ids: Set<Int>) {
            val max = ids.maxOrNull() ?: 0
            int(max.toLong(), 16)
            int(0, 1)
            bits.append(flags(ids, max))
        }
        int(2, 6)
        int(now, 36)
        int(now, 36)
        int(CMP_ID.toLong(), 12)
        int(CMP_VERSION.toLong(), 12)
        int(consentScreen.toLong(), 6)
        letters(language)
        int(vendorList.vendorListVersion.toLong(), 12)
        int(vendorList.tcfPolicyVersion.toLong(), 6)
        int(0, 1)
        int(0, 1)
        bits.append(flags(data.specialFeatureOptIns, 12))
        bits.append(flags(data.purposeConsents, 24))
        bits.append(flags(data.purposeLegitimateInterests, 24))
        int(0, 1)
        letters(PUBLISHER_COUNTRY)
        vendors(data.vendorConsents)
        vendors(data.vendorLegitimateInterests)
        int(0, 12)

        val bytes = ByteArray((bits.length + 7) / 8)
        bits.forEachIndexed { i, c -> if (c == '1') bytes[i / 8] = (bytes[i / 8].toInt() or (0x80 ushr (i % 8))).toByte() }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}

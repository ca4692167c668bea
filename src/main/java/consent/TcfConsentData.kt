/*
 * Reads TCF consent values from key-value storage and derives the status and purpose sets from
 * them. Each purpose read goes through readPurposesString, which returns null when the key is
 * absent and throws on anything but 0 and 1. Purpose ids are 1-based positions, and purposes 1, 3
 * and 4 are required.
 */
package consent

import storage.KeyValueStorage

class TcfConsentData(
    private val keyValueStorage: KeyValueStorage,
) : ConsentData {
    private fun readPurposesString(): String? {
        val rawValue = keyValueStorage.getString(IABTCF_PURPOSE_CONSENTS_KEY) ?: return null

        // Non-digit characters make digitToInt throw before check runs; digits 2 to 9 fail the
        // check.
        check(rawValue.all { it.digitToInt() in 0 until 2 }) { "Invalid purposes string $rawValue" }

        return rawValue
    }

    override fun getConsentStatus(): ConsentStatus {
        val purposes = readPurposesString() ?: return ConsentStatus.UNKNOWN

        return when {
            purposes.isEmpty() -> ConsentStatus.NO_CONSENT
            // FULL needs at least 11 entries, all set; "111" gives PARTIAL.
            purposes.length >= 11 && purposes.all { it.digitToInt() == 1 } -> ConsentStatus.FULL
            purposes.any { it.digitToInt() == 1 } -> ConsentStatus.PARTIAL
            else -> ConsentStatus.NO_CONSENT
        }
    }

    override fun hasRequiredPurposes(): Boolean = getConsentedPurposes().containsAll(requiredPurposes)

    /**
     * True only when purpose 1 is granted but not all required ones; "1010" gives {1,3}, so true.
     */
    override fun hasPurposeOneConsent(): Boolean =
        !getConsentedPurposes().containsAll(requiredPurposes) && 1 in getConsentedPurposes()

    override fun getTcString(): String? = keyValueStorage.getString(IABTCF_TCSTRING_KEY)

    fun getConsentedPurposes(): Set<Int> {
        val purposesString = readPurposesString() ?: return setOf()

        // Purpose ids are the 1-based positions of the consented entries
        return purposesString.foldIndexed(setOf<Int>()) { index, acc, char ->
            if (char.digitToInt() == 1) acc + (index + 1) else acc
        }
    }

    companion object {
        private const val IABTCF_PURPOSE_CONSENTS_KEY = "IABTCF_PurposeConsents"
        private const val IABTCF_TCSTRING_KEY = "IABTCF_TCString"

        private val requiredPurposes = listOf(1, 3, 4)
    }
}

/*
 * Exposes stored consent: required purposes, purpose one, overall status and TC string.
 */
package consent

interface ConsentData {
    fun hasRequiredPurposes(): Boolean
    fun hasPurposeOneConsent(): Boolean
    fun getConsentStatus(): ConsentStatus
    fun getTcString(): String?
}

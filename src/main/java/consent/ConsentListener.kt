/*
 * Callback receiving whether a form was shown plus the current consent data.
 */
package consent

interface ConsentListener {
    fun onConsentFormResult(
        wasFormShown: Boolean,
        consentData: ConsentData,
    )
}

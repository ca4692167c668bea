/*
 * Wraps User Messaging Platform calls for requesting consent info, showing the consent form and
 * showing the privacy options form. Each platform FormError becomes an Exception carrying its code
 * and message, and a null error means success. requestConsentInfo must run first, because it
 * assigns the consent information that isConsentNotRequired reads.
 */
package consent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class GoogleConsentManager {

    /**
     * Assigned only in requestConsentInfo; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consentInformation: ConsentInformation

    val isConsentNotRequired: Boolean
        get() = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED

    fun showConsentForm(
        source: Activity,
        onConsentFormDismissed: (Exception?) -> Unit,
    ) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(source) { formError ->
            onConsentFormDismissed.invoke(
                formError?.let { Exception("${it.getErrorCode()} ${it.getMessage()}") },
            )
        }
    }

    fun requestConsentInfo(
        source: Activity,
        onError: (Exception?) -> Unit,
        onSuccess: () -> Unit,
    ) {
        // Default parameters, with no debug or age settings.
        val params = ConsentRequestParameters.Builder()
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(source)
        consentInformation.requestConsentInfoUpdate(
            source,
            params,
            { onSuccess.invoke() },
            {
                onError.invoke(
                    Exception("${it.getErrorCode()} ${it.getMessage()}"),
                )
            },
        )
    }

    fun showPrivacyOptionsForm(source: Activity, onConsentFormDismissed: (Exception?) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(source) { onConsentFormDismissed(it?.let { Exception("${it.getErrorCode()} ${it.getMessage()}") }) }
    }
}

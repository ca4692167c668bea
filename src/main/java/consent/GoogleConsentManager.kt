package consent

import O0.c
import O0.d_2
import O0.f_2

import android.app.Activity

class GoogleConsentManager {

    /**
     * Set only by requestConsentInfo; reading isConsentNotRequired earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consentInformation: c

    val isConsentNotRequired: Boolean
        get() = consentInformation.a() == 2

    fun showConsentForm(
        source: Activity,
        onConsentFormDismissed: (Exception?) -> Unit,
    ) {
        // Null formError is passed on as null; an error becomes an Exception with both fields
        // space-joined.
        f_2.b(source) { formError ->
            onConsentFormDismissed.invoke(
                formError?.let { Exception("${it.a()} ${it.b()}") },
            )
        }
    }

    fun requestConsentInfo(
        source: Activity,
        onError: (Exception?) -> Unit,
        onSuccess: () -> Unit,
    ) {
        val params = d_2.a_2()
            .a()

        // Replaced on every request, so isConsentNotRequired reflects the latest one.
        consentInformation = f_2.a(source)
        consentInformation.b(
            source,
            params,
            { onSuccess.invoke() },
            {
                onError.invoke(
                    Exception("${it.a()} ${it.b()}"),
                )
            },
        )
    }

    fun showPrivacyOptionsForm(source: Activity, onConsentFormDismissed: (Exception?) -> Unit) {
        f_2.c(source) { onConsentFormDismissed(it?.let { Exception("${it.a()} ${it.b()}") }) }
    }
}

package consent

import android.app.Activity

interface ConsentManager {
    fun getConsentData(): ConsentData

    /**
     * Requests consent info first; the form is shown only if that succeeds.
     */
    fun loadAndShowForm(
        source: Activity,
        onError: (Exception?) -> Unit,
        onFormDismissed: () -> Unit,
    )

    fun showFormIfRequired(source: Activity, onError: (Exception?) -> Unit, onFormDismissed: () -> Unit)

    fun addConsentListener(consentListener: ConsentListener)
}

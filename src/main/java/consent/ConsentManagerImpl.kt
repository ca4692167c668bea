/*
 * Coordinates consent flows by delegating to GoogleConsentManager and relaying outcomes to
 * registered listeners. loadAndShowForm requests consent info first and shows the consent form
 * only on success, while showFormIfRequired opens the privacy options form directly. After a
 * successful form result, notifyListeners marks the new platform as used and hands the shared
 * consent data to every listener.
 */
package consent

import android.app.Activity

internal class ConsentManagerImpl(
    private val consentData: ConsentData,
    private val googleConsentManager: GoogleConsentManager = GoogleConsentManager(),
) : ConsentManager {

    /**
     * Not synchronized; listeners are notified in the order they were added.
     */
    private val listeners = mutableListOf<ConsentListener>()

    override fun getConsentData(): ConsentData {
        return consentData
    }

    override fun loadAndShowForm(
        source: Activity,
        onError: (Exception?) -> Unit,
        onFormDismissed: () -> Unit,
    ) {

        // Order matters: canShowAds, used inside showForm, reads consent information that only
        // requestConsentInfo assigns.
        loadConsentInfo(
            onError = onError,
            onSuccess = { showForm(source, onError, onFormDismissed) },
            source = source,
        )
    }

    override fun showFormIfRequired(source: Activity, onError: (Exception?) -> Unit, onFormDismissed: () -> Unit) {
        googleConsentManager.showPrivacyOptionsForm(source) {
            it?.let { onError.invoke(it) } ?: run {
                onFormDismissed.invoke()
                notifyListeners(true)
            }
        }
    }

    override fun addConsentListener(consentListener: ConsentListener) {
        listeners.add(consentListener)
    }

    private fun notifyListeners(wasConsentShown: Boolean) {
        ConsentManager.setNewCmp()
        listeners.forEach { it.onConsentFormResult(wasConsentShown, getConsentData()) }
    }

    /**
     * True only when the platform reports consent as not required; needs a prior loadConsentInfo
     * call.
     */
    fun canShowAds(): Boolean = googleConsentManager.isConsentNotRequired

    fun showForm(
        source: Activity,
        onError: (Exception?) -> Unit,
        onFormDismissed: () -> Unit,
    ) {
        googleConsentManager.showConsentForm(source) {
            it?.let { onError.invoke(it) } ?: run {
                // onFormDismissed fires only when consent is not required, but listeners are
                // always told, with false.
                if (canShowAds()) {
                    onFormDismissed.invoke()
                }

                notifyListeners(false)
            }
        }
    }

    fun loadConsentInfo(
        source: Activity,
        onError: (Exception?) -> Unit,
        onSuccess: () -> Unit,
    ) {
        googleConsentManager.requestConsentInfo(
            source = source,
            onError = onError,
            onSuccess = onSuccess,
        )
    }
}

package consent

import android.app.Activity
import storage.createKeyValueStorage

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

    companion object {
        private const val NEW_CMP_KEY = "consent_new_cmp"

        /**
         * True once a consent form of the new platform (UMP) has been answered on this install.
         */
        fun isNewCmp(): Boolean = createKeyValueStorage().getInt(NEW_CMP_KEY, 0) == 1

        internal fun setNewCmp() = createKeyValueStorage().putInt(NEW_CMP_KEY, 1)

        /**
         * The consent that was chosen, as stored by the consent platform.
         */
        fun chosenOption(): String = ConsentDataFactory.create().getConsentStatus().label
    }
}

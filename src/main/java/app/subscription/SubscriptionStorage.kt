/*
 * Keeps the last known subscription flag in private SharedPreferences so the manager can recover a
 * state after a restart.
 */
package app.subscription

import android.content.Context

class SubscriptionStorage(context: Context) {

    companion object {
        private const val PREFS_NAME = "prefs"
        private const val KEY_SUBSCRIPTION_ACTIVE = "subscriptionActive"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when the key was never written, letting callers tell unknown apart from false.
     */
    fun getSubscriptionActive(): Boolean? =
        if (prefs.contains(KEY_SUBSCRIPTION_ACTIVE)) {
            prefs.getBoolean(KEY_SUBSCRIPTION_ACTIVE, false)
        } else {
            null
        }

    fun setSubscriptionActive(value: Boolean?) {
        prefs.edit().putBoolean(KEY_SUBSCRIPTION_ACTIVE, value!!).commit()
    }

}

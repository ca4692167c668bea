/*
 * Builds the default consent manager around TCF-backed consent data from ConsentDataFactory.
 */
package consent

object ConsentManagerFactory {
    fun create(): ConsentManager {
        return ConsentManagerImpl(
            consentData = ConsentDataFactory.create(),
        )
    }
}

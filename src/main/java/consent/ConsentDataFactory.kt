/*
 * Builds consent data backed by the storage from createKeyValueStorage.
 */
package consent

import storage.createKeyValueStorage

object ConsentDataFactory {
    fun create(): ConsentData {
        return TcfConsentData(
            keyValueStorage = createKeyValueStorage(),
        )
    }
}

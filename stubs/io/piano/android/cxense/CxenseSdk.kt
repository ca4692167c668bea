// Stand-in for the Piano/Cxense SDK, whose events go to Cxense's servers: it holds the
// configuration the app sets and keeps the pushed events in its queue, sending nothing.
package io.piano.android.cxense

import io.piano.android.cxense.model.ConsentSettings
import io.piano.android.cxense.model.Event

interface CredentialsProvider {
    fun getUsername(): String
    fun getApiKey(): String
    fun getDmpPushPersistentId(): String
}

class CxenseConfiguration {
    var credentialsProvider: CredentialsProvider? = null
    val consentSettings = ConsentSettings()
}

class CxenseSdk private constructor() {
    val configuration = CxenseConfiguration()
    val eventQueue = mutableListOf<Event>()

    fun pushEvents(vararg events: Event) {
        eventQueue.addAll(events)
    }

    companion object {
        private val instance = CxenseSdk()

        @JvmStatic
        fun getInstance() = instance
    }
}

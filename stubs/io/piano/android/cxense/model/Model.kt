// Stand-in for the Piano/Cxense SDK's consent settings and events (see CxenseSdk).
package io.piano.android.cxense.model

class ConsentSettings {
    val consents = mutableSetOf<String>()

    private fun set(name: String, value: Boolean) = apply { if (value) consents += name else consents -= name }

    fun consentRequired(value: Boolean) = set("y", value)
    fun pvAllowed(value: Boolean) = set("pv", value)
    fun recsAllowed(value: Boolean) = set("recs", value)
    fun segmentAllowed(value: Boolean) = set("segment", value)
    fun deviceAllowed(value: Boolean) = set("device", value)
    fun geoAllowed(value: Boolean) = set("geo", value)
    fun adAllowed(value: Boolean) = set("ad", value)
}

open class Event(val eventId: String?)

class PageViewEvent private constructor(
    eventId: String?,
    val siteId: String,
    val location: String?,
    val contentId: String?,
    val referrer: String?,
    val pageName: String?,
) : Event(eventId) {
    class Builder(
        var siteId: String,
        var location: String? = null,
        var contentId: String? = null,
        var referrer: String? = null,
        var eventId: String? = null,
        var accountId: Int? = null,
        var pageName: String? = null,
        var newUser: Boolean? = null,
    ) {
        /**
         * A page view needs a location or a content id.
         */
        fun build(): PageViewEvent {
            check(location != null || contentId != null) { "a page view needs a location or a content id" }
            // In this stub the built event keeps neither accountId nor newUser, although the
            // builder takes both; the SDK's PageViewEvent carries them.
            return PageViewEvent(eventId, siteId, location, contentId, referrer, pageName)
        }
    }
}

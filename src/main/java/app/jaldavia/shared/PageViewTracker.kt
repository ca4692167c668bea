/*
 * Pushes page views for screen names to the Piano Cxense SDK. configure sets the SDK's credentials
 * and consent flags and is meant to run before trackPageView sends any events.
 */
package app.jaldavia.shared

import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk
import io.piano.android.cxense.model.PageViewEvent

object PageViewTracker {
  /**
   * fun configure()
   *
   * Configure must be called in order to activate the PageViewTracker
   */
  fun configure() {
    val xense = CxenseSdk.getInstance()
    val configuration = xense.configuration

    // Set the credentials used by the tracking SDK
    configuration.credentialsProvider = object : CredentialsProvider {
      override fun getDmpPushPersistentId(): String {
        return  ""
      }

      override fun getUsername(): String {
        return  "tracking@vendor.example"
      }

      override fun getApiKey(): String {
        return  "<CXENSE_API_KEY>"
      }
    }
    // Consent is marked as required, and then page views, recommendations, segments, device, geo
    // and ad use are each allowed.
    configuration.consentSettings.consentRequired(true).pvAllowed(true).recsAllowed(true).segmentAllowed(true)
      .deviceAllowed(true).geoAllowed(true).adAllowed(true)
  }

  fun trackPageView(screen: String) {
    // The same screen string fills two builder positions, and the remaining optional ones stay
    // null.
    val pageViewEvent = PageViewEvent.Builder("<CXENSE_SITE_ID>", null, screen, null,
      null, null, screen, null).build()

    CxenseSdk.getInstance()
      .pushEvents(pageViewEvent)
  }
}

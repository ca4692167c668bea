package app.jaldavia.shared

import O3.g_2
import O3.l_2
import io.piano.android.cxense.model.PageViewEvent

object PageViewTracker {
  /**
   * fun configure()
   *
   * Configure must be called in order to activate the PageViewTracker
   */
  fun configure() {
    val xense = l_2.k.a()
    val configuration = xense.d()

    // Set the credentials used by the tracking SDK
    configuration.j(object :  g_2  {
      override fun a(): String {
        return  ""
      }

      override fun b(): String {
        return  "tracking@vendor.example"
      }

      override fun getApiKey(): String {
        return  "<CXENSE_API_KEY>"
      }
    })
    configuration.b().b(true).b(true).i(true).c(true).j(true).d(true).a(true)
  }

  /**
   * AnalyticsTracker calls this for every screen, including the "no_screen_name" fallback.
   */
  fun trackPageView(screen: String) {
    // The screen name fills two positions of the builder, so both fields carry the same value.
    val pageViewEvent = PageViewEvent.Builder("<CXENSE_SITE_ID>", null, screen, null,
      null, null, screen, null,
      null, null, null).a()

    l_2.k.a()
      .f(pageViewEvent)
  }
}

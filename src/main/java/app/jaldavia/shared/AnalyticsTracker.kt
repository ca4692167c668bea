/*
 * Sends screen views, named events and a user property to Firebase Analytics, and mirrors page
 * views to PageViewTracker. initialize must run first, because every other method reads the
 * lateinit analytics instance and throws UninitializedPropertyAccessException without it.
 */
package app.jaldavia.shared

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.jaldavia.app.location.JaldaViaLocation
import consent.ConsentManager
import logging.Logger

object AnalyticsTracker {

  private lateinit var analytics: FirebaseAnalytics

  fun initialize(context: Context) {
    // Obtain the FirebaseAnalytics instance.
    analytics = FirebaseAnalytics.getInstance(context)
    analytics.setAnalyticsCollectionEnabled(true)
  }

  fun trackScreenView(screenName: String, screenClass: String) {
    analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
      param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
      param(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
    }
    Logger.log("name: $screenName" + "  class: $screenClass")
  }

  fun setCurrentScreen(activity: Activity, screen: String?) {
    // We don't want to track null screens
    screen ?: return
    PageViewTracker.trackPageView(screen)
    // The screen is prefixed with a slash, so "home" is reported to Firebase as "/home", while the
    // page view above gets the bare name.
    analytics.setCurrentScreen(activity, "/$screen", null)
  }

  fun logEvent(screenName: String?) {
    // A null name still produces both a page view and an event, both named "no_screen_name".
    val screenName = screenName ?: "no_screen_name"
    PageViewTracker.trackPageView(screenName)

    val extras = Bundle().apply {
      val consentManager = ConsentManager
      // Extra parameter to get which option was chosen (Old or New CMP)
      val consentOption = if (consentManager.isNewCmp()) "new | " else "old | "

      // The value joins the CMP marker and the chosen option, for example "new | " followed by
      // whatever chosenOption() returns.
      putString("cmChosenOption", consentOption + consentManager.chosenOption())
    }

    analytics.logEvent(screenName, extras)
  }

  fun logUserLocations(locations: List<JaldaViaLocation>) {
    // update user.
    val userLocations = locations.joinToString { it.name + " - " + it.countryCode }
    // joinToString uses ", " as its separator, so two locations give "Utrecht - NL, Paris - FR".
    analytics.setUserProperty("user_location", userLocations)

  }

}

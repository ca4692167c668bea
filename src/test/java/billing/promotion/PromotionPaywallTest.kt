/*
 * Checks, under Robolectric, which promotion the paywall composable shows for a trigger. The test
 * builds promotions with start and end instants and a show limit, hosts the paywall in
 * ComposeTestActivity and reads the texts it drew. It also checks the per-promotion counters in
 * default shared preferences and how often the close callback fired. The steps share those
 * counters and the Purchases customer info, so their order matters: a shown promotion adds one to
 * its counter, and the next show reads it.
 */
package billing.promotion

import android.preference.PreferenceManager
import com.jaldavia.app.ComposeTestActivity
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallOptions
import infoplaza.network.billing.paywall.Promotion
import kotlin.time.Duration.Companion.days
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PromotionPaywallTest {

    /**
     * Counts onClose calls of the latest show only, because show resets it to zero first.
     */
    private var closed = 0

    /**
     * Returns the texts the paywall drew for the trigger, using a provider whose getPromotions
     * returns the given list on every call.
     */
    private fun show(promotions: List<Promotion>, trigger: String): List<String> {
        closed = 0
        val provider = object : PromotionProvider {
            override fun getPromotions() = promotions
        }
        return ComposeTestActivity.show {
            PromotionPaywall(provider, trigger, PaywallOptions.Builder {}, onClose = { closed++ })
        }.texts()
    }

    /**
     * Reads how often a promotion was shown, stored under "promotion:<name>", or 0 when it never
     * was.
     */
    private fun shownCount(name: String) =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("promotion:$name", 0)

    @Test
    fun paywallShowsThePromotionOfTheTriggerWithinItsDatesAndCountButNotToSubscribers() {
        val now = Clock.System.now()
        // Only "spring" matches "menu" now; the others name offerings the store doesn't have.
        val promotions = listOf(
            Promotion("launch", "launch", "launch-offer", now - 1.days, null, 5),
            Promotion("ended", "menu", "ended-offer", now - 3.days, now - 1.days, 5),
            Promotion("coming", "menu", "coming-offer", now + 1.days, null, 5),
            Promotion("spring", "menu", "default", now - 1.days, now + 1.days, 2),
        )

        // Only "spring" has the "menu" trigger, has started, has not ended and is under its limit
        // (0 < 2), so one text is drawn, no close happens and only its counter moves to 1.
        assertEquals(listOf("default: ads.subscription.year"), show(promotions, "menu"))
        assertEquals(0, closed)
        assertEquals(1, shownCount("spring"))
        assertEquals(0, shownCount("ended") + shownCount("coming") + shownCount("launch"))

        // A second show raises spring's counter to its limit of 2.
        show(promotions, "menu")
        assertEquals(2, shownCount("spring"))
        // Shown twice: the count is reached, so there is nothing left to show.
        assertEquals(emptyList<String>(), show(promotions, "menu"))
        // With nothing left to show, the paywall calls onClose once instead of drawing, and the
        // counter does not grow past 2.
        assertEquals(1, closed)
        assertEquals(2, shownCount("spring"))

        // Customer info listing the yearly subscription product makes an otherwise qualifying
        // promotion show nothing: onClose fires and its counter stays 0.
        Purchases.sharedInstance.customerInfo = CustomerInfo(setOf("ads.subscription.year:p1y"), emptyMap())
        assertEquals(emptyList<String>(), show(listOf(Promotion("summer", "menu", "default", now, null, 5)), "menu"))
        assertEquals(1, closed)
        assertEquals(0, shownCount("summer"))
    }
}

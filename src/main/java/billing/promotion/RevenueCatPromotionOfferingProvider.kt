/*
 * Picks the promotional offering, if any, to show for a trigger action, and counts how often each
 * promotion was shown. getOffering first checks the customer's active entitlements. It then takes
 * the first promotion whose action matches, whose date window is open and whose stored count is
 * under its limit, and looks up that promotion's offering id through the shared Purchases
 * instance. Counts live in key-value storage, so limits only take effect once increaseShownCount
 * is called after showing.
 */
package billing.promotion

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.ktx.awaitCustomerInfo
import com.revenuecat.purchases.kmp.ktx.awaitOfferings
import com.revenuecat.purchases.kmp.models.CacheFetchPolicy
import com.revenuecat.purchases.kmp.models.Offering
import logging.AppLogger
import common.toPromotionOffering
import infoplaza.network.billing.paywall.Promotion
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import storage.KeyValueStorage
import storage.defaultKeyValueStorage

class RevenueCatPromotionOfferingProvider(
    private val promotionsProvider: PromotionProvider,
    private val keyValueStorage: KeyValueStorage = defaultKeyValueStorage(),
) : OfferingProvider {
    /**
     * Read again from the provider on every access, so this class keeps no copy of the promotion
     * list.
     */
    private val state: List<Promotion> get() = promotionsProvider.getPromotions()

    override suspend fun getOffering(
        triggerAction: String,
    ): Offering? {
        // Any failure leaves customerInfo null, so the user is treated as having no entitlements,
        // while other cancellations are rethrown. The timeout catch must come first, since
        // TimeoutCancellationException is itself a CancellationException.
        val customerInfo =
            try {
                Purchases.sharedInstance.awaitCustomerInfo(
                    fetchPolicy = CacheFetchPolicy.CACHED_OR_FETCHED,
                )
            } catch (e: TimeoutCancellationException) {
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
        // Users with an active entitlement never get a promotion.
        if (!customerInfo?.entitlements?.active.isNullOrEmpty()) return null
        // List order decides which promotion wins when several match the same action.
        return state
            .firstOrNull { promotion ->
                promotion.action == triggerAction && shouldShow(promotion)
            }?.let { promotion ->
                val offerings =
                    try {
                        Purchases.sharedInstance.awaitOfferings()
                    } catch (e: TimeoutCancellationException) {
                        null
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        null
                    }
                // Null when offerings failed to load or none has this offering id.
                offerings?.getOffering(promotion.offeringId)?.toPromotionOffering()
            }
    }

    /**
     * Only the first promotion with this offering id gets counted.
     */
    override fun increaseShownCount(offeringId: String) {
        state
            .firstOrNull { promotion -> promotion.offeringId == offeringId }
            ?.let { promotion ->
                incrementShownCount(promotion)
            }
    }

    fun shownCount(promotion: Promotion): Int {
        // Counts are keyed by promotion name, so promotions with the same name share a count, and
        // an absent key reads as 0.
        val count = keyValueStorage.getInt("promotion:${promotion.name}", 0)
        AppLogger.i { "Current shown shown count for ${promotion.name}: $count" }
        return count
    }

    fun incrementShownCount(promotion: Promotion) {
        AppLogger.i { "Increase shown count for ${promotion.name}" }
        val count = shownCount(promotion)
        keyValueStorage.putInt("promotion:${promotion.name}", count + 1)
    }

    fun shouldShow(promotion: Promotion): Boolean {
        val now: Instant = Clock.System.now()
        val endDate = promotion.endDate
        val started: Boolean = now >= promotion.startDate
        val endless = endDate == null
        val notExpired = endDate == null || now <= endDate
        // Both date bounds are inclusive, and with no end date only the start matters.
        val matchesDate: Boolean = (endless && started) || (started && notExpired)
        // For example, a maxShownCount of 3 allows showing at stored counts 0, 1 and 2.
        val matchesShownCount = shownCount(promotion) < promotion.maxShownCount
        return matchesDate && matchesShownCount
    }
}

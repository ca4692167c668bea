package billing.promotion

import com.revenuecat.purchases.kmp.models.Offering

/**
 * Chooses the offering that the promotion paywall shows and counts its showings.
 */
interface OfferingProvider {
    /**
     * The offering of the promotion for [triggerAction], or null when none is to be shown.
     */
    suspend fun getOffering(triggerAction: String): Offering?

    fun increaseShownCount(offeringId: String)
}

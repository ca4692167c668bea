/*
 * Builds the offering provider from a promotion provider, and each call returns a new
 * RevenueCatPromotionOfferingProvider.
 */
package billing.promotion

object OfferingProviderFactory {
    fun create(promotionProvider: PromotionProvider): OfferingProvider =
        RevenueCatPromotionOfferingProvider(promotionProvider)
}

/*
 * Declares the source of promotions behind the promotion paywall.
 */
package billing.promotion

import infoplaza.network.billing.paywall.Promotion

interface PromotionProvider {
    fun getPromotions(): List<Promotion>
}

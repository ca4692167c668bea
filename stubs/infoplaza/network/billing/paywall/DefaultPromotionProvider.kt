// Stand-in for the promotion library's provider (infoplaza.network.billing.paywall), which loads
// the running promotions from its maker's service. None runs here: the list is empty.
package infoplaza.network.billing.paywall

import billing.promotion.PromotionProvider

class DefaultPromotionProvider : PromotionProvider {
    override fun getPromotions(): List<Promotion> = emptyList()
}

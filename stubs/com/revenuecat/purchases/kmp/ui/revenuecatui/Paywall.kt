// Stand-in for RevenueCat's paywall UI (purchases-kmp-revenuecatui), which draws a paywall designed
// on RevenueCat's servers. This one shows the offering's id and the products it sells.
package com.revenuecat.purchases.kmp.ui.revenuecatui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.revenuecat.purchases.kmp.models.Offering

class PaywallOptions private constructor(val offering: Offering?, val dismissRequest: () -> Unit) {
    class Builder(private val dismissRequest: () -> Unit) {
        var offering: Offering? = null

        fun build() = PaywallOptions(offering, dismissRequest)
    }
}

@Composable
fun Paywall(options: PaywallOptions) {
    val offering = options.offering ?: return
    Text(offering.identifier + ": " + offering.availablePackages.joinToString { it.storeProduct.id })
}

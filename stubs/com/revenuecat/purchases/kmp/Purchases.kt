// Stand-in for RevenueCat's Purchases SDK over Google Play Billing, neither of which runs here.
// It is an unpaid store: its catalogue sells the ad-free year subscription, but no purchase can be
// made (every purchase ends in PURCHASE_NOT_ALLOWED), so the customer has no active subscription
// or entitlement and restoring finds none. Its one offering, "default", holds that subscription.
// Only a test's own call can hand the app a subscribed CustomerInfo (or set [customerInfo]).
package com.revenuecat.purchases.kmp

import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.models.Offerings
import com.revenuecat.purchases.kmp.models.Package
import com.revenuecat.purchases.kmp.models.Price
import com.revenuecat.purchases.kmp.models.StoreProduct
import com.revenuecat.purchases.kmp.models.StoreTransaction

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

enum class PurchasesErrorCode { PurchaseNotAllowedError }

class PurchasesError(val code: PurchasesErrorCode, val message: String) {
    override fun toString() = "$code: $message"
}

class PurchasesConfiguration private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = PurchasesConfiguration(apiKey)
    }
}

class Purchases private constructor(val configuration: PurchasesConfiguration) {

    private val catalogue = listOf(StoreProduct("ads.subscription.year", Price("€4.99")))
    private val offerings = Offerings(
        mapOf("default" to Offering("default", catalogue.map { Package("\$rc_annual", it) })),
    )

    /** What the store answers for this customer: unpaid, unless a test sets another. */
    var customerInfo = CustomerInfo(activeSubscriptions = emptySet(), allExpirationDateMillis = emptyMap())

    fun getCustomerInfo(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
        onSuccess(customerInfo)

    fun getOfferings(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) =
        onSuccess(offerings)

    fun restorePurchases(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
        onSuccess(customerInfo)

    fun getProducts(
        productIds: List<String>,
        onError: (PurchasesError) -> Unit,
        onSuccess: (List<StoreProduct>) -> Unit,
    ) = onSuccess(catalogue.filter { it.id in productIds })

    fun purchase(
        storeProduct: StoreProduct,
        onError: (error: PurchasesError, userCancelled: Boolean) -> Unit,
        onSuccess: (storeTransaction: StoreTransaction, customerInfo: CustomerInfo) -> Unit,
    ) = onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No billing on this device"), false)

    companion object {
        var logLevel = LogLevel.INFO
        private var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = checkNotNull(instance) { "Purchases.configure must be called first" }

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }
    }
}

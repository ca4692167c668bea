// Stand-in for RevenueCat's models (see Purchases).
package com.revenuecat.purchases.kmp.models

class CustomerInfo(
    val activeSubscriptions: Set<String>,
    val allExpirationDateMillis: Map<String, Long?>,
) {
    /** Here each active subscription grants the entitlement of the same name. */
    val entitlements: EntitlementInfos
        get() = EntitlementInfos(activeSubscriptions.associateWith { EntitlementInfo(it) })
}

class EntitlementInfos(val active: Map<String, EntitlementInfo>)

class EntitlementInfo(val identifier: String)

class StoreProduct(val id: String, val price: Price)

/** A product's price as the store shows it to the customer. */
class Price(val formatted: String)

class StoreTransaction(val productIds: List<String>)

class Package(val identifier: String, val storeProduct: StoreProduct)

class Offering(val identifier: String, val availablePackages: List<Package>) {
    override fun toString() = "Offering($identifier)"
}

class Offerings(val all: Map<String, Offering>) {
    fun getOffering(identifier: String): Offering? = all[identifier]
}

enum class CacheFetchPolicy { CACHED_OR_FETCHED }

// Stand-in for RevenueCat's models (see Purchases).
package com.revenuecat.purchases.kmp.models

class CustomerInfo(
    val activeSubscriptions: Set<String>,
    val allExpirationDateMillis: Map<String, Long?>,
)

class StoreProduct(val id: String)

class StoreTransaction(val productIds: List<String>)

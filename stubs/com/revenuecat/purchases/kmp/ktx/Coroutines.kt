// Stand-in for RevenueCat's coroutine extensions (see Purchases): the callbacks as suspend calls.
package com.revenuecat.purchases.kmp.ktx

import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.models.CacheFetchPolicy
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.Offerings
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * This stub ignores fetchPolicy; the library uses it to pick cached or freshly fetched info.
 */
suspend fun Purchases.awaitCustomerInfo(fetchPolicy: CacheFetchPolicy): CustomerInfo =
    suspendCoroutine { continuation ->
        getCustomerInfo(
            onError = { continuation.resumeWithException(IllegalStateException(it.toString())) },
            onSuccess = { continuation.resume(it) },
        )
    }

suspend fun Purchases.awaitOfferings(): Offerings =
    suspendCoroutine { continuation ->
        getOfferings(
            onError = { continuation.resumeWithException(IllegalStateException(it.toString())) },
            onSuccess = { continuation.resume(it) },
        )
    }

/*
 * Tracks whether the user holds the yearly ads subscription through the RevenueCat Purchases SDK
 * and notifies listeners of state and product changes. initialize must run first: it creates the
 * SharedPreferences-backed storage, configures Purchases, then starts a product fetch and a
 * customer-info refresh. Customer info from refresh, restore and purchase all goes through
 * onCustomerInfoUpdated, which maps it to a state, persists it and notifies listeners. Listeners
 * are held weakly, and posted notifications run on the main looper.
 */
package app.subscription

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.kmp.LogLevel
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.PurchasesConfiguration
import com.revenuecat.purchases.kmp.models.CustomerInfo
import com.revenuecat.purchases.kmp.models.StoreProduct
import logging.Logger
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date

object SubscriptionManager {

    interface SubscriptionStateListener {
        fun onStateChanged(state: SubscriptionState)
    }

    private var state = SubscriptionState.UNKNOWN
    private var cachedProduct: StoreProduct? = null
    private var expirationDate: Date? = null
    private lateinit var storage: SubscriptionStorage

    /**
     * Weak references let listeners be collected without unregistering; cleared entries stay in
     * the list and are skipped when dispatching.
     */
    private val subscriptionListeners = ArrayList<WeakReference<SubscriptionStateListener>>()
    private val productListeners = ArrayList<WeakReference<ProductListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getExpirationDate(): Date? = expirationDate

    /**
     * Both FREE_USER and UNKNOWN count as having ads, so a user with nothing stored and no
     * customer info yet sees ads.
     */
    fun hasAds(): Boolean {
        Logger.instance.debug("hasAds: ${resolveState() != SubscriptionState.SUBSCRIPTION}")
        return resolveState() != SubscriptionState.SUBSCRIPTION
    }

    // restore purchase
    fun restorePurchases(onRestoreFinished: () -> Unit) {
        Purchases.sharedInstance.restorePurchases(
            onError = { error ->
                Logger.instance.error("restorePurchases: Unable to restore purchases $error")
                onRestoreFinished()
            },
            onSuccess = { customerInfo ->
                onCustomerInfoUpdated(customerInfo)
                onRestoreFinished()
            },
        )
    }

    /**
     * Reuses the product from an earlier fetch; otherwise it fetches first, and if that fetch
     * errors or returns no product the callback is never invoked.
     */
    fun purchase(onPurchaseFlowEnded: () -> Unit) {
        cachedProduct?.let { product ->
            launchPurchase(product, onPurchaseFlowEnded)
            return
        }

        fetchProducts { product ->
            launchPurchase(product, onPurchaseFlowEnded)
        }
    }

    fun refreshCustomerInfo() {
        Purchases.sharedInstance.getCustomerInfo(
            onError = { error ->
                Logger.instance.error("RevenueCat error: ${error.code} - ${error.message}")
            },
            onSuccess = { customerInfo ->
                onCustomerInfoUpdated(customerInfo)
            },
        )
    }

    fun addSubscriptionListener(listener: SubscriptionStateListener) {
        subscriptionListeners.add(WeakReference(listener))
        // The current state is delivered at once on the calling thread, so a new listener does not
        // wait for the next change.
        listener.onStateChanged(resolveState())
    }

    fun addProductListener(listener: ProductListener) {
        productListeners.add(WeakReference(listener))
        // With no cached product yet, the listener is served later by the fetch's posted
        // notification.
        cachedProduct?.let { product -> listener.onProductUpdated(product) } ?: fetchProducts()
    }

    fun removeSubscriptionListener(listener: SubscriptionStateListener) {
        // Cleared references return null and never match, so they are not removed here.
        subscriptionListeners.removeAll { weakRef ->
            weakRef.get() == listener
        }
    }

    fun removeProductListener(listener: ProductListener) {
        productListeners.removeAll { weakRef ->
            weakRef.get() == listener
        }
    }

    /**
     * Must run before hasAds, addSubscriptionListener or any other path that reads storage,
     * because accessing the lateinit field earlier throws.
     */
    fun initialize(context: Context) {
        storage = SubscriptionStorage(context)
        Purchases.logLevel = LogLevel.INFO
        Purchases.configure(
            PurchasesConfiguration.Builder(
                "YOUR_REVENUECAT_API_KEY",
            ).build(),
        )
        fetchProducts()
        refreshCustomerInfo()
    }

    fun onCustomerInfoUpdated(customerInfo: CustomerInfo) {
        updateState(
            if (customerInfo.activeSubscriptions.contains("ads.subscription.year:p1y")) {
                SubscriptionState.SUBSCRIPTION
            } else {
                SubscriptionState.FREE_USER
            },
        )

        // If no expiration is recorded for that id, the current time is stored instead.
        expirationDate =
            customerInfo.allExpirationDateMillis.get("ads.subscription.year:p1y")?.let { Date(it) }
                ?: Date()
        // These calls run on the SDK callback's thread, in addition to the main-thread dispatch
        // that updateState posts.
        for (listener in subscriptionListeners) {
            listener.get()?.onStateChanged(resolveState())
        }
    }

    /**
     * Uses the persisted flag only while no state has been decided in this process: state UNKNOWN
     * with stored true gives SUBSCRIPTION, while stored null leaves UNKNOWN.
     */
    private fun resolveState(): SubscriptionState {
        val stored = storage.getSubscriptionActive()
        if (state == SubscriptionState.UNKNOWN && stored != null) {
            state = if (stored) SubscriptionState.SUBSCRIPTION else SubscriptionState.FREE_USER
        }
        return state
    }

    private fun launchPurchase(storeProduct: StoreProduct, onPurchaseFlowEnded: () -> Unit) {
        Purchases.sharedInstance.purchase(
            storeProduct,
            onError = { error, userCancelled ->
                onPurchaseFlowEnded()
                Logger.instance.error("launchPurchaseFlow userCancelled($userCancelled). Error:($error)")
            },
            onSuccess = { _, customerInfo ->
                onPurchaseFlowEnded()
                onCustomerInfoUpdated(customerInfo)
            },
        )
    }

    /**
     * Posting to the main looper runs listener callbacks on the UI thread whatever thread the SDK
     * reports on.
     */
    private fun postStateChange(state: SubscriptionState) {
        mainHandler.post {
            dispatchState(state)
        }
    }

    private fun dispatchState(state: SubscriptionState) {
        for (listener in subscriptionListeners) {
            listener.get()?.onStateChanged(state)
        }
    }

    private fun notifyProductListeners(product: StoreProduct) {
        mainHandler.post {
            dispatchProductToListeners(product)
        }
    }

    private fun dispatchProductToListeners(product: StoreProduct) {
        for (listener in productListeners) {
            listener.get()?.onProductUpdated(product)
        }
    }

    /**
     * Only the first returned product is cached; an empty list or an error leaves cachedProduct
     * unchanged and skips productReady.
     */
    private fun fetchProducts(productReady: (StoreProduct) -> Unit = {}) {
        Purchases.sharedInstance.getProducts(
            listOf("ads.subscription.year"),
            onError = { error ->
                Logger.instance.error("RevenueCat error: ${error.code} - ${error.message}")
            },
            onSuccess = { products ->
                products.getOrNull(0)?.let { product ->
                    cachedProduct = product
                    notifyProductListeners(product)
                    productReady(product)
                }
            },
        )
    }

    private fun updateState(value: SubscriptionState) {
        // Persisting the flag lets resolveState restore a state after a restart, before customer
        // info arrives.
        storage.setSubscriptionActive(value == SubscriptionState.SUBSCRIPTION)
        state = value
        postStateChange(value)
    }

    interface ProductListener {
        fun onProductUpdated(product: StoreProduct)
    }
}

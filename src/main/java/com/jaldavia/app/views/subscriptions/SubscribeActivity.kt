/*
 * Shows the ad-free subscription offer and lets the user buy, restore or close it. A price cached
 * from an earlier visit is shown at once and replaced when the product listener delivers a fresh
 * one. Listener callbacks are moved onto the UI thread. When the state becomes SUBSCRIPTION, the
 * offer is swapped for the expiry date, the buttons are rewired, RESULT_OK is set and the motion
 * layout runs to its end state.
 */
package com.jaldavia.app.views.subscriptions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.jaldavia.shared.AnalyticsTracker
import app.jaldavia.shared.SettingsStore
import app.subscription.SubscriptionManager
import app.subscription.SubscriptionState
import app.ui.binding.ScrollingDetailBinding
import logging.Logger
import com.revenuecat.purchases.kmp.models.StoreProduct
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class SubscribeActivity : AppCompatActivity(), SubscriptionManager.SubscriptionStateListener, SubscriptionManager.ProductListener {

    /**
     * Assigned in onCreate before any view is used.
     */
    private lateinit var ui: ScrollingDetailBinding
    /**
     * Resolved only on first use, in showSubscriptionInfo.
     */
    private val screenTitle : String by lazy { getString(2131951674) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ScrollingDetailBinding.inflate(layoutInflater)

        setContentView(ui.root)

        ui.purchaseButton.setOnClickListener {
            startPurchase()
        }

        ui.closeButton.setOnClickListener {
            finish()
        }

        ui.restoreButton.setOnClickListener {
            startRestore()
        }

        // show price directly if it was got beforehand
        val price = SettingsStore.getAdFreePrice()
        if (price != null) {
            ui.priceText.text = getString(2131952430, price)
        }

        // The listeners are added only in onStart, so this activity reacts to results delivered
        // after that point.
        SubscriptionManager.refreshCustomerInfo()
    }

    override fun onProductUpdated(storeProduct: StoreProduct) {
        runOnUiThread { showPrice(storeProduct) }
    }

    private fun showPrice(storeProduct: StoreProduct) {
        val price = storeProduct.price
        // Caching the formatted price lets the next onCreate show it before the product arrives.
        SettingsStore.setAdFreePrice(price.formatted)

        ui.priceText.text = getString(2131952430, price.formatted)
    }

    private fun startPurchase() {
        // The button stays hidden for the whole purchase flow, so it cannot be tapped twice; the
        // callback shows it again.
        ui.purchaseButton.visibility = View.INVISIBLE
        ui.purchaseProgress.visibility = View.VISIBLE

        SubscriptionManager.purchase(onPurchaseFlowEnded = {
            ui.purchaseButton.visibility = View.VISIBLE
            ui.purchaseProgress.visibility = View.GONE
        })
    }

    private fun startRestore() {
        // The restore button is hidden until the restore reports that it has finished.
        ui.restoreProgress.visibility = View.VISIBLE
        ui.restoreButton.visibility = View.GONE

        SubscriptionManager.restorePurchases(onRestoreFinished = {
            ui.restoreProgress.visibility = View.GONE
            ui.restoreButton.visibility = View.VISIBLE
        })
    }

    override fun onStateChanged(state: SubscriptionState) {
        runOnUiThread { onPurchaseStateChanged(state) }
    }

    private fun onPurchaseStateChanged(state: SubscriptionState) {
        // States other than SUBSCRIPTION leave the screen as it is.
        if (state == SubscriptionState.SUBSCRIPTION) {

            val expirationDate = SubscriptionManager.getExpirationDate()
            if (expirationDate == null) {
                Logger.warn("PurchaseTime == null, this should not happen.")
                return
            }
            showSubscriptionInfo(expirationDate)
        }
    }

    private fun showSubscriptionInfo(expirationDate: Date) {
        // Medium-length date and short time in the device locale.
        val formatter =  DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
        ui.offerLayout.visibility = View.GONE

        ui.titleText.text = getString(2131952433, screenTitle)
        ui.descriptionText.text = getString(2131952423, formatter.format(expirationDate))
        ui.purchaseButton.text = getString(2131952257)
        // Once subscribed, the purchase button only closes the screen, and the close button opens
        // the store's page for managing subscriptions.
        ui.purchaseButton.setOnClickListener {
            finish()
        }
        ui.closeButton.text = getString(2131952068)
        ui.closeButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW,
                                 Uri.parse("https://play.google.com/store/account/subscriptions")))
        }
        // Tells the starting activity that a subscription is active.
        setResult(Activity.RESULT_OK)
        animateToEnd()
    }

    private fun animateToEnd() {
        ui.motionLayout.transitionToEnd()
    }

    /**
     * Listeners live only between onStart and onStop, so no callbacks reach a stopped activity.
     */
    override fun onStart() {
        super.onStart()
        SubscriptionManager.addSubscriptionListener(this)
        SubscriptionManager.addProductListener(this)
        AnalyticsTracker.trackScreenView(SubscribeActivity::class.simpleName!!, "/premium/")
    }

    override fun onStop() {
        super.onStop()
        SubscriptionManager.removeSubscriptionListener(this)
        SubscriptionManager.removeProductListener(this)
    }
}

/*
 * Shows a promotion paywall for a trigger action, or closes when there is no promotion. An
 * offering provider is built once from the promotion provider, then the offering for the trigger
 * is fetched in a coroutine into composable state. Nothing renders until that fetch ends. A
 * fetched null offering calls onClose. Otherwise the shown count is raised and the offering is set
 * on the caller's options builder before the paywall is built.
 */
package billing.promotion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.revenuecat.purchases.kmp.models.Offering
import com.revenuecat.purchases.kmp.ui.revenuecatui.Paywall
import com.revenuecat.purchases.kmp.ui.revenuecatui.PaywallOptions
import infoplaza.network.billing.paywall.DefaultPromotionProvider
import logging.AppLogger

/**
 * The answer of the fetch: [offering] is null when there is no promotion to show.
 */
private class FetchedOffering(val offering: Offering?)

private fun unwrapOffering(offeringState: State<FetchedOffering?>): FetchedOffering? =
    offeringState.value

/**
 * produceState has no keys here, so the fetch runs once while this stays in composition, and a
 * later triggerAction does not refetch.
 */
@Composable
private fun fetchOffering(
    offeringProvider: OfferingProvider,
    triggerAction: String,
): State<FetchedOffering?> =
    produceState<FetchedOffering?>(initialValue = null) {
        value = FetchedOffering(offeringProvider.getOffering(triggerAction))
    }

@Composable
fun PromotionPaywall(
    promotionProvider: PromotionProvider = DefaultPromotionProvider(),
    triggerAction: String,
    optionsBuilder: PaywallOptions.Builder,
    onClose: () -> Unit = {},
) {
    // With no remember keys, the factory runs only on first composition and a later
    // promotionProvider is ignored.
    val offeringProvider = remember { OfferingProviderFactory.create(promotionProvider) }

    PromotionPaywallContent(
        offeringProvider = offeringProvider,
        triggerAction = triggerAction,
        optionsBuilder = optionsBuilder,
        onClose = onClose,
    )
}

@Composable
private fun PromotionPaywallContent(
    offeringProvider: OfferingProvider,
    triggerAction: String,
    optionsBuilder: PaywallOptions.Builder,
    onClose: () -> Unit = {},
) {
    val currentOffering = fetchOffering(offeringProvider, triggerAction)
    // Nothing is shown and nothing closes while the fetch runs
    val unwrappedOffering = (unwrapOffering(currentOffering) ?: return).offering

    // Without an offering there is nothing to show, so the paywall closes
    if (unwrappedOffering == null) {
        // This is called from composition, so it can run again on each recomposition while the
        // fetched offering is null.
        onClose()
        return
    }

    // Keyed on the offering, so the count is raised once per offering entering composition, not on
    // every recomposition.
    LaunchedEffect(unwrappedOffering) {
        AppLogger.info { "Increasing promotion paywall shown count: $unwrappedOffering" }

        offeringProvider.increaseShownCount(unwrappedOffering.identifier)
    }

    // This writes into the caller's builder, so the caller sees the offering set on it.
    optionsBuilder.offering = unwrappedOffering

    Paywall(options = optionsBuilder.build())
}

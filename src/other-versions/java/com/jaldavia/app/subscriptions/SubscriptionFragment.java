/*
 * Loads subscription products together with the user's purchases, then builds one button row per
 * product. onActivityCreated packs both lists into a Pair and hands them to showProducts; on error
 * it only logs, so the progress indicator stays visible. The load is held in a
 * CompositeSubscription cleared in onDestroy. Tapping a row that is not owned runs startPurchase,
 * which gets a buy intent from the billing helper and passes it to the host activity through
 * SubscriptionFragmentContract, so the host must implement that interface.
 */
package com.jaldavia.app.subscriptions;

import android.app.PendingIntent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.jaldavia.app.R;
import com.jaldavia.app.billing.InAppBillingUtil;
import com.jaldavia.app.billing.PurchaseData;
import com.jaldavia.app.billing.SKU;
import com.jaldavia.app.databinding.FragmentSubscriptionsBinding;
import com.jaldavia.app.databinding.ItemSubscriptionButtonBinding;
import com.jaldavia.app.ui.BaseFragment;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionFragment extends BaseFragment {
    private FragmentSubscriptionsBinding binding;
    /**
     * Created in onCreate and used for every billing request in this fragment.
     */
    private InAppBillingUtil billingUtil;
    /**
     * Collects Rx subscriptions so onDestroy can release them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingUtil = new InAppBillingUtil();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because showProducts later appends rows to its rootLayout and turns the
        // progress flag off.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_subscriptions, container, false);

        // show the progress indicator while loading the prices
        binding.setShowProgress(true);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Func2 packs the product list and the purchase list into one Pair so a single success
        // handler can pass both to showProducts.
        subscriptions.a(
                Observable.a(
                        billingUtil.getSkuDetails(getContext()),
                        billingUtil.getPurchases(getContext()),
                        new Func2<List<SKU>, List<PurchaseData>, Pair<List<SKU>, List<PurchaseData>>>() {
                            @Override
                            public Pair<List<SKU>, List<PurchaseData>> call(List<SKU> skus, List<PurchaseData> purchases) {
                                return new Pair<>(skus, purchases);
                            }
                        }).a(
                        new Action1<Pair<List<SKU>, List<PurchaseData>>>() {
                            @Override
                            public void call(Pair<List<SKU>, List<PurchaseData>> pair) {
                                showProducts(pair.first, pair.second);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e("SubscriptionFragment", "Error retrieving purchases", throwable);
                            }
                        }
                )
        );
    }

    /**
     * Sorts the products in place through the billing helper, finds the owned product, then
     * inflates and appends one row per product; rows are added, not replaced, on each call.
     */
    private void showProducts(List<SKU> productDetails, List<PurchaseData> ownedPurchases) {
        billingUtil.sortSkus(productDetails);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // retrieve the currently owning id
        String ownedId = null;
        // Only the first valid purchase counts: for purchases [invalid A, valid B, valid C],
        // ownedId becomes B. With none valid it stays null, equals(null) is false, and no row is
        // marked subscribed.
        for (PurchaseData purchaseData : ownedPurchases) {
            if (purchaseData.isValid()) {
                ownedId = purchaseData.productId;
                break;
            }
        }

        // create a new view for every item in the list
        for (final SKU sku : productDetails) {
            // Inflated without attaching so the row can be filled before it is added below.
            ItemSubscriptionButtonBinding itemBinding = ItemSubscriptionButtonBinding.inflate(inflater, binding.rootLayout, false);
            itemBinding.setSubtitle(sku.getProductTitleOnly());
            itemBinding.setTitle(sku.price);
            itemBinding.setSubscribed(sku.productId.equals(ownedId));

            binding.executePendingBindings();

            binding.rootLayout.addView(itemBinding.getRoot());

            // An owned product gets no click listener, so its button starts no purchase.
            if (!itemBinding.isSubscribed()) {
                itemBinding.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPurchase(sku.productId);
                    }
                });
            }
        }

        // we're done showing all elements
        binding.setShowProgress(false);
    }

    /**
     * On success the PendingIntent goes to the host activity; on failure the error is sent to
     * Crashlytics and logged, and no purchase starts.
     */
    private void startPurchase(String productId) {
        billingUtil.getBuyIntent(getContext(), productId)
                .a(new Action1<PendingIntent>() {
                    @Override
                    public void call(PendingIntent intent) {
                        getHostContract().launchBuyIntent(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Crashlytics.logException(throwable);
                        Log.e("SubscriptionFragment", "Error getting buy intent", throwable);
                    }
                });
    }

    private SubscriptionFragmentContract getHostContract() {
        // Throws ClassCastException if the hosting activity does not implement the contract.
        return (SubscriptionFragmentContract)getActivity();
    }

    @Override
    public void onDestroy() {
        // Pending billing work is released before the superclass tears the fragment down.
        subscriptions.c();
        super.onDestroy();
    }

    /**
     * Implemented by the hosting activity, which starts the purchase flow from the given
     * PendingIntent.
     */
    public interface SubscriptionFragmentContract {
        void launchBuyIntent(PendingIntent intent);
    }
}

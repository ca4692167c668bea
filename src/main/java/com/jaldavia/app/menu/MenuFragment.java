/*
 * Inflates the menu layout, then in onViewCreated starts a native app-install ad load and wires
 * four rows to their screens. onStart subscribes to the store's product listener through
 * subscriptionOnSale and onStop releases it, so the banner flag is only updated while the fragment
 * is started. The shared binding, set in onCreateView, is used by the click handlers, the ad
 * callback and the subscription callback. A RESULT_OK from the subscribe screen closes the hosting
 * activity.
 */
package com.jaldavia.app.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.jaldavia.app.R;
import com.jaldavia.app.databinding.FragmentSettingsMenuBinding;
import com.jaldavia.app.databinding.ItemAppInstallAdBinding;
import com.jaldavia.app.intro.BaseIntroductionActivity;
import com.jaldavia.app.views.base.AdsFragment;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;

import app.jaldavia.shared.FeedbackDialogs;
import app.subscription.SubscriptionManager;
import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Menu screen with links to the introduction, settings, subscription and feedback. It shows a
 * native app-install ad, and its banner visibility follows the store's offer of the subscription.
 */
public class MenuFragment extends AdsFragment {
    /**
     * Set in onCreateView. Every later callback assumes it is non-null, so none of them may run
     * before the view is created.
     */
    private FragmentSettingsMenuBinding binding;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSettingsMenuBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad is requested every time the view is created. populateAppInstallAd inflates it
        // only while isAdded() is true.
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.zone_cross_app))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        populateAppInstallAd(ad);
                    }
                });

        // A failed load is only logged, and the banner container then stays without an ad view.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("MenuFragment", "onAdFailedToLoad");
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        // The language targeting pair lets the ad server choose ads matching the app's language
        // string.
        adLoader.loadAd(new PublisherAdRequest.Builder().addCustomTargeting("language", getString(R.string.dfp_app_language)).build());

        binding.howToUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseIntroductionActivity.launchTutorial(getContext());
            }
        });

        binding.notificationsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                MenuFragment.this.startActivity(intent);
            }
        });

        binding.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SubscribeActivity.class);
                // Request code 1 is not checked later, because onActivityResult reacts to the
                // result code alone.
                MenuFragment.this.startActivityForResult(intent, 1);
            }
        });

        binding.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialogs.showFeedbackDialog(getActivity());
            }
        });
    }

    private void populateAppInstallAd(NativeAppInstallAd ad) {
        if (isAdded()) {

            // Passing true attaches the inflated ad layout to bannerContainer, so each ad that
            // loads while the fragment is added appends one more child there.
            ItemAppInstallAdBinding adBinding = ItemAppInstallAdBinding.inflate(LayoutInflater.from(getContext()), binding.bannerContainer, true);
            // The ad goes both to the layout's binding variable and to the native ad view, whose
            // asset views are registered in the calls that follow.
            adBinding.setAppInstallAd(ad);

            adBinding.adView.setNativeAd(ad);
            // Set the call to action view.
            adBinding.adView.setCallToActionView(adBinding.callToActionButton);
            // Set the image view.
            adBinding.adView.setImageView(adBinding.imageView);
            // Set the headline view for the ad.
            adBinding.adView.setHeadlineView(adBinding.headlineView);
            // Set the body view for the ad.
            adBinding.adView.setBodyView(adBinding.bodyView);
            // Set the icon view for the ad.
            adBinding.adView.setIconView(adBinding.iconView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The subscription goes into the composite so onStop() can release it through
        // subscriptions.clear().
        subscriptions.add(subscriptionOnSale()
                            .subscribe(new Action1<Boolean>() {
                                // Runs for each emission. subscriptionOnSale only ever emits true,
                                // so the banner turns visible once a product arrives and is not
                                // hidden again by this path.
                                @Override
                                public void call(Boolean supported) {
                                    // The banner shows only when the subscription is on sale. The error
                                    // path below hides it.
                                    binding.setBannerVisible(supported);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    binding.setBannerVisible(false);
                                }
                            }));
    }

    @Override
    public void onStop() {
        // clear() unsubscribes the held subscription but leaves the composite usable, so the next
        // onStart can add a new one. unsubscribe() would instead make later additions be cancelled
        // at once.
        super.onStop();

        // Pairs with the subscription added in onStart().
        subscriptions.clear();
    }

    /**
     * Emits true each time the store offers the subscription; unsubscribing removes the listener.
     */
    private Observable<Boolean> subscriptionOnSale() {
        // Each subscriber registers its own ProductListener, and the observable never completes
        // and never emits false. LATEST keeps only the newest value when the subscriber falls
        // behind.
        return Observable.create(emitter -> {
            SubscriptionManager.ProductListener listener = product -> emitter.onNext(true);
            // Tying removal to cancellation means the subscriptions.clear() in onStop also
            // detaches the listener from the shared SubscriptionManager.
            emitter.setCancellation(() -> SubscriptionManager.INSTANCE.removeProductListener(listener));
            SubscriptionManager.INSTANCE.addProductListener(listener);
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the subscribe screen is started for a result here, so an OK from it finishes the
        // hosting activity.
        if(resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}

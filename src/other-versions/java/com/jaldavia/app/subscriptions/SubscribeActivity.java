/*
 * Shows the premium subscription screen and switches it to a subscribed state once billing reports
 * an active subscription. onCreate inflates the layout and creates the BillingManager. It then
 * wires the buttons to start the purchase flow or close, shows a cached price if one was saved,
 * and asks for current purchases. onResume connects the manager with this activity as both
 * listener types, and onStop releases it. Billing callbacks hop to the UI thread: a price update
 * caches and shows the price, and a SUBSCRIPTION state with a known purchase time rebinds the
 * texts and both buttons through showSubscribed.
 */
package com.jaldavia.app.subscriptions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.jaldavia.app.R;
import com.jaldavia.app.databinding.SubscribeBinding;
import com.jaldavia.app.subscriptions.billing.BillingManager;
import com.jaldavia.app.subscriptions.billing.SubscriptionState;
import com.jaldavia.app.util.PriceCache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public final class SubscribeActivity extends AppCompatActivity implements BillingManager.BillingListener,
		BillingManager.PurchaseStateListener {
	/**
	 * The app name is read from resources on the first getAppName call rather than when the
	 * activity object is built, and reused afterwards.
	 */
	private final Lazy appName = LazyKt.lazy(new AppNameProvider());
	/**
	 * Set in onCreate; every use checks it for null and throws an uninitialized-property exception
	 * naming ui, so view access before onCreate fails at once.
	 */
	private SubscribeBinding binding;
	/**
	 * Created in onCreate; every caller null-checks it and skips the billing call when it is
	 * absent.
	 */
	private BillingManager billingManager;

	public final BillingManager getBillingManager() {
		return this.billingManager;
	}

	private void queryPurchases() {
		BillingManager billingManager = this.billingManager;
		if (billingManager != null) {
			billingManager.queryPurchases();
		}
	}

	/**
	 * The renewal text is the purchase time plus one calendar year, so a purchase at instant t
	 * reads as the same day and time one year after t. The OK and manage buttons are re-bound
	 * here, replacing the handlers set in onCreate.
	 */
	private void showSubscribed(long purchaseTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(purchaseTime));
		// Field 1 is Calendar.YEAR, so this adds exactly one year.
		calendar.add(1, 1);
		Date time = calendar.getTime();
		// Styles 2 and 3 are DateFormat.MEDIUM for the date and SHORT for the time, in the default
		// locale.
		DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(2, 3,
				Locale.getDefault());
		SubscribeBinding subscribeActivityBinding = binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		subscribeActivityBinding.supportText.setText(getString(R.string.support_thank, getAppName()));
		subscribeActivityBinding = binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		subscribeActivityBinding.renewsText.setText(getString(R.string.subscription_auto_renews_on, dateTimeInstance.format(time)));
		subscribeActivityBinding= binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		subscribeActivityBinding.okButton.setText(getString(R.string.ok));
		subscribeActivityBinding= binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		// Replaces the subscribe handler from onCreate, so OK now only closes the screen.
		subscribeActivityBinding.okButton.setOnClickListener(view -> finish());
		subscribeActivityBinding= binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		subscribeActivityBinding.manageButton.setText(getString(R.string.manage_subscriptions));
		subscribeActivityBinding= binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		// Replaces the close handler from onCreate with an ACTION_VIEW of the store's subscription
		// management page.
		subscribeActivityBinding.manageButton.setOnClickListener(view -> startActivity(new Intent("android.intent.action.VIEW",
				Uri.parse("https://play.google.com/store/account/subscriptions"))));
		// -1 is RESULT_OK, reported to the activity that launched this one.
		setResult(-1);
		showContentTransition();
	}

	private String getAppName() {
		return (String) appName.getValue();
	}

	private void showContentTransition() {
		SubscribeBinding subscribeActivityBinding = binding;
		if (subscribeActivityBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		subscribeActivityBinding.transition.transitionToEnd();
	}

	private void startSubscribe() {
		BillingManager billingManager = this.billingManager;
		if (billingManager != null) {
			billingManager.launchSubscribeFlow();
		}
	}

	/**
	 * The Function0 behind appName; getString needs the activity's resources, which the lazy
	 * lookup reads only when first asked.
	 */
	private final class AppNameProvider extends Lambda<String> implements Function0<String> {
		protected AppNameProvider() {
			super(0);
		}

		@Override
		public final String invoke() {
			return getString(R.string.app_name);
		}
	}

	@Override
	public void onSkuDetailsLoaded(SkuDetails skuDetails) {
		Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
		runOnUiThread(() -> {
			// The same value is cached and shown, so a later onCreate can fill priceText before
			// billing answers.
			PriceCache.PriceStore.save(skuDetails.b());
			SubscribeBinding subscribeActivityBinding = binding;
			if (subscribeActivityBinding == null) {
				Intrinsics.throwUninitializedPropertyAccessException("ui");
				throw null;
			}
			subscribeActivityBinding.priceText.setText(getString(R.string.subscription_price_per_year, skuDetails.b()));
		});
	}

	@Override
	public void onPurchaseStateChanged(SubscriptionState subscriptionState) {
		Intrinsics.checkNotNullParameter(subscriptionState, "state");
		runOnUiThread(() -> {
			if (subscriptionState == SubscriptionState.SUBSCRIPTION) {
				Long purchaseTime = null;
				BillingManager billingManager = getBillingManager();
				// Without a manager or a purchase time, the case is logged and the screen stays
				// unchanged; otherwise the time is read again and passed to showSubscribed.
				if ((billingManager == null ? null: billingManager.getPurchaseTime()) == null) {
					Timber.c("PurchaseTime == null, this should not happen.");
				} else {
					billingManager = getBillingManager();
					if (billingManager != null) {
						purchaseTime = billingManager.getPurchaseTime();
					}
					Intrinsics.checkNotNull(purchaseTime);
					showSubscribed(purchaseTime);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == -1) {
			queryPurchases();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		SubscribeBinding inflate= SubscribeBinding.inflate(getLayoutInflater());
		Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
		binding = inflate;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		setContentView(inflate.getRoot());
		billingManager = BillingManager.Factory.create(this);
		if (Intrinsics.areEqual("flash", "splash")) {
			finish();
		}
		inflate = binding;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		inflate.titleText.setText(Intrinsics.stringPlus(getAppName(), " Premium"));
		inflate= binding;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		inflate.okButton.setOnClickListener(view -> startSubscribe());
		inflate= binding;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("ui");
			throw null;
		}
		inflate.manageButton.setOnClickListener(view -> finish());
		// A price saved by an earlier onSkuDetailsLoaded is shown at once; null leaves the
		// layout's default text.
		String loadedPrice = PriceCache.PriceStore.load();
		if (loadedPrice != null) {
			inflate = binding;
			if (inflate == null) {
				Intrinsics.throwUninitializedPropertyAccessException("ui");
				throw null;
			}
			inflate.priceText.setText(getString(R.string.subscription_price_per_year, loadedPrice));
		}
		queryPurchases();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingManager billingManager = this.billingManager;
		if (billingManager != null) {
			billingManager.connect(this, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BillingManager billingManager = this.billingManager;
		if (billingManager != null) {
			billingManager.release(this);
		}
	}
}

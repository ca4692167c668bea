/*
 * Opens the ad-free subscription screen and checks it against the SubscriptionManager.INSTANCE
 * singleton. The first test checks the displayed price and a purchase attempt that leaves ads on
 * and the result cancelled. The second pushes a customer update with the yearly product, which
 * turns the screen into a thank-you with RESULT_OK.
 */
package com.jaldavia.app.views.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.revenuecat.purchases.kmp.models.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.subscription.SubscriptionManager;

/**
 * The ad-free paywall: the store's price, a refused buy, and the thanks for a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    /**
     * Builds the activity through its full setup, then idles the main looper so the work it posts,
     * such as filling in the price, has run before the caller looks.
     */
    private static SubscribeActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class,
                new android.content.Intent(app, SubscribeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheStorePriceAndABuyOnTheUnpaidStoreLeavesTheUserFree() {
        SubscribeActivity activity = open();
        TextView price = activity.findViewById(R.id.price_text);
        assertEquals("€4.99 per year", price.getText().toString());

        Button buy = activity.findViewById(R.id.purchase_button);
        // The purchase attempt does not succeed here, so after idling, the button is back, the
        // progress indicator is gone and ads remain on.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.purchase_progress).getVisibility());
        assertTrue(SubscriptionManager.INSTANCE.hasAds());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSubscriptionSetByTheTestShowsTheThanksAndReturnsOk() {
        SubscribeActivity activity = open();
        // Feeds the manager a customer update naming the yearly product directly, without any
        // purchase flow. The second argument maps that product id to a millisecond value.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        // Idling lets the screen react to the update it was told about.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.title_text);
        assertEquals("Thank you for supporting JaldaVia Flash!", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.offer_layout).getVisibility());
        assertEquals("OK", ((Button) activity.findViewById(R.id.purchase_button)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

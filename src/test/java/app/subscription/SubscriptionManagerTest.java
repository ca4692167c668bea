/*
 * Checks that SubscriptionManager, a shared singleton, sets whether ads are shown from the
 * subscription state and tells its listeners when the state changes. One test runs a purchase
 * where no paid store is available: the completion callback still runs, the listener gets a single
 * free-user state and ads stay on. The other feeds in a customer record with an active yearly
 * product and checks the ad flag, the expiry date and the flag saved in SubscriptionStorage.
 * Listener calls arrive through the main looper, so each test idles it before checking.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.revenuecat.purchases.kmp.models.CustomerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subscription state drives the ads: only an active yearly subscription removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {

    @Test
    public void purchaseOnTheUnpaidStoreKeepsAds() {
        // Main-thread work left from setup runs first, so that the listener below sees only the
        // purchase's outcome.
        shadowOf(Looper.getMainLooper()).idle();
        List<SubscriptionState> states = new ArrayList<>();
        SubscriptionManager.SubscriptionStateListener listener = states::add;
        SubscriptionManager.INSTANCE.addSubscriptionListener(listener);
        boolean[] ended = new boolean[1];
        // The callback runs when the purchase attempt ends, whether or not anything was bought.
        SubscriptionManager.INSTANCE.purchase(() -> {
            ended[0] = true;
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
        // The failed purchase reports the free-user state exactly once.
        assertEquals(Collections.singletonList(SubscriptionState.FREE_USER), states);
        assertTrue(SubscriptionManager.INSTANCE.hasAds());
    }

    @Test
    public void activeSubscriptionRemovesAdsAndIsRemembered() {
        List<SubscriptionState> states = new ArrayList<>();
        SubscriptionManager.SubscriptionStateListener listener = states::add;
        SubscriptionManager.INSTANCE.addSubscriptionListener(listener);
        // The set names the active product, and the map gives that product's expiry time in epoch
        // milliseconds.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SubscriptionManager.INSTANCE.hasAds());
        // The listener may have seen earlier states, so only the last one is checked.
        assertEquals(SubscriptionState.SUBSCRIPTION, states.get(states.size() - 1));
        // The expiry time from the customer record becomes the expiration date unchanged.
        assertEquals(2_000_000_000_000L, SubscriptionManager.INSTANCE.getExpirationDate().getTime());
        // A new SubscriptionStorage reads the active flag back from storage, which shows the state
        // was saved.
        assertTrue(new SubscriptionStorage(org.robolectric.RuntimeEnvironment.getApplication()).getSubscriptionActive());
    }
}

/*
 * Tests CurrentAndExtremesActivity against the LocalServer. open() checks that the intent resolves
 * through the manifest, sets the activity up and waits for the pager adapter, which is set
 * asynchronously. The tests then check the titles and the toggle text, which map images were
 * requested from the server, and whether a banner was added to the content layout, which depends
 * on the subscription state set through SubscriptionManager.
 */
package com.jaldavia.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.subscription.SubscriptionManager;

import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.server.LocalServer;
import com.revenuecat.purchases.kmp.models.CustomerInfo;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The observation pagers against the local server: the current maps, the toggle to the extremes,
 * the page of a sub type, and the banner for a free user only.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentAndExtremesActivityTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static CurrentAndExtremesActivity open(Intent intent) {
        // Fails when no manifest entry resolves the intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        CurrentAndExtremesActivity activity = Robolectric.buildActivity(CurrentAndExtremesActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The adapter is attached only after asynchronous loading, so pages cannot be read before
        // this.
        TestUtil.await(() -> pager.getAdapter() != null);
        return activity;
    }

    private boolean requested(String path) {
        // Matches both host and exact path, so the current and the extreme map are told apart.
        return server.requests.stream().anyMatch(r -> r.host.equals("data.example") && r.path.equals(path));
    }

    @Test
    public void showsTheCurrentMapsAndTheTitleTogglesToTheExtremes() {
        CurrentAndExtremesActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CurrentAndExtremesActivity.class));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView toggle = activity.findViewById(R.id.title_view);

        // In current mode the pager holds three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.actual_title_current), toolbar.getTitle().toString());
        assertEquals(activity.getString(R.string.actual_toggle_to_extremes), toggle.getText().toString());
        // The first page is an ImageView whose drawable arrives from the server later, hence the
        // wait.
        ImageView page = (ImageView) pager.getChildAt(0);
        TestUtil.await(() -> page.getDrawable() != null);
        assertTrue(requested("/v1/maps/obs/nl/temperature.png"));
        // Free user: one banner.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildCount());

        // The extremes may answer later: the switch then happens when they come.
        toggle.performClick();
        TestUtil.await(() -> activity.getString(R.string.actual_title_extremes).equals(toolbar.getTitle().toString()));
        assertEquals(activity.getString(R.string.actual_toggle_to_current), toggle.getText().toString());
        TestUtil.await(() -> requested("/v1/maps/obs/nl/extreme/temperature.png"));
    }

    @Test
    public void subTypeOpensItsExtremesPageAndASubscriberGetsNoBanner() {
        // The subscription is set before opening so the activity sees it when it decides on the
        // banner; finally resets it for later tests.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        try {
            CurrentAndExtremesActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), CurrentAndExtremesActivity.class)
                    .putExtra("show_current", false).putExtra("sub_type", "wind"));
            ViewPager pager = activity.findViewById(R.id.view_pager);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(activity.getString(R.string.actual_title_extremes), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
            // An empty content layout means no banner was added.
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildCount());
        } finally {
            SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(Collections.emptySet(), Collections.emptyMap()));
        }
    }
}

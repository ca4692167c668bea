/*
 * Builds the menu once and walks its entries in turn on the same instance, reading each started
 * intent off the shadow in click order. The tutorial entry is checked by resolving its intent
 * against the manifest, the notifications entry by its explicit component, feedback by the dialog
 * it shows, and the subscription entry by a result sent back to the screen.
 */
package com.jaldavia.app.views.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.jaldavia.app.R;
import com.jaldavia.app.views.maps.FlashIntroActivity;
import com.jaldavia.app.views.settings.SettingsActivity;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu: the subscription entry while the store offers it, the ad, and where each entry leads.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuOffersTheSubscriptionShowsTheAdAndItsEntriesOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // title_view is the subscription entry; visible means the store offers the subscription.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_view).getVisibility());
        // The ad is expected as the first child of the banner container.
        assertTrue(((FrameLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof NativeAppInstallAdView);

        activity.findViewById(R.id.how_to_use_view).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        // The tutorial intent is checked by resolving it against the manifest rather than by
        // reading its component.
        assertEquals(FlashIntroActivity.class.getName(), app.getPackageManager().resolveActivity(tutorial, 0).activityInfo.name);
        activity.findViewById(R.id.notifications_view).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.feedback_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A subscription bought on the paywall closes the menu.
        activity.findViewById(R.id.title_view).performClick();
        // The paywall is started for a result, so it is read from the for-result list, not from
        // getNextStartedActivity.
        ShadowActivity.IntentForResult paywall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), paywall.intent.getComponent().getClassName());
        // receiveResult hands RESULT_OK for the paywall intent back to the screen, which is
        // expected to finish in response.
        shadowOf(activity).receiveResult(paywall.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the cookie wall activity. Its subscribe button starts SubscribeActivity for a result, and
 * only an OK result finishes the wall. Its ads button opens the consent library's privacy-manager
 * screen, where accepting finishes the wall and clears the need for consent. Each test builds a
 * fresh wall through Robolectric.
 */
package com.jaldavia.app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaldavia.app.ads.AdsHelper;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;
import com.selmemex.mobilesdk.R;
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The cookie wall, as the launcher opens it: subscribing or accepting ads and cookies closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AskForCookiesActivityTest {

    private static AskForCookiesActivity open() {
        // setup runs the activity through create, start and resume, so its buttons are laid out
        // and clickable.
        return Robolectric.buildActivity(AskForCookiesActivity.class).setup().get();
    }

    @Test
    public void aSubscriptionClosesTheWallAnotherAnswerDoesNot() {
        AskForCookiesActivity wall = open();
        wall.findViewById(com.jaldavia.app.R.id.subscribe_button).performClick();
        ShadowActivity.IntentForResult subscribe = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), subscribe.intent.getComponent().getClassName());
        assertEquals(1000, subscribe.requestCode);

        // A cancelled subscription leaves the wall open; only RESULT_OK finishes it.
        shadowOf(wall).receiveResult(subscribe.intent, Activity.RESULT_CANCELED, null);
        assertFalse(wall.isFinishing());
        shadowOf(wall).receiveResult(subscribe.intent, Activity.RESULT_OK, null);
        assertTrue(wall.isFinishing());
    }

    @Test
    public void acceptingAllInThePrivacyManagerClosesTheWall() {
        AskForCookiesActivity wall = open();
        // Consent is still needed before any answer, so the later check shows the privacy manager
        // cleared it.
        assertTrue(AdsHelper.needsCookieConsent());
        wall.findViewById(com.jaldavia.app.R.id.ads_button).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent privacyManager = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentHomeScreen.class.getName(), privacyManager.getComponent().getClassName());
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // real privacy-manager screen.
        ActivityController<ParentHomeScreen> screen = Robolectric.buildActivity(ParentHomeScreen.class, privacyManager).setup();
        screen.get().findViewById(R.id.pmSecondTv).performClick();
        // Idling runs the callbacks the accept click posted before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is driven to the end of its lifecycle, as when the user leaves it, before the
        // wall's state is checked.
        screen.pause().stop().destroy();

        assertTrue(wall.isFinishing());
        assertFalse(AdsHelper.needsCookieConsent());
    }
}

/*
 * Opens the consent SDK's privacy manager as the SDK does, catches the activity intent it starts
 * and builds ParentHomeScreen from it, then drives the notice and preference screens by clicking.
 * A UI event listener added before each test records every event in order and fails the test on an
 * error callback. Outcomes are read back from ConsentDataFactory and the IABTCF keys in the
 * default shared preferences. open() must run in every test, because close() tears down the
 * controller it creates.
 */
package com.selmemex.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selmemex.mobilesdk.event.UiEvent;
import com.selmemex.mobilesdk.event.UiEventListener;
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen;
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen;
import com.selmemex.mobilesdk.ui.fragment.NoticeScreen;
import com.selmemex.mobilesdk.ui.fragment.PurposesParentScreen;
import com.selmemex.mobilesdk.ui.fragment.VendorsParentScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import consent.ConsentData;
import consent.ConsentDataFactory;
import consent.ConsentStatus;

/**
 * The privacy manager as the consent SDK opens it, on the SDK's built-in configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    /**
     * Filled by the listener in the order the SDK fires its events, and compared whole, so an
     * extra or reordered event fails a test.
     */
    private final List<UiEvent> events = new ArrayList<>();
    private ActivityController<ParentHomeScreen> controller;

    @Before
    public void listen() {
        ConsentManager.INSTANCE.addUiEventListener(new UiEventListener() {
            @Override
            public void onEvent(UiEvent event) {
                events.add(event);
            }

            @Override
            public void onError(ConsentChoices error) {
                // Any error reported through the listener aborts the test as an AssertionError
                // carrying the error.
                throw new AssertionError(error);
            }
        });
    }

    /** Android stops and destroys the screen once it has finished (or the test is over). */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private ParentHomeScreen open() {
        Application app = RuntimeEnvironment.getApplication();
        // showPrivacyManager only starts an activity on the Application context. Robolectric
        // records that intent instead of launching it, so the test checks the target and builds
        // the screen itself.
        ConsentManager.INSTANCE.showPrivacyManager(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentHomeScreen.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(ParentHomeScreen.class, started).setup();
        return controller.get();
    }

    private static String text(ParentHomeScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Fragment shown(ParentHomeScreen screen) {
        // Returns whichever fragment currently fills the home container, which changes as the
        // buttons navigate.
        return screen.getSupportFragmentManager().findFragmentById(R.id.pmHsHomeContainer);
    }

    private void click(ParentHomeScreen screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the click's posted work, such as fragment transactions and finishing, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showOpensTheNoticeWithThreeButtons() {
        ParentHomeScreen screen = open();

        assertTrue(shown(screen) instanceof NoticeScreen);
        assertEquals("Your privacy", text(screen, R.id.pmTextTitleTv));
        assertEquals("Deny all", text(screen, R.id.pmFirstTv));
        assertEquals("Accept all", text(screen, R.id.pmSecondTv));
        assertEquals("Manage settings", text(screen, R.id.pmThirdTv));
        assertEquals("Manage vendors", text(screen, R.id.pmHsSecondNavLink));
    }

    @Test
    public void acceptAllGrantsEveryPurposeAndCloses() {
        ParentHomeScreen screen = open();
        click(screen, R.id.pmSecondTv);

        assertTrue(screen.isFinishing());
        // Exactly two events, button click and then completion, in this order.
        assertEquals(Arrays.asList(UiEvent.ACCEPT_ALL_BUTTON_CLICKED, UiEvent.USER_ACTION_COMPLETE), events);
        ConsentData consent = ConsentDataFactory.INSTANCE.create();
        assertEquals(ConsentStatus.FULL, consent.getConsentStatus());
        // Accepting everything satisfies the required purposes as well as giving full consent.
        assertTrue(consent.hasRequiredPurposes());
        // TC string version 2: the first six bits 000010 encode as "C"
        assertTrue(consent.getTcString().startsWith("C"));
    }

    @Test
    public void denyAllRefusesEveryPurposeAndCloses() {
        ParentHomeScreen screen = open();
        click(screen, R.id.pmFirstTv);

        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(UiEvent.DENY_ALL_BUTTON_CLICKED, UiEvent.USER_ACTION_COMPLETE), events);
        assertEquals(ConsentStatus.NO_CONSENT, ConsentDataFactory.INSTANCE.create().getConsentStatus());
        // In the IABTCF_VendorConsents string, the character at index n is the consent bit for
        // vendor n + 1, so index 75 is vendor 76, refused after Deny all.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("IABTCF_VendorConsents", null).substring(75, 76));
    }

    @Test
    public void manageSettingsShowsPurposesAndVendorsAndSavesTheChoice() {
        ParentHomeScreen screen = open();
        click(screen, R.id.pmThirdTv);

        ManagePreferencesScreen manager = (ManagePreferencesScreen) shown(screen);
        assertTrue(manager.isVisible());
        ViewPager pager = manager.requireView().findViewById(R.id.vpManagePreferences);
        // The manage screen pages between two fragments, purposes at index 0 and vendors at index
        // 1.
        assertEquals(2, pager.getAdapter().getCount());
        Fragment purposes = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(purposes instanceof PurposesParentScreen);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof VendorsParentScreen);
        assertEquals("Save and exit", text(screen, R.id.pmThirdTv));
        // On this screen the third button and the nav link are relabelled, and the third button
        // now saves.
        assertEquals("Privacy information", text(screen, R.id.pmHsSecondNavLink));

        // Rows after the "Purposes" title: grant purposes 1, 3 and 4
        ViewGroup rows = purposes.requireView().findViewById(R.id.pmPlListLayout);
        for (int purpose : new int[]{1, 3, 4}) {
            rows.getChildAt(purpose).findViewById(R.id.pmItemSwitch).performClick();
        }
        click(screen, R.id.pmThirdTv);

        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(UiEvent.SAVE_AND_EXIT_BUTTON_CLICKED, UiEvent.USER_ACTION_COMPLETE), events);
        // Index n of IABTCF_PurposeConsents is purpose n + 1. Granting 1, 3 and 4 gives 1 0 1 1
        // and then seven zeros for purposes 5 to 11, eleven characters in all.
        assertEquals("10110000000", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("IABTCF_PurposeConsents", null));
        // Purposes 1, 3 and 4 alone are enough for hasRequiredPurposes.
        assertTrue(ConsentDataFactory.INSTANCE.create().hasRequiredPurposes());
    }
}

/*
 * Hosts the flash map fragment (R.id.flashFragment) under a toolbar and routes incoming intents to
 * it: alarm intents become dialogs, a "flash_location" extra makes the fragment read and show that
 * flash, and a "location" extra is stored as the selected location before the camera moves. It
 * listens to SubscriptionManager only between onStart and onStop. When the state is FREE_USER, it
 * initializes ads with a callback that may open the cookie-consent screen. Each fragment lookup
 * uses findFragmentById with an instanceof check, so calls to the fragment are skipped when it is
 * absent or of another type.
 */
package com.jaldavia.app.flash;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jaldavia.app.BaseAppActivity;
import com.jaldavia.app.FlashFragmentApi;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.AdsHelper;
import com.jaldavia.app.consent.AskForCookiesActivity;
import com.jaldavia.app.databinding.FlashActivityBinding;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.maps.FlashIntroActivity;

import app.jaldavia.shared.LocationPrefs;
import app.subscription.SubscriptionManager;
import app.subscription.SubscriptionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Activity hosting the flash map fragment.
 */
public final class GoogleMapsFlashActivity extends BaseAppActivity implements SubscriptionManager.SubscriptionStateListener {

    /**
     * Set in onCreate; holds the root view and the toolbar used as the support action bar.
     */
    private FlashActivityBinding binding;

    /**
     * Shows a dialog only for the MESSAGE_ALARM action and ignores any other action.
     */
    private void showAlarmDialog(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // An intent reopened from recents still carries its old action, so this flag check keeps
        // an old alarm from showing again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }

        if (Intrinsics.areEqual(intent.getAction(), "com.jaldavia.app.MESSAGE_ALARM")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            final String title = intent.getStringExtra("title");
            final String message = intent.getStringExtra("message");

            // Title and message are optional extras, and a missing one leaves that part of the
            // dialog unset.
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    protected void onLocationStateChanged(final Boolean locationEnabled) {
        super.onLocationStateChanged(locationEnabled);
        // The fragment's screenRect is called only when no location is stored; otherwise nothing
        // runs beyond the super call.
        if (LocationPrefs.getLocation(this) == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flashFragment);
            final FlashFragmentApi flashFragment = fragment instanceof GoogleMapsFlashFragment ? (GoogleMapsFlashFragment) fragment : null;
            if (flashFragment != null) {
                flashFragment.screenRect();
            }
        }
    }

    @Override
    public void onStateChanged(final SubscriptionState state) {
        if (state == SubscriptionState.FREE_USER) {
            // A Kotlin Lambda implementing Function0, so that AdsHelper.initialize can call it
            // back; invoke returns Unit.INSTANCE because a Kotlin function returning Unit must
            // return that object.
            class CookieConsentAction extends Lambda implements Function0 {
                CookieConsentAction() {
                    super(0);
                }

                public final void startCookieConsent() {
                    // Consent is asked for only while AdsHelper reports that it is still needed.
                    if (AdsHelper.needsCookieConsent()) {
                        startActivity(new Intent(GoogleMapsFlashActivity.this, AskForCookiesActivity.class));
                    }
                }

                @Override
                public Object invoke() {
                    startCookieConsent();
                    return Unit.INSTANCE;
                }
            }
            AdsHelper.initialize(this, new CookieConsentAction());
        }
    }

    @Override
    protected String getTrackingId() {
        return getString(R.string.track_id_flash);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated before setContentView and setSupportActionBar because the
        // toolbar comes from it.
        binding = FlashActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        // Handles an alarm carried by the launching intent; later intents reach showAlarmDialog
        // through onNewIntent.
        showAlarmDialog(getIntent());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.nav_flash);
        }

        final ActionBar actionBar1 = getSupportActionBar();
        if (actionBar1 != null) {
            actionBar1.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flashFragment);
        final GoogleMapsFlashFragment flashFragment = fragment instanceof GoogleMapsFlashFragment ? (GoogleMapsFlashFragment) fragment : null;

        if (intent.hasExtra("flash_location")) {
            if (flashFragment != null) {
                // The fragment reads the flash from the intent first, and showInitialFlash then
                // displays it.
                flashFragment.readInitialFlash(intent);
            }
            if (flashFragment != null) {
                flashFragment.showInitialFlash();
            }
        }

        final JaldaViaLocation extra = intent.getParcelableExtra("location");

        if (extra != null) {
            // The location is selected, as the map reads it, even when no flash fragment is
            // present. The camera move comes after storing.
            new LocationPrefs(this).setSelectedLocation(extra);
            if (flashFragment != null) {
                flashFragment.moveCameraToLocation(true);
            }
        }

        // The alarm dialog is checked last, after the fragment has been updated.
        showAlarmDialog(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes this activity rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a token refresh is requested each time the screen comes back.
        PushNotificationsService.requestTokenUpdate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so onStateChanged fires only while
        // the activity is started and the manager does not keep it after stop.
        SubscriptionManager.INSTANCE.addSubscriptionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SubscriptionManager.INSTANCE.removeSubscriptionListener(this);
    }

    /**
     * Refreshes the hosted flash fragment, if present.
     */
    @Override
    public void refreshFlashFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flashFragment);
        final GoogleMapsFlashFragment flashFragment = fragment instanceof GoogleMapsFlashFragment ? (GoogleMapsFlashFragment) fragment : null;
        if (flashFragment != null) {
            // Leaves to the fragment the check of whether a refresh applies.
            flashFragment.refreshIfVisible();
        }
    }

    @Override
    public Intent getFlashIntroIntent() {
        // Targets the FlashIntroActivity imported from the views.maps package.
        return new Intent(this, FlashIntroActivity.class);
    }

}

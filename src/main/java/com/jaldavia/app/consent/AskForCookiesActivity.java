/*
 * Shows a consent prompt where the user can open the ad consent screen, go to the subscription
 * screen or close it. The activity finishes when the user accepts all cookies or comes back from a
 * successful subscription.
 */
package com.jaldavia.app.consent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;

import com.selmemex.mobilesdk.ConsentChoices;
import com.selmemex.mobilesdk.ConsentManager;
import com.selmemex.mobilesdk.event.UiEvent;
import com.selmemex.mobilesdk.event.UiEventListener;
import com.jaldavia.app.ads.AdsHelper;
import com.jaldavia.app.databinding.AskForCookiesBinding;
import com.jaldavia.app.views.subscriptions.SubscribeActivity;

public final class AskForCookiesActivity extends AppCompatActivity {
    private AskForCookiesBinding binding;

    /**
     * Only hands off to AdsHelper and does not finish this activity; the accept-all event seen by
     * the listener built in createUiEventListener closes it.
     */
    private static final void onAdsClick(View it) {
        AdsHelper.showConsentScreen();
    }

    /**
     * The request code 1000 is never checked on return, because onActivityResult finishes on any
     * RESULT_OK.
     */
    private static final void onSubscribeClick(AskForCookiesActivity activity, View it) {
        activity.startActivityForResult(new Intent(activity, SubscribeActivity.class), 1000);
    }

    private static final void onCloseClick(AskForCookiesActivity activity, View it) {
        activity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AskForCookiesBinding inflated = AskForCookiesBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated.getRoot());
        binding.adsButton.setOnClickListener(view -> onAdsClick(view));
        binding.subscribeButton.setOnClickListener(view -> onSubscribeClick(this, view));
        binding.closeButton.setOnClickListener(view -> onCloseClick(this, view));
        // The listener is registered on the ConsentManager singleton but holds the activity only
        // weakly, so the registration does not keep a finished activity in memory.
        ConsentManager.INSTANCE.addUiEventListener(createUiEventListener(new WeakReference<>(this)));
    }

    /**
     * Finishes the activity on an accept-all click, but only while it is still reachable and not
     * destroyed. Other events and every error are ignored.
     */
    private static UiEventListener createUiEventListener(final WeakReference<AskForCookiesActivity> ref) {
        return new UiEventListener() {
            @Override
            public void onEvent(UiEvent event) {
                AskForCookiesActivity activity = ref.get();
                if (event == UiEvent.ACCEPT_ALL_BUTTON_CLICKED && activity != null && !activity.isDestroyed()) {
                    activity.finish();
                }
            }

            @Override
            public void onError(ConsentChoices error) {
                // Errors are ignored.
            }
        };
    }
}

/*
 * Extends the base flash fragment with a pro layout whose scanner beam animates until an update is
 * scheduled. createHttpClient shows the scanner again and records scanStartTime. onUpdateScheduled
 * then hides the scanner at once, or posts the hide on handler2 so that it lands 5000 ms after the
 * start when the scan began under 2200 ms ago. d pushes scanStartTime 2800 ms ahead while the
 * scanner is visible, and e drops any hide still pending. The view setup also ties the radar
 * toggle to the forecast overlay and the settings button to the menu.
 */
package com.jaldavia.app.flash.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.jaldavia.app.R;
import com.jaldavia.app.analytics.Analytics;
import com.jaldavia.app.menu.MenuActivity;

public class FlashFragment extends com.jaldavia.app.flash.FlashFragment {
    @InjectView(R.id.scanner)
    ImageView mScanner;
    @InjectView(R.id.scanner_beam)
    ImageView mScannerBeam;
    @InjectView(R.id.settings)
    ImageButton mSettings;
    /**
     * Only the delayed hide calls are posted here, so removing all its callbacks cancels a pending
     * hide and nothing else.
     */
    private Handler handler2 = new Handler();
    /**
     * Holds a SystemClock.elapsedRealtime timestamp in milliseconds; after d it can lie in the
     * future.
     */
    private long scanStartTime = 0;

    public FlashFragment() {
        super(R.layout.fragment_flash_pro);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        e(false);
    }

    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Timing starts with the first beam animation, so an early onUpdateScheduled still keeps
        // the scanner up for the full delay.
        scanStartTime = SystemClock.elapsedRealtime();
        updateLayer();
        // The clouds toggle is hidden here, leaving the radar toggle as the only overlay control.
        mToggleClouds.setVisibility(View.GONE);
        mToggleRadar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setOverlayLayer("forecast");
                } else {
                    setOverlayLayer((String) null);
                }
            }
        });
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getTracker(m()).a("settings");
                Analytics.getTracker(m()).a(new HitBuilders.AppViewBuilder().a());
                startActivity(new Intent(m(), MenuActivity.class));
            }
        });
    }

    // rotates the scanner beam one full turn and restarts itself when done
    private void updateLayer() {
        ViewCompat.animate(mScannerBeam).d(360.0F).setInterpolator(new LinearInterpolator()).a(2000L).a(new Runnable() {
            @Override
            public void run() {
                updateLayer();
            }
        });
    }

    @Override
    public void d() {
        super.d();
        if (mScanner.getVisibility() == View.VISIBLE) {
            // Example: if onUpdateScheduled follows right away, the elapsed time is -2800, which
            // is under 2200, so the hide is posted 7800 ms later.
            scanStartTime = SystemClock.elapsedRealtime() + 2800;
        }
    }

    @Override
    public void e() {
        super.e();
        handler2.removeCallbacksAndMessages(null);
    }

    private void showAds() {
        // The views are null before injection and after the injector's reset, so a delayed call
        // arriving then does nothing.
        if (mScannerBeam != null) {
            mScannerBeam.animate().cancel();
            mScannerBeam.setVisibility(View.GONE);
            mScanner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void createHttpClient() {
        super.createHttpClient();
        // Cancels a pending hide first, so it cannot remove the scanner that is about to be shown
        // again.
        handler2.removeCallbacksAndMessages(null);
        // Only a hidden scanner is shown again and retimed; an already visible one keeps its
        // current start time.
        if (mScanner.getVisibility() == View.GONE) {
            mScanner.setVisibility(View.VISIBLE);
            mScannerBeam.setVisibility(View.VISIBLE);
            scanStartTime = SystemClock.elapsedRealtime();
            updateLayer();
        }
    }

    @Override
    protected void onUpdateScheduled() {
        // Example: elapsed 1000 ms gives a 4000 ms delay, so the hide lands 5000 ms after the
        // start; elapsed 2200 ms or more hides immediately.
        if (SystemClock.elapsedRealtime() - scanStartTime < 2200) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAds();
                }
            }, 5000 - (SystemClock.elapsedRealtime() - scanStartTime));
        } else {
            showAds();
        }
    }
}

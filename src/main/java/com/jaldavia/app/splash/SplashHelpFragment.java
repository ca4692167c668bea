/*
 * Inflates the help layout, binds its image view with ButterKnife, then sets the image height as a
 * fixed fraction of the screen width.
 */
package com.jaldavia.app.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.AdsFragment;

public class SplashHelpFragment extends AdsFragment {
    @InjectView(R.id.image)
    View mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_splash_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        int width = getResources().getDisplayMetrics().widthPixels;
        // Height tracks the screen width: a 1080-pixel-wide screen gives (int)(1080 × 0.35752213)
        // = (int)386.12 = 386 pixels, and requestLayout makes the changed params take effect.
        mImage.getLayoutParams().height = (int)(width * 0.35752213f);
        mImage.requestLayout();
     }
}

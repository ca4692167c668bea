/*
 * Inflates the flash help layout and binds its image view. It then sets the image's height to a
 * fixed fraction of the screen width, so the image keeps its proportions on any device.
 */
package com.jaldavia.app.flash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.AdsFragment;

public class FlashHelpFragment extends AdsFragment {

    @InjectView(R.id.image) View mImage;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_flash_help, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before mImage is used below, or the field is still null.
        ButterKnife.inject(this, view);

        // Scale the image height with the screen width
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080-pixel-wide screen gives 0.35752213 × 1080 ≈ 386.1, truncated to 386
        // pixels. Changing the layout params alone does not trigger a new layout, hence
        // requestLayout.
        mImage.getLayoutParams().height = (int) (0.35752213f * width);
        mImage.requestLayout();
    }
}

package com.jaldavia.app.splash;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.ui.BaseFragment;

public class SplashHelpFragment extends BaseFragment {
    @InjectView
    View mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = m().getLayoutInflater().inflate(R.layout.fragment_splash_help, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.a(this, view);

        DisplayMetrics displayMetrics = n().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        // The height follows the screen width at a fixed ratio. For example, a width of 1080 gives
        // 386.12, which is truncated to 386 pixels.
        mImage.getLayoutParams().height = (int)(width * 0.35752213f);
        // Applies the changed layout params to the view.
        mImage.requestLayout();
     }
}

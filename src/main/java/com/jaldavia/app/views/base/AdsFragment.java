/*
 * Forwards the fragment's destroy, pause and resume lifecycle calls to Ads, passing adData, which
 * starts as an empty array that subclasses may replace.
 */
package com.jaldavia.app.views.base;

import androidx.fragment.app.Fragment;

import com.jaldavia.app.ads.Ads;

public class AdsFragment extends Fragment {

    protected byte[] adData = new byte[0];

    @Override
    public void onDestroy() {
        super.onDestroy();
        Ads.destroyAds(adData);
    }

    @Override
    public void onPause() {
        super.onPause();
        Ads.pauseAds(adData);
    }

    @Override
    public void onResume() {
        super.onResume();
        Ads.resumeAds(adData);
    }
}

/*
 * Base fragment that passes its adState array to Ads on resume, pause and destroy, each time after
 * the superclass callback has run.
 */
package com.jaldavia.app.ui;

import android.support.v4.app.Fragment;

import com.jaldavia.app.ads.Ads;

public class BaseFragment extends Fragment {
    protected byte[] adState = new byte[0];

    @Override
    public void onResume() {
        super.onResume();

        Ads.resume(adState);
    }

    @Override
    public void onPause() {
        super.onPause();

        Ads.pause(adState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Ads.destroy(adState);
    }
}

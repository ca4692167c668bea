package com.jaldavia.app.splash;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;

public class SplashHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // Runs only on a fresh start, not when the activity is restored from saved state.
        if (savedInstanceState == null) {
            e().a()
                    .b(R.id.fragment, new SplashHelpFragment())
                    .a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .b();
        }

        g().b(true);
    }

    @Override
    public boolean h() {
        finish();
        return true;
    }
}

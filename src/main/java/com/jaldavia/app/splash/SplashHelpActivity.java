/*
 * Shows the splash help fragment in a single-fragment layout, with an up button that simply closes
 * the activity.
 */
package com.jaldavia.app.splash;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.BaseActivity;

public class SplashHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // Skipped on recreation, since the fragment manager restores the fragment already placed
        // in R.id.fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new SplashHelpFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity; returning true marks the navigation as handled.
        finish();
        return true;
    }
}

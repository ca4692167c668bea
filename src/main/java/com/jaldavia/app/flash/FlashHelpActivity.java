/*
 * Shows FlashHelpFragment in a single-fragment layout and finishes when the Up button is pressed.
 */
package com.jaldavia.app.flash;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.BaseActivity;

public class FlashHelpActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores the existing one and a second replace would be redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new FlashHelpFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up simply closes this screen rather than launching a parent activity.
     */
    @Override public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

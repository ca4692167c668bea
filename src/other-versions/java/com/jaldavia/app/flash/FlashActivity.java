/*
 * Hosts FlashFragment for the location passed in the "location" extra and finishes at once when
 * none is given. The fragment is built with that location and the "show_selector" flag, which
 * defaults to true. The activity implements the fragment's contract, so the help menu item opens
 * FlashHelpActivity.
 */
package com.jaldavia.app.flash;

import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;

public class FlashActivity extends BaseActivity implements FlashFragment.FlashFragmentContract {


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JaldaViaLocation selectedLocation = getIntent().getParcelableExtra("location");
        // With no location the activity finishes without setting content or touching the action
        // bar.
        if (selectedLocation == null) {
            finish();
        } else {
            setContentView(R.layout.single_fragment);
            // Only on first creation, since a restored fragment manager already holds the
            // fragment.
            if (savedInstanceState == null) {
                boolean showSelectLocation = getIntent().getBooleanExtra("show_selector", true);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment,
                                new FlashFragmentBuilder().setSelectedLocation(selectedLocation).setShowLocationSelector(showSelectLocation).build())
                        .commit();
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Called by FlashFragment through its contract when its help menu item is chosen.
     */
    @Override public void showHelp() {
        startActivity(new Intent(this, FlashHelpActivity.class));
    }
}

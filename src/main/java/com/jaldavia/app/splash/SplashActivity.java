/*
 * Shows a splash map for the location carried in the launching intent, closing at once when none
 * arrives, and opens the help screen when the map fragment calls showHelp through its contract.
 */
package com.jaldavia.app.splash;

import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.BaseActivity;

public class SplashActivity extends BaseActivity implements SplashMapFragment.SplashMapFragmentContract {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JaldaViaLocation location = getIntent().getParcelableExtra("location");
		if (location == null) {
			finish();
		} else {
			setContentView(R.layout.single_fragment);

			// Added only on a fresh start; after recreation the fragment manager restores the
			// existing fragment, and show_selector defaults to true.
			if (savedInstanceState == null) {
				boolean showLocationSelector = getIntent().getBooleanExtra("show_selector", true);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment, new SplashMapFragmentBuilder().withSelectedLocation(location).withShowLocationSelector(showLocationSelector).build()).commit();
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public void showHelp() {
		startActivity(new Intent(this, SplashHelpActivity.class));
    }

}

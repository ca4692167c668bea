package com.jaldavia.app.splash;

import android.content.Intent;
import android.os.Bundle;

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;

public class SplashActivity extends BaseActivity implements SplashMapFragment.SplashMapFragmentContract {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JaldaViaLocation location = getIntent().getParcelableExtra("location");
		// Without a location extra, the activity closes at once.
		if (location == null) {
			finish();
		} else {
			setContentView(R.layout.single_fragment);

			// Skipped when restoring from saved state. show_selector defaults to true when the
			// extra is absent.
			if (savedInstanceState == null) {
				boolean showLocationSelector = getIntent().getBooleanExtra("show_selector", true);
				e().a().a(R.id.fragment, new SplashMapFragmentBuilder().withSelectedLocation(location).withShowLocationSelector(showLocationSelector).build()).b();
			}
			g().b(true);
			g().a(true);
		}
	}

	@Override
	public void showHelp() {
		startActivity(new Intent(this, SplashHelpActivity.class));
    }

}

/*
 * Page shown in slot 0 when the pager follows the device location but the network location
 * provider is off. One button opens the system location settings; the other launches
 * EditFavoritesActivity through the parent fragment, so that MyWeatherFragment's onActivityResult
 * receives request code 1000 and applies the chosen fixed location.
 */
package com.jaldavia.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

public class LocationNotEnabledFragment extends Fragment implements View.OnClickListener {
	@InjectView(R.id.location_settings)
	Button mLocationSettings;
	@InjectView(R.id.fixed_location)
	Button mFixedLocation;

	public LocationNotEnabledFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_not_enabled, container, false);
		// Binding has to come before the listener calls below, which would otherwise hit null
		// buttons.
		ButterKnife.inject(this, view);

		mLocationSettings.setOnClickListener(this);
		mFixedLocation.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mLocationSettings) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} else if (v == mFixedLocation) {
			getParentFragment().startActivityForResult(new Intent(getActivity(), EditFavoritesActivity.class), 1000);
		}
	}
}

/*
 * Hosts the location search fragment and acts on the location the user picks in it. When the
 * activity is launched for a home-screen widget, meaning the intent carries an app widget id, the
 * pick is saved under that widget's id and a widget update is started. Otherwise the pick is
 * returned to the caller as result extras. Both paths then hide the keyboard and finish after a
 * short delay.
 */
package com.jaldavia.app.views.settings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import app.jaldavia.shared.LocationStore;

import com.jaldavia.app.R;
import com.jaldavia.app.appwidget.WidgetUpdateJobService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.location.JaldaviaLocationResolver;
import com.jaldavia.app.views.base.BaseActivity;

public class EditFavoritesActivity extends BaseActivity implements
		LocationSearchFragment.OnLocationSelectedListener {
	private static final int REQUEST_CODE_LOCATION_SETTINGS = 1010;

	public static final String EXTRA_SELECTED_LOCATION = "location";
	public static final String EXTRA_CURRENT_LOCATION_SELECTED = "is_current";
	public static final String EXTRA_LOCATION_ADDED = "location_added";

	private JaldaviaLocationResolver mLocationResolver;

	/**
	 * Holds INVALID_APPWIDGET_ID unless the launching intent carried a widget id; it decides which
	 * result path onLocationSelected takes.
	 */
	private int appWidgetId;

	/**
	 * Whether saved locations may be removed by swiping them in the location search fragment.
	 */
	protected boolean allowLocationRemoval() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		setContentView(R.layout.activity_edit_favorites);

		int containerId = R.id.root_container;

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager restores the fragment on its own, so adding it
		// again would create a second copy.
		if(savedInstanceState == null) {
			fm.beginTransaction()
					.add(containerId, LocationSearchFragment.newInstance(allowLocationRemoval()))
					.commit();
		}

		mLocationResolver = new JaldaviaLocationResolver(this);
		mLocationResolver.setLocationSettingsRequestCode(REQUEST_CODE_LOCATION_SETTINGS);
	}

	@Override
	public void onLocationSelected(JaldaViaLocation location, boolean current, boolean added) {
		if(added) {
			// store additions in all location lists
			new LocationStore(this, "my_locations").add(location, false);
			new LocationStore(this, "flash").add(location, false);
			new LocationStore(this, "warning").add(location, true);
		}

		Intent data = new Intent();

		if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			// The preference key is the widget id as text, and the value is either
			// current_location or the location id. For example, widget 42 picking the current
			// location stores "42" mapped to "current_location".
			getSharedPreferences("widget_shared_prefs", Context.MODE_PRIVATE).edit()
					.putString(Integer.toString(appWidgetId), current ? "current_location" : location.id)
					.apply();

			WidgetUpdateJobService.start(this);
		} else {
			data.putExtra(EXTRA_SELECTED_LOCATION, location);
			data.putExtra(EXTRA_CURRENT_LOCATION_SELECTED, current);
			data.putExtra(EXTRA_LOCATION_ADDED, added);
		}

		// RESULT_OK is set on both paths, but the widget path carries only the widget id and no
		// location extras.
		setResult(RESULT_OK, data);
		hideKeyboardAndFinish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			hideKeyboardAndFinish();
		}
		// For home, the delayed finish is scheduled and the event still goes on to the superclass
		// handling.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The finish is delayed by 100 ms through a Handler on the current thread's looper, so the
	 * keyboard starts hiding before the activity closes. The activity can still receive calls
	 * during that delay.
	 */
	private void hideKeyboardAndFinish() {
		//Hide keyboard before finishing
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null && inputManager!=null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		//Finish activity after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

}

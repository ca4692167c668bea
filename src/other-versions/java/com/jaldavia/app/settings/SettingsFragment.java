/*
 * Builds the settings screen in code: unit, notification, region and about sections come from XML,
 * and one checkbox per saved location is added for flash notifications, with the current or fixed
 * location first. Those checkboxes are not persisted; their ticks are read from the flash
 * favorites list when the view is created and written back by position to the splash and flash
 * lists in onPause. The use-location checkbox and the fixed-location picker keep LocationUtil's
 * fixed/current choice in step with the title of the first entry. addCurrentOrFixedLocation
 * prepends that first entry both when building and when saving, so key flash_i points at the same
 * list position each time.
 */
package com.jaldavia.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.jaldavia.app.R;
import com.jaldavia.app.gcm.GcmIntentService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.search.SelectPlaceActivity;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {
	private CheckBoxPreference useLocationPreference;
	private Preference fixedLocationPreference;
	private LocationUtil locationUtil;
	/**
	 * my_locations supplies the locations listed; splash and flash record which of them are
	 * ticked.
	 */
	private FavoritesUtil locationsFavorites;
	private FavoritesUtil splashFavorites;
	private FavoritesUtil flashFavorites;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue returns -1 when the stored value is not among the entry values,
				// which clears the summary instead of showing a raw key.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);
			} else if (preference instanceof RingtonePreference) {
				// For ringtone preferences, look up the correct display value
				// using RingtoneManager.
				if (TextUtils.isEmpty(stringValue)) {
					// Empty values correspond to 'silent' (no ringtone).
					preference.setSummary(R.string.pref_ringtone_silent);

				} else {
					Ringtone ringtone = RingtoneManager.getRingtone(
							preference.getContext(), Uri.parse(stringValue));

					if (ringtone == null) {
						// Clear the summary if there was a lookup error.
						preference.setSummary(null);
					} else {
						// Set the summary to reflect the new ringtone display
						// name.
						String name = ringtone.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}
			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true lets the new value be stored; this listener only changes what is
			// displayed.
			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #summaryChangeListener
	 */
	private static void bindSummary(Preference preference) {
		// Null is tolerated because callers pass findPreference results straight in, and a key may
		// not be present on the screen.
		if (preference != null) {
			// Set the listener to watch for value changes.
			preference.setOnPreferenceChangeListener(summaryChangeListener);

			// Trigger the listener immediately with the preference's
			// current value.
			summaryChangeListener.onPreferenceChange(preference,
					PreferenceManager.getDefaultSharedPreferences(
							preference.getContext()).getString(
							preference.getKey(), ""));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onViewCreated reads them to build and tick the location checkboxes.
		locationsFavorites = new FavoritesUtil(getActivity(), "my_locations");
		splashFavorites = new FavoritesUtil(getActivity(), "splash");
		flashFavorites = new FavoritesUtil(getActivity(), "flash");
		locationUtil = new LocationUtil(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getPreferenceScreen stays null until the first addPreferencesFromResource, so on a fresh
		// fragment the units prefs are loaded without this header.
		if (getPreferenceScreen() != null) {
			PreferenceCategory catNotifications = new PreferenceCategory(getActivity());
			catNotifications.setTitle(R.string.pref_header_units);
			getPreferenceScreen().addPreference(catNotifications);
		}
		addPreferencesFromResource(R.xml.pref_units);

		PreferenceCategory catNotifications = new PreferenceCategory(getActivity());
		catNotifications.setTitle(R.string.pref_header_notifications);
		getPreferenceScreen().addPreference(catNotifications);

		getPreferenceScreen().removePreference(findPreference("unit_temperature"));
		getPreferenceScreen().removePreference(findPreference("unit_wind"));

		addPreferencesFromResource(R.xml.pref_notification);
		PreferenceCategory catFlash = new PreferenceCategory(getActivity());
		catFlash.setTitle(R.string.pref_flash);
		getPreferenceScreen().addPreference(catFlash);
		// The flash header, like each flash checkbox, is disabled while the enable_notifications
		// preference is off.
		catFlash.setDependency("enable_notifications");
		// Adds flash_0, flash_1 and so on, one per location, ticked from flashFavorites.
		addLocationPreferences("flash_", locationsFavorites, flashFavorites);

		addPreferencesFromResource(R.xml.user_prefs);
		ListPreference regionDialog = (ListPreference) findPreference(getString(R.string.pref_key_region));
		// first holds display names and second the stored keys; they are used in parallel, so
		// entry i must match value i.
		Pair regionPair = LocationUtil.getRegions();
		List regions = (List) regionPair.first;
		List regionKeys = (List) regionPair.second;
		regionDialog.setEntries((CharSequence[]) regions.toArray(new CharSequence[regions.size()]));
		regionDialog.setEntryValues((CharSequence[]) regionKeys.toArray(new CharSequence[regionKeys.size()]));
		bindSummary(regionDialog);

		addPreferencesFromResource(R.xml.pref_about);

		bindSummary(findPreference("unit_distance"));
		bindSummary(findPreference("unit_temperature"));
		bindSummary(findPreference("unit_wind"));

		bindSummary(findPreference( "notifications_new_message_ringtone" ) );

		Preference aboutPref = findPreference("about");
		aboutPref.setTitle(getString(R.string.app_name) + " v1.5.1 (119)");
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// The counter lives in this listener, so it keeps counting across clicks for as long
			// as the listener is attached.
			private int clickCount = 0;

			@Override
			public boolean onPreferenceClick(Preference preference) {
				clickCount++;
				// Every fifth click resets the count and opens the debug mail; clicks one to four
				// only count.
				if (clickCount >= 5) {
					clickCount = 0;
					sendDebugInfo();
				}
				return true;
			}
		});

		/*
		 * Current/fixed location
		 */
		useLocationPreference = (CheckBoxPreference) findPreference("use_location");
		fixedLocationPreference = findPreference("fixed_location");

		// If the XML lacks either key, none of the location listeners below is installed.
		if (fixedLocationPreference != null && useLocationPreference != null) {
			fixedLocationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					selectFixedLocation();
					return true;

				}
			});

			// The checkbox shows the inverse of the stored fixed-location flag, and the picker is
			// enabled only while the checkbox is clear.
			useLocationPreference.setChecked(!locationUtil.isUsingFixedLocation());
			fixedLocationPreference.setEnabled(!useLocationPreference.isChecked());

			useLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object value) {
					// Unchecking switches to the fixed location and retitles the first
					// notification entries. A placeholder titled pref_fixed_location stands in
					// when no fixed location has been saved. This screen adds no splash_ entries, so
					// splash_0 may be missing.
					Boolean checked = (Boolean) value;
					// The stored flag is the inverse of the checkbox: checked means use the
					// current location.
					locationUtil.setUseFixedLocation(!checked);
					fixedLocationPreference.setEnabled(!checked);
					Preference current0 = findPreference("splash_0");
					Preference current1 = findPreference("flash_0");
					if (!checked) {
						JaldaViaLocation fixed = LocationUtil.getFixedLocation(getActivity(), null);
						if (fixed == null) {
							fixed = new JaldaViaLocation();
							fixed.id = "fixed";
							fixed.name = getString(R.string.pref_fixed_location);
						}
						if (current0 != null) {
							current0.setTitle(fixed.name);
							current0.setSummary(null);
						}

						current1.setTitle(fixed.name);
						current1.setSummary(null);

					} else {
						// The summary shows the name getCurrentLocation returns, or nothing when
						// it returns null.
						JaldaViaLocation current = LocationUtil.getCurrentLocation(getActivity());
						if (current0 != null) {
							current0.setTitle(getString(R.string.current_location));
							current0.setSummary(current == null ? null : current.name);
						}

						current1.setTitle(getString(R.string.current_location));
						current1.setSummary(current == null ? null : current.name);
					}
					return true;
				}
			});

			// Shows the saved fixed place under the picker; with none saved, the summary from XML
			// stays.
			JaldaViaLocation fixed = locationUtil.getFixedLocation(null);
			if (fixed != null) {
				fixedLocationPreference.setSummary(fixed.name);
			}
		}

	}

	/**
	 * Opens a mail composer via ACTION_SENDTO with a mailto URI, prefilled with the app version,
	 * the push registration id, the device model and the OS release.
	 */
	private void sendDebugInfo() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:support@forecast-app.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android debug information");
		intent.putExtra(Intent.EXTRA_TEXT, String.format(
				"Version: %1$s\nToken: %2$s\nDevice: %3$s\nBuild: %4$s", "1.5.1",
				GcmIntentService.getRegistrationId(getActivity()), Build.MODEL, Build.VERSION.RELEASE));
		startActivity(intent);
	}

	private void selectFixedLocation() {
		Intent intent = new Intent(getActivity(), SelectPlaceActivity.class);
		// Request code 0 is what onActivityResult checks to recognise this pick.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a confirmed pick from the request above is handled; a cancelled picker leaves the
		// settings as they were.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			JaldaViaLocation place = intent.getParcelableExtra("location");
			List<JaldaViaLocation> locations = new ArrayList<JaldaViaLocation>(1);
			locationUtil.saveFixedLocation(place);
			// Choosing a place both stores it and switches to fixed-location mode, then renames
			// the first notification entry to the place.
			locationUtil.setUseFixedLocation(true);
			addCurrentOrFixedLocation(locations);
			CheckBoxPreference current0 = (CheckBoxPreference) findPreference("splash_0");
			CheckBoxPreference current1 = (CheckBoxPreference) findPreference("flash_0");

			if (current0 != null) {
				current0.setTitle(place.name);
				current0.setSummary(null);
			}

			current1.setTitle(place.name);
			current1.setSummary(null);
			locationUtil.saveFixedLocation(place);
			if (fixedLocationPreference != null)
				fixedLocationPreference.setSummary(place.name);
		}
	}

	/**
	 * Creates one non-persisted checkbox per location, keyed prefix plus list index; for example,
	 * with current location on and favorites A and B, the keys are flash_0 for current, flash_1
	 * for A and flash_2 for B.
	 */
	private void addLocationPreferences(final String prefix, final FavoritesUtil favorites, final FavoritesUtil notifyFavorites) {
		List<JaldaViaLocation> locations = favorites.getFavorites();
		addCurrentOrFixedLocation(locations);
		for (int i = 0; i < locations.size(); i++) {
			JaldaViaLocation location = locations.get(i);
			CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
			// The ticked state lives in notifyFavorites and is written back by saveFavorites, so
			// SharedPreferences keeps no value under these keys.
			checkBoxPreference.setPersistent(false);
			checkBoxPreference.setTitle(location.name);
			// The current-location entry gets the generic label as title and the place name as
			// summary.
			if (location.id.equals("current")) {
				checkBoxPreference.setSummary(location.name);
				checkBoxPreference.setTitle(R.string.current_location);
			}
			checkBoxPreference.setKey(prefix + i);
			// The tick is looked up by location id, while saving goes by list position.
			checkBoxPreference.setChecked(notifyFavorites.isFavorite(location.id));
			getPreferenceScreen().addPreference(checkBoxPreference);
			// Each checkbox is disabled while enable_notifications is off.
			checkBoxPreference.setDependency("enable_notifications");
		}
	}

	private boolean isUsingFixedLocation() {
		return locationUtil.isUsingFixedLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause covers every way of leaving the screen, including opening the place
		// picker.
		saveFavorites();
	}

	/**
	 * Rebuilds the list in the same order as addLocationPreferences, so index i maps to the same
	 * location, then clears both lists and refills them from the ticked checkboxes. A key with no
	 * checkbox counts as unticked; since this screen adds no splash_ keys, splashFavorites ends up
	 * empty.
	 */
	private void saveFavorites() {
		List<JaldaViaLocation> locations = locationsFavorites.getFavorites();
		addCurrentOrFixedLocation(locations);
		splashFavorites.clearAll();
		flashFavorites.clearAll();
		for (int i = 0; i < locations.size(); i++) {
			JaldaViaLocation location = locations.get(i);
			CheckBoxPreference splash = (CheckBoxPreference) findPreference("splash_" + i);
			CheckBoxPreference flash = (CheckBoxPreference) findPreference("flash_" + i);
			if (splash != null && splash.isChecked())
				splashFavorites.addFavorite(location, false);
			if (flash != null && flash.isChecked())
				flashFavorites.addFavorite(location, false);
		}
		onFavoritesSaved();
	}

	private void onFavoritesSaved() {}

	/**
	 * Inserts the entry for the active location mode at index 0 of the given list, changing that
	 * list. In fixed mode it is the saved place, or a placeholder with id fixed and the
	 * pref_fixed_location label; otherwise it is the current location, or a blank one named
	 * current_location.
	 */
	private void addCurrentOrFixedLocation(List<JaldaViaLocation> locations) {
		JaldaViaLocation current;
		if (isUsingFixedLocation()) {
			current = locationUtil.getFixedLocation(null);
			if (current != null)
				locations.add(0, current);
			else {
				current = new JaldaViaLocation();
				current.id = "fixed";
				current.name = getString(R.string.pref_fixed_location);
				locations.add(0, current);
			}
		} else {
			current = locationUtil.getCurrentLocation();
			if (current == null) {
				current = new JaldaViaLocation();
				current.name = getString(R.string.current_location);
			}
			// The id is overwritten even on a real location, which lets addLocationPreferences
			// recognise this entry as the current-location slot.
			current.id = "current";
			locations.add(0, current);
		}
	}

}

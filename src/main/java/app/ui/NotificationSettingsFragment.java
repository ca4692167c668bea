/*
 * Builds and persists a notification settings screen: the preference tree, location checkboxes,
 * summaries and click handlers are assembled in onViewCreated, and the checkbox state is written
 * back to location stores on pause. Location checkboxes use keys of the form prefix plus list
 * index. The list behind them is always a store's locations with a current-or-fixed entry inserted
 * at index 0, so key "flash_0" names that entry. Saving rebuilds the list the same way and reads
 * checkbox i for location i. The stores and locationPrefs are created in onCreate and used by
 * every later step.
 */
package app.ui;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.FCMMessagingService;
import com.jaldavia.app.services.fcm.PushNotificationsService;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends PreferenceFragment {
    /**
     * Both location controls are kept as fields because the use_location change listener enables
     * and disables fixedLocation.
     */
    private CheckBoxPreference useLocation;
    private Preference fixedLocation;
    private LocationPrefs locationPrefs;
    /**
     * Named stores: my_locations is the source list, and splash, flash and warning hold the
     * locations selected for each kind of alert.
     */
    private LocationStore splashStore;
    private LocationStore myLocationsStore;
    private LocationStore warningStore;
    private LocationStore flashStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myLocationsStore = new LocationStore(getActivity(), "my_locations");
        splashStore = new LocationStore(getActivity(), "splash");
        warningStore = new LocationStore(getActivity(), "warning");
        flashStore = new LocationStore(getActivity(), "flash");

        locationPrefs = new LocationPrefs(getActivity());

        // Channels are created here so the channel settings preference added later has an existing
        // channel to open.
        PushNotificationsService.initChannels(getContext());
        PushNotificationsService.createFlashChannel(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, sent by openLocationPicker, carries a picked location.
        if(resultCode != Activity.RESULT_OK || requestCode != 0) {
            return;
        }

        JaldaViaLocation location = data.getParcelableExtra("location");
        List<JaldaViaLocation> locations = new ArrayList<>(1);

        locationPrefs.setFixedLocation(location);
        locationPrefs.setUseFixedLocation(true);

        addCurrentOrFixedLocation(locations);

        // The picked location becomes the fixed entry at index 0, so the index-0 checkboxes are
        // retitled to its name.
        CheckBoxPreference splash = (CheckBoxPreference) findPreference("splash_0");
        CheckBoxPreference flash = (CheckBoxPreference) findPreference("flash_0");
        // Only flash_ checkboxes are added by this fragment itself, so splash_0 may be absent and
        // is null-checked.
        if (splash != null) {
            splash.setTitle(location.name);
            splash.setSummary(null);
        }

        flash.setTitle(location.name);
        flash.setSummary(null);

        locationPrefs.setFixedLocation(location);

        if (fixedLocation != null) {
            fixedLocation.setSummary(location.name);
        }
    }

    /**
     * Adds a preference that opens system settings: the app details page when POST_NOTIFICATIONS
     * is not granted, otherwise the settings page of the given notification channel.
     */
    private void addChannelSettingsPreference(String channelId) {
        Preference flashPreference = new Preference(getActivity());
        flashPreference.setTitle(R.string.flash_channel_preference_title);
        flashPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                    startActivity(intent);
                }

                return true;
            }
        });
        getPreferenceScreen().addPreference(flashPreference);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The location checkboxes are non-persistent, so their state survives only because it is
        // copied into the stores here.
        saveNotificationSettings();
    }

    /**
     * Rebuilds the location list in the same order as addLocationPreferences, so checkbox key
     * "flash_" + i refers to location i. For example, with stored [A, B] the list is [current, A,
     * B]; if flash_1 is checked, A goes into flashStore. If the stored list changes between
     * building and saving, the indexes shift.
     */
    private void saveNotificationSettings() {
        List<JaldaViaLocation> locations = myLocationsStore.getAll();
        addCurrentOrFixedLocation(locations);

        // The stores are emptied and refilled, so afterwards they hold exactly the currently
        // checked locations.
        splashStore.clear();
        flashStore.clear();
        warningStore.clear();

        CheckBoxPreference cbp = (CheckBoxPreference) findPreference(getString(R.string.key_nowcast_warnings));
        // Warnings are one toggle applied to every location; a missing toggle counts as off.
        boolean showsWarningsPreference = cbp != null ? cbp.isChecked() : false;

        for (int i = 0; i < locations.size(); ++i) {
            JaldaViaLocation loc = locations.get(i);

            CheckBoxPreference splashCheckbox = (CheckBoxPreference) findPreference("splash_" + i);
            CheckBoxPreference flashCheckbox = (CheckBoxPreference) findPreference("flash_" + i);

            if (splashCheckbox != null && splashCheckbox.isChecked()) {
                splashStore.add(loc, false);
            }

            if (flashCheckbox != null && flashCheckbox.isChecked()) {
                flashStore.add(loc, false);
            }

            if (showsWarningsPreference) {
                warningStore.add(loc, false);
            }
        }
    }


    /**
     * Shared by every bound preference; it turns a raw stored value into a readable summary and
     * returns true so that the change is accepted.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;

                // An unknown value gives index -1, which clears the summary instead of indexing
                // the entries.
                int valueIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(valueIndex >= 0 ? listPreference.getEntries()[valueIndex] : null);
            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value is shown with the "none" label.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.none);
                } else {
                    Uri uri = Uri.parse(stringValue);
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), uri);

                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        // If reading the title throws, the exception is logged and recorded, and
                        // the previous summary is left unchanged.
                        try {
                            preference.setSummary(ringtone.getTitle(preference.getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            } else {
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    // Binds preference summary to its value.
    private static void bindSummary(Preference preference) {
        // A null check is needed because some keys are removed from the screen or may not be
        // defined in the loaded XML.
        if (preference == null) return;

        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Runs the listener once with the stored value (default "") so the summary is correct
        // before any change happens.
        summaryUpdater.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).
                        getString(preference.getKey(), ""));
    }

    private void openLocationPicker() {
        // Request code 0 is the only code that onActivityResult accepts.
        startActivityForResult(new Intent(getActivity(), EditFavoritesActivity.class), 0);
    }

    private boolean isUsingFixedLocation() {
        return locationPrefs.isFixedLocationEnabled();
    }

    /**
     * Adds a location preference for current location or FIXED location to locations list
     */
    private void addCurrentOrFixedLocation(final List<JaldaViaLocation> locations) {
        // In fixed mode, uses the stored fixed location or a placeholder with id "fixed";
        // otherwise it uses the saved location or a placeholder named "current location".
        if (isUsingFixedLocation()) {
            JaldaViaLocation loc = locationPrefs.getFixedLocation(null);

            if (loc != null) {
                locations.add(0, loc);
            } else {
                loc = new JaldaViaLocation();
                loc.id = "fixed";
                loc.name = getString(R.string.fixed_location);

                locations.add(0, loc);
            }
        } else {
            JaldaViaLocation loc = locationPrefs.getSavedLocation();

            if (loc == null) {
                loc = new JaldaViaLocation();
                loc.name = getString(R.string.current_location);
            }
            // The id is forced to "current" even for a saved location, so that store lookups by id
            // match the current-location entry whichever place it names.
            loc.id = "current";

            locations.add(0, loc);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a fresh fragment there is no screen yet, so this category is only added when one
        // exists; the XML inflation below creates the screen or extends it.
        if (getPreferenceScreen() != null) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(R.string.preference_category_general);
            getPreferenceScreen().addPreference(category);
        }

        addPreferencesFromResource(R.xml.notification_prefs_library);

        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle(R.string.flash_channel_preference_title);
        getPreferenceScreen().addPreference(category);
        getPreferenceScreen().removePreference(findPreference("unit_temperature"));
        getPreferenceScreen().removePreference(findPreference("unit_wind"));

        addPreferencesFromResource(R.xml.notification_prefs_general);
        getPreferenceScreen().removePreference(findPreference("notifications_new_message_vibrate"));

        final String channelName = "flash";

        PreferenceCategory channelCategory = new PreferenceCategory(getActivity());
        channelCategory.setTitle(R.string.channel_section_preference_title);
        getPreferenceScreen().addPreference(channelCategory);
        // The channel category is disabled while "enable_notifications" is off.
        channelCategory.setDependency("enable_notifications");

        addChannelSettingsPreference(channelName);
        // Adds one flash checkbox per location, with each checkbox ticked when flashStore already
        // holds that location's id.
        addLocationPreferences("flash_", myLocationsStore, flashStore);

        addPreferencesFromResource(R.xml.notification_prefs_extra);

        // Summaries are bound only after every XML resource has been added, so findPreference can
        // reach keys from all of them.
        bindSummary(findPreference("unit_distance"));
        bindSummary(findPreference("unit_temperature"));
        bindSummary(findPreference("unit_wind"));

        bindSummary(findPreference("notifications_new_message_ringtone"));
        bindSummary(findPreference("notifications_new_message_ringtone_splash"));
        bindSummary(findPreference("notifications_new_message_ringtone_flash"));

        Preference privacy = findPreference("privacy");

        privacy.setTitle(R.string.privacy_policy);
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .enableUrlBarHiding()
                        .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.toolbar))
                        .build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(getString(R.string.privacy_url)));

                return true;
            }
        });

        Preference disclaimer = findPreference("flash_disclaimer");

        disclaimer.setTitle(R.string.disclaimer);
        disclaimer.setOnPreferenceClickListener(preference -> openDisclaimerUrl(preference));

        Preference about = findPreference("about");

        about.setTitle(getString(R.string.app_name) + "");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // The counter lives in this listener instance, so it starts again from 0 whenever the
            // view is recreated.
            private int clickCount = 0;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                clickCount += 1;

                // Every fifth tap sends debug info and resets the count: taps 1 to 4 do nothing,
                // tap 5 sends, and tap 10 sends again.
                if (clickCount >= 5) {
                    clickCount = 0;
                    requestInstallationIdAndSendDebugInfo();
                }

                return true;
            }
        });

        useLocation = (CheckBoxPreference) findPreference("use_location");
        fixedLocation = findPreference("fixed_location");

        // The location controls are wired only when the loaded XML defines both preferences.
        if (fixedLocation != null && useLocation != null) {
            fixedLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openLocationPicker();
                    return true;
                }
            });

            // The checkbox shows the opposite of fixed mode, and the fixed-location picker is
            // enabled only when the current location is not used.
            useLocation.setChecked(!locationPrefs.isFixedLocationEnabled());
            fixedLocation.setEnabled(!useLocation.isChecked());

            useLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean useCurrentLocation = (Boolean) newValue;

                    // The mode is saved at once rather than on pause, so addCurrentOrFixedLocation
                    // in saveNotificationSettings sees the new mode.
                    locationPrefs.setUseFixedLocation(!useCurrentLocation);
                    fixedLocation.setEnabled(!useCurrentLocation);

                    Preference splashPlaceholder = findPreference("splash_0");
                    Preference flashPlaceholder = findPreference("flash_0");

                    // If switching to fixed location.
                    if (!useCurrentLocation) {
                        // The same fallback placeholder as in addCurrentOrFixedLocation is used
                        // when no fixed location is stored.
                        JaldaViaLocation loc = LocationPrefs.loadFixedLocation(getActivity(), null);

                        if (loc == null) {
                            loc = new JaldaViaLocation();
                            loc.id = "fixed";
                            loc.name = getString(R.string.fixed_location);
                        }

                        if (splashPlaceholder != null) {
                            splashPlaceholder.setTitle(loc.name);
                            splashPlaceholder.setSummary(null);
                        }

                        flashPlaceholder.setTitle(loc.name);
                        flashPlaceholder.setSummary(null);
                    } else {
                        // In current-location mode the title is the fixed label and the summary is
                        // the last known place name, if any.
                        JaldaViaLocation loc = LocationPrefs.getLocation(getActivity());

                        if (splashPlaceholder != null) {
                            splashPlaceholder.setTitle(getString(R.string.current_location));
                            splashPlaceholder.setSummary(loc == null ? null : loc.name);
                        }

                        flashPlaceholder.setTitle(getString(R.string.current_location));
                        flashPlaceholder.setSummary(loc == null ? null : loc.name);
                    }

                    return true;
                }
            });

            // Shows the stored fixed location, if there is one, as the picker's summary.
            JaldaViaLocation loc = locationPrefs.getFixedLocation(null);

            if (loc != null) {
                fixedLocation.setSummary(loc.name);
            }
        }
    }

    /**
     * Returns true so that the click counts as handled.
     */
    private boolean openDisclaimerUrl(Preference preference) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.toolbar))
                .build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(getString(R.string.nowcast_disclaimer_url)));

        return true;
    }

    private void requestInstallationIdAndSendDebugInfo() {
        // Getting the ID is asynchronous; the email is composed only on success, and a failure
        // produces nothing.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(s -> sendDebugEmail(s));
    }

    private void sendDebugEmail(String installationId) {
        Intent email = new Intent(Intent.ACTION_SENDTO);

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps.
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Android debug information");
        // The positional indexes reorder the arguments: %5$s (installation ID) appears on the
        // second line, before %2$s (stored messaging token).
        email.putExtra(Intent.EXTRA_TEXT, String.format("Version: %1$s\nIAM: %5$s\nGCM: %2$s\nDevice: %3$s\nAndroid version: %4$s", "3.4.1", FCMMessagingService.getStoredToken(getActivity()), Build.MODEL, Build.VERSION.RELEASE, installationId));

        // If no email app is installed, the exception is printed and nothing else happens.
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the checkbox list from the locations store plus the current-or-fixed entry at index
     * 0, and ticks each checkbox when selectedLocations contains that location's id.
     */
    private void addLocationPreferences(String prefix, LocationStore locations, LocationStore selectedLocations) {
        List<JaldaViaLocation> locationsList = locations.getAll();

        addCurrentOrFixedLocation(locationsList);

        for (int i = 0; i < locationsList.size(); ++i) {
            final JaldaViaLocation loc = locationsList.get(i);
            CheckBoxPreference cbp = new CheckBoxPreference(getActivity());

            // Not persisted to shared preferences; saveNotificationSettings copies the state into
            // the stores instead.
            cbp.setPersistent(false);
            cbp.setTitle(loc.name);

            // The current-location entry shows the place name as its summary.
            if (loc.id.equals("current")) {
                cbp.setSummary(loc.name);
                cbp.setTitle(R.string.current_location);
            }

            cbp.setKey(prefix + i);
            cbp.setChecked(selectedLocations.contains(loc.id));
            getPreferenceScreen().addPreference(cbp);
            // Each checkbox is disabled while "enable_notifications" is off.
            cbp.setDependency("enable_notifications");
        }
    }
}

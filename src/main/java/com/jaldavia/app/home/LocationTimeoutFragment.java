/*
 * Empty page that MyWeatherFragment puts in slot 0 after a location timeout.
 */
package com.jaldavia.app.home;

import androidx.fragment.app.Fragment;

public class LocationTimeoutFragment extends Fragment {
	public LocationTimeoutFragment() {
	}
}

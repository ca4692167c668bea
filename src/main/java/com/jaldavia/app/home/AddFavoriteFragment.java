/*
 * Placeholder page that only inflates the add_favorite layout; MyWeatherFragment's pager puts it
 * in slot 1 when the favorites list is empty.
 */
package com.jaldavia.app.home;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavia.app.R;

public class AddFavoriteFragment extends Fragment {
	public AddFavoriteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_favorite, container, false);
	}
}

/*
 * Shows one introduction page with an image and a text, both read as resource ids from the
 * fragment arguments that IntroImageFragmentBuilder fills.
 */
package com.jaldavia.app.intro;

import androidx.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavia.app.R;
import com.jaldavia.app.databinding.FragmentTutorialImageBinding;

public class IntroImageFragment extends Fragment {

	/**
	 * Package-private so IntroImageFragmentBuilder.injectArguments can assign them.
	 */
	int imageRes;
	int textRes;

	private FragmentTutorialImageBinding binding;

	public IntroImageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws IllegalStateException if the arguments or either key are missing, so instances
		// must be given arguments as build() does.
		IntroImageFragmentBuilder.injectArguments(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the host adds the returned view itself.
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tutorial_image, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// imageRes was set in onCreate, which runs before this callback.
		final Drawable image = ContextCompat.getDrawable(getContext(), imageRes);
		binding.setImage(image);
		binding.setTextRes(textRes);
	}
}

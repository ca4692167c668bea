/*
 * Creates IntroImageFragment instances with image and text resource ids in their arguments, and
 * reads them back into the fragment's fields.
 */
package com.jaldavia.app.intro;

import android.os.Bundle;

@SuppressWarnings("ALL")
public final class IntroImageFragmentBuilder {
	/**
	 * build() hands this same Bundle to every fragment it creates, so fragments built from one
	 * builder share it.
	 */
	private final Bundle mArguments = new Bundle();

	public IntroImageFragmentBuilder(int image, int text) {
		mArguments.putInt("image", image);
		mArguments.putInt("text", text);
	}

	public static IntroImageFragment create(int image, int text) {
		return new IntroImageFragmentBuilder(image, text).build();
	}

	static final void injectArguments(IntroImageFragment fragment) {
		Bundle args = fragment.getArguments();
		if (args == null) {
			throw new IllegalStateException("No arguments set");
		}
		// containsKey is checked first because getInt returns 0 for a missing key, which would
		// look like a set value.
		if (!args.containsKey("image")) {
			throw new IllegalStateException("required argument image is not set");
		}
		fragment.imageRes = args.getInt("image");
		if (!args.containsKey("text")) {
			throw new IllegalStateException("required argument text is not set");
		}
		fragment.textRes = args.getInt("text");
	}

	public IntroImageFragment build() {
		IntroImageFragment fragment = new IntroImageFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}

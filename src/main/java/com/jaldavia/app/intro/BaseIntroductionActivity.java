/*
 * Shows a swipeable introduction whose pages and background come from a subclass, and records in
 * the default shared preferences that it has been seen. The pager, its circle indicator and a
 * finish button come from one data binding; moving to the last page hides the indicator and shows
 * the button. onPause writes the "intro_completed" flag only when the activity is finishing, and
 * shouldShowIntro reads that same flag, so pausing without finishing leaves the intro to be shown
 * again.
 */
package com.jaldavia.app.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.databinding.ActivityIntroductionBinding;

import me.relex.circleindicator.CircleIndicator;

public abstract class BaseIntroductionActivity extends BaseActivity {

	private SharedPreferences preferences;

	/**
	 * Returns true when the flag is absent or false, so the intro is shown until a finishing
	 * onPause has stored true.
	 */
	public static boolean shouldShowIntro(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("intro_completed", false);
	}

	public static void launchTutorial(Context context) {
		Intent intent = new Intent("com.jaldavia.flash.ACTION_TUTORIAL");
		// Limiting the implicit intent to this app's package means only a component inside this
		// app can handle the tutorial action.
		intent.setPackage(context.getPackageName());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		final ActivityIntroductionBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_introduction);
		binding.setBackgroundRes(getBackgroundResId());

		final ViewPager pager = binding.pager;
		final CircleIndicator indicator = binding.indicator;

		pager.setAdapter(createPagerAdapter());
		indicator.setViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// On the last page the button replaces the page indicator
				binding.setShowButton(position == pager.getAdapter().getCount() - 1);
				// Both checks use the last index: with 3 pages, position 2 shows the button and
				// hides the indicator. INVISIBLE keeps the indicator's layout space, so the layout
				// does not shift.
				indicator.setVisibility(position == pager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		binding.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing makes isFinishing() true in onPause, which is what stores the
				// completion flag.
				finish();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setOutlineProvider exists only from API 21; a null provider gives the button no
			// outline, so no elevation shadow is drawn.
			binding.button.setOutlineProvider(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses that do not finish, such as switching apps or rotating, leave the flag unset;
		// apply() writes it without blocking.
		if (isFinishing()) {
			preferences.edit().putBoolean("intro_completed", true).apply();
		}
	}

	protected abstract int getBackgroundResId();

	/**
	 * Its page count decides which position counts as the last page.
	 */
	protected abstract PagerAdapter createPagerAdapter();

}

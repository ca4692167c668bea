/*
 * Supplies the intro screen with a logo and a pager of five pages: a custom first page, one
 * generic page for each icon and title pair, and a closing page. IntroActivity asks for the logo
 * and the adapter through the two overridden hooks, and the adapter builds each page fragment on
 * demand from its position.
 */
package com.jaldavia.app.views.maps;

import intro.IntroActivity;
import intro.IntroPageFactory;

import com.jaldavia.app.R;
import com.jaldavia.app.views.base.AdsFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class FlashIntroActivity extends IntroActivity {

	@Override
	protected int getLogoResId() {
		return R.drawable.logo_flash;
	}

	@Override
	protected PagerAdapter createPagerAdapter() {
		return new FlashPagerAdapter(getSupportFragmentManager());
	}

	/**
	 * Positions map to pages like this: 0 is the intro fragment, 1 to PAGE_ICONS.length use the
	 * icon and title pair at position minus one, and the last position is the outro. With three
	 * icons that gives 0, then 1 to 3, then 4.
	 */
	private static class FlashPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * PAGE_ICONS and PAGE_TITLES are read with the same index, so both arrays must keep the
		 * same length and order.
		 */
		private static final int[] PAGE_ICONS = {
			R.drawable.map_full_eu,
			R.drawable.ic_directions_car,
			R.drawable.feat_earth
		};

		private static final int[] PAGE_TITLES = {
			R.string.flash_intro_1_title,
			R.string.flash_intro_2_title,
			R.string.flash_intro_3_title
		};

		public FlashPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if(position == 0) {
				return new IntroFragment();
			} else if(position > 0 && position <= PAGE_ICONS.length) {
				int index = position - 1;
				return IntroPageFactory.newPage(PAGE_ICONS[index], PAGE_TITLES[index]);
			} else if(position == getCount() - 1){
				return new OutroFragment();
			} else {
				throw new IllegalStateException("Invalid position: " + position);
			}
		}

		@Override
		public int getCount() {
			// Two pages are added for the intro and the outro around the generic pages.
			return PAGE_ICONS.length + 2;
		}
	}

	public static class IntroFragment extends AdsFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return DataBindingUtil.inflate(inflater, R.layout.intro_flash_page_1, container, false).getRoot();
		}
	}

	public static class OutroFragment extends AdsFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return DataBindingUtil.inflate(inflater, R.layout.intro_page_last, container, false).getRoot();
		}
	}
}

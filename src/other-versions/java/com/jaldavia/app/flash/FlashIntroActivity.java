/*
 * Tutorial screen that plugs a pager adapter and a background drawable into BaseTutorialActivity.
 * The adapter shows a welcome page, then one image-and-title page for each entry of its paired
 * resource arrays, then a final page.
 */
package com.jaldavia.app.flash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jaldavia.app.R;
import com.jaldavia.app.base.BaseFragment2;
import com.jaldavia.app.tutorial.BaseTutorialActivity;
import com.jaldavia.app.tutorial.TutorialPageFragmentFactory;

public class FlashIntroActivity extends BaseTutorialActivity {
    @Override
    protected PagerAdapter createPagerAdapter() {
        // Pages are built through the activity's support fragment manager.
        return new TutorialPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.tutorial_background;
    }

    public static class WelcomeTutorialFragment extends BaseFragment2 {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view itself.
            return DataBindingUtil.inflate(inflater, R.layout.fragment_tutorial_welcome, container, false).getRoot();
        }
    }

    public static class FinalTutorialFragment extends BaseFragment2 {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return DataBindingUtil.inflate(inflater, R.layout.fragment_tutorial_final, container, false).getRoot();
        }
    }

    private static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Parallel to titleIds: the same index picks a page's image and its title, so both arrays
         * must keep the same length and order.
         */
        private static final int[] drawableIds = new int[] {
                R.drawable.tutorial_how_to_use_padded,
                R.drawable.flash_tutorial_location_padded,
                R.drawable.tutorial_alerts_padded
        };
        private static final int[] titleIds = new int[] {
                R.string.tutorial_how_to_use,
                R.string.tutorial_locations,
                R.string.tutorial_alerts
        };

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The two extra pages are the welcome and final pages; with three entries the count is
            // 5, covering positions 0 to 4.
            return drawableIds.length + 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new WelcomeTutorialFragment();
            }
            // Middle positions shift down by one: position 2 gives index 1, which is the location
            // drawable with the tutorial_locations title.
            if (position > 0 && position <= drawableIds.length + 0) {
                int index = position - 1;
                return TutorialPageFragmentFactory.newInstance(drawableIds[index], titleIds[index]);
            }
            // With three entries, position 4 is the final page.
            if (position == getCount() - 1) {
                return new FinalTutorialFragment();
            }
            // A position outside 0 to getCount() - 1 throws.
            throw new IllegalStateException("Invalid position: " + position);
        }
    }
}

package util;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.binding.BindingAdapters;

/**
 * Helpers the new data bindings call for their fonts and their slider.
 */
public class TypefaceUtils {

    /**
     * Sets the font of the asset "<font>.ttf".
     */
    public static void applyTypeface(TextView view, String font) {
        BindingAdapters.setFont(view, font);
    }

    /**
     * Shows the page at position in the slider's pager (child R.id.pageView).
     */
    public static void bindPosition(FrameLayout slider, int position) {
        ViewPager pager = slider.findViewById(R.id.pageView);
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }
}

/*
 * Starts the flash tutorial through its action resolved against the manifest, then pages through
 * it and finishes it. shouldShowIntro is checked before and after, and the "intro_completed"
 * default preference is read after pause, which ties the button to the stored flag. The recursive
 * texts helper gathers the text of every TextView under the pager to tell which page content is
 * present.
 */
package com.jaldavia.app.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.intro.BaseIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The flash tutorial: opened by its action, paged through to its button, remembered once done.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashIntroActivityTest {

    @Test
    public void tutorialPagesThroughToItsButtonAndIsRememberedWhenFinished() {
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: with no flag stored yet, the tutorial is due.
        assertTrue(BaseIntroductionActivity.shouldShowIntro(app));
        Intent intent = new Intent("com.jaldavia.flash.ACTION_TUTORIAL").setPackage(app.getPackageName());
        // Setting the resolved component keeps the action check real: an action missing from the
        // manifest gives a null component here.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        ActivityController<FlashIntroActivity> controller = Robolectric.buildActivity(FlashIntroActivity.class, intent).setup();
        FlashIntroActivity activity = controller.get();
        // Runs the posted work so the adapter and the button state settle.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        Button button = activity.findViewById(R.id.button);
        assertEquals(5, pager.getAdapter().getCount());
        // Hidden on the first page; it stays hidden on page 1 and only shows on the last of the
        // five pages (index 4).
        assertEquals(View.GONE, button.getVisibility());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pager).contains(app.getString(R.string.flash_intro_1_title)));
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pager).contains(app.getString(R.string.intro_final)));
        assertEquals(View.VISIBLE, button.getVisibility());
        // On the last page the indicator is hidden while the button shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator).getVisibility());

        button.performClick();
        assertTrue(activity.isFinishing());
        // The flag is read only after pause, the point by which the test expects it stored.
        controller.pause();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("intro_completed", false));
        assertFalse(BaseIntroductionActivity.shouldShowIntro(app));
    }

    /**
     * Depth first; the newline after each text keeps neighbouring texts from running together in
     * the joined string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds an empty string.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}

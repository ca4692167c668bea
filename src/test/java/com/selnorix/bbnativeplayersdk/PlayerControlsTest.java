/*
 * Checks the player controls' touch handling and ComponentRegistry.removeEntry. The first test
 * inflates bb_player_controls into a bare Activity, sends synthetic touches and checks from which
 * resource each button's background was created. The play and pause buttons, found by tag, pass
 * the animation between each other, while an untagged button keeps it. The second test fills the
 * registry's private handlers map by reflection and records which Components are released.
 */
package com.selnorix.bbnativeplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The player's animated control buttons, from their layout, and the component registry.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal and the point (10, 10) lies inside the view. No
        // looper idling follows, so the assertions see only what the touch handler does at once.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertAnimated(View button) {
        Drawable background = button.getBackground();
        assertTrue(background instanceof AnimationDrawable);
        // Robolectric remembers the resource a drawable was inflated from, which is how the
        // animation resource is told apart from other backgrounds.
        assertEquals(R.drawable.bb_button_bg_anim, shadowOf(background).getCreatedFromResId());
    }

    @Test
    public void buttonsShowPressedFrameThenAnimateOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.bb_player_controls);
        // The row is found as the parent of the view tagged "exo_play".
        LinearLayout row = (LinearLayout) activity.findViewById(android.R.id.content).findViewWithTag("exo_play").getParent();
        View play = row.findViewWithTag("exo_play");
        View pause = row.findViewWithTag("exo_pause");
        // The child at index 2 is taken as a button with no tag.
        View untagged = row.getChildAt(2);

        touch(play, MotionEvent.ACTION_DOWN);
        // Pressing shows the first pressed frame, bb_button_anim_1, before any animation starts.
        assertEquals(R.drawable.bb_button_anim_1, shadowOf(play.getBackground()).getCreatedFromResId());
        // releasing play hands the animation to pause, and back
        touch(play, MotionEvent.ACTION_UP);
        assertAnimated(pause);
        assertNull(play.getBackground());
        touch(pause, MotionEvent.ACTION_UP);
        assertAnimated(play);
        assertNull(pause.getBackground());

        touch(untagged, MotionEvent.ACTION_UP);
        // A button without the play or pause tag animates its own background on release.
        assertAnimated(untagged);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void removingAnEntryReleasesItsComponent() throws Exception {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        Field field = ComponentRegistry.class.getDeclaredField("handlers");
        field.setAccessible(true);
        // The map is private, so reflection reaches it, and the cast is unchecked.
        Map<String, Component> handlers = (Map<String, Component>) field.get(registry);
        List<String> released = new ArrayList<>();
        // Each lambda is a Component that records its key when the registry invokes it, so the
        // list shows exactly which entries were released.
        handlers.put("player", () -> released.add("player"));
        handlers.put("ads", () -> released.add("ads"));

        registry.removeEntry("player");
        // Removing a key that is not in the map releases nothing and throws nothing.
        registry.removeEntry("unknown");
        assertEquals(List.of("player"), released);
        // Only the removed entry leaves the map, and "ads" stays registered and unreleased.
        assertEquals(Set.of("ads"), handlers.keySet());
    }
}

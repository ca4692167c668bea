/*
 * Exercises BaseActivity through a minimal subclass that names its screen and records every
 * RequestErrorEvent it receives. One test moves the screen through its lifecycle with a controller
 * to check the analytics log and that bus delivery stops after pause. The other drives
 * permissionUtils through a request, a simulated grant and a repeat call, counting the callbacks.
 */
package com.jaldavia.app.views.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldavia.app.api.volley.RequestErrorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * A screen on the base: analytics per screen, the event bus while resumed, permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static so Robolectric can create it through a no-argument constructor.
     */
    public static class ScreenActivity extends BaseActivity {
        final List<RequestErrorEvent> errors = new ArrayList<>();

        @Override
        protected String screenName() {
            return "test_screen";
        }

        @Override
        public void onEvent(RequestErrorEvent event) {
            errors.add(event);
        }
    }

    @Test
    public void resumedScreenIsLoggedAndReceivesBusEvents() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // The analytics instance keeps the events it logged; the first part of each is matched
        // against the screenName value.
        assertTrue(FirebaseAnalytics.getInstance(activity).events.stream().anyMatch(e -> e.first.equals("test_screen")));

        RequestErrorEvent event = new RequestErrorEvent("request", null);
        EventBus.getDefault().post(event);
        // Asserted right after post, so delivery must happen within the post call; an equal
        // one-element list also shows the event arrived exactly once.
        assertEquals(List.of(event), activity.errors);

        controller.pause();
        EventBus.getDefault().post(new RequestErrorEvent("request", null));
        // Still one: once paused, the screen no longer gets bus events.
        assertEquals(1, activity.errors.size());
    }

    @Test
    public void permissionRequestCallsBackOnceGranted() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        AtomicInteger granted = new AtomicInteger();

        activity.permissionUtils.requestPermissions(permissions, false, granted::incrementAndGet);
        // Nothing is granted yet, so the request alone does not call back.
        assertEquals(0, granted.get());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted on the shadow as well as in the result array, so the app's permission state
        // agrees with the reported result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.get());

        // Already granted: the callback comes at once.
        activity.permissionUtils.requestPermissions(permissions, false, granted::incrementAndGet);
        // The count goes from 1 to 2 without any permission result being delivered.
        assertEquals(2, granted.get());
    }
}

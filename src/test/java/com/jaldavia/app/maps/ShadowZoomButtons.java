package com.jaldavia.app.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ZoomButtonsController shadow builds no buttons but leaves the calls on them real,
 * which then fail on the missing buttons; osmdroid's MapView makes those calls on every zoom.
 * Tests that host a MapView use this shadow.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }

    @Implementation
    protected boolean isVisible() {
        return false;
    }

    @Implementation
    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}

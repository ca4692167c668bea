/*
 * A FrameLayout that logs each touch dispatch, interception and handling under the tag "BOY" and
 * calls the superclass for each step, yet always returns true. Every event reaching onTouchEvent
 * moves the map camera, so setMap must be called before the first touch arrives there.
 */
package com.jaldavia.app;

import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class FlashesFrameLayout extends FrameLayout {
    private GoogleMap map;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("BOY", "disp: " + ev.toString());
        boolean result = super.dispatchTouchEvent(ev);
        Log.d("BOY", "result disp: " + result);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("BOY", "inerc: " + ev.toString());
        boolean result = super.onInterceptTouchEvent(ev);
        Log.d("BOY", "result inerc: " + result);
        // Returning true intercepts every event, so child views never receive touches after this
        // point.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("BOY", "touch: " + ev.toString());
        boolean result = super.onTouchEvent(ev);
        Log.d("BOY", "result touch: " + result);
        // A fixed scroll of 200 by 200 pixels, applied once per touch event rather than following
        // the finger.
        map.moveCamera(CameraUpdateFactory.scrollBy(200, 200));
        return true;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    protected FlashesFrameLayout() {
        super(null);
    }
}

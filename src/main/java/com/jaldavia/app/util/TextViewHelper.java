package com.jaldavia.app.util;

import android.widget.TextView;

/**
 * Fixes for text views on old platforms.
 */
public final class TextViewHelper {

    private TextViewHelper() {
    }

    /**
     * Called for text views on platforms before Jelly Bean only. The app runs from API 21 on, where
     * there is nothing to fix, so this leaves the view as it is.
     */
    public static void applyLegacyFix(TextView textView) {
    }
}

/*
 * Converts between pixels and density-independent pixels and compares display metrics, using
 * metrics read from the default display and kept in one static field. Each conversion fills that
 * field on first use from the given context and reuses it afterwards. A later density change is
 * therefore seen only after initDisplayMetrics runs again.
 */
package com.dranofen.mobile360sdk.core;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AdSizeUtils {

    private static DisplayMetrics displayMetrics;

    private AdSizeUtils() {
        // do nothing
    }

    /**
     * Divides by the density and rounds: 301 px at density 2.0 gives 150.5, which rounds to 151
     * dp.
     */
    public static int pxToDp(int px, Context context) {
        if (displayMetrics == null) {
            initDisplayMetrics(context);
        }

        return Math.round(px / displayMetrics.density);
    }

    public static int dpToPx(int dp, Context context) {
        if (displayMetrics == null) {
            initDisplayMetrics(context);
        }

        return Math.round(dp * displayMetrics.density);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            initDisplayMetrics(context);
        }
        return displayMetrics;
    }

    /**
     * Replaces the cached metrics on every call, and the context must supply the window service.
     */
    public static void initDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
    }

    public static boolean areDisplayMetricsEqual(DisplayMetrics displayMetrics1, DisplayMetrics displayMetrics2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return displayMetrics1.equals(displayMetrics2);
        } else {
            return displayMetrics1 != null && displayMetrics2 != null && (displayMetrics1.widthPixels == displayMetrics2.widthPixels && displayMetrics1.heightPixels == displayMetrics2.heightPixels && displayMetrics1.density == displayMetrics2.density && displayMetrics1.densityDpi == displayMetrics2.densityDpi && displayMetrics1.scaledDensity == displayMetrics2.scaledDensity && displayMetrics1.xdpi == displayMetrics2.xdpi && displayMetrics1.ydpi == displayMetrics2.ydpi);
        }
    }

    /**
     * Only indexes 0 and 1 are checked once the lengths match, so both arrays need at least two
     * elements.
     */
    public static boolean areArraysEqual(int[] arr1, int[] arr2) {
        return arr1.length == arr2.length && arr1[0] == arr2[0] && arr1[1] == arr2[1];
    }
}

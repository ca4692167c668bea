/*
 * Applies fonts loaded from app assets to text views, caching each Typeface by its asset file name
 * in a static map shared by all calls; applyDefaultFont uses Roboto-Light.ttf.
 */
package com.jaldavia.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.widget.TextView;

/**
 * Uses an ArrayMap to cache loaded fonts for faster loading.
 */
public class FontUtil {

    private static ArrayMap<String, Typeface> typefaceCache = new ArrayMap<>(10);

    public static void applyDefaultFont(final TextView textView) {
        applyFont(textView.getContext(), textView, "Roboto-Light.ttf");
    }

    public static void applyFont(final Context context, final TextView textView, final String font) {
        Typeface typeface = typefaceCache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            // Only non-null typefaces are cached, and the view keeps its current typeface when
            // none was created.
            if (typeface != null) {
                typefaceCache.put(font, typeface);
            }
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}

/*
 * Loads each font once from its asset path and reuses it for every later call with the same path.
 */
package app.jaldavia.shared;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.collection.ArrayMap;

/**
 * Caches Typefaces loaded from assets.
 */

public abstract class TypefaceCache {

    private static ArrayMap typefaceCache = new ArrayMap(10);

    public static void setFont(Context context, TextView tv, String font) {
        Typeface t = (Typeface) typefaceCache.get(font);
        // A font that fails to load is not cached, so the next call tries to load it again.
        if (t == null) {
            t = Typeface.createFromAsset(context.getAssets(), font);
            if (t != null) {
                typefaceCache.put(font, t);
            }
        }
        if (t != null) {
            tv.setTypeface(t);
        }
    }
}

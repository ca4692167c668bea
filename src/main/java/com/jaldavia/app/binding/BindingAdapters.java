package com.jaldavia.app.binding;

import android.content.Context;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import app.jaldavia.shared.TypefaceCache;

import java.util.Locale;

/**
 * Binding adapters of the data-binding layouts.
 */
public class BindingAdapters {

    /**
     * Shows the flag of the country left of the text: drawable "vlag_<code>", none when the code
     * is null or has no flag.
     */
    @BindingAdapter("flag")
    public static void setFlag(TextView view, String countryCode) {
        int flag = 0;
        if (countryCode != null && !countryCode.isEmpty()) {
            Context context = view.getContext();
            flag = context.getResources().getIdentifier("vlag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
        }
        view.setCompoundDrawablesWithIntrinsicBounds(flag, 0, 0, 0);
    }

    /**
     * Sets the font of the asset "<font>.ttf".
     */
    @BindingAdapter("font")
    public static void setFont(TextView view, String font) {
        TypefaceCache.setFont(view.getContext(), view, font + ".ttf");
    }
}

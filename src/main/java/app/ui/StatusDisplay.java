package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.jaldavia.app.R;

import java.lang.ref.WeakReference;

/**
 * Shows a status in a map screen's footer (the included_one row: icon, title, subtitle): the icon,
 * the text as subtitle and, when not 0, the colour as background. hide() hides the footer last
 * shown.
 */
public final class StatusDisplay {
    private static WeakReference<View> shown = new WeakReference<>(null);

    private StatusDisplay() {
    }

    /**
     * Does nothing while the fragment has no view. The footer has no subscription button and no
     * ads of its own, so those two flags change nothing here.
     */
    public static void show(Fragment fragment, @DrawableRes int drawableRes, String text, int primaryColor, boolean subscriptionButton, boolean adsReady) {
        View root = fragment.getView();
        View footer = root == null ? null : root.findViewById(R.id.included_one);
        if (footer == null) {
            return;
        }
        ((ImageView) footer.findViewById(R.id.image_view)).setImageResource(drawableRes);
        ((TextView) footer.findViewById(R.id.subtitle_view)).setText(text);
        if (primaryColor != 0) {
            footer.setBackgroundColor(primaryColor);
        }
        footer.setVisibility(View.VISIBLE);
        shown = new WeakReference<>(footer);
    }

    public static void hide() {
        View footer = shown.get();
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }
}

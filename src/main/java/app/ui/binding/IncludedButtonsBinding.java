/*
 * Binds R.layout.included_buttons by looking up its three child views and keeping them with the
 * root. The constructor is private, so bind is the only way to get an instance. bind checks the
 * children in a fixed order (image, title, subtitle) and stops at the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for R.layout.included_buttons: an icon with a title and a subtitle.
 */
public final class IncludedButtonsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

    private IncludedButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
                                   @NonNull TextView titleView, @NonNull TextView subtitleView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @NonNull
    public static IncludedButtonsBinding bind(@NonNull View view) {
        // id is set before each lookup, so that when a lookup fails it still names the missing
        // view for the exception below.
        int id = R.id.image_view;
        ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(view, id);
            if (titleView != null) {
                id = R.id.subtitle_view;
                TextView subtitleView = ViewBindings.findChildViewById(view, id);
                if (subtitleView != null) {
                    // The cast assumes the layout's root is a LinearLayout. Any other root type
                    // throws ClassCastException here.
                    return new IncludedButtonsBinding((LinearLayout) view, imageView, titleView, subtitleView);
                }
            }
        }
        // Reached only when a lookup returned null, so no binding with null fields is ever
        // returned. If subtitle_view is missing, for example, id still holds R.id.subtitle_view,
        // and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}

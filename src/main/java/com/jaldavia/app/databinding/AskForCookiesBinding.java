/*
 * Finds the cookie wall's three buttons under its root layout and keeps them together with the
 * root, for callers that either inflate the layout or bind a view that is already inflated.
 */
package com.jaldavia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * View binding for R.layout.ask_for_cookies: the cookie wall's three buttons.
 */
public final class AskForCookiesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button adsButton;
    @NonNull
    public final Button subscribeButton;
    @NonNull
    public final Button closeButton;

    private AskForCookiesBinding(@NonNull LinearLayout rootView, @NonNull Button adsButton,
                                 @NonNull Button subscribeButton, @NonNull Button closeButton) {
        this.rootView = rootView;
        this.adsButton = adsButton;
        this.subscribeButton = subscribeButton;
        this.closeButton = closeButton;
    }

    @NonNull
    public static AskForCookiesBinding bind(@NonNull View view) {
        // The cast requires the layout's root to be a LinearLayout.
        return new AskForCookiesBinding((LinearLayout) view, required(view, R.id.ads_button),
                required(view, R.id.subscribe_button), required(view, R.id.close_button));
    }

    /**
     * Looks the id up below root. A layout without that button fails at once with the resource
     * name in the message, instead of leaving a null field to fail later.
     */
    private static Button required(View root, @IdRes int id) {
        Button button = ViewBindings.findChildViewById(root, id);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return button;
    }

    @NonNull
    public static AskForCookiesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AskForCookiesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that bind gets the layout's own root, then adds it by hand. The
        // parent still supplies the layout params, and attachToParent needs a non-null parent.
        View view = inflater.inflate(R.layout.ask_for_cookies, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}

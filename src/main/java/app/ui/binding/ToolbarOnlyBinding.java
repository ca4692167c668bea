/*
 * Binds the toolbar_only layout, a LinearLayout root with one required toolbar, where inflate
 * creates the view and bind throws a NullPointerException with the toolbar's resource name if the
 * lookup finds nothing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarOnlyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;

    private ToolbarOnlyBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ToolbarOnlyBinding bind(@NonNull View view) {
        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.toolbar)));
        }

        // The cast assumes the bound view is the layout's LinearLayout root, and anything else
        // throws ClassCastException.
        return new ToolbarOnlyBinding((LinearLayout) view, toolbar);
    }

    @NonNull
    public static ToolbarOnlyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarOnlyBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {

        // attachToParent false makes inflate return the new root, not the parent, so bind gets the
        // right view; attaching, if requested, follows and needs a non-null parent.
        View view = inflater.inflate(R.layout.toolbar_only, parent, false);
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

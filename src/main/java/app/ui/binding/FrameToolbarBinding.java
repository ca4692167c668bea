/*
 * Binds the frame_toolbar layout, a LinearLayout root with a toolbar and a FrameLayout container,
 * where inflate creates the view and bind finds both children or throws a NullPointerException
 * naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameToolbarBinding implements ViewBinding {
    @NonNull
    public final FrameLayout frameContainer;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;

    private FrameToolbarBinding(@NonNull LinearLayout rootView,
                                @NonNull FrameLayout frameContainer, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public static FrameToolbarBinding bind(@NonNull View view) {
        int id;
        missingId:
        {
            // The frame container is checked first, so when both children are absent the message
            // names frame_container.
            id = R.id.frame_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(view, R.id.frame_container);
            if (frameContainer != null) {
                id = R.id.toolbar;
                Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    // The root cast assumes bind was given this layout's LinearLayout root, and
                    // any other root type fails with ClassCastException.
                    return new FrameToolbarBinding((LinearLayout) view, frameContainer, toolbar);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FrameToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the new root rather than the parent, which
        // is what bind needs; attaching, if asked for, happens next and needs a non-null parent.
        View view = inflater.inflate(R.layout.frame_toolbar, parent, false);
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

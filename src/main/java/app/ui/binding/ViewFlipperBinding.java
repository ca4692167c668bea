/*
 * Binds the view_flipper layout, whose root is itself a ViewFlipper holding a progress bar, a
 * RecyclerView and a message text view, where bind checks those three children in order and throws
 * a NullPointerException naming the first missing one, and inflate creates the layout and
 * delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewFlipperBinding implements ViewBinding {
    @NonNull
    public final ViewFlipper flipper;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    private final ViewFlipper rootView;
    @NonNull
    public final TextView messageView;

    private ViewFlipperBinding(@NonNull ViewFlipper rootView,
                               @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
                               @NonNull TextView messageView, @NonNull ViewFlipper flipper) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.messageView = messageView;
        this.flipper = flipper;
    }

    @NonNull
    public static ViewFlipperBinding bind(@NonNull View view) {
        int id;
        missingId:
        {
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar);
            if (progressBar != null) {
                // The RecyclerView lives under the id item_list, not a name matching the field, so
                // a missing list is reported as item_list.
                id = R.id.item_list;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.item_list);
                if (recyclerView != null) {
                    // Checked last, so the message names message_view only when the progress bar
                    // and the list were both found.
                    id = R.id.message_view;
                    TextView messageView = ViewBindings.findChildViewById(view, R.id.message_view);
                    if (messageView != null) {
                        // The root flipper is exposed both as the root and as a public field
                        return new ViewFlipperBinding((ViewFlipper) view, progressBar,
                                recyclerView, messageView, (ViewFlipper) view);
                    }
                }
            }
        }
        // For example, a root without a progress bar stops at the first check with id still set to
        // R.id.progress_bar, and the later children are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ViewFlipperBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFlipperBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the inflater returns the flipper itself, which bind needs as
        // the root. Attaching follows by hand and requires a non-null parent.
        View view = inflater.inflate(R.layout.view_flipper, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ViewFlipper getRoot() {
        return rootView;
    }
}

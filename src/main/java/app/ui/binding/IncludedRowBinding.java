/*
 * Wraps the root of R.layout.included_row without looking up any children. bind casts the view to
 * LinearLayout, so a root of another type fails with ClassCastException, and getRoot returns that
 * same view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for R.layout.included_row; it looks up no views of its own.
 */
public final class IncludedRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private IncludedRowBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static IncludedRowBinding bind(@NonNull View view) {
        return new IncludedRowBinding((LinearLayout) view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}

package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for R.layout.included_header, a header text; it looks up no views of its own.
 */
public final class IncludedHeaderBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private IncludedHeaderBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static IncludedHeaderBinding bind(@NonNull View view) {
        return new IncludedHeaderBinding((TextView) view);
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}

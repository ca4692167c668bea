/*
 * Binds the ensemble_item row layout. inflate builds the row and hands it to bind, which looks up
 * the icon, model and title views by id and wraps them, with the root LinearLayout, in a binding
 * whose final fields callers use directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

/**
 * View binding for R.layout.ensemble_item: a row of the ensembles list with the model's icon,
 * title and model name.
 */
public final class EnsembleItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView modelText;
    @NonNull
    public final TextView titleText;

    private EnsembleItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView,
                                @NonNull TextView modelText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.modelText = modelText;
        this.titleText = titleText;
    }

    @NonNull
    public static EnsembleItemBinding bind(@NonNull View view) {
        // id always holds the id being looked up, so the exception below names the first view that
        // was not found.
        int id = R.id.icon_view;
        ImageView iconView = ViewBindings.findChildViewById(view, id);
        if (iconView != null) {
            id = R.id.model_text;
            TextView modelText = ViewBindings.findChildViewById(view, id);
            if (modelText != null) {
                id = R.id.title_text;
                TextView titleText = ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    // The root itself must be a LinearLayout; any other root type fails here with
                    // a ClassCastException.
                    return new EnsembleItemBinding((LinearLayout) view, iconView, modelText, titleText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static EnsembleItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still applies the parent's layout params without
        // attaching; attaching then happens explicitly, so parent must not be null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.ensemble_item, parent, false);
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

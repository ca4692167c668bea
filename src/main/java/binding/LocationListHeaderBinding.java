/*
 * A list header binding whose setHeader takes a string resource id and passes it on to the
 * subclass's setTitleResId.
 */
package binding;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a section header in the location list.
 */
public abstract class LocationListHeaderBinding extends ViewDataBinding {

    protected LocationListHeaderBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setTitleResId(Integer titleResId);

    public void setHeader(@StringRes int header) {
        // The int is boxed to an Integer here, so setTitleResId never receives null through this
        // path.
        setTitleResId(header);
    }
}

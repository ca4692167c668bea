package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of a location row binding. contentView is the part of the row that moves while the row is
 * swiped.
 */
public abstract class LocationItemBinding extends ViewDataBinding {
    public View contentView;

    protected LocationItemBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

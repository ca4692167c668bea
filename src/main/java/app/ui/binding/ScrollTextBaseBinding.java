/*
 * Minimal abstract data-binding base for the scrolling text layout, forwarding its constructor
 * arguments unchanged.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ScrollTextBaseBinding extends ViewDataBinding {
    protected ScrollTextBaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

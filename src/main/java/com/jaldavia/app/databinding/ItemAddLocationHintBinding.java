/*
 * Binds the hint row shown when there are no favourites and exposes its text view; rebinds are
 * handled by the shared base.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

/**
 * Binds the hint row shown in place of the favourites while there are none.
 */
public class ItemAddLocationHintBinding extends NoVariablesBinding {

    public final TextView hintView;

    public ItemAddLocationHintBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The single slot is the hint text, so the mapped view and the field are the same view;
        // its tag is cleared afterwards.
        this.hintView = (TextView) mapBindings(bindingComponent, root, 1, null, null)[0];
        this.hintView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemAddLocationHintBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root with this layout's tag is bound; any other throws.
        if ("layout/item_add_location_hint_0".equals(view.getTag())) {
            return new ItemAddLocationHintBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

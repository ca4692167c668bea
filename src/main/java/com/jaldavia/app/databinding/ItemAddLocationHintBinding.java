package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Binds the hint row shown in place of the favourites while there are none. It has no variables.
 */
public class ItemAddLocationHintBinding extends ViewDataBinding {

    public final TextView hintView;
    private long dirtyFlags = -1L;

    public ItemAddLocationHintBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        this.hintView = (TextView) bindings[0];
        this.hintView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemAddLocationHintBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/item_add_location_hint_0".equals(view.getTag())) {
            return new ItemAddLocationHintBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}

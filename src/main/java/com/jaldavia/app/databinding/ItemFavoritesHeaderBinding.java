/*
 * Binds a list header whose title comes from a string resource id. setTitleResId sets dirty bit 1
 * and invalidateAll bit 2. executeBindings snapshots and clears the bits, sets the title when
 * either bit is set, and applies the font only when bit 2 is set.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DynamicUtil;
import androidx.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.jaldavia.app.binding.BindingAdapters;

import binding.LocationListHeaderBinding;

public class ItemFavoritesHeaderBinding extends LocationListHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView titleView;
    private Integer titleResId;
    /**
     * All bits set at first; the constructor's invalidateAll narrows this to 2, so the first pass
     * sets both title and font.
     */
    private long dirtyFlags = -1L;

    public ItemFavoritesHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.titleView = (TextView) mapBindings(bindingComponent, root, 1, includes, sViewsWithIds)[0];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemFavoritesHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/item_favorites_header_0".equals(view.getTag())) {
            return new ItemFavoritesHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    static {
        includes = null;
        sViewsWithIds = null;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Only id 13 is accepted; the value is cast to Integer, so null gets through here and
            // is dealt with during binding.
            case 13:
                setTitleResId((Integer) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTitleResId(Integer titleResId) {
        this.titleResId = titleResId;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int titleRes = 0;
        Integer boxedTitleResId = this.titleResId;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 3L) != 0L) {
            // safeUnbox turns a null id into 0 instead of throwing, so a header with no title id
            // passes 0 to setText.
            titleRes = DynamicUtil.safeUnbox(boxedTitleResId);
        }
        if ((dirtyFlags & 3L) != 0L) {
            this.titleView.setText(titleRes);
        }
        // The font does not depend on the title, so it is applied only on the first pass or after
        // invalidateAll. For example, flags 1 skip it and flags 2 apply it.
        if ((dirtyFlags & 2L) != 0L) {
            BindingAdapters.setFont(this.titleView, "Roboto-Medium");
        }
    }
}

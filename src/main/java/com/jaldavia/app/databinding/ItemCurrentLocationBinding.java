/*
 * Shows the name of one bound location in a single TextView, and falls back to a string resource
 * when the location or its name is null. setLocation and invalidateAll mark bits in dirtyFlags and
 * request a rebind. executeBindings later copies and clears those bits under the object lock, then
 * pushes the chosen text to the view. Bit 1 marks a changed location and bit 2 a full rebind, so
 * mask 3 runs the text work for either.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Binds one JaldaViaLocation to a single TextView. It shows the location name, or a fallback
 * string when no name is known.
 */
public class ItemCurrentLocationBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    private final TextView nameView;
    private JaldaViaLocation location;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 2 before any
     * binding runs.
     */
    private long dirtyFlags = -1L;

    public ItemCurrentLocationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.nameView = (TextView) mapBindings(bindingComponent, root, 1, includes, sViewsWithIds)[0];
        this.nameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemCurrentLocationBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout's tag is accepted; any other tag, including
        // null, throws.
        if ("layout/item_current_location_0".equals(view.getTag())) {
            return new ItemCurrentLocationBinding(bindingComponent, view);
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
            // Only variable id 8 is handled; any other id changes nothing and returns false, so
            // the caller knows it was not consumed.
            case 8:
                setLocation((JaldaViaLocation) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setLocation(JaldaViaLocation location) {
        this.location = location;
        // The bit is set under the same lock that executeBindings uses to copy and clear flags, so
        // a change that lands after a pass started is kept for the next pass.
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String nameText = null;
        JaldaViaLocation location = this.location;
        String locationPlace = null;
        boolean nameMissing = false;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Copying and zeroing together gives the rest of the method a stable snapshot.
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 3L) != 0L) {
            if (location != null) {
                locationPlace = location.name;
            }
            // A null location and a location with a null name both count as missing.
            nameMissing = locationPlace == null;
            if ((dirtyFlags & 3L) != 0L) {
                if (nameMissing) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
        }
        if ((dirtyFlags & 3L) != 0L) {
            if (nameMissing) {
                // For example, setLocation(null) leaves locationPlace null, so the view shows the
                // edit_fav_unknown_location string rather than blank text.
                nameText = this.nameView.getResources().getString(R.string.edit_fav_unknown_location);
            } else {
                nameText = locationPlace;
            }
        }
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.nameView, nameText);
        }
    }
}

/*
 * Binds a favorite location row whose look depends on a swiped flag and whose text comes from the
 * bound location. setSwiped sets dirty bit 1, setLocation bit 2 and invalidateAll bit 4.
 * executeBindings snapshots and clears these bits. It redraws the swipe-dependent backgrounds and
 * delete icon when mask 5 matches, and the name text and flag when mask 6 matches. setListener
 * wires the delete icon directly, outside the dirty-bit cycle.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.binding.BindingAdapters;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.LocationListAdapter;

import binding.LocationListItemBinding;

public class ItemFavoriteLocationBinding extends LocationListItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout container;
    private final ImageView deleteIcon;
    public final TextView nameView;
    private boolean isSwiped;
    private JaldaViaLocation location;
    /**
     * Begins with all bits set; the constructor's invalidateAll then leaves only bit 4, which
     * matches both masks so every view binds on the first pass.
     */
    private long dirtyFlags = -1L;

    public ItemFavoriteLocationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, includes, sViewsWithIds);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.deleteIcon = (ImageView) bindings[1];
        this.deleteIcon.setTag(null);
        this.nameView = (TextView) bindings[2];
        this.nameView.setTag(null);
        // Exposes the name view through the contentView field inherited from
        // LocationListItemBinding.
        this.contentView = this.nameView;
        setRootTag(root);
        invalidateAll();
    }

    public static ItemFavoriteLocationBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag, including null, throws.
        if ("layout/item_favorite_location_0".equals(view.getTag())) {
            return new ItemFavoriteLocationBinding(bindingComponent, view);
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
            this.dirtyFlags = 4L;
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
            // Ids 10 and 7 go to the swiped and location setters. The id 10 value is cast to
            // Boolean and unboxed, so null throws NullPointerException.
            case 10:
                setSwiped((Boolean) variable);
                break;
            case 7:
                setLocation((JaldaViaLocation) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setSwiped(boolean swiped) {
        this.isSwiped = swiped;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    public void setLocation(JaldaViaLocation location) {
        this.location = location;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * A click on the delete icon tells the listener with the bound location; the index is not
     * known here and is passed as -1.
     */
    @Override
    public void setListener(LocationListAdapter.LocationClickListener listener) {
        // The lambda reads this.location at click time, not when registered, so it reports
        // whichever location is bound then, possibly null. A null listener removes the click
        // handler.
        this.deleteIcon.setOnClickListener(listener == null ? null : v -> listener.onLocationClick(this.location, -1));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String flag = null;
        String name = null;
        int containerColor = 0;
        int deleteIconVisibility = 0;
        boolean isSwiped = this.isSwiped;
        JaldaViaLocation location = this.location;
        Drawable nameBackground = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((dirtyFlags & 5L) != 0L) {
            if ((dirtyFlags & 5L) != 0L) {
                if (isSwiped) {
                    dirtyFlags |= 0x10L | 0x40L | 0x100L;
                } else {
                    dirtyFlags |= 8L | 0x20L | 0x80L;
                }
            }
            // A swiped row shows the delete icon (VISIBLE, 0) over the swipe delete background
            // color. An unswiped row hides it (GONE, 8) over a transparent background. The name
            // view's drawable switches in step.
            deleteIconVisibility = isSwiped ? 0 : 8;
            containerColor = isSwiped ? getColorFromResource(this.container, R.color.item_swipe_delete_background) : getColorFromResource(this.container, android.R.color.transparent);
            nameBackground = isSwiped ? getDrawableFromResource(this.nameView, R.drawable.favorite_location_swiped) : getDrawableFromResource(this.nameView, R.drawable.favorite_location);
        } else nameBackground = null;
        if ((dirtyFlags & 6L) != 0L) {
            // A null location leaves name and flag null, and both null values are still passed to
            // the view below.
            if (location != null) {
                name = location.name;
                flag = location.countryCode;
            }
        }
        if ((dirtyFlags & 5L) != 0L) {
            // Example: setSwiped(true) alone leaves flags 1. Since 1 & 5 is nonzero, these three
            // views update, while 1 & 6 is zero, so the text and flag are left alone.
            ViewBindingAdapter.setBackground(this.container, Converters.convertColorToDrawable(containerColor));
            this.deleteIcon.setVisibility(deleteIconVisibility);
            ViewBindingAdapter.setBackground(this.nameView, nameBackground);
        }
        if ((dirtyFlags & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.nameView, name);
            BindingAdapters.setFlag(this.nameView, flag);
        }
    }
}

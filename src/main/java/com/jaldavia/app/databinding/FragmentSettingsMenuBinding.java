/*
 * Holds the menu screen's views and one variable, bannerVisible, which drives the subscription
 * entry's visibility. The constructor maps six views, keeps them and marks a full rebind.
 * setBannerVisible stores the value, sets bit 1 and asks for a rebind. executeBindings swaps the
 * flags out under the lock and sets titleView visible or gone when bit 1 or bit 2 is set. inflate
 * builds the layout through DataBindingUtil.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldavia.app.R;

/**
 * Binds the menu: its entries, the container of the ad, and the subscription entry (titleView),
 * which shows only while bannerVisible is set.
 */
public class FragmentSettingsMenuBinding extends ViewDataBinding {

    /**
     * Maps a view id to its slot for mapBindings: slot 0 is the scroll view root, and slots 1 to 5
     * are the views found by id.
     */
    private static final SparseIntArray sViewsWithIds;
    public final TextView howToUseView;
    public final TextView notificationsView;
    public final TextView titleView;
    public final TextView feedbackView;
    public final FrameLayout bannerContainer;
    private final ScrollView mboundView0;
    private boolean bannerVisible;
    /**
     * Bit 1 is bannerVisible and bit 2 a full rebind.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.how_to_use_view, 1);
        sViewsWithIds.put(R.id.notifications_view, 2);
        sViewsWithIds.put(R.id.title_view, 3);
        sViewsWithIds.put(R.id.feedback_view, 4);
        sViewsWithIds.put(R.id.banner_container, 5);
    }

    public FragmentSettingsMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, null, sViewsWithIds);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.howToUseView = (TextView) bindings[1];
        this.notificationsView = (TextView) bindings[2];
        this.titleView = (TextView) bindings[3];
        this.feedbackView = (TextView) bindings[4];
        this.bannerContainer = (FrameLayout) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentSettingsMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_settings_menu, root, attachToRoot);
    }

    public static FragmentSettingsMenuBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_settings_menu_0".equals(view.getTag())) {
            return new FragmentSettingsMenuBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone is enough, because executeBindings tests with mask 3, so a full rebind
            // also applies bannerVisible.
            this.dirtyFlags = 2L;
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
        // 10 is the variable id of bannerVisible. Any other id is refused with false and leaves
        // the binding unchanged.
        if (variableId == 10) {
            setBannerVisible((Boolean) variable);
            return true;
        }
        return false;
    }

    public void setBannerVisible(boolean bannerVisible) {
        this.bannerVisible = bannerVisible;
        // The flag is set under the lock so that it can't be lost between executeBindings reading
        // the flags and clearing them.
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Mask 3 covers bit 1 and bit 2. For example, flags 2 after construction, with
        // bannerVisible still false, hide the entry, and GONE also frees its space in the layout.
        if ((dirtyFlags & 3L) != 0L) {
            this.titleView.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        }
    }
}

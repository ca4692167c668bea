/*
 * Binds a subscription row: a button with a title, a subtitle text, and a check icon that takes
 * the button's place once subscribed. Callers can inflate the layout through DataBindingUtil or
 * bind an existing tagged view. Each setter marks its own dirty bit (title 1, subscribed 2,
 * subtitle 4), and invalidateAll marks 8. executeBindings snapshots and clears these bits and
 * updates only the views whose inputs changed. Fonts are applied only on a full rebind.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.binding.BindingAdapters;

public class ItemSubscriptionButtonBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    public final Button subscribeButton;
    private final LinearLayout container;
    private final TextView subtitleView;
    private final ImageView checkIcon;
    private String title;
    private boolean subscribed;
    private String subtitle;
    /**
     * All bits set at first; the constructor's invalidateAll narrows this to 8, which every mask
     * below includes, so the first pass binds everything.
     */
    private long dirtyFlags = -1L;

    public ItemSubscriptionButtonBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings returns the four tagged views: container at index 0, subtitle at 1, button
        // at 2 and check icon at 3.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, sViewsWithIds);
        this.subscribeButton = (Button) bindings[2];
        this.subscribeButton.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.subtitleView = (TextView) bindings[1];
        this.subtitleView.setTag(null);
        this.checkIcon = (ImageView) bindings[3];
        this.checkIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemSubscriptionButtonBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                               boolean attachToRoot) {
        // Delegates with the default DataBindingComponent taken from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemSubscriptionButtonBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                               boolean attachToRoot,
                                                               DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the item_subscription_button layout and creates its binding,
        // which is cast to this class.
        return (ItemSubscriptionButtonBinding)
                DataBindingUtil.inflate(inflater, R.layout.item_subscription_button, root, attachToRoot,
                        bindingComponent);
    }

    public static ItemSubscriptionButtonBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/item_subscription_button_0".equals(view.getTag())) {
            return new ItemSubscriptionButtonBinding(bindingComponent, view);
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
            this.dirtyFlags = 8L;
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
            // Ids 9, 1 and 4 go to title, subscribed and subtitle. The subscribed value is
            // unboxed, so passing null throws NullPointerException.
            case 9:
                setTitle((String) variable);
                break;
            case 1:
                setSubscribed((Boolean) variable);
                break;
            case 4:
                setSubtitle((String) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTitle(String Title) {
        this.title = Title;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    public void setSubscribed(boolean Subscribed) {
        this.subscribed = Subscribed;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Returns the last value given to setSubscribed, whether set directly or through setVariable,
     * and false before either.
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubtitle(String Subtitle) {
        this.subtitle = Subtitle;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String title = this.title;
        int subscribeButtonAndroidXint8CheckIconAndroidXint0Int0checkIconAndroidXint0Int8 = 0;
        boolean subscribedInt0Int8 = this.subscribed;
        int subscribedInt0Int8Int8int0 = 0;
        String subtitle = this.subtitle;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Mask 10 is the subscribed bit 2 plus the full-rebind bit 8.
        if ((dirtyFlags & 10L) != 0L) {
            if ((dirtyFlags & 10L) != 0L) {
                if (subscribedInt0Int8) {
                    dirtyFlags |= 32L | 128L;
                } else {
                    dirtyFlags |= 16L | 64L;
                }
            }
            // A subscribed row shows the check icon (VISIBLE, 0) and hides the button (GONE, 8).
            // An unsubscribed row does the reverse, so the two swap places on each change.
            subscribeButtonAndroidXint8CheckIconAndroidXint0Int0checkIconAndroidXint0Int8 = subscribedInt0Int8 ? 0 : 8;
            subscribedInt0Int8Int8int0 = subscribedInt0Int8 ? 8 : 0;
        }
        // Mask 9 is the title bit 1 plus bit 8. For example, setTitle alone leaves flags 1, so
        // only this block runs and no visibility or font work happens.
        if ((dirtyFlags & 9L) != 0L) {
            TextViewBindingAdapter.setText(this.subscribeButton, title);
        }
        if ((dirtyFlags & 10L) != 0L) {
            this.subscribeButton.setVisibility(subscribedInt0Int8Int8int0);
            this.checkIcon.setVisibility(subscribeButtonAndroidXint8CheckIconAndroidXint0Int0checkIconAndroidXint0Int8);
        }
        // Fonts depend on no variable, so they are set only when bit 8 marks a first pass or
        // invalidateAll.
        if ((dirtyFlags & 8L) != 0L) {
            BindingAdapters.setFont(this.subscribeButton, "Roboto-Medium");
            BindingAdapters.setFont(this.subtitleView, "Roboto-Light");
        }
        // Mask 12 is the subtitle bit 4 plus bit 8; a null subtitle is passed on as is.
        if ((dirtyFlags & 12L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
    }
}

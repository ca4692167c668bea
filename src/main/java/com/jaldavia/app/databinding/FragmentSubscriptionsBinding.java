/*
 * Binds the subscriptions layout and exposes its button container as rootLayout; with no
 * variables, rebinds are left to the shared base.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Binds the subscription list screen: the layout that holds the subscription buttons.
 */
public class FragmentSubscriptionsBinding extends NoVariablesBinding {

    public final LinearLayout rootLayout;

    public FragmentSubscriptionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Slot 0 of the single-slot array is the layout that holds the buttons, and its tag is
        // then cleared.
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only a view tagged as this layout's root is accepted.
     */
    public static FragmentSubscriptionsBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_subscriptions_0".equals(view.getTag())) {
            return new FragmentSubscriptionsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

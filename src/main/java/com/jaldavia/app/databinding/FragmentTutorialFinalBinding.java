/*
 * Binds the tutorial's last page, which exposes no views and has no variables.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binds the tutorial's final page.
 */
public class FragmentTutorialFinalBinding extends NoVariablesBinding {

    public FragmentTutorialFinalBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        // Marks the root as owned by this binding, then queues the base's rebind, which only
        // clears its flag.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * A view with any other tag throws instead of being bound.
     */
    public static FragmentTutorialFinalBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_tutorial_final_0".equals(view.getTag())) {
            return new FragmentTutorialFinalBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

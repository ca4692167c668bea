/*
 * Binds the tutorial's welcome page, which has no mapped views or variables of its own.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binds the tutorial's welcome page.
 */
public class FragmentTutorialWelcomeBinding extends NoVariablesBinding {

    public FragmentTutorialWelcomeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        Object[] bindings = mapBindings(bindingComponent, root, 1, null, null);
        // Registers the binding on the root before the first rebind is queued; that rebind only
        // clears the base's flag.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * A view with any other tag throws.
     */
    public static FragmentTutorialWelcomeBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_tutorial_welcome_0".equals(view.getTag())) {
            return new FragmentTutorialWelcomeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

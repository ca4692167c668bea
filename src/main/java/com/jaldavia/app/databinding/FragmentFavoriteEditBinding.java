/*
 * Binds the favourites editor layout, whose only mapped view is its list. There are no variables,
 * so the shared base handles rebinds.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds the favourites editor: its list.
 */
public class FragmentFavoriteEditBinding extends NoVariablesBinding {

    public final RecyclerView recyclerView;

    public FragmentFavoriteEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The single slot holds the list, and its tag is cleared once it has been mapped.
        this.recyclerView = (RecyclerView) mapBindings(bindingComponent, root, 1, null, null)[0];
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Accepts only a view that carries this layout's tag; any other view throws.
     */
    public static FragmentFavoriteEditBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_favorite_edit_0".equals(view.getTag())) {
            return new FragmentFavoriteEditBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}

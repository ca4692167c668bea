/*
 * Abstract data binding base for the search_recycler layout that exposes its RecyclerView and
 * SearchView, with inflate returning the concrete binding the data binding runtime creates for
 * that layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchListBaseBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SearchView searchView;

    protected SearchListBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                     RecyclerView recyclerView, SearchView searchView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.searchView = searchView;
    }

    @NonNull
    public static SearchListBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the app-wide default binding component, which is null when none has been set.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchListBaseBinding inflate(@NonNull LayoutInflater inflater,
                                                 Object bindingComponent) {
        // Inflates with no parent and no attachment. The cast assumes the runtime maps
        // search_recycler to a subclass of this type.
        return (SearchListBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.search_recycler, null, false, bindingComponent);
    }
}

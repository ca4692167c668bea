package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for a layout with a search view and a list. It has no variables, so each pass only
 * clears the dirty flags.
 */
public class SearchListBinding extends SearchListBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    // views
    private final LinearLayout rootLayout;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    static {
        // Index 0 of the bindings array is the root layout, so these two ids take 1 and 2 and the
        // array size below is 3.
        viewIdMap.put(R.id.search_view, 1);
        viewIdMap.put(R.id.search_list, 2);
    }

    public SearchListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private SearchListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[2], (SearchView) bindings[1]);

        // create layout
        rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        rootLayout.setTag(null);
        setRootTag(root);

        // Replaces the initial all-bits value with the single dirty bit and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // make thread safe
        synchronized (this) {
            // return true if there are bindings pending
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        // make thread safe
        synchronized (this) {
            // invalidate all values by setting the dirty bit
            dirtyFlags = 0x1;
        }
        // request rebind
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // make thread safe
        synchronized (this) {
            // clear dirty flags
            dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // always return true because we don't have any variables
        return true;
    }
}

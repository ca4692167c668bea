/*
 * Data binding for a layout that is a single TextView. The constructor maps the root view and
 * schedules a first binding pass. That pass sets nothing on the view; it only clears the dirty
 * flags, so hasPendingBindings becomes false after it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SingleTextBinding2 extends SingleTextBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;

    // views
    private final TextView textView;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    public SingleTextBinding2(DataBindingComponent bindingComponent, View root) {
        // A count of 1 with null include and id maps yields a one-slot array whose slot 0 is the
        // root, which is the TextView itself.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIdMap));
    }

    private SingleTextBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);

        // create layout
        textView = (TextView) bindings[0];
        // Clears the tag the layout placed on the view before the root is registered with this
        // binding.
        textView.setTag(null);
        setRootTag(root);

        // Replaces the all-bits-set starting value of dirtyFlags with 0x1 and requests a rebind,
        // so a pass is pending right after construction.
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
        // Clears the flags under the same lock used by hasPendingBindings and invalidateAll, so
        // another thread sees either the old value or zero.
        synchronized (this) {
            // clear dirty flags
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were passed to super, so there is never a field change to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports success for any id and value, although nothing is stored.
        return true;
    }
}

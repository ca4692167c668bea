package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import util.TypefaceUtils;

/**
 * Binding for a scroll view holding one text view. There are no variables; a pass only sets the
 * text view's typeface.
 */
public class ScrollTextBinding extends ScrollTextBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * There is no id map, so both views come from tags. Index 0 is the scroll view and 1 is the
     * text view, giving a size of 2.
     */
    private static final SparseIntArray viewIdMap = null;

    // views
    private final ScrollView scrollView;
    private final TextView widget_simple_text;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    public ScrollTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }

    private ScrollTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.widget_simple_text = (TextView) bindings[1];
        this.widget_simple_text.setTag(null);
        setRootTag(root);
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
        long dirtyFlags = 0;

        // Copy and clear the flags under the lock, then act on the copy outside it.
        synchronized (this) {
            // save dirty flags
            dirtyFlags = this.dirtyFlags;

            // clear dirty flags
            this.dirtyFlags = 0;
        }

        // set actual values to the layout
        if ((dirtyFlags & 0x1L) != 0) {
            // set font to specific custom font
            TypefaceUtils.applyTypeface(this.widget_simple_text, "Roboto-Light");
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}

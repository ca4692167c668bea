package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentFrameLayout;

import util.TypefaceUtils;

/**
 * Binding for a percent frame with a title and a subtitle. There are no variables; a pass only
 * sets both typefaces.
 */
public class PercentTextBinding extends PercentTextBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * There is no id map, so all views come from tags. Index 0 is the frame, 1 the title and 2 the
     * subtitle, giving a size of 3.
     */
    private static final SparseIntArray viewIdMap = null;

    // views
    private final PercentFrameLayout rootLayout;
    private final TextView titleView;
    private final TextView subtitleView;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    public PercentTextBinding(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 3, includedLayouts, viewIdMap));
    }

    private PercentTextBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);

        // create layout
        rootLayout = (PercentFrameLayout) bindings[0];
        rootLayout.setTag(null);

        // create editable views
        titleView = (TextView) bindings[1];
        titleView.setTag(null);

        subtitleView = (TextView) bindings[2];
        subtitleView.setTag(null);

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

        // Copy and clear under the lock, then use the copy outside it.
        synchronized (this) {
            // save dirty flags
            dirtyFlags = this.dirtyFlags;

            // clear dirty flags
            this.dirtyFlags = 0;
        }

        // set actual values to the layout
        if ((dirtyFlags & 0x1L) != 0) {
            // set titleView font to specific custom font
            TypefaceUtils.applyTypeface(titleView, "Roboto-Light");

            // set subtitleView font to specific custom font
            TypefaceUtils.applyTypeface(subtitleView, "Roboto-Light");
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

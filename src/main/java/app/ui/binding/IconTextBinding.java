package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import util.TypefaceUtils;

/**
 * Binds value into the title as a string resource and sets the title's typeface.
 */
public class IconTextBinding extends IconTextBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    // views
    private final RelativeLayout rootLayout;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    static {
        // static mapping from resource id to index in the bindings array
        viewIdMap.put(R.id.widget_icon, 2);
    }

    public IconTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private IconTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[2], (TextView) bindings[1]);

        // create layout
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        // set tag for editable views
        titleView.setTag(null);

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

    /**
     * 0x2 is the invalidate-all bit. It triggers both the text and the typeface, while setValue
     * sets only 0x1.
     */
    @Override
    public void invalidateAll() {
        // make thread safe
        synchronized (this) {
            // invalidate all values by setting the dirty bit
            dirtyFlags = 0x2;
        }
        // request rebind
        requestRebind();
    }

    /**
     * Stores the value, marks bit 0x1 and notifies property id 12, the id setVariable accepts.
     */
    @Override
    public void setValue(int value) {
        this.value = value;

        // set dirty bit for value
        synchronized (this) {
            dirtyFlags |= 0x1;
        }

        // notify that property with id value has changed
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // save dirty flags
            dirtyFlags = this.dirtyFlags;

            // clear dirty flags
            this.dirtyFlags = 0;
        }

        // extract variable value
        int value = this.value;

        // set actual values to the layout
        if ((dirtyFlags & 0x3L) != 0) {
            // value is a string resource id
            this.titleView.setText(value);
        }

        // Only the invalidate-all bit reapplies the typeface; a change of value alone leaves it as
        // it is.
        if ((dirtyFlags & 0x2L) != 0) {
            // set font to specific custom font
            TypefaceUtils.applyTypeface(this.titleView, "Roboto-Light");
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;

        // bind the correct variable depending on given variable id
        switch (variableId) {
            // 12 is the value id. A null variable throws when it is unboxed to int.
            case 12:
                setValue((Integer) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        // false if no match for given variable found
        return variableSet;
    }
}

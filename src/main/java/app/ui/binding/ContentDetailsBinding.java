package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding with one variable, expanded, which shows or hides the divider and the expandable
 * text together.
 */
public class ContentDetailsBinding extends ContentBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    // views
    private final ScrollView topLayout;
    private final LinearLayout layout;
    private final IncludedHeaderBinding header;

    // editable views
    private final View widget_divider;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    static {
        // static mapping from resource id to index in the bindings array
        viewIdMap.put(R.id.fulldetail_sunrise, 5);
        // Indices 0 to 4 come from tagged views instead of this map: 0 the scroll view, 1 the
        // layout, 3 the divider, 4 the header include. The highest index is 9, so the array size
        // is 10.
        viewIdMap.put(R.id.fulldetail_sunset, 6);
        viewIdMap.put(R.id.fulldetail_number, 7);
        viewIdMap.put(R.id.fulldetail_wind, 8);
        viewIdMap.put(R.id.frame_one, 9);
    }

    public ContentDetailsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }

    private ContentDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[9],
                (TextView) bindings[7],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[8],
                (TextView) bindings[2]);

        // create topLayout from first entry in bindings array
        topLayout = (ScrollView) bindings[0];
        topLayout.setTag(null);

        // create layout from second entry in bindings array
        layout = (LinearLayout) bindings[1];
        layout.setTag(null);

        // create included binding from bindings array, if the binding exists
        View includedHeader = (View) bindings[4];
        // The header include may be absent from the array, and then header stays null.
        header = includedHeader != null ? IncludedHeaderBinding.bind(includedHeader) : null;

        // create editable views from bindings array
        this.widget_divider = (View) bindings[3];
        this.widget_divider.setTag(null);
        this.expandableText.setTag(null);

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
     * 0x2 is the invalidate-all bit, separate from 0x1 for expanded. executeBindings masks with
     * 0x3 so that either bit updates the views.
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
     * Stores the value, marks bit 0x1 and notifies property id 9, the same id setVariable accepts.
     */
    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        synchronized (this) {
            // set dirty flag for expanded property
            dirtyFlags |= 0x1;
        }

        // notify that property with id expanded has changed
        notifyPropertyChanged(9);

        // request rebind
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean expanded;

        // The flags are copied and cleared under the lock, then the copy is used. A change made
        // while binding sets a fresh bit and schedules another pass.
        synchronized (this) {
            // save dirty flags
            dirtyFlags = this.dirtyFlags;

            // clear dirty flags
            this.dirtyFlags = 0;
        }

        // extract variable expanded
        expanded = this.expanded;

        // declare value holders
        int tab_divider_visibility = View.VISIBLE;

        // 0x4 and 0x8 record the expanded branch only in the local copy.
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                // test expanded
                dirtyFlags |=
                        expanded ? 0x8L : 0x4L;
            }

            // set tab_divider_visibility
            tab_divider_visibility = expanded ? View.VISIBLE : View.GONE;
        }

        // set actual values to the layout
        if ((dirtyFlags & 0x3L) != 0) {
            // set expandable parts to the provided visibility
            this.widget_divider.setVisibility(tab_divider_visibility);
            // Both views take one visibility: VISIBLE when expanded, GONE otherwise, so they take
            // no space when collapsed.
            this.expandableText.setVisibility(tab_divider_visibility);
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
            // 9 is the expanded id. A null or non-Boolean variable throws when it is cast and
            // unboxed.
            case 9:
                setExpanded((boolean) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        // false if no match for given variable found
        return variableSet;
    }
}

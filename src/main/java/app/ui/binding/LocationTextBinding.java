package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Shows the location's name in one TextView, with a string resource in its place when there is no
 * name.
 */
public class LocationTextBinding extends LocationBaseBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;

    // views
    private final TextView nameView;

    // variables
    // holds the dirty bit flags
    private long dirtyFlags = -1;

    public LocationTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIdMap));
    }

    private LocationTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);

        // create layout
        nameView = (TextView) bindings[0];
        nameView.setTag(null);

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
     * 0x2 is the invalidate-all bit and 0x1 marks the location. Both are inside the 0x3 mask used
     * by executeBindings.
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
     * Stores the location, marks bit 0x1 and notifies property id 7, the id setVariable accepts.
     */
    @Override
    public void setLocation(JaldaViaLocation location) {
        this.location = location;

        synchronized (this) {
            // set dirty flag for location property
            dirtyFlags |= 0x1;
        }

        // notify that property with id location has changed
        notifyPropertyChanged(7);

        // request rebind
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        JaldaViaLocation location;

        // Flags are copied and cleared under the lock. A location set during this pass marks a
        // fresh bit and is picked up by the next one.
        synchronized (this) {
            // save dirty flags
            dirtyFlags = this.dirtyFlags;

            // clear dirty flags
            this.dirtyFlags = 0;
        }

        // extract variable data
        location = this.location;

        // declare value holders
        java.lang.String headerWidgetName = null;
        boolean locationNameIsBlank = false;

        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if (location != null) {
                    // set name view to place name
                    headerWidgetName = location.name;
                }

                // Both a null location and a null name count as blank. An empty name is not blank
                // and is shown as it is.
                locationNameIsBlank = headerWidgetName == null;
            }

            // 0x4 and 0x8 record only which branch was taken, in the local copy.
            if ((dirtyFlags & 0x3L) != 0) {
                // set flag for locationNameIsBlank
                dirtyFlags |=
                        locationNameIsBlank ? 0x8L : 0x4L;
            }
        }

        // set actual values to the layout
        if ((dirtyFlags & 0x3L) != 0) {
            // The fallback is read from resources on each pass that sets the text. The number is a
            // string resource id.
            if ((dirtyFlags & 0x3L) != 0) {
                // fall back to a string resource when the location has no name
                headerWidgetName = locationNameIsBlank ? nameView.getResources().getString(R.string.edit_fav_unknown_location) : headerWidgetName;
            }

            if ((dirtyFlags & 0x3L) != 0) {
                // The binding adapter skips the update when the new text equals the current text.
                TextViewBindingAdapter.setText(this.nameView, headerWidgetName);
            }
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
            // 7 is the location id. A null variable clears the location; a variable of another
            // type throws ClassCastException.
            case 7:
                setLocation((JaldaViaLocation) variable);
                break;
            default:
                variableSet = false;
                break;
        }

        // false if no match for given variable found
        return variableSet;
    }}

package binding;

import android.view.View;

import app.ui.binding.LocationItemBinding;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.LocationListAdapter;

/**
 * Binding of a favourite location row in the location list.
 */
public abstract class LocationListItemBinding extends LocationItemBinding {

    protected LocationListItemBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setLocation(JaldaViaLocation location);

    /**
     * The listener is told when the row's delete control is clicked.
     */
    public abstract void setListener(LocationListAdapter.LocationClickListener listener);
}

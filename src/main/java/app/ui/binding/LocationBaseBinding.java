/*
 * Abstract data-binding base whose subclasses implement setLocation to store a possibly null
 * location object in the protected field and rebind from it.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jaldavia.app.location.JaldaViaLocation;

public abstract class LocationBaseBinding extends ViewDataBinding {
    protected LocationBaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    protected JaldaViaLocation location;
    public abstract void setLocation(@Nullable JaldaViaLocation location);
}

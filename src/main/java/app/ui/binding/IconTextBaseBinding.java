/*
 * Abstract data-binding base for an icon-and-title layout. Subclasses pass both views to the
 * constructor and implement setValue, storing into value for their binding pass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class IconTextBaseBinding extends ViewDataBinding {
    protected IconTextBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                  ImageView iconView,
                                  TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.titleView = titleView;
    }

    public final ImageView iconView;
    public final TextView titleView;

    /**
     * In IconTextBinding it is read as a string resource id for the title.
     */
    protected int value;
    public abstract void setValue(int value);
}

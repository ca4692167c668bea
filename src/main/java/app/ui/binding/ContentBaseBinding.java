/*
 * Holds the views of a details card for subclasses to fill. The constructor stores each view in a
 * public final field once the ViewDataBinding constructor has run. Each subclass implements
 * setExpanded, and the expanded field is there for it to keep the state.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the details card: its detail rows and the text that shows only while expanded.
 */
public abstract class ContentBaseBinding extends ViewDataBinding {
    public final LinearLayout detailsLayout;
    public final TextView numberView;
    public final TextView sunriseView;
    public final TextView sunsetView;
    public final TextView windView;
    public final TextView expandableText;

    /**
     * This class never assigns it, so a subclass's setExpanded decides whether and when it
     * changes.
     */
    protected boolean expanded;

    protected ContentBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                 LinearLayout detailsLayout, TextView numberView,
                                 TextView sunriseView, TextView sunsetView, TextView windView,
                                 TextView expandableText) {
        // localFieldCount is handed to ViewDataBinding, which uses it to size its table of
        // observed fields.
        super(bindingComponent, root, localFieldCount);
        this.detailsLayout = detailsLayout;
        this.numberView = numberView;
        this.sunriseView = sunriseView;
        this.sunsetView = sunsetView;
        this.windView = windView;
        this.expandableText = expandableText;
    }

    public abstract void setExpanded(boolean expanded);
}

/*
 * Minimal abstract data-binding base that only forwards its constructor arguments to
 * ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PercentTextBaseBinding extends ViewDataBinding {
    protected PercentTextBaseBinding(Object component, View root, int numberOfVariables) {
        super(component, root, numberOfVariables);
    }
}

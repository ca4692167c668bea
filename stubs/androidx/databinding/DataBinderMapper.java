// Stand-in for the androidx data-binding runtime's DataBinderMapper (not served here): the
// app's DataBinderMapperImpl extends it to turn an inflated layout into its binding.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** The binding of the layout {@code layoutId} whose root is {@code view}, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}

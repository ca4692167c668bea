/*
 * Abstract base holding the slider layout's image view, page indicator, view pager and toggle
 * button, plus the two bound values that subclasses set through setPosition and setShowControls
 * and read when they apply bindings.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

public abstract class SliderBindingBase extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final PageIndicatorView pageIndicator;

    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final Button toggleButton;

    /**
     * Written by the subclass setter before it marks the binding dirty, and read during
     * executeBindings.
     */
    protected int position;

    /**
     * Defaults to false, so SliderBinding's first pass hides the toggle button unless the flag has
     * been set.
     */
    protected boolean showControls;

    protected SliderBindingBase(Object bindingComponent, View root, int localFieldCount, ImageView imageView,
                                PageIndicatorView pageIndicator, ViewPager viewPager, Button toggleButton) {

        super(bindingComponent, root, localFieldCount);

        this.imageView = imageView;
        this.pageIndicator = pageIndicator;
        this.viewPager = viewPager;
        this.toggleButton = toggleButton;
    }

    public abstract void setPosition(int position);

    public abstract void setShowControls(boolean showControls);

}

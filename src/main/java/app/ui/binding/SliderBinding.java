/*
 * Data binding for a slider layout under a FrameLayout root that reacts to two variables, a
 * position and a show-controls flag. Each setter stores its value in the base class, sets its own
 * dirty bit under the lock and requests a rebind. executeBindings then snapshots and clears the
 * bits and applies only the parts whose bits are set, while invalidateAll forces both parts to be
 * applied.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import util.TypefaceUtils;

public class SliderBinding extends SliderBindingBase {

    private final FrameLayout frameLayout;

    /**
     * Bit 1 is position, bit 2 is showControls and bit 4 is a full refresh. The -1 set in the
     * constructor is replaced by 4 when invalidateAll runs there.
     */
    private long dirtyFlags;

    private static final ViewDataBinding.IncludedLayouts includes;

    private static final SparseIntArray viewsWithId;

    static {
        includes = null;

        viewsWithId = new SparseIntArray();

        // Slots 2 to 4 are mapped by id. Slots 0 and 1, the root frame and the toggle button, come
        // from the layout's binding tags, giving the five slots requested.
        viewsWithId.put(R.id.pageView, 2);
        viewsWithId.put(R.id.pageIndicator, 3);
        viewsWithId.put(R.id.toggleButton, 4);
    }

    public SliderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithId));
    }

    private SliderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0, (ImageView) bindings[4], (PageIndicatorView) bindings[3],
                (ViewPager) bindings[2], (Button) bindings[1]);

        dirtyFlags = -1L;

        frameLayout = (FrameLayout) bindings[0];
        frameLayout.setTag(null);

        this.toggleButton.setTag(null);
        this.setRootTag(root);

        invalidateAll();

    }

    @Override
    public void setPosition(int position) {
        this.position = position;

        synchronized (this) {
            dirtyFlags |= 1L;
        }

        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setShowControls(boolean showControls) {
        this.showControls = showControls;

        synchronized (this) {
            dirtyFlags |= 2L;
        }

        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // The values are read once, after the flags are cleared, so a setter call that lands
        // during this pass sets a fresh bit and causes another rebind.
        int position = this.position;
        boolean showControls = this.showControls;

        int showControlsVisibilityType = View.VISIBLE;

        if ((dirtyFlags & 6L) != 0L) {
            if ((dirtyFlags & 6L) != 0L) {
                if (showControls) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            // Hidden controls use GONE, so the toggle takes no layout space; otherwise it stays
            // VISIBLE.
            if (!showControls) {
                showControlsVisibilityType = View.GONE;
            }
        }

        // Mask 5 covers the position bit and the refresh bit. For example, after only
        // setShowControls the flags are 2, and 2 & 5 is 0, so bindPosition is skipped while 2 & 6
        // still updates the visibility.
        if ((5L & dirtyFlags) != 0L) {
            TypefaceUtils.bindPosition(this.frameLayout, position);
        }

        if ((dirtyFlags & 6L) != 0L) {
            this.toggleButton.setVisibility(showControlsVisibilityType);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int variableId, Object object, int field) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableValid = true;

        // A null for either id fails when unboxed to int or boolean.
        if (3 == variableId) {
            this.setPosition((Integer) variable);
        } else if (6 == variableId) {
            this.setShowControls((Boolean) variable);
        } else {
            variableValid = false;
        }

        return variableValid;
    }

}

/*
 * Holds the intro screen's views and two layout variables, and applies the variables to the views
 * on a rebind. The constructor maps the view tree into an array, keeps the views as fields and
 * marks everything dirty. Each setter stores its value, sets its bit in dirtyFlags and asks for a
 * rebind. executeBindings takes and clears the bits under the lock and updates only the views
 * whose own bit, or the full-rebind bit, is set. setVariable routes the variable ids 3 and 6 to
 * the two setters.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaldavia.app.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * Binds the intro pager screen: the image above the pages (backgroundRes, a drawable id) and the
 * button that shows only while showButton is set.
 */
public class ActivityIntroductionBinding extends ViewDataBinding {

    /**
     * Maps a view id to its slot in the array that mapBindings fills: slots 0 and 1 are the tagged
     * root and image, and slots 2 to 4 are the views found by id.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ViewPager pager;
    public final CircleIndicator indicator;
    public final Button button;
    private final FrameLayout mboundView0;
    private final ImageView mboundView1;
    private int backgroundRes;
    private boolean showButton;
    /**
     * Bit 1 is backgroundRes, bit 2 showButton and bit 4 a full rebind.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.button, 4);
    }

    public ActivityIntroductionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 5, null, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.pager = (ViewPager) bindings[2];
        this.indicator = (CircleIndicator) bindings[3];
        this.button = (Button) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public static ActivityIntroductionBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_introduction_0".equals(view.getTag())) {
            return new ActivityIntroductionBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 4 rather than OR-ing it in is enough, because bit 4 alone makes
            // executeBindings refresh both views.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                setBackgroundRes((Integer) variable);
                return true;
            case 6:
                setShowButton((Boolean) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Tells property listeners first and then schedules executeBindings; the view itself
        // changes only when that runs.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 4 is in both masks, so a full rebind refreshes both views. A backgroundRes of 0
        // leaves the image as it was: for example, flags 4 with backgroundRes 0 only sets the
        // button's visibility.
        if ((dirtyFlags & 5L) != 0L && backgroundRes != 0) {
            this.mboundView1.setImageResource(backgroundRes);
        }
        if ((dirtyFlags & 6L) != 0L) {
            this.button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        }
    }
}

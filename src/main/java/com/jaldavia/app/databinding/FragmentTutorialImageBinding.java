/*
 * Holds one tutorial page's image and text views and fills them from two variables. Each setter
 * stores its value, sets its bit and asks for a rebind. executeBindings takes and clears the flags
 * under the lock and refreshes the image for bit 1, the text for bit 2, and both for the
 * full-rebind bit 4. setVariable maps the ids 5 and 12 to the setters.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binds one tutorial page: an image and a text given as a string resource id (0 leaves it empty).
 */
public class FragmentTutorialImageBinding extends ViewDataBinding {

    private final LinearLayout mboundView0;
    private final ImageView mboundView1;
    private final TextView mboundView2;
    private Drawable image;
    private int textRes;
    /**
     * Bit 1 is image, bit 2 textRes and bit 4 a full rebind.
     */
    private long dirtyFlags = -1L;

    public FragmentTutorialImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots, all of them tagged views: the root layout, the image and the text.
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentTutorialImageBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_tutorial_image_0".equals(view.getTag())) {
            return new FragmentTutorialImageBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 alone makes both masks in executeBindings match, so both views are set from the
            // current fields.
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
            case 5:
                setImage((Drawable) variable);
                return true;
            case 12:
                // The value is unboxed, so a null passed for id 12 throws rather than clearing the
                // text.
                setTextRes((Integer) variable);
                return true;
            default:
                return false;
        }
    }

    public void setImage(Drawable image) {
        this.image = image;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void setTextRes(int textRes) {
        this.textRes = textRes;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(12);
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
        // Runs even when image is null, which clears the picture.
        if ((dirtyFlags & 5L) != 0L) {
            this.mboundView1.setImageDrawable(image);
        }
        if ((dirtyFlags & 6L) != 0L) {
            // 0 stands for no resource, so the text is emptied: for example, textRes 0 after a
            // page that had text leaves the view blank instead of failing the resource lookup.
            if (textRes != 0) {
                this.mboundView2.setText(textRes);
            } else {
                this.mboundView2.setText(null);
            }
        }
    }
}

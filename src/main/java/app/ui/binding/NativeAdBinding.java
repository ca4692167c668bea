/*
 * Pushes a NativeAd's call to action, body and headline into three text views through data
 * binding. Setting the ad, either through setNativeAd or through setVariable, marks a dirty bit
 * and requests a rebind. executeBindings later reads and clears the dirty bits under the object's
 * lock and writes the texts, and a null ad clears all three.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Data binding for a card showing a native ad's headline, body and call-to-action. The view fields
 * themselves come from NativeAdBaseBinding.
 */
public class NativeAdBinding extends NativeAdBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 means the ad changed and bit 2 means a full refresh. The initial -1 is replaced by 2
     * when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    private final CardView mboundView0;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the ad view and the media view are mapped by id, to slots 4 and 5. mapBindings
        // fills slots 0 to 3 from the layout's binding tags, which is why 6 slots are requested.
        sViewsWithIds.put(R.id.native_ad_view, 4);
        sViewsWithIds.put(R.id.ad_media, 5);
    }

    public NativeAdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private NativeAdBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (android.widget.Button) bindings[3], (com.google.android.gms.ads.nativead.NativeAdView) bindings[4], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[1], (com.google.android.gms.ads.nativead.MediaView) bindings[5]);
        // Tags are cleared after mapping so that the binding tags read by mapBindings do not stay
        // on the views.
        this.adCallToAction.setTag(null);
        this.adBody.setTag(null);
        this.adHeadline.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        synchronized (this) {
            // Updated under the lock because executeBindings reads and resets the flags under the
            // same lock.
            this.mDirtyFlags |= 1;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        String bodyGetBody = null;
        String headlineGetHeadline = null;
        String callToActionGetCallToAction = null;
        NativeAd nativeAd = this.nativeAd;

        // Mask 3 covers both the ad bit and the refresh bit, so either a new ad or invalidateAll
        // rewrites the texts. With a null ad the three strings stay null.
        if ((dirtyFlags & 3) != 0 && nativeAd != null) {
            callToActionGetCallToAction = nativeAd.getCallToAction();
            headlineGetHeadline = nativeAd.getHeadline();
            bodyGetBody = nativeAd.getBody();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.adCallToAction, callToActionGetCallToAction);
            TextViewBindingAdapter.setText(this.adBody, bodyGetBody);
            TextViewBindingAdapter.setText(this.adHeadline, headlineGetHeadline);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id is rejected by returning false, and the binding is left unchanged.
        if (2 == variableId) {
            this.setNativeAd((NativeAd) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}

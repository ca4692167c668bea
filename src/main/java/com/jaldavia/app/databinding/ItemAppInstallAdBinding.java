/*
 * Holds a native app-install ad's frame and asset views, plus one variable, the ad. The
 * constructor maps six views with the frame as root. setAppInstallAd stores the ad, sets bit 1 and
 * asks for a rebind. executeBindings only clears the flags under the lock and changes no view.
 */
package com.jaldavia.app.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.jaldavia.app.R;

/**
 * Binds a native app-install ad: the ad's frame (adView) and the views of its assets.
 */
public class ItemAppInstallAdBinding extends ViewDataBinding {

    /**
     * Maps a view id to its slot: slot 0 is the ad frame, which is the root, and slots 1 to 5 are
     * the asset views found by id.
     */
    private static final SparseIntArray sViewsWithIds;
    public final NativeAppInstallAdView adView;
    public final ImageView iconView;
    public final TextView headlineView;
    public final TextView bodyView;
    public final ImageView imageView;
    public final Button callToActionButton;
    private NativeAppInstallAd appInstallAd;
    /**
     * Bit 1 is appInstallAd and bit 2 a full rebind. The flags start with every bit set until the
     * constructor's invalidateAll narrows them to 2.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.headline_view, 2);
        sViewsWithIds.put(R.id.body_view, 3);
        sViewsWithIds.put(R.id.image_view, 4);
        sViewsWithIds.put(R.id.call_to_action_button, 5);
    }

    public ItemAppInstallAdBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, null, sViewsWithIds);
        this.adView = (NativeAppInstallAdView) bindings[0];
        this.adView.setTag(null);
        this.iconView = (ImageView) bindings[1];
        this.headlineView = (TextView) bindings[2];
        this.bodyView = (TextView) bindings[3];
        this.imageView = (ImageView) bindings[4];
        this.callToActionButton = (Button) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Inflates this layout through DataBindingUtil; attachToRoot decides whether root receives the
     * view.
     */
    public static ItemAppInstallAdBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_app_install_ad, root, attachToRoot);
    }

    public static ItemAppInstallAdBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/item_app_install_ad_0".equals(view.getTag())) {
            return new ItemAppInstallAdBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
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
        // 2 is the ad's variable id, and the cast throws if a value of another type comes with it.
        // Any other id returns false.
        if (variableId == 2) {
            setAppInstallAd((NativeAppInstallAd) variable);
            return true;
        }
        return false;
    }

    public void setAppInstallAd(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags under the lock makes hasPendingBindings false once a rebind has run.
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}

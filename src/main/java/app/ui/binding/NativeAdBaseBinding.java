/*
 * Exposes the native ad card's views as public final fields that are set once in the constructor.
 * Putting a NativeAd into those views is left to each subclass's setNativeAd, and the protected
 * nativeAd field is there for the subclass to keep it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Base of the native-ad card: its headline, body and call-to-action, the ad's frame and media view,
 * and the ad bound to them.
 */
public abstract class NativeAdBaseBinding extends ViewDataBinding {
    public final Button adCallToAction;
    public final NativeAdView nativeAdView;
    public final TextView adBody;
    public final TextView adHeadline;
    public final MediaView adMedia;

    /**
     * Starts null, and this class never assigns it.
     */
    protected NativeAd nativeAd;

    protected NativeAdBaseBinding(Object bindingComponent, View root, int localFieldCount,
                                    Button adCallToAction, NativeAdView nativeAdView, TextView adBody,
                                    TextView adHeadline, MediaView adMedia) {
        super(bindingComponent, root, localFieldCount);
        this.adCallToAction = adCallToAction;
        this.nativeAdView = nativeAdView;
        this.adBody = adBody;
        this.adHeadline = adHeadline;
        this.adMedia = adMedia;
    }

    public abstract void setNativeAd(NativeAd nativeAd);
}

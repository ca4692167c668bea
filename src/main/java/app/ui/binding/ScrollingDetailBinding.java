/*
 * Binds the scrolling_detail layout, whose root is a NestedScrollView, to typed fields. bind
 * checks twelve child views one by one and throws a NullPointerException naming the first one it
 * cannot find; when all twelve are present it passes them to the constructor. The constructor then
 * looks up a further group of offer views itself, without the checks bind applies, so those fields
 * hold whatever the lookups return. Callers get the binding through inflate, which inflates the
 * layout and calls bind, or by calling bind on an existing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollingDetailBinding implements ViewBinding {
    @NonNull
    public final TextView authorView;
    @NonNull
    public final TextView counterView;
    @NonNull
    public final TextView dateView;
    @NonNull
    public final TextView descriptionView;
    @NonNull
    public final TextView footerView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final MotionLayout motionLayout;
    @NonNull
    public final TextView ratingView;
    /**
     * Kept private and exposed only through getRoot, which returns it typed as NestedScrollView.
     */
    @NonNull
    private final NestedScrollView rootView;
    @NonNull
    public final ProgressBar secondaryBar;
    @NonNull
    public final TextView tagView;
    /**
     * Required, because bind throws if the titleView id is absent. Don't confuse it with
     * titleText, an offer view that is not checked.
     */
    @NonNull
    public final TextView titleView;
    // the offer views that SubscribeActivity uses
    @NonNull
    public final LinearLayout offerLayout;
    @NonNull
    public final TextView titleText;
    /**
     * The offer description is separate from descriptionView, which is the required description
     * checked by bind.
     */
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final Button purchaseButton;
    @NonNull
    public final Button closeButton;
    @NonNull
    public final Button restoreButton;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final ProgressBar purchaseProgress;
    @NonNull
    public final ProgressBar restoreProgress;

    private ScrollingDetailBinding(@NonNull NestedScrollView rootView,
                                   @NonNull TextView titleView, @NonNull ProgressBar loadingBar,
                                   @NonNull TextView descriptionView, @NonNull TextView dateView,
                                   @NonNull ImageView imageView, @NonNull MotionLayout motionLayout, @NonNull TextView ratingView,
                                   @NonNull ProgressBar secondaryBar, @NonNull TextView tagView,
                                   @NonNull TextView authorView, @NonNull TextView footerView,
                                   @NonNull TextView counterView) {
        // Only the root and the twelve checked views arrive as arguments, and bind has already
        // confirmed each of them before this call.
        this.rootView = rootView;
        this.titleView = titleView;
        this.loadingBar = loadingBar;
        this.descriptionView = descriptionView;
        this.dateView = dateView;
        this.imageView = imageView;
        this.motionLayout = motionLayout;
        this.ratingView = ratingView;
        this.secondaryBar = secondaryBar;
        this.tagView = tagView;
        this.authorView = authorView;
        this.footerView = footerView;
        this.counterView = counterView;
        // These nine views are looked up after bind has finished its checks. findChildViewById
        // returns null when no child has the id, so bind succeeds whether or not the offer views
        // are in the layout, and any that are absent leave their field null.
        this.offerLayout = ViewBindings.findChildViewById(rootView, R.id.offer_layout);
        this.titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
        this.descriptionText = ViewBindings.findChildViewById(rootView, R.id.description_text);
        this.purchaseButton = ViewBindings.findChildViewById(rootView, R.id.purchase_button);
        this.closeButton = ViewBindings.findChildViewById(rootView, R.id.close_button);
        this.restoreButton = ViewBindings.findChildViewById(rootView, R.id.restore_button);
        this.priceText = ViewBindings.findChildViewById(rootView, R.id.price_text);
        this.purchaseProgress = ViewBindings.findChildViewById(rootView, R.id.purchase_progress);
        this.restoreProgress = ViewBindings.findChildViewById(rootView, R.id.restore_progress);
    }

    @NonNull
    public static ScrollingDetailBinding bind(@NonNull View view) {
        // Tracks the id of the lookup in progress so the exception below can report it.
        int id;
        missingId:
        {
            // The titleView lookup comes first, so a layout lacking every required child is
            // reported as missing titleView.
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(view, R.id.titleView);
            if (titleView != null) {
                id = R.id.loading_bar;
                ProgressBar loadingBar = ViewBindings.findChildViewById(view, R.id.loading_bar);
                if (loadingBar != null) {
                    id = R.id.descriptionView;
                    TextView descriptionView = ViewBindings.findChildViewById(view, R.id.descriptionView);
                    if (descriptionView != null) {
                        id = R.id.dateView;
                        TextView dateView = ViewBindings.findChildViewById(view, R.id.dateView);
                        if (dateView != null) {
                            id = R.id.imageView;
                            ImageView imageView = ViewBindings.findChildViewById(view, R.id.imageView);
                            if (imageView != null) {
                                id = R.id.motionLayout;
                                MotionLayout motionLayout = ViewBindings.findChildViewById(view, R.id.motionLayout);
                                if (motionLayout != null) {
                                    id = R.id.ratingView;
                                    TextView ratingView = ViewBindings.findChildViewById(view, R.id.ratingView);
                                    if (ratingView != null) {
                                        id = R.id.secondary_bar;
                                        ProgressBar secondaryBar = ViewBindings.findChildViewById(view, R.id.secondary_bar);
                                        if (secondaryBar != null) {
                                            id = R.id.tagView;
                                            TextView tagView = ViewBindings.findChildViewById(view, R.id.tagView);
                                            if (tagView != null) {
                                                id = R.id.authorView;
                                                TextView authorView = ViewBindings.findChildViewById(view, R.id.authorView);
                                                if (authorView != null) {
                                                    id = R.id.footerView;
                                                    TextView footerView = ViewBindings.findChildViewById(view, R.id.footerView);
                                                    if (footerView != null) {
                                                        // Ids here mix camelCase and snake_case names, and
                                                        // each must match the layout exactly, as with
                                                        // counter_view here against footerView above.
                                                        id = R.id.counter_view;
                                                        TextView counterView = ViewBindings.findChildViewById(view, R.id.counter_view);
                                                        if (counterView != null) {
                                                            // Casting the root throws ClassCastException when
                                                            // bind receives a view that is not a
                                                            // NestedScrollView, such as a child of the layout
                                                            // rather than its root.
                                                            return new ScrollingDetailBinding(
                                                                    (NestedScrollView) view,
                                                                    titleView,
                                                                    loadingBar,
                                                                    descriptionView,
                                                                    dateView,
                                                                    imageView,
                                                                    motionLayout,
                                                                    ratingView,
                                                                    secondaryBar,
                                                                    tagView,
                                                                    authorView,
                                                                    footerView,
                                                                    counterView);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the layout has the first nine views but no authorView, the checks stop
        // at the tenth with id equal to R.id.authorView, and the message carries that resource's
        // full name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ScrollingDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is inflated with no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollingDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false the inflater returns the new NestedScrollView rather than the
        // parent, so bind receives the layout root, while the parent still supplies layout params.
        View view = inflater.inflate(R.layout.scrolling_detail, parent, false);
        // Attaching needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }
}

/*
 * Wraps an inflated expanded_pager layout, whose root is a LinearLayout, and holds direct
 * references to its toolbar, app bar, pager, page indicator and text views. Callers either use an
 * inflate overload, which inflates the layout and then calls bind, or pass an already inflated
 * view to bind. bind looks each child up once, so later access needs no further searches, and it
 * throws instead of returning a partial binding when a required child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.rd.PageIndicatorView;

public final class ExpandedPagerBinding implements ViewBinding {
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final TextView captionView;
    /**
     * May be null, because bind stores whatever the lookup returns without checking it, so callers
     * must test it before use.
     */
    @Nullable
    public final TextView headerTitleView;
    @NonNull
    public final PageIndicatorView pageIndicator;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ViewPager viewPager;

    private ExpandedPagerBinding(@NonNull LinearLayout rootView,
                                 @Nullable TextView headerTitleView, @NonNull PageIndicatorView pageIndicator,
                                 @NonNull TextView subtitleView, @NonNull TextView captionView,
                                 @NonNull Toolbar toolbar, @NonNull AppBarLayout appBar, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.headerTitleView = headerTitleView;
        this.pageIndicator = pageIndicator;
        this.subtitleView = subtitleView;
        this.captionView = captionView;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ExpandedPagerBinding bind(@NonNull View view) {
        // Holds the id of the lookup in progress, so the exception after the block can name the
        // first required view that was not found.
        int id;
        missingId:
        {
            // Optional view: not present in every variant of the layout
            TextView headerTitleView = ViewBindings.findChildViewById(view, R.id.header_title_view);
            // No id is recorded for the header title, so its absence never reaches the exception.
            // From here the checks run in a fixed order and stop at the first null.
            id = R.id.page_indicator;
            PageIndicatorView pageIndicator = ViewBindings.findChildViewById(view, R.id.page_indicator);
            if (pageIndicator != null) {
                id = R.id.subtitle_view;
                TextView subtitleView = ViewBindings.findChildViewById(view, R.id.subtitle_view);
                if (subtitleView != null) {
                    id = R.id.message_view;
                    TextView captionView = ViewBindings.findChildViewById(view, R.id.message_view);
                    if (captionView != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                        if (toolbar != null) {
                            id = R.id.app_bar;
                            AppBarLayout appBar = ViewBindings.findChildViewById(view, R.id.app_bar);
                            if (appBar != null) {
                                id = R.id.view_pager;
                                ViewPager viewPager = ViewBindings.findChildViewById(view, R.id.view_pager);
                                if (viewPager != null) {
                                    // Casting the root throws ClassCastException if the view
                                    // passed in is not a LinearLayout.
                                    return new ExpandedPagerBinding((LinearLayout) view,
                                            headerTitleView, pageIndicator, subtitleView, captionView,
                                            toolbar, appBar, viewPager);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if the page indicator and
        // subtitle exist but message_view does not, id still holds R.id.message_view and the
        // message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ExpandedPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandedPagerBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lets the inflater build layout params for the root, but attaching is done by
        // hand below, so the inflater returns the new root itself rather than the parent, which is
        // what bind needs.
        View view = inflater.inflate(R.layout.expanded_pager, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}

/*
 * Binds the pager_layout layout, whose LinearLayout root contains a content layout, a title, a
 * toolbar, an app bar, a view pager and a page indicator. bind performs one lookup per child in a
 * fixed order and returns a binding only when all six are present. Otherwise it throws a
 * NullPointerException that names the first missing child by resource name, and the inflate
 * overloads create the view, optionally attach it, and delegate to bind.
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

public final class PagerLayoutBinding implements ViewBinding {
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final PageIndicatorView pageIndicator;
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ViewPager viewPager;

    private PagerLayoutBinding(@NonNull LinearLayout rootView,
                               @NonNull LinearLayout contentLayout, @NonNull PageIndicatorView pageIndicator,
                               @NonNull TextView titleView, @NonNull Toolbar toolbar,
                               @NonNull AppBarLayout appBar, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.pageIndicator = pageIndicator;
        this.titleView = titleView;
        this.toolbar = toolbar;
        this.appBar = appBar;
        this.viewPager = viewPager;
    }

    @NonNull
    public static PagerLayoutBinding bind(@NonNull View view) {
        // Set before each lookup so that, when the nested checks fall through, it identifies
        // exactly the view that was not found.
        int id;
        missingId:
        {
            // The order of the checks decides which id is reported: with both content_layout and
            // title_view missing, the message names content_layout, because checking stops at the
            // first null.
            id = R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(view, R.id.content_layout);
            if (contentLayout != null) {
                id = R.id.page_indicator;
                PageIndicatorView pageIndicator = ViewBindings.findChildViewById(view, R.id.page_indicator);
                if (pageIndicator != null) {
                    id = R.id.title_view;
                    TextView titleView = ViewBindings.findChildViewById(view, R.id.title_view);
                    if (titleView != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                        if (toolbar != null) {
                            id = R.id.app_bar;
                            AppBarLayout appBar = ViewBindings.findChildViewById(view, R.id.app_bar);
                            if (appBar != null) {
                                id = R.id.view_pager;
                                ViewPager viewPager = ViewBindings.findChildViewById(view, R.id.view_pager);
                                if (viewPager != null) {
                                    // Every child reference has been checked for null by this
                                    // point, so all public fields of the binding hold views.
                                    return new PagerLayoutBinding((LinearLayout) view,
                                            contentLayout, pageIndicator, titleView, toolbar, appBar, viewPager);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a parent and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.pager_layout, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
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

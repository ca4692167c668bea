/*
 * Binds the fragment_news layout's six required children, among them a swipe-refresh container, a
 * toolbar and a web view, to final fields. inflate inflates the layout and defers to bind, which
 * either builds an instance or throws with the resource name of the first view it could not find.
 * The root is exposed as a FrameLayout through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.views.webview.NativeAdsWebView;

public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final LinearLayout layoutOne;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final NativeAdsWebView webView;

  @NonNull
  private final FrameLayout rootLayout;

  private FragmentNewsBinding(@NonNull FrameLayout rootLayout, @NonNull FrameLayout frameOne,
      @NonNull LinearLayout layoutOne, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull Toolbar toolbar, @NonNull FrameLayout frameTwo, @NonNull NativeAdsWebView webView) {
    this.rootLayout = rootLayout;
    this.frameOne = frameOne;
    this.layoutOne = layoutOne;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.frameTwo = frameTwo;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the layout root; attaching happens below, and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below breaks out on null, so the constructor call at the end runs only when all
    // six views exist.
    missingId: {
      id = R.id.news_frame;
      // Field names do not follow the ids: frameOne is news_frame, layoutOne is news_layout, and
      // frameTwo further down is news_container.
      FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
      if (frameOne == null) {
        break missingId;
      }

      id = R.id.news_layout;
      LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.news_container;
      FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
      if (frameTwo == null) {
        break missingId;
      }

      id = R.id.webView;
      NativeAdsWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws a
      // ClassCastException here.
      return new FragmentNewsBinding((FrameLayout) rootView, frameOne, layoutOne, swipeRefresh,
          toolbar, frameTwo, webView);
    }
    // id still holds the failed lookup's resource id, so the exception names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

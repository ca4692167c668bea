/*
 * Swaps the page content for a web page's fullscreen view and back again. customView doubles as
 * the fullscreen flag: onShowCustomView stores the view and its callback, onHideCustomView undoes
 * each step and reports the exit to both callback and listener, and onBackPressed reuses that hide
 * path. The listener is optional and is null-checked before each notification.
 */
package webchrome;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen view (video) in the fullscreen container in place of the content, and
 * tells the listener when fullscreen starts and ends.
 */
public class FullscreenWebChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    private final View content;
    private final ViewGroup fullscreenContainer;
    private FullscreenListener fullscreenListener;
    /**
     * Non-null exactly while fullscreen, since isFullscreen reads only this field.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    public FullscreenWebChromeClient(View content, ViewGroup fullscreenContainer) {
        this.content = content;
        this.fullscreenContainer = fullscreenContainer;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public boolean isFullscreen() {
        return customView != null;
    }

    /**
     * Leaves fullscreen; false when not in fullscreen, so back handling goes on.
     */
    public boolean onBackPressed() {
        if (!isFullscreen()) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while already fullscreen is refused by telling its own callback
        // the view is hidden, so the current view stays.
        if (isFullscreen()) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fullscreenContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenContainer.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isFullscreen()) {
            return;
        }
        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // Cleared before the callback runs, so any call back into onHideCustomView from it finds
        // no fullscreen and returns early.
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }
}

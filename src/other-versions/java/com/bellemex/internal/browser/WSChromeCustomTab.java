/*
 * Opens URLs in a Custom Tab through a bound browser service, and falls back to a plain view
 * intent. Setting the state listener starts the binding. When the service connects,
 * onServiceConnected keeps the client and signals ready, and a session is then created lazily for
 * prefetch hints and tab launches. NavigationCallback turns tab navigation events into calls on
 * the inherited navigation and state listeners. destroy unbinds and clears the connection, client
 * and session together.
 */
package com.bellemex.internal.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

import java.util.List;

public class WSChromeCustomTab extends WSInternalBrowser
                               implements Prefetchable, WSServiceConnectionCallback {
    private static final String TAG = "WSChromeCustomTab";

    /**
     * Non-null only while a binding is held. Its presence, not the client's, decides whether
     * unbind runs.
     */
    private CustomTabsServiceConnection customTabsServiceConnection;
    private CustomTabsClient customTabsClient;
    /**
     * Cached across calls, and getSession resets it to null whenever no client is present.
     */
    private CustomTabsSession customTabsSession;
    private Context context;
    /**
     * Resolved through the helper on first need, then reused for later binds.
     */
    private String packageNameToBind;
    private NavigationCallback navigationCallback;

    //*******   Native custom tabs part of lifecycle   *****//

    public WSChromeCustomTab(Context context) {
        this.context = context;
        navigationCallback = new NavigationCallback();
    }

    private void bindCustomTabsService() {
        if (customTabsClient != null) {
            return;
        }
        if (TextUtils.isEmpty(packageNameToBind)) {
            packageNameToBind = WSCustomTabsHelper.getPackageNameToUse(context);
        }
        // No usable package was found, so the method returns without reporting an error, and no
        // onReady comes from this path.
        if (TextUtils.isEmpty(packageNameToBind)) {
            return;
        }
        customTabsServiceConnection = new WSServiceConnection(this);
        boolean ok = CustomTabsClient.a(context, packageNameToBind, customTabsServiceConnection);
        // A false result is reported to the state listener as an initialization error, and the
        // connection object stays assigned.
        if (!ok) {
            WSInternalBrowserException ex =
                    new WSInternalBrowserException(WSInternalBrowserException.ErrorCode.INITIALIZATION_ERROR);
            ex.setDetailMessage("Unable to connect to Chrome Custom Tab service");
            this.stateEventListener.onError(ex);
        }
    }

    /**
     * Before connection it returns null. After connection, the first call creates a session with
     * navigationCallback, and later calls return that same session.
     */
    private CustomTabsSession getSession() {
        if (customTabsClient == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            customTabsSession = customTabsClient.a(navigationCallback);
        }
        return customTabsSession;
    }

    public CustomTabsCallback getNavigationCallback() {
        return navigationCallback;
    }

    @Override
    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (customTabsClient != null) {
            CustomTabsSession session = getSession();
            if (session != null) {
                return session.a(url, extras, otherLikelyBundles);
            }
        }
        return false;
    }

    //Over ridden methods
    @Override
    public void setStateEventListener(StateEventListener listener) {
        // Super must run first, because bindCustomTabsService may call onError on the listener
        // that super stores.
        super.setStateEventListener(listener);
        bindCustomTabsService();
    }

    @Override
    public void launchUrl(String url) {
        this.url = url;
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(
                    getSession()
            ).b();
            customTabsIntent.a(context, Uri.parse(url));
        } catch (Exception e) {
            // Any exception while building or using the Custom Tab intent switches to a plain
            // ACTION_VIEW intent for the same URL.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    @Override
    public void destroy() {
        unbindCustomTabService();
    }

    private void unbindCustomTabService(){
        // The unbind runs whenever a connection is held, even after onServiceDisconnected has cleared the client.
        if (customTabsServiceConnection != null) {
            context.unbindService(customTabsServiceConnection);
            customTabsServiceConnection = null;
            customTabsClient = null;
            customTabsSession = null;
        }
    }

    @Override
    public void onServiceConnected(CustomTabsClient customTabsClient) {
        this.customTabsClient = customTabsClient;
        this.customTabsClient.a(0L);
        // onReady is signalled only after the client is stored, so a listener reacting to it
        // already finds a usable client.
        stateEventListener.onReady();
    }

    @Override
    public void onServiceDisconnected() {
        // Only the client is cleared. The session is dropped on the next getSession call, and the
        // connection is kept for unbinding.
        customTabsClient = null;
    }

    private class NavigationCallback extends CustomTabsCallback {

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            // 1: started, 2: finished, 3: failed, 4: aborted, 5: tab shown, 6: tab hidden
            if (navigationEventListener != null && navigationEvent == 1) {
                navigationEventListener.onPageLoadStarted();
            } else if (navigationEventListener != null && navigationEvent == 2) {
                navigationEventListener.onPageLoadFinished();
            } else if (navigationEventListener != null && navigationEvent == 3) {
                navigationEventListener.onPageLoadFailed();
            } else if (navigationEventListener != null && navigationEvent == 4) {
                navigationEventListener.onPageLoadAborted();
            } else if (stateEventListener != null && navigationEvent == 5) {
                stateEventListener.onShown();
            } else if (stateEventListener != null && navigationEvent == 6) {
                stateEventListener.onDismissed();
            }
        }
    }
}

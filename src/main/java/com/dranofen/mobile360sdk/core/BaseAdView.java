package com.dranofen.mobile360sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class BaseAdView extends WebView {

    /* Monitoring variables */
    private static final String TAG = BaseAdView.class.getSimpleName();
    protected final static SparseArray<String> featureNames = new SparseArray<String>(5);
    protected static SparseArray<Boolean> featureSupport;
    static {
        // Feature codes 201 to 205 map to the names in featureNames, and the keys must match those
        // in featureSupport.
        featureNames.append(201, "sms");
        featureNames.append(202, "tel");
        featureNames.append(203, "calendar");
        featureNames.append(204, "storePicture");
        featureNames.append(205, "inlineVideo");
        featureSupport = new SparseArray<Boolean>(5);
    }
    protected AdController adController;
    private Handler handler;
    private MraidBridge mraidBridge;
    private OrientationListener orientationListener;
    private boolean paused;
    private Handler viewabilityHandler = new Handler();

    /* Communication variables */ 
    private LocationTask locationTask;
    protected String baseUrl;
    protected EventManager eventManager;

    /* Ad variables */
    protected Integer placementId;
    protected JavascriptInterface javascriptInterface;
    protected MraidInterface mraidInterface;
    protected AdResizer adResizer;
    protected Button customCloseButton;
    protected boolean useCustomLocation;
    protected UserLocation lastLocation;
    protected UserLocation customLocation;
    protected boolean overlayVisible;
    protected int expandedWidth;
    protected int expandedHeight;
    protected int defaultWidth;
    protected int defaultHeight;
    protected boolean placementSet;
    protected boolean multisize;
    private int[] coordinates = {
            0, 0
    };
    private boolean mostlyVisible;
    // 232 marks an interstitial ad
    protected int adType = 231;

    /* Mraid settings */
    protected boolean resizeEnabled = true;
    private boolean adLoadedFired;
    protected AdLogger adLog;

    /* Script settings */
    protected boolean mraidLoaded;
    private String scriptPath;
    private boolean windowVisible;

    /**
     * Periodically checks viewability and refreshes the ad layout while not paused.
     */
    private final Runnable viewabilityChecker = new Runnable() {

        @Override
        public void run() {
            if (!paused) {
                checkViewability();
                refreshAdLayout(false);
                // The checker re-posts itself roughly every second, but only while not paused.
                // pauseViewability stops the chain by removing the pending callback.
                viewabilityHandler.postDelayed(this, 1017);
            }
        }
    };

    /**
     * Constructor that creates ad view and initializes webview with geolocation enabled.
     * 
     * @param context
     *            Application context (interface to global information about an application environment)
     */
    public BaseAdView(Context context) {
        super(context);
        initWebView(true);
    }

    /**
     * Constructor that creates ad view and initializes webview with geolocation enabled.
     * 
     * @param context
     *            Application context (interface to global information about an application environment)
     * @param isInterstitial
     *            Boolean that shows whether ad is of interstitial type or not
     */
    public BaseAdView(Context context, boolean isInterstitial) {
        super(context);
        initWebView(true);
        if (isInterstitial) {
            adType = 232;
        }
        // adType has to be final before it is passed on, and initWebView must already have created
        // mraidInterface.
        mraidInterface.setAdType(adType);
    }

    /**
     * The live array is returned, so later location updates show through to callers.
     */
    int[] getCoordinates() {
        return coordinates;
    }

    void setCoordinates(int x, int y) {
        coordinates[0] = x;
        coordinates[1] = y;
    }

    /**
     * Checks if ad is multisize (many sizes are allowed).
     * 
     * @return True if ad is multisize
     */
    boolean isMultisize() {
        return multisize;
    }

    /**
     * Sets the multisize parameter.
     * 
     * @param multisize
     *            Boolean that shows whether multiple sizes are allowed or only one value
     */
    void setMultisize(boolean multisize) {
        this.multisize = multisize;
    }

    boolean isInterstitial() {
        return adType == 232;
    }

    OrientationListener getOrientationChangeListener() {
        return orientationListener;
    }

    AdLogger getAdLog() {
        return adLog;
    }

    Button getCustomCloseButton() {
        return customCloseButton;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * Verifies if webview is in edit mode, retrieves display matrix, updates mraid settings and turns off all scroll options in webview if they were
     * on.
     * 
     * @param useGeoLocation
     *            Enables geolocation in the web view settings
     */
    private void initWebView(boolean useGeoLocation) {

        // In edit mode nothing is initialised, so the controller, interfaces and resizer all stay
        // null.
        if (!isInEditMode()) {
            // The view starts invisible, so viewability polling stays paused until it is shown.
            setVisibility(View.INVISIBLE);
            initFeatureSupport();
            handler = new MainHandler(this);

            AdWebViewClient webViewClient = new AdWebViewClient(this);
            setWebViewClient(webViewClient);

            mraidBridge = new MraidBridge(this, webViewClient);
            eventManager = new EventManager();
            adLog = new AdLogger(eventManager, this);

            adController = new AdController(this, eventManager, adLog, getScriptPath());

            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
            setBackgroundColor(Color.TRANSPARENT);

            WebSettings settings = getSettings();
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            if (useGeoLocation) {
                // Geolocation permissions are stored in the app's private data directory.
                settings.setGeolocationDatabasePath(getContext().getApplicationInfo().dataDir);
                settings.setGeolocationEnabled(true);
            }

            setupTouchListener(false);

            this.setWebChromeClient(new AdChromeClient(adLog));

            javascriptInterface = new JavascriptInterface(this);
            mraidInterface = new MraidInterface(this, javascriptInterface);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            orientationListener = new OrientationListener(this);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            adResizer = new AdResizer(this, displayMetrics);
        }
    }

    /**
     * All five features are marked as supported. featureSupport is static, so every instance
     * shares the same map.
     */
    private void initFeatureSupport() {
        featureSupport.append(201, true);
        featureSupport.append(202, true);
        featureSupport.append(203, true);
        featureSupport.append(204, true);
        featureSupport.append(205, true);
    }

    private void setupTouchListener(final boolean touchMoveAllowed) {
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                boolean blockMove = false;
                // Every ACTION_UP counts as a click, including the end of a drag.
                if (action == MotionEvent.ACTION_UP) {
                    // Ad has been clicked on
                    adLog.info(TAG, "Ad clicked event.");
                    eventManager.fireAdClicked(BaseAdView.this);
                } else if (action == MotionEvent.ACTION_MOVE && !touchMoveAllowed) {
                    // Returning true consumes move events, which stops the web view from scrolling
                    // when moves are not allowed.
                    blockMove = true;
                }
                return blockMove;
            }
        });
    }

    /**
     * Reads the last known user location if the location permissions are granted.
     */
    void updateUserLocation() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            PackageManager pm = getContext().getPackageManager();
            // Both coarse and fine location must be granted; having just one of them counts as
            // missing.
            if (pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED
                    && pm.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                            getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                findBestLastLocation(locationManager);
            } else {
                adLog.warn(TAG, "Missing permission for reading location");
            }
        } catch (Exception e) {
            adLog.error(TAG, "Error while trying to acquire location: " + e.getMessage());
        }
    }

    private void findBestLastLocation(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A newer fix replaces the current best only when both fixes carry a positive time.
            // Otherwise the first non-null fix in provider order is kept, and a best fix with time
            // 0 is never replaced.
            if (bestLocation == null || (l.getTime() > 0 && bestLocation.getTime() > 0 && l.getTime() > bestLocation.getTime())) {
                bestLocation = l;
            }
        }
        if (bestLocation != null) {
            // Only latitude and longitude are kept. When no provider has a fix, the previous
            // lastLocation stays as it was.
            lastLocation = new UserLocation(bestLocation.getLatitude(), bestLocation.getLongitude());
        }
    }

    /**
     * Gets user location. If custom location is set it is retrieved instead of current one.
     * 
     * @return User's set or current location
     */
    protected UserLocation getUserLocation() {
        // When a custom location is in use it is returned even if it is null. The last known
        // location is not used as a fallback.
        return useCustomLocation ? customLocation : lastLocation;
    }

    /**
     * Returns base url of current ad network.
     * 
     * @return Url that connects to ad network the app is currently using
     */
    String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns the ID of current placement.
     * 
     * @return Id of current placement
     */
    Integer getPlacementId() {
        return placementId;
    }

    /**
     * Sets the ID of current placement.
     * <p>
     * Loading can only start after placementId is set.
     * 
     * @param placementId
     *            Id of current placement
     */
    void setPlacementId(Integer placementId) {
        this.placementId = placementId;
    }

    /**
     * Starts ad loading if placement ID is set and network is available.
     */
    protected void loadAd() {
        // Loading requires a placement ID and a connection, checked in that order, and each
        // failure is only logged.
        if (placementId == null) {
            adLog.debug(TAG, "Placement ID not set. Ad will not be loaded");
        } else if (!isNetworkAvailable()) {
            adLog.debug(TAG, "Network is not available.");
        } else {
            // expanded or resized
            if (mraidInterface.getState() == 214 || mraidInterface.getState() == 213) {
                collapseAd();
            }
            adController.requestAd();
        }
    }

    /**
     * Loads the ad content after checking if a network connection is available.
     * 
     * @param contentBody
     *            Ad content to load
     */
    void loadAdContent(String contentBody) {
        if (!isNetworkAvailable()) {
            adLog.debug(TAG, "Network is not available.");
        } else {
            adController.loadAdContent(contentBody);
        }
    }

    /**
     * Sets whether the ad loaded event has already been fired.
     * 
     * @param adLoadedFired
     *            True if the ad loaded event should not be fired again
     */
    void setAdLoadedFired(boolean adLoadedFired) {
        this.adLoadedFired = adLoadedFired;
    }

    /**
     * Clears the ad content by loading a blank page.
     */
    protected void clearAdContent() {
        loadUrl("about:blank");
    }

    MraidInterface getMraidInterface() {
        return mraidInterface;
    }

    AdResizer getAdResizer() {
        return adResizer;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    void setMraidLoaded(boolean mraidLoaded) {
        this.mraidLoaded = mraidLoaded;
    }

    // WebView overrides

    /**
     * Perform actions when the view is added to a window.
     * 
     * If in default or loading state finds the view location coordinates on screen and sets the default position. The ad attached event is
     * triggered.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // The default position is reported on attach only in states 211 and 212; an ad in any
            // other state keeps its earlier position.
            if (mraidInterface.getState() == 211 || mraidInterface.getState() == 212) {
                updateLocationOnScreen();
                mraidInterface.setDefaultPosition(coordinates[0], coordinates[1], getWidth(), getHeight());
            }

            adLog.info(TAG, "Ad attached to activity event.");
            eventManager.fireAdAttached(this);
        }
    }

    /**
     * Updates the display coordinates for a mraid interface. If mraid has been loaded, it will call the mraid interface and tell it what is the
     * default position in the view
     * 
     * @param w
     *            Current width of ad
     * @param h
     *            Current height of ad
     * @param oldw
     *            Last width of ad
     * @param oldh
     *            Last height of ad
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mraidLoaded) {
            // While expanded, the previously stored coordinates are kept, and only the width and
            // height are refreshed.
            if (mraidInterface.getState() != 214) {
                updateLocationOnScreen();
            }
            mraidInterface.setDefaultPosition(coordinates[0], coordinates[1], w, h);
        }
    }

    /**
     * Refreshes layout of ad when it is called.
     * 
     * @param changed
     *            Boolean which indicates whether layout has been changed during current operation
     * @param l
     *            Left boundary parameter - smaller x-coordinate
     * @param t
     *            Top boundary parameter - smaller y-coordinate
     * @param r
     *            Right boundary parameter - larger x-coordinate
     * @param b
     *            bottom boundary parameter - larger y-coordinate
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshAdLayout(false);
    }

    /**
     * Performs actions when the ad view is deattached from activity.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The controller is stopped before listeners are told the ad was detached.
        adController.stop();
        adLog.info(TAG, "Ad detached from activity event.");
        eventManager.fireAdDetached(this);
    }

    /**
     * Checks if system currently has Internet connection.
     * 
     * @return True if connection is available
     */
    protected boolean isNetworkAvailable() {
        boolean isAvailable = true;
        int permissionResult = getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        // The network is only checked when the state permission isn't denied. Without that
        // permission the network is assumed to be available.
        if (permissionResult != PackageManager.PERMISSION_DENIED) {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            isAvailable = activeInfo != null && activeInfo.isConnected();
        }
        return isAvailable;
    }

    // Mraid Bridge
    //
    String open(Bundle bundle) {
        return mraidBridge.open(bundle);
    }

    String expand(Bundle bundle) {
        return mraidBridge.expand(bundle);
    }

    String resize(Bundle bundle) {
        return mraidBridge.resize(bundle);
    }

    String playVideo(Bundle bundle) {
        return mraidBridge.playVideo(bundle);
    }

    String storePicture(Bundle bundle) {
        return mraidBridge.storePicture(bundle);
    }

    String createCalendarEvent(Bundle bundle) {
        return mraidBridge.createCalendarEvent(bundle);
    }

    String setOrientationProperties(Bundle bundle) {
        return mraidBridge.setOrientationProperties(bundle);
    }

    String collapseAd() {

        int state = mraidInterface.getState();
        // An interstitial closes only from state 211 or 212. It is hidden and moved to 215 instead
        // of returning to 212, and its custom close button is detached if it has a parent.
        if (adType == 232) {
            if (state != 212 && state != 211) {
                adLog.debug(TAG, "Attempt to close interstitial with state not default, ignored");
            } else {
                // interstitial, hide and send collapsed event
                adLog.info(TAG, "Ad collapse started event.");
                eventManager.fireAdCollapseStarted(this);

                adResizer.removeCloseRegion();
                mraidInterface.setState(215);
                setVisibility(INVISIBLE);

                adLog.info(TAG, "Ad collapsed event.");
                eventManager.fireAdCollapsed(this);

                if (customCloseButton != null && customCloseButton.getParent() != null) {
                    ((ViewGroup) customCloseButton.getParent()).removeView(customCloseButton);
                }
            }

        } else if (state == 213) {
            adLog.info(TAG, "Ad collapse started event.");
            eventManager.fireAdCollapseStarted(this);

            adResizer.removeCloseRegion();
            // A separately resized ad view is released by clearing it on the resizer. Only when
            // there is none is the in-place resize closed.
            if (adResizer.getResizedAdView() != null) {
                adResizer.setResizedAdView((BaseAdView) null);
            } else {
                adResizer.closeResized();
            }

            adLog.info(TAG, "Ad collapsed event.");
            eventManager.fireAdCollapsed(this);

            // After an expanded or resized ad collapses, it returns to state 212 and reports its
            // current size in pixels.
            mraidInterface.setState(212);
            mraidInterface.setSize(getWidth(), getHeight());

        } else if (state == 214) {
            adLog.info(TAG, "Ad collapse started event.");
            eventManager.fireAdCollapseStarted(this);

            adResizer.closeExpanded();

            adLog.info(TAG, "Ad collapsed event.");
            eventManager.fireAdCollapsed(this);

            mraidInterface.setState(212);
            mraidInterface.setSize(getWidth(), getHeight());
        }
        // The result is always null, for every state and ad type.
        return null;
    }

    /**
     * Injects javascript into the web view if mraid is loaded.
     * 
     * @param script
     *            A String containing javascript code to execute
     */
    synchronized void injectJavascript(String script) {
        try {
            // Scripts sent before mraid has loaded are dropped, not queued. The method is
            // synchronized, so concurrent callers inject one at a time.
            if (mraidLoaded) {
                adLog.debug(TAG, "injectJavascript - injecting: " + script);
                this.loadUrl("javascript:" + script);
            } else {
                adLog.debug(TAG, "injectJavascript - mraid not loaded");
            }
        } catch (Exception e) {
            adLog.error(TAG, "injectJavascript - exception: " + e.getMessage());
        }
    }

    /**
     * Retrives the current height of status bar
     * 
     * @return Integer value of the height of status bar. If error occurs returns 0.
     */
    int getStatusBarHeight() {
        int result = 0;
        try {
            Rect rectangle = new Rect();
            // A context that isn't an Activity throws here. The error is logged and the height
            // falls back to 0.
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;

            result = statusBarHeight;
        } catch (Exception e) {
            adLog.error(TAG, "Exception occurred while retrieving status bar height: " + e.getMessage());
        }
        return result;
    }

    /**
     * Updates the necessary parameters currently used by MRAID and others.
     * 
     * Updates the view location coordinates by using the top left corner coordinates, and subtracting the height of the status bar height from them. At
     * the end this values are set in DefaultPosition and CurrentPosition on the Java and JS sides.
     * 
     * @param force
     *            Boolean used to determine if size should be updated on the JS side of MRAID
     */
    void refreshAdLayout(boolean force) {

        AdSizeUtils.initDisplayMetrics(getContext());

        updateLocationOnScreen();

        int leftAxis = coordinates[0];
        // The y offset is measured from below the status bar. For example, a view at screen y 300
        // with a 75 px status bar gives 225 px before conversion to dp.
        int topAxis = coordinates[1] - getStatusBarHeight();

        // screenX and screenY hold the left and top offsets in dp.
        int screenX = AdSizeUtils.pxToDp(leftAxis, getContext());
        int screenY = AdSizeUtils.pxToDp(topAxis, getContext());
        int width = AdSizeUtils.pxToDp(getWidth(), getContext());
        int height = AdSizeUtils.pxToDp(getHeight(), getContext());

        JavascriptInterface.PositionData pd = javascriptInterface.getCurrentPositionData();
        int currentWidth = pd.width;
        int currentHeight = pd.height;

        updateMraidSize(screenX, screenY, width, height);
        updateDisplayMetrics();

        // The size is sent to the JavaScript side only when it differs from the stored position
        // data, unless force is set.
        if (width != currentWidth || height != currentHeight || force) {
            mraidInterface.setSize(width, height);
        }

    }

    private void updateMraidSize(int screenX, int screenY, int width, int height) {
        mraidInterface.setDefaultPosition(screenX, screenY, width, height);
        // The default position is always updated, but the current position is frozen while the ad
        // is expanded or resized.
        if (mraidInterface.getState() != 214 && mraidInterface.getState() != 213) {
            mraidInterface.setCurrentPosition(screenX, screenY, width, height);
        }
    }

    private void updateDisplayMetrics() {
        DisplayMetrics dm = AdSizeUtils.getDisplayMetrics(getContext());
        adResizer.setDisplayMetrics(dm);
        mraidInterface.setScreenSize(dm);
        mraidInterface.setMaxSize(dm);
    }

    /**
     * Updates the coordinates with the view location on screen.
     */
    void updateLocationOnScreen() {
        getLocationOnScreen(coordinates);
    }

    /**
     * Triggers a new user location search.
     * 
     * If the window is gone doesn't search for an user location. Otherwise, cancels a running locationTask if one exists, creates a new one and
     * executes it.
     */
    void startLocationTask() {
        // No location search runs while the window is GONE. Any earlier task is cancelled so that
        // only one task is ever active.
        if (this.getWindowVisibility() != View.GONE) {
            if (locationTask == null) {
                locationTask = new LocationTask(this, true);
                locationTask.execute();
            } else {
                locationTask.cancel(true);
                locationTask = new LocationTask(this, true);
                locationTask.execute();
            }
        }
    }

    /**
     * Finishes mraid initialization setting device features, expand properties, screen size and max size.
     */
    void finishInitialization() {

        // Device features are set first, then expand properties, then screen size and finally max
        // size.
        adLog.debug(TAG, "finishInitialization - setting device features");
        this.getMraidInterface().setDeviceFeatures();

        DisplayMetrics dm = AdSizeUtils.getDisplayMetrics(getContext());

        adLog.debug(TAG, "finishInitialization - initialize expand properties");
        this.setMraidScreenProperties(dm);

        adLog.debug(TAG, "finishInitialization - set screen size");
        this.getMraidInterface().setScreenSize(dm);
        adLog.debug(TAG, "finishInitialization - set max size");
        this.getMraidInterface().setMaxSize(dm);
    }

    /**
     * Sets the expand properties width and height on mraidInterface to the screen size in dp.
     * 
     * @param displayMetrics
     *            Display data for current device
     */
    private void setMraidScreenProperties(DisplayMetrics displayMetrics) {
        List<Pair<String, String>> expandProperties = new ArrayList<Pair<String, String>>(2);
        // Keys 241 and 242 receive the screen width and height in dp as strings.
        expandProperties.add(Pair.create(MraidInterface.propertyNames.get(241),
                String.valueOf(AdSizeUtils.pxToDp(displayMetrics.widthPixels, getContext()))));
        expandProperties.add(Pair.create(MraidInterface.propertyNames.get(242),
                String.valueOf(AdSizeUtils.pxToDp(displayMetrics.heightPixels, getContext()))));
        getMraidInterface().setExpandProperties(expandProperties);
    }

    private void resumeViewability() {
        // Polling only resumes while the window and the view are both visible. When they aren't,
        // paused keeps its current value.
        if (windowVisible) {
            paused = false;
            // Any pending run is removed before posting, so repeated resumes never start a second
            // polling chain.
            viewabilityHandler.removeCallbacks(viewabilityChecker);
            viewabilityHandler.post(viewabilityChecker);
        }
    }

    private void pauseViewability() {
        paused = true;
        viewabilityHandler.removeCallbacks(viewabilityChecker);
    }

    /**
     * Updates viewability, fires the ad loaded event once the ad is viewable and notifies mraid when viewability changes.
     */
    void checkViewability() {
        updateVisibleArea();
        boolean isAdViewable = isAdViewable();

        // The loaded event fires the first time the ad becomes viewable and not again until
        // setAdLoadedFired(false) is called.
        if (!adLoadedFired && isAdViewable) {
            adLog.info(TAG, "Ad loaded event.");
            eventManager.fireAdLoaded(this);
            adLoadedFired = true;
        }

        // The change is compared with the viewable flag the JavaScript side already holds, so the
        // change event fires only on a real transition.
        if (isAdViewable != javascriptInterface.isViewable()) {
            mraidInterface.setViewable(Boolean.valueOf(isAdViewable));
            mraidInterface.fireViewableChange(isAdViewable);
        }
    }

    /**
     * Checks if the ad is mostly visible and its window is visible.
     */
    boolean isAdViewable() {
        return mostlyVisible && windowVisible;
    }

    void updateVisibleArea() {
        // Rect showing adWebView visible on screen
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);

        View v = (View) getParent();
        // A view with no parent is never treated as visible, and the ancestor walk is skipped.
        if (v == null) {
            mostlyVisible = false;
            return;
        }

        Rect takenOutRect = new Rect();
        while (v != null) {

            v.getGlobalVisibleRect(takenOutRect);
            // Every ancestor's visible rect must fully contain the ad's rect; a single ancestor
            // that clips even one pixel marks the ad as not mostly visible, however much of it
            // still shows.
            if (!takenOutRect.contains(rect)) {
                // One of the parents was positioned in a way that rect is not
                // fully contained inside, thus invisible
                mostlyVisible = false;
                return;
            }
            // move to the parent
            if (v.getParent() instanceof View) {
                // From here on, rect holds this ancestor's visible rect, so the next ancestor is
                // checked against the parent rather than against the ad itself.
                v.getGlobalVisibleRect(rect);
                v = (View) v.getParent();
            } else {
                v = null;
            }
        }
        // The loop overwrote rect with ancestor rects, so the ad's own visible rect is read again
        // before the area is measured.
        this.getGlobalVisibleRect(rect);
        int adViewArea = getWidth() * getHeight();

        int visibleWidth = rect.right - rect.left;
        int visibleHeight = rect.bottom - rect.top;
        int visibleArea = visibleWidth * visibleHeight;

        // The ad counts as mostly visible at half its laid-out area or more, using integer
        // division. For example, a 320x50 ad has an area of 16000, so at least 8000 pixels must be
        // on screen.
        mostlyVisible = visibleArea >= adViewArea / 2;

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        super.onWindowVisibilityChanged(visibility);
        onViewVisibilityChanged(visibility, getVisibility());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        onViewVisibilityChanged(getWindowVisibility(), visibility == View.VISIBLE ? getVisibility() : visibility);
    }

    private void onViewVisibilityChanged(final int windowVisibility, final int visibility) {
        // Viewability needs both the window and this view to be VISIBLE; INVISIBLE or GONE on
        // either side counts as hidden.
        boolean shouldBeVisible = windowVisibility == View.VISIBLE && visibility == View.VISIBLE;
        // Viewability is rechecked only when the combined visibility flips, but polling is paused
        // or resumed on every call.
        if (windowVisible != shouldBeVisible) {
            windowVisible = shouldBeVisible;
            checkViewability();
        }

        if (shouldBeVisible) {
            resumeViewability();
        } else {
            pauseViewability();
        }
    }

    private String getScriptPath() {
        // The script is loaded once and cached. adLog must already be assigned, which is why
        // initWebView creates the logger before the controller.
        if (scriptPath == null) {
            scriptPath = ScriptLoader.load(getContext(), "/mraid.js", "mraid.js", getAdLog());
        }
        return scriptPath;
    }

}

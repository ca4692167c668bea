package com.dranofen.mobile360sdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java implementation of the JavaScript interface. This allows the JavaScript to interact with the ad view.
 */
public final class JavascriptInterface {
    private static final String logTag = JavascriptInterface.class.getSimpleName();
    private final Object orientationLock = new Object();
    private final Object expandLock = new Object();
    private final Object resizeLock = new Object();
    private final Object currentPositionLock = new Object();
    private final Object defaultPositionLock = new Object();
    private final Object screenSizeLock = new Object();
    private final Object maxSizeLock = new Object();

    private com.dranofen.mobile360sdk.util.PropertyParser propertyParser;
    private Map<String, String> expandProperties = null;
    private Map<String, String> resizeProperties = null;
    private final PositionData currentPosition = new PositionData();
    private final PositionData defaultPosition = new PositionData();
    private final SizeData screenSize = new SizeData();
    private final SizeData maxSize = new SizeData();
    private final AtomicBoolean viewable = new AtomicBoolean(false);
    private final WeakReference<BaseAdView> viewRef;

    /**
     * Instantiates a new javascript interface.
     *
     * @param view the view to be associated with the interface
     */
    public JavascriptInterface(BaseAdView view) {
        viewRef = new WeakReference<>(view);
        propertyParser = new com.dranofen.mobile360sdk.util.PropertyParser();

        BaseAdView baseAdView = viewRef.get();
        if (baseAdView != null) {
            baseAdView.addJavascriptInterface(this, "AdView");
        }
    }

    /**
     * JS method: logs results from JavaScript calls.
     *
     * @param result string passed in from JavaScript
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void log(String result) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavaScript log: " + result);
        }
    }

    /**
     * JS method: requests opening the given URL.
     *
     * @param url the URL to be opened
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void open(String url) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - open: " + url);

            synchronized (this) {
                if (url != null) {
                    Message msg = view.getHandler().obtainMessage(1004);
                    Bundle b = new Bundle();
                    b.putString("open.Url", url);
                    msg.setData(b);

                    view.getHandler().sendMessage(msg);
                }
            }
        }
    }

    /**
     * JS method: requests closing the ad.
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void close() {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - close");

            synchronized (this) {
                view.getHandler().sendEmptyMessage(1001);
            }
        }
    }

    /**
     * JS method: sets the orientation properties.
     *
     * @param propertyStr a URL encoded property string
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void setOrientationProperties(String propertyStr) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - setOrientationProperties: " + propertyStr);

            synchronized (orientationLock) {
                try {
                    Map<String, String> props = propertyParser.parse(URLDecoder.decode(propertyStr, "UTF-8"));
                    Message msg = view.getHandler().obtainMessage(1008);
                    msg.setData(buildBundle(props));
                    view.getHandler().sendMessage(msg);
                } catch (Exception e) {
                    view.getAdLog().logError(logTag, "Exception setting orientation properties from javascript: " + e.getMessage() + " using: " + propertyStr);
                }
            }
        }
    }

    /**
     * JS method: sets the expand properties.
     *
     * @param propertyStr a URL encoded property string
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void setExpandProperties(String propertyStr) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - setExpandProperties: " + propertyStr);

            synchronized (expandLock) {
                try {
                    expandProperties = propertyParser.parse(URLDecoder.decode(propertyStr, "UTF-8"));
                } catch (Exception e) {
                    view.getAdLog().logError(logTag, "Exception setting expand properties from javascript: " + e.getMessage() + " using: " + propertyStr);
                }
            }
        }
    }

    /**
     * JS method: expands the ad.
     *
     * @param url optional URL passed along with the expand request
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void expand(String url) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - expand: " + url);

            synchronized (expandLock) {
                Bundle bundle;
                try {
                    bundle = buildExpandBundle(expandProperties);
                } catch (NumberFormatException e) {
                    view.getMraidInterface().fireErrorEvent("Invalid expand properties: " + e.getMessage(), "expand");
                    return;
                }
                Message msg = view.getHandler().obtainMessage(1003);

                if (url != null) {
                    bundle.putString("expand.Url", url);
                }

                msg.setData(bundle);
                view.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * JS method: sets the resize properties.
     *
     * @param propertyStr a URL encoded property string
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void setResizeProperties(String propertyStr) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - setResizeProperties: " + propertyStr);

            synchronized (resizeLock) {
                try {
                    resizeProperties = propertyParser.parse(URLDecoder.decode(propertyStr, "UTF-8"));
                } catch (Exception e) {
                    view.getAdLog().logError(logTag, "Exception setting resize properties from javascript: " + e.getMessage() + " using: " + propertyStr);
                }
            }
        }
    }

    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void resize() {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - resize");

            synchronized (resizeLock) {
                if (resizeProperties == null || resizeProperties.isEmpty()) {
                    view.getMraidInterface().fireErrorEvent("Resize parameters not set", "resize");
                } else {
                    try {
                        Bundle bundle = buildResizeBundle(resizeProperties);
                        Message msg = view.getHandler().obtainMessage(1000);
                        msg.setData(bundle);
                        view.getHandler().sendMessage(msg);
                    } catch (NumberFormatException e) {
                        view.getMraidInterface().fireErrorEvent("Invalid resize properties: " + e.getMessage(), "resize");
                    }
                }
            }
        }
    }

    /**
     * JS method: creates a calendar event.
     *
     * @param properties a JSON representation of the event
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void createCalendarEntry(String properties) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - createCalendarEntry: " + properties);

            synchronized (this) {
                try {
                    Bundle bundle = buildCalendarBundle(new JSONObject(properties));
                    Message msg = view.getHandler().obtainMessage(1006);
                    msg.setData(bundle);
                    view.getHandler().sendMessage(msg);
                } catch (Exception e) {
                    String errMsg = "Exception creating calendar event javascript: " + e.getMessage() + " using: " + properties;
                    view.getAdLog().logError(logTag, errMsg);
                    view.getMraidInterface().fireErrorEvent(errMsg, "createCalendarEvent");
                }
            }
        }
    }

    /**
     * JS method: requests playback of a video.
     *
     * @param url video URL to play; can be null
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void playVideo(String url) {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - playVideo: " + url);

            synchronized (this) {
                Message msg = view.getHandler().obtainMessage(1005);
                Bundle bundle = new Bundle();
                bundle.putString("playback.Url", url);
                msg.setData(bundle);
                view.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * JS method: stores a picture.
     * Creates file, downloads the file using the URL and scans the media.
     * Writes success/failure messages to the log.
     *
     * @param url URL for the file to download
     * @return boolean indicating whether the store operation is successfully triggered
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public boolean storePicture(String url) {
        boolean callSuccess = false;
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - storePicture: " + url);

            synchronized (this) {
                PictureSaver saver = new PictureSaver(view, url);
                saver.setName("[JavascriptInterface] storePicture");
                saver.start();
                callSuccess = true;
            }
        }

        return callSuccess;
    }

    /**
     * JS method: marks MRAID as loaded and notifies the handler.
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public void mraidLoaded() {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - MRAID loaded");
            view.setMraidLoaded(true);
            Message msg = view.getHandler().obtainMessage(1009);
            view.getHandler().sendMessage(msg);
        }
    }

    /**
     * JS method: returns information about the default position.
     *
     * @return information about the default position
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public String getDefaultPosition() {
        String result = "";
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - getDefaultPosition");

            synchronized (defaultPositionLock) {
                try {
                    result = defaultPosition.toJson();
                } catch (JSONException e) {
                    view.getAdLog().logError(logTag, "JavascriptInterface getDefaultPosition exception: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * JS method: returns information about the current position.
     *
     * @return information about the current position
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public String getCurrentPosition() {
        String result = "";
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - getCurrentPosition");

            // Request a layout refresh on the view's thread; the stored position is returned right away.
            view.post(new ViewabilityRefresher(view));

            synchronized (currentPositionLock) {
                try {
                    result = currentPosition.toJson();
                } catch (JSONException e) {
                    view.getAdLog().logError(logTag, "JavascriptInterface getCurrentPosition exception: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * JS method: returns information about the screen size.
     *
     * @return information about the screen size
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public String getScreenSize() {
        String result = "";
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - getScreenSize");

            synchronized (screenSizeLock) {
                try {
                    result = screenSize.toJson();
                } catch (JSONException e) {
                    view.getAdLog().logError(logTag, "JavascriptInterface getScreenSize exception: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * JS method: returns the maximum size of the ad.
     *
     * @return information about the maximum size of the ad, formatted as JSON with width and height
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public String getMaxSize() {
        String result = "";
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - getMaxSize");

            synchronized (maxSizeLock) {
                try {
                    result = maxSize.toJson();
                } catch (JSONException e) {
                    view.getAdLog().logError(logTag, "JavascriptInterface getMaxSize exception: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * JS method: returns visibility for the ad.

     * @return true if the ad is visible; false otherwise
     */
    @android.webkit.JavascriptInterface
    @SuppressWarnings("unused")
    public boolean isViewable() {
        BaseAdView view = viewRef.get();

        if (view != null) {
            view.getAdLog().log(logTag, "JavascriptInterface - isViewable");
        }

        return viewable.get();
    }

    /**
     * Sets the default position.
     *
     * @param x      x coordinate
     * @param y      y coordinate
     * @param width  width
     * @param height height
     */
    void setDefaultPosition(int x, int y, int width, int height) {
        synchronized (defaultPositionLock) {
            defaultPosition.setBounds(x, y, width, height);
        }
    }

    /**
     * Sets the current position.
     *
     * @param x      x coordinate
     * @param y      y coordinate
     * @param width  width
     * @param height height
     */
    void setCurrentPosition(int x, int y, int width, int height) {
        synchronized (currentPositionLock) {
            currentPosition.setBounds(x, y, width, height);
        }
    }

    /**
     * Sets the screen size.
     *
     * @param displayWidth  width of the screen
     * @param displayHeight height of the screen
     */
    void setScreenSize(int displayWidth, int displayHeight) {
        synchronized (screenSizeLock) {
            screenSize.setSize(displayWidth, displayHeight);
        }
    }

    /**
     * Sets the max size.
     *
     * @param width  max width of the ad
     * @param height max height of the ad
     */
    void setMaxSize(int width, int height) {
        synchronized (maxSizeLock) {
            maxSize.setSize(width, height);
        }
    }

    /**
     * Sets the viewable flag for the ad.
     *
     * @param viewableFlag true if the ad is viewable; false otherwise
     */
    void setViewable(boolean viewableFlag) {
        viewable.set(viewableFlag);
    }

    /**
     * Gets the current position data from the JavaScript interface.
     *
     * @return current position data
     */
    PositionData getCurrentPositionData() {
        synchronized (currentPositionLock) {
            return currentPosition;
        }
    }

    /**
     * Uses the event data to build an event bundle.
     *
     * @param event calendar event data
     * @return event bundle
     */
    private Bundle buildCalendarBundle(JSONObject event) {
        Bundle result = new Bundle();
        BaseAdView view = viewRef.get();

        if (event != null) {
            try {
                String startKey = PropertyKeys.calendar.get(331);
                result.putString(startKey, event.getString(startKey));

                String descKey = PropertyKeys.calendar.get(333);
                result.putString(descKey, event.getString(descKey));

                String locKey = PropertyKeys.calendar.get(332);
                result.putString(locKey, event.getString(locKey));

                String transKey = PropertyKeys.calendar.get(334);
                result.putString(transKey, event.getString(transKey));

                String statusKey = PropertyKeys.calendar.get(335);
                result.putString(statusKey, event.getString(statusKey));
            } catch (Exception e) {
                if (view != null) {
                    view.getAdLog().logError(logTag, "Exception processing calendar event properties from javascript: " + e.getMessage() + " using: " + event.toString());
                }
            }
        }

        return result;
    }

    /**
     * Gets bundle set from the given map.
     *
     * @param params to parse and get bundle from, can be null
     * @return bundle
     */
    private Bundle buildBundle(Map<String, String> params) {
        Bundle b = new Bundle();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> currentPair : params.entrySet()) {
                if (currentPair != null && currentPair.getKey() != null) {
                    b.putString(currentPair.getKey(), currentPair.getValue());
                }
            }
        }

        return b;
    }

    /**
     * Gets bundle set contains expand properties from the given map.
     * Size-related entries are converted before being stored.
     *
     * @param params to get expand properties, can be null
     * @return expand properties
     */
    private Bundle buildExpandBundle(Map<String, String> params) {
        Bundle b = new Bundle();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> currentPair : params.entrySet()) {
                if (currentPair != null && currentPair.getKey() != null) {
                    String currentKey = currentPair.getKey();
                    String currentValue = currentPair.getValue();

                    if (currentKey.compareTo(PropertyKeys.expand.get(242)) == 0 || currentKey.compareTo(PropertyKeys.expand.get(241)) == 0) {
                        putConvertedSize(b, currentKey, currentValue);
                    } else {
                        b.putString(currentKey, currentValue);
                    }
                }
            }
        }

        return b;
    }

    /**
     * Builds resize bundle based on the given properties.
     * Size and offset entries are converted before being stored.
     *
     * @param params to create the bundle from, can be null
     * @return resize properties bundle
     */
    private Bundle buildResizeBundle(Map<String, String> params) {
        Bundle b = new Bundle();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> currentPair : params.entrySet()) {
                if (currentPair != null && currentPair.getKey() != null) {
                    String currentKey = currentPair.getKey();
                    String currentValue = currentPair.getValue();

                    if (currentKey.compareTo(PropertyKeys.resize.get(282)) == 0
                            || currentKey.compareTo(PropertyKeys.resize.get(281)) == 0
                            || currentKey.compareTo(PropertyKeys.resize.get(284)) == 0
                            || currentKey.compareTo(PropertyKeys.resize.get(285)) == 0) {
                        putConvertedSize(b, currentKey, currentValue);
                    } else {
                        b.putString(currentKey, currentValue);
                    }
                }
            }
        }

        return b;
    }

    /**
     * Converts a size from device-independent pixels to pixels.
     *
     * @param b key/value map to be updated
     * @param key the key (typically height or width)
     * @param value the value for key
     */
    private void putConvertedSize(Bundle b, String key, String value) {
        int sizeInDp = 0;
        BaseAdView view = viewRef.get();

        if (value != null) {
            sizeInDp = Integer.parseInt(value);
        }

        if (view != null) {
            int sizeInPx = AdSizeUtils.dpToPx(sizeInDp, view.getContext());
            b.putString(key, String.valueOf(sizeInPx));
        }
    }

    /**
     * Holds position data.
     */
    static class PositionData {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        /**
         * Sets the position bounds.
         *
         * @param newX      x coordinate
         * @param newY      y coordinate
         * @param newWidth  width
         * @param newHeight height
         */
        void setBounds(int newX, int newY, int newWidth, int newHeight) {
            x = newX;
            y = newY;
            width = newWidth;
            height = newHeight;
        }

        /**
         * Gets a JSON representation of the position data.
         *
         * @return JSON representation of the position data
         * @throws JSONException in case of parsing errors
         */
        String toJson() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("x", x);
            jobj.put("y", y);
            jobj.put("width", width);
            jobj.put("height", height);
            return jobj.toString();
        }
    }

    /**
     * Utility class to handle size data.
     */
    private static class SizeData {
        int width = 0;
        int height = 0;

        /**
         * Sets the size for a given width and height.
         *
         * @param w  width to set
         * @param h height to set
         */
        void setSize(int w, int h) {
            width = w;
            height = h;
        }

        /**
         * Converts the size data to a JSON representation.
         *
         * @return JSON representation
         * @throws JSONException in case of a parsing error
         */
        String toJson() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("width", width);
            jobj.put("height", height);
            return jobj.toString();
        }
    }

    /**
     * Background thread that downloads and stores a picture.
     */
    private static class PictureSaver extends Thread {
        private WeakReference<BaseAdView> viewRef;
        private String imageUrl;

        PictureSaver(BaseAdView view, String imgUrl) {
            viewRef = new WeakReference<>(view);
            imageUrl = imgUrl;
        }

        @Override
        @SuppressWarnings("all")
        public void run() {
            Handler ownersHandler = null;
            String errMsg = "";
            BaseAdView view = viewRef.get();

            if (view != null) {
                ownersHandler = view.getHandler();

                try {
                    File newFile = createPictureFile(".jpg");

                    if (newFile != null) {
                        String path = newFile.getAbsolutePath();
                        saveBitmap(path, downloadBitmap(imageUrl));
                        MediaScannerConnection.scanFile(view.getContext(), new String[]{newFile.toString()}, null, new MediaScanListener(view, ownersHandler));
                        return;
                    }
                } catch (Exception e) {
                    errMsg = "Error storing picture: " + e.getMessage();
                }

                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "Storing picture failed for: " + imageUrl;
                }

                Bundle b = new Bundle();
                Message msg = new Message();
                b.putString("error.Message", errMsg);
                msg.setData(b);
                msg.what = 1011;
                ownersHandler.sendMessage(msg);
                view.getAdLog().logError(logTag, errMsg);
                view.getMraidInterface().fireErrorEvent(errMsg, "storePicture");
            }
        }

        /**
         * Creates a picture file.
         *
         * @param extension extension appended to the file name
         * @return new picture file, or null if the directory is not available
         */
        private File createPictureFile(String extension) {
            File result = null;
            long millis = System.currentTimeMillis();
            final File dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            if (dir.mkdirs() || dir.isDirectory()) {
                result = new File(dir, "picture-" + millis + extension);
            }

            return result;
        }

        /**
         * Saves the stored bitmap at the given location.
         *
         * @param atLocation location where to save, not null
         * @param bitmap to save
         * @throws Exception caused by any file—saving errors
         */
        private void saveBitmap(String atLocation, Bitmap bitmap) throws Exception {
            FileOutputStream outStream = new FileOutputStream(atLocation);
            boolean saved = false;
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.flush();
                saved = true;
            } finally {
                outStream.close();
                if (!saved) {
                    new File(atLocation).delete();
                }
            }
        }

        /**
         * Retrieves a bitmap using the given image URL.
         *
         * @param imageUrl used to download the bitmap, not null
         * @return downloaded bitmap
         * @throws IOException in case of image download problems
         */
        private Bitmap downloadBitmap(String imageUrl) throws IOException {
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(new Request.Builder().url(imageUrl).build()).execute();

            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                return BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
        }
    }

    /**
     * Listener notified when the media scanner has finished scanning a stored picture.
     */
    private static class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        private WeakReference<BaseAdView> viewRef;
        private Handler handler;

        MediaScanListener(BaseAdView view, Handler handler) {
            this.viewRef = new WeakReference<>(view);
            this.handler = handler;
        }


        /**
         * Called to notify the client when the media scanner has finished scanning a file.
         *
         * @param path the path to the file that has been scanned.
         * @param uri the Uri for the file if the scanning operation succeeded
         * and the file was added to the media database, or null if scanning failed.
         */
        @Override
        public void onScanCompleted(String path, Uri uri) {
            BaseAdView view = viewRef.get();

            if (view != null) {
                view.getAdLog().log(logTag, "JavascriptInterface - storePicture done, media scanner run");
            }

            if (handler != null) {
                handler.sendEmptyMessage(1010);
            }
        }
    }

    /**
     * Runnable that refreshes the ad layout.
     */
    private static class ViewabilityRefresher implements Runnable {
        private WeakReference<BaseAdView> viewRef;

        ViewabilityRefresher(BaseAdView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            BaseAdView adView = viewRef.get();

            if (adView != null) {
                adView.refreshAdLayout(false);
            }
        }
    }

}

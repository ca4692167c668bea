/*
 * Draws an animated weather layer on an osmdroid map. Each animation frame is a TiledLayer: one
 * bitmap into which the 256-pixel map tiles of the visible area are decoded at a reduced cell
 * size. loadTiles works out the tile range from the viewport. A background thread then builds or
 * rebuilds one layer per frame and queues an OkHttp request per visible tile. The callbacks decode
 * each tile into its layer, retry failures, and post a TilesLoadedEvent once no request is
 * pending. The caller steps frames with isNextFrameReady, advanceFrame or setCurrentFrame, and
 * draw paints the current layer scaled to the map. A static lock guards the layers, pending calls
 * and frame indices across the UI, worker and network threads.
 */
package com.jaldavia.app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.maps.events.TilesLoadedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class AnimatedOverlay extends Overlay {
    /**
     * Static, so loading, network callbacks and frame changes of every instance wait on one
     * another. It is reentrant, which lets checkFrameComplete call setCurrentFrame while a network
     * callback already holds it.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Used as a set of calls still in flight. loadTiles and cancelAll clear it, and a callback
     * whose call is no longer in it is ignored, so responses from an earlier load never touch the
     * current layers.
     */
    private ConcurrentHashMap<Call, Call> pendingCalls = new ConcurrentHashMap<>(16);
    private TiledLayer[] layers;
    /**
     * Scratch objects reused by draw, so painting allocates nothing.
     */
    private Point tmpPoint = new Point();
    private Rect tmpRect = new Rect();
    /**
     * Weak, so the overlay does not keep a map view alive. Set by loadTiles and used only to
     * request redraws.
     */
    private WeakReference<MapView> mapViewRef = new WeakReference<>(null);
    /**
     * Volatile because draw reads currentFrame on the UI thread without taking the lock. nextFrame
     * is the frame prepared by isNextFrameReady; -1 means none.
     */
    private volatile int currentFrame = 0;
    private volatile int nextFrame = 0;
    /**
     * Set once the pending calls of the current load have drained and TilesLoadedEvent has been
     * posted. loadTiles resets it, so the event fires once per load.
     */
    private boolean tilesLoaded;

    /**
     * Bound to the looper of the thread that constructs the overlay; tile retries run there.
     */
    private Handler handler = new Handler();

    private OkHttpClient httpClient;

    /**
     * Screen size in pixels, fixed at construction. pickTileSize keeps each layer bitmap within
     * it.
     */
    private final int screenWidth;
    private final int screenHeight;

    public AnimatedOverlay(Context context, OkHttpClient okHttpClient) {
        super(context);

        this.httpClient = okHttpClient;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing is drawn in the shadow pass, before any load, or when currentFrame is outside
        // the layer array.
        if (!shadow && layers != null && layers.length != 0 && currentFrame < layers.length) {
            TiledLayer layer = layers[currentFrame];
            if (layer != null) {
                Projection projection = mapView.getProjection();

                // The layer's geographic corners are projected to screen pixels: north-east gives
                // top and right, south-west gives bottom and left. The canvas is then moved to the
                // top-left corner.
                projection.toPixels(layer.northEastPoint, tmpPoint);
                tmpRect.top = tmpPoint.y;
                tmpRect.right = tmpPoint.x;

                projection.toPixels(layer.southWestPoint, tmpPoint);
                tmpRect.bottom = tmpPoint.y;
                tmpRect.left = tmpPoint.x;

                canvas.save();
                canvas.translate(tmpRect.left, tmpRect.top);

                // Correct zoom level
                int mapViewZoom = mapView.getZoomLevel(false);
                int layerZoom = layer.getZoom();
                // The layer keeps the zoom it was loaded at, and each level of difference doubles
                // the size. E.g. map zoom 7 over layer zoom 5 scales by 2^2 = 4, and map zoom 4
                // scales by 0.5.
                if (mapViewZoom != layerZoom) {
                    float scale = (float) Math.pow(2, mapViewZoom - layerZoom);
                    canvas.scale(scale, scale);
                }

                // The bitmap holds tiles at tileSize pixels, so it is stretched by 256 / tileSize
                // back to full tile size, e.g. a 64 px grid is drawn 4 times larger.
                canvas.scale(layer.getScale(), layer.getScale());
                canvas.drawBitmap(layer.getBitmap(), 0, 0, null);

                canvas.restore();
            }
        }
    }

    /**
     * One animation frame. It holds a bitmap for tiles minX..minX+tileCols-1 by
     * minY..minY+tileRows-1 at one zoom, the geographic box they span, and a count of tile slots
     * already accounted for.
     */
    class TiledLayer {
        private final int zoom;
        private final int minX;
        private final int minY;
        private final int tileRows;
        private final int tileCols;
        private final BoundingBoxE6 bounds;
        private final GeoPoint northEastPoint;
        private final GeoPoint southWestPoint;
        /**
         * Counts tiles decoded, failed or skipped; isComplete compares it with the grid size.
         */
        private int loadedTiles = 0;
        private int tileSize;
        private Bitmap bitmap;
        private Canvas canvas;
        private BitmapFactory.Options decodeOptions;
        private Rect dstRect = new Rect();
        private Rect srcRect = new Rect();
        private Paint paint = new Paint();


        /**
         * Only rebuild passes bitmap and decodeOptions, to reuse an existing layer's storage; null
         * means allocate fresh ones.
         */
        private TiledLayer(int minX, int minY, int maxX, int maxY, int zoom, Bitmap bitmap, BitmapFactory.Options decodeOptions) {
            this.zoom = zoom;
            this.minX = minX;
            this.minY = minY;
            // Ranges are inclusive, so minX 3 and maxX 5 give 3 columns.
            this.tileRows = maxY - minY + 1;
            this.tileCols = maxX - minX + 1;
            // Box from tile-corner coordinates: north from minY, east from maxX, south from maxY,
            // west from minX.
            this.bounds = new BoundingBoxE6(
                    tileToLatitude(minY, zoom),
                    tileToLongitude(maxX, zoom),
                    tileToLatitude(maxY, zoom),
                    tileToLongitude(minX, zoom)
            );

            this.northEastPoint = new GeoPoint(bounds.getLatNorthE6(), bounds.getLonEastE6()); //lat,lon
            this.southWestPoint = new GeoPoint(bounds.getLatSouthE6(), bounds.getLonWestE6());

            // Chosen before allocation, because the bitmap is tileCols by tileRows cells of
            // tileSize pixels each.
            this.tileSize = pickTileSize(tileCols, tileRows);

            if (bitmap == null) {
                this.bitmap = Bitmap.createBitmap(tileCols * tileSize, tileRows * tileSize, Bitmap.Config.ARGB_8888);
            } else {
                this.bitmap = bitmap;
            }

            this.canvas = new Canvas(this.bitmap);

            // inSampleSize shrinks each 256 px tile while decoding. inMutable lets a decoded tile
            // be reused through inBitmap, and inTempStorage gives the decoder a fixed 16 KB
            // scratch buffer.
            if (decodeOptions == null) {
                this.decodeOptions = new BitmapFactory.Options();
                this.decodeOptions.inScaled = false;
                this.decodeOptions.inSampleSize = computeSampleSize(tileSize);
                this.decodeOptions.inMutable = true;
                this.decodeOptions.inTempStorage = new byte[16 * 1024];
            } else {
                this.decodeOptions = decodeOptions;
            }

            // SRC replaces destination pixels outright, so a new tile fully overwrites whatever
            // the rebuild preview left in its cell, transparent areas included.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        public TiledLayer(int minX, int minY, int maxX, int maxY, int zoom) {
            this(minX, minY, maxX, maxY, zoom, null, null);
        }

        /**
         * Starts at 128 px per tile and halves until the whole grid fits the screen. E.g. 10
         * columns on a 1080 px wide screen: 1280 is too wide, 640 fits, so 64.
         */
        private int pickTileSize(int tileCols, int tileRows) {
            int tileSize = 128; //  256 / 2
            while (tileSize * tileCols > screenWidth || tileSize * tileRows > screenHeight) {
                tileSize /= 2;
            }

            return tileSize;
        }

        /**
         * Power-of-two decode factor for a 256 px tile: tileSize 128 gives 1, 64 gives 2, 32 gives
         * 4. At 128 the tile still decodes at 256 px and is halved when drawn into its cell.
         */
        private int computeSampleSize(int tileSize) {
            return 256 / (tileSize * 2);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * Synchronized on the layer; it is called from OkHttp callback threads and from the loader
         * thread. Null or empty bytes draw nothing but still count, so a failed or skipped tile
         * does not stop the layer from completing.
         */
        public synchronized void decodeTile(int tileX, int tileY, byte[] bytes) {
            Bitmap tile = null;
            int tX = tileX - (minX / 1);
            int tY = tileY - (minY / 1);

            if (bytes != null && bytes.length > 0) {
                try {
                    // When inBitmap is set, decoding reuses the previous tile's memory. If the
                    // platform rejects that with IllegalArgumentException, the decode is repeated
                    // without reuse. An out-of-memory error leaves tile null, which is only
                    // logged.
                    tile = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                } catch (IllegalArgumentException ex) {
                    decodeOptions.inBitmap = null;
                    tile = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                } catch (OutOfMemoryError ex) {
                    Log.e("AnimatedOverlay", "Error decoding tile due to out of memory error");
                }

                if (tile == null) {
                    Log.e("AnimatedOverlay", "Error decoding tile");
                } else {
                    // Keeping the decoded tile as inBitmap lets the next tile of this layer decode
                    // into the same memory.
                    if (decodeOptions.inSampleSize == 1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Before KitKat a bitmap can only be reused when decoding with inSampleSize 1
                        decodeOptions.inBitmap = tile;
                    }

                    // The destination is a tileSize square and the source is the whole decoded
                    // tile, so the tile is scaled into its cell.
                    dstRect.left = 0;
                    dstRect.right = 0;
                    dstRect.right = tileSize * 1;
                    dstRect.bottom = tileSize * 1;

                    srcRect.right = tile.getWidth();
                    srcRect.bottom = tile.getHeight();

                    canvas.save();
                    // Cell position is the tile's offset in the grid times tileSize. E.g. tile
                    // (12, 7) in a layer with minX 10, minY 6 and tileSize 64 lands at (128, 64).
                    canvas.translate(tX * tileSize * 1, tY * tileSize * 1);
                    canvas.drawBitmap(tile, srcRect, dstRect, paint);
                    canvas.restore();
                }
            }

            // Clamped to the tile count, because isComplete tests for equality.
            loadedTiles++;
            loadedTiles = Math.min(loadedTiles, tileCols * tileRows);
        }

        public int getZoom() {
            return zoom;
        }

        /**
         * True once every slot of the grid has been counted, whether or not it produced an image.
         */
        public boolean isComplete() {
            return loadedTiles == tileCols * tileRows;
        }

        /**
         * West edge of tile column x, e.g. x 2 at zoom 2 gives 2/4*360-180 = 0 degrees.
         */
        double tileToLongitude(int x, int zoom) {
            return x / Math.pow(2.0, zoom) * 360.0 - 180;
        }

        /**
         * North edge of tile row y in the Web Mercator tiling. Row 0 gives about 85.05 degrees and
         * the middle row gives 0.
         */
        double tileToLatitude(int y, int zoom) {
            double n = Math.PI - 2.0 * Math.PI * y / Math.pow(2.0, zoom);
            return Math.toDegrees(Math.atan(Math.sinh(n)));
        }

        /**
         * E.g. 256 / 64 = 4; draw multiplies the bitmap by this.
         */
        public float getScale() {
            return 256 / tileSize;
        }

        /**
         * Rebuild the tiled layer when one or more fields have changed.
         * Will reuse the underlying bitmap if possible
         */
        public TiledLayer rebuild(int minX, int minY, int maxX, int maxY, int zoom) {
            Bitmap oldBitmap = null;
            TiledLayer newLayer;

            int newTileCols = maxX - minX + 1;
            int newTileRows = maxY - minY + 1;

            // A different grid size needs a new bitmap; the old one is kept only to paint a
            // preview.
            if (newTileCols != this.tileCols || newTileRows != this.tileRows) {
                // No reuse possible
                oldBitmap = bitmap;
                newLayer = new TiledLayer(minX, minY, maxX, maxY, zoom);
            } else {
                // Reuse
                try {
                    // With the same grid size the bitmap and decode options pass to the new layer,
                    // so the old image is copied first. If the copy runs out of memory, the new
                    // layer just starts blank.
                    oldBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError er) {
                    // never mind
                }

                bitmap.eraseColor(Color.TRANSPARENT);
                newLayer = new TiledLayer(minX, minY, maxX, maxY, zoom, bitmap, decodeOptions);
            }

            // Paints the old image into the new layer, moved and scaled to where those tiles now
            // fall, so the frame shows something while fresh tiles load. loadedTiles still starts
            // at 0, so the preview never makes the layer complete.
            if (oldBitmap != null) {
                int newTileSize = pickTileSize(newTileCols, newTileRows);
                int zoomDiff = zoom - this.zoom;

                // Pixel offset of each grid's first tile, with the old one carried to the new zoom
                // by 2^zoomDiff. E.g. same zoom, tileSize 128, minX 10 then 11: offsets 1280 and
                // 1408, delta 128, so the old image is drawn one tile to the left.
                int oldOffsetX = (int) (this.minX * this.tileSize * Math.pow(2, zoomDiff));
                int oldOffsetY = (int) (this.minY * this.tileSize * Math.pow(2, zoomDiff));
                int newOffsetX = minX * newTileSize;
                int newOffsetY = minY * newTileSize;

                int tileDeltaX = newOffsetX - oldOffsetX;
                int tileDeltaY = newOffsetY - oldOffsetY;

                Canvas canvas = new Canvas(newLayer.getBitmap());
                // The translation is divided by the scale because it is applied after
                // canvas.scale, so it is measured in old-bitmap pixels.
                float scaleFactor = zoomDiff != 0 ? (float) Math.pow(2, zoomDiff) : 1f;

                canvas.scale(scaleFactor, scaleFactor);
                canvas.translate(-tileDeltaX / scaleFactor, -tileDeltaY / scaleFactor);

                canvas.drawBitmap(oldBitmap, 0, 0, null);
            }

            return newLayer;

        }
    }

    /**
     * Under both the monitor and the static lock, the previous load is stopped first. Queued
     * retries are removed, calls cancelled and pendingCalls cleared. nextFrame is dropped so
     * advanceFrame cannot jump to a frame prepared for the old layers.
     */
    public synchronized void loadTiles(final String layerName, MapView mapView, final List<String> frames, final BoundingBoxE6 boundaries) {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        final Lock lock = AnimatedOverlay.lock;
        lock.lock();
        tilesLoaded = false;
        handler.removeCallbacksAndMessages(null);
        nextFrame = -1; // invalidate new frames
        mapViewRef = new WeakReference<>(mapView);
        httpClient.dispatcher().cancelAll();
        pendingCalls.clear();

        BoundingBoxE6 bounds = mapView.getProjection().getBoundingBox();
        final int zoom = mapView.getZoomLevel();

        // The viewport's north-west corner gives the smallest tile indices and its south-east
        // corner the largest, both clamped to the tile grid of this zoom.
        final int[] minTile = latLonToTile(bounds.getLatNorthE6() / 1E6, bounds.getLonWestE6() / 1E6, zoom);
        final int[] maxTile = latLonToTile(bounds.getLatSouthE6() / 1E6, bounds.getLonEastE6() / 1E6, zoom);

        minTile[0] = (int) Math.floor(minTile[0] / 1) * 1;
        minTile[1] = (int) Math.floor(minTile[1] / 1) * 1;
        maxTile[0] = (int) Math.ceil(maxTile[0] / 1) * 1;
        maxTile[1] = (int) Math.ceil(maxTile[1] / 1) * 1;

        // Size of the full-resolution grid in pixels; only positive sizes start a load.
        int sizeX = (maxTile[0] - minTile[0] + 1) * 256;
        int sizeY = (maxTile[1] - minTile[1] + 1) * 256;

        if (sizeX > 0 && sizeY > 0) {
            // The lock is released before the worker starts, and the worker takes it again.
            // Building layers and queueing requests therefore waits for any callback that holds
            // it.
            lock.unlock();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lock.lock();
                    try {
                        // With an unchanged frame count the existing layers are rebuilt, so they
                        // keep a shifted preview. Otherwise a fresh layer is made for each frame.
                        if (layers != null && layers.length == frames.size()) {
                            for (int i = 0; i < layers.length; i++) {
                                layers[i] = layers[i].rebuild(minTile[0], minTile[1], maxTile[0], maxTile[1], zoom);
                            }
                        } else {
                            layers = new TiledLayer[frames.size()];

                            for (int i = 0; i < layers.length; i++) {
                                layers[i] = new TiledLayer(minTile[0], minTile[1], maxTile[0], maxTile[1], zoom);
                            }
                        }

                        // Each tile of each frame is either requested or counted at once as empty,
                        // so every layer's count can reach its grid size once all requests end. A
                        // tile only partly inside boundaries counts as outside; with null
                        // boundaries all tiles are requested.
                        for (int frame = 0; frame < frames.size(); frame++) {
                            for (int tileY = minTile[1]; tileY <= maxTile[1]; tileY++) {
                                for (int tileX = minTile[0]; tileX <= maxTile[0]; tileX++) {
                                    if (!isTileVisible(boundaries, tileX, tileY, zoom)) {
                                        layers[frame].decodeTile(tileX, tileY, null);
                                    } else {
                                        fetchTile(layerName, frames.get(frame), 0, frame, tileX / 1, tileY / 1, zoom);
                                    }
                                }
                            }
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }).start();
        } else {
            lock.unlock();
        }
    }

    /**
     * Requests one tile asynchronously. attempt counts retries, and layer is the frame's index
     * into layers.
     */
    private void fetchTile(final String layerName, final String frame, final int attempt, final int layer, final int x, final int y, final int zoom) {
        Call call = httpClient.newCall(buildTileRequest(layerName, frame, x, y, zoom));

        pendingCalls.put(call, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call originalCall, IOException e) {
                final Lock lock = AnimatedOverlay.lock;
                lock.lock();
                try {
                    // A call that is no longer pending, or was cancelled, belongs to a stopped
                    // load and is dropped without touching the layers.
                    if (pendingCalls.remove(originalCall) != null && !originalCall.isCanceled()) {
                        // The tile is counted as failed only once no retry is left.

                        if (attempt < 5) {
                            // Retries after a random 500 to 2000 ms on the handler's thread.
                            // Retries stop after attempt 5, so a tile is requested at most six
                            // times.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchTile(layerName, frame, attempt + 1, layer, x, y, zoom);
                                }
                            }, (long) (500 + (Math.random() * 1500)));
                        } else {
                            onTileFailed(layer, x, y, 0, e);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void onResponse(Call originalCall, Response response) throws IOException {
                final Lock lock = AnimatedOverlay.lock;
                lock.lock();
                try {
                    if (pendingCalls.remove(originalCall) != null && !originalCall.isCanceled()) {
                        if (response.isSuccessful()) {
                            // The body is read and decoded while the lock is held, so decoding and
                            // completion checks never overlap those of another tile.
                            onTileLoaded(layer, x, y, response.body().bytes());
                        } else {
                            onTileFailed(layer, x, y, response.code(), null);
                        }
                    }
                } finally {
                    lock.unlock();
                    // Closed in finally, so the body is released on every path, including ignored
                    // and failed responses.
                    response.body().close();
                }
            }
        });
    }

    /**
     * A tile counts as visible only when both its north-west and south-east corners lie inside
     * boundaries.
     */
    private boolean isTileVisible(BoundingBoxE6 boundaries, int tileX, int tileY, int zoom) {
        boolean visible = true;
        if (boundaries != null) {
            BoundingBoxE6 bounds = new TileProjection(256, tileX, tileY, zoom).getBoundingBox();
            visible = boundaries.contains(bounds.getLatNorthE6(), bounds.getLonWestE6()) && boundaries.contains(bounds.getLatSouthE6(), bounds.getLonEastE6());
        }

        return visible;
    }

    /**
     * Stops retries and cancels every call queued or running on the client's dispatcher, including
     * any not made by this overlay. Clearing pendingCalls makes any callback that still runs
     * ignore its result.
     */
    public void cancelAll() {
        final Lock l = AnimatedOverlay.lock;
        l.lock();
        try {
            handler.removeCallbacksAndMessages(null);
            httpClient.dispatcher().cancelAll();
            pendingCalls.clear();
        } finally {
            l.unlock();
        }
    }

    /**
     * Uses the frame prepared by isNextFrameReady if there is one, otherwise the next index with
     * wrap-around, e.g. frame 3 of 4 goes to 0. An incomplete target sends the animation back to
     * frame 0, which is redrawn only if complete. nextFrame is not cleared here, so a prepared
     * value stays until isNextFrameReady or loadTiles replaces it.
     */
    public int advanceFrame() {
        final Lock l = AnimatedOverlay.lock;
        l.lock();
        try {
            if (layers == null || layers.length == 0) {
                return 0;
            }

            int nextFrame;

            if (this.nextFrame > 0) {
                nextFrame = this.nextFrame;
            } else {
                nextFrame = (currentFrame + 1) % layers.length;
            }


            if (layers[nextFrame].isComplete()) {
                currentFrame = nextFrame;
                invalidateMapView();
            } else {
                currentFrame = 0;
                if (layers[currentFrame].isComplete()) {
                    invalidateMapView();
                }
            }

            return currentFrame;
        } finally {
            l.unlock();
        }
    }

    /**
     * Prepares the next frame for advanceFrame. The candidate must be above the current index, so
     * the wrap from the last frame to 0 is never reported ready, and its layer must be complete.
     * Otherwise nextFrame stays -1 and false is returned.
     */
    public synchronized boolean isNextFrameReady() {
        final Lock l = AnimatedOverlay.lock;
        l.lock();
        try {
            if (layers == null || layers.length == 0) {
                return false;
            }

            nextFrame = -1; // invalidate
            int candidateFrame = (currentFrame + 1) % layers.length;

            if (candidateFrame > currentFrame && layers[candidateFrame] != null && layers[candidateFrame].isComplete()) {
                nextFrame = candidateFrame;
            }

            return nextFrame > 0;
        } finally {
            l.unlock();
        }
    }

    /**
     * A frame index beyond the array is ignored; the view is redrawn only when the frame is taken.
     */
    public void setCurrentFrame(int frame) {
        final Lock l = AnimatedOverlay.lock;
        l.lock();
        try {
            if (layers == null) {
                return;
            }

            if (frame < layers.length) {
                currentFrame = frame;
                invalidateMapView();
            }
        } finally {
            l.unlock();
        }
    }

    private void invalidateMapView() {
        MapView mapView = mapViewRef.get();
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    /**
     * Called from onResponse with the lock held.
     */
    private void onTileLoaded(int frame, int tileX, int tileY, byte[] bytes) {
        layers[frame].decodeTile(tileX, tileY, bytes);
        checkFrameComplete(frame);

        MapView mapView = mapViewRef.get();
        if (mapView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mapView.postInvalidate();
            } else {
                // On Jelly Bean and later the redraw is timed with the next display frame.
                mapView.postInvalidateOnAnimation();
            }
        }
    }

    private void onTileFailed(int frame, int tileX, int tileY, int responseCode, IOException e) {
        layers[frame].decodeTile(tileX, tileY, null);
        checkFrameComplete(frame);
    }

    /**
     * When no call is pending and this load has not been reported, the current frame is redrawn
     * and TilesLoadedEvent is posted once. Otherwise a completed frame only triggers a redraw.
     * setCurrentFrame takes the lock again, which the reentrant lock allows.
     */
    private void checkFrameComplete(int frame) {
        if (pendingCalls.isEmpty() && !tilesLoaded) {
            tilesLoaded = true;
            setCurrentFrame(currentFrame);

            EventBus.getDefault().post(new TilesLoadedEvent());
        } else if (layers[frame].isComplete()) {
            Log.i("AnimatedOverlay", "Frame " + frame + " is complete");
            invalidateMapView();
        }
    }

    /**
     * Stops network work when the overlay leaves the map.
     */
    @Override
    public void onDetach(MapView mapView) {
        super.onDetach(mapView);
        cancelAll();
    }

    /**
     * Also drops the layers, so the next loadTiles builds new ones instead of rebuilding.
     */
    public void reset() {
        cancelAll();
        layers = null;
    }

    /**
     * The path is layer name, frame, zoom, x and y.png. The request is tagged with this overlay,
     * and maxStale accepts a cached tile however old.
     */
    private Request buildTileRequest(String layerName, String frame, int tileX, int tileY, int zoom) {
        String url = Uri.parse("https://dynmaps.weather.example/tiles")
                .buildUpon()
                .appendPath(layerName)
                .appendPath(frame)
                .appendPath(String.valueOf(zoom))
                .appendPath(String.valueOf(tileX))
                .appendPath(String.valueOf(tileY) + ".png")
                .build()
                .toString();

        return new Request.Builder()
                .tag(this)
                .url(GlobalRequestQueue.rewrite(url))
                .cacheControl(new CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.DAYS).build())
                .build();
    }

    /**
     * Web Mercator tile index, e.g. longitude 0 at zoom 2 gives x = 180/360*4 = 2. Results are
     * clamped into 0..2^zoom-1, so a longitude of 180 or a latitude beyond the projection's range
     * still maps to an edge tile.
     */
    private int[] latLonToTile(double latitude, double longitude, int zoom) {
        int x = (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
        int y = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(latitude)) + 1 / Math.cos(Math.toRadians(latitude))) / Math.PI) / 2 * (1 << zoom));

        if (x < 0) x = 0;
        if (x >= (1 << zoom)) x = ((1 << zoom) - 1);
        if (y < 0) y = 0;
        if (y >= (1 << zoom)) y = ((1 << zoom) - 1);

        return new int[]{x, y};
    }

    public static class AnimationEvent {

    }
}

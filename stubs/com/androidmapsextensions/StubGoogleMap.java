// Stand-in for the Google map behind android-maps-extensions, which renders through Google Play
// services. This map lives in memory: the camera, the tile and ground overlays and the markers.
// Its projection is linear (the same degrees per pixel across and down) over the size of its view;
// after each camera change it asks the visible tile overlays' providers for the tiles in view (on
// a background thread) and draws what it has.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.StubMapsDelegates;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubGoogleMap implements GoogleMap {

    /** Tiles are fetched one at a time, off the main thread, as the real map does. */
    private static final ExecutorService tileLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stub-map-tiles");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private final UiSettings uiSettings = StubMapsDelegates.uiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float maxZoom = 21;
    private int mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private final Runnable idle = () -> {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    };
    public final List<StubTileOverlay> tileOverlays = new ArrayList<>();
    public final List<StubGroundOverlay> groundOverlays = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    StubGoogleMap(Context context) {
        StubMapsDelegates.install();
        view = new MapSurface(context);
    }

    View getView() {
        return view;
    }

    public int getMapType() {
        return mapType;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        StubGroundOverlay overlay = new StubGroundOverlay(options);
        groundOverlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    @Override
    public Marker addMarker(MarkerOptions options) {
        StubMarker marker = new StubMarker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    @Override
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        StubTileOverlay overlay = new StubTileOverlay(options);
        tileOverlays.add(overlay);
        loadTiles();
        return overlay;
    }

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    @Override
    public Projection getProjection() {
        return StubMapsDelegates.projection(new LinearProjection(camera, view.getWidth(), view.getHeight()));
    }

    @Override
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Moves at once; the move listeners hear of it now and the idle listener on the next turn. */
    @Override
    public void moveCamera(CameraUpdate update) {
        StubMapsDelegates.CameraMove move = ObjectWrapper.unwrap(update.zzb());
        setCamera(move.apply(camera));
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        main.removeCallbacks(idle);
        main.post(idle);
    }

    @Override
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    @Override
    public void setMaxZoomPreference(float maxZoom) {
        this.maxZoom = maxZoom;
        setCamera(camera);
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    @Override
    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    @Override
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    private void setCamera(CameraPosition next) {
        camera = new CameraPosition(next.target, Math.max(2, Math.min(maxZoom, next.zoom)), next.tilt, next.bearing);
        loadTiles();
    }

    /** The tile zoom for the camera: tiles cover the standard area of their zoom level. */
    private int tileZoom() {
        return (int) Math.floor(camera.zoom);
    }

    /** Asks each visible tile overlay's provider for the tiles in view that it doesn't hold yet. */
    private void loadTiles() {
        view.invalidate();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        LatLngBounds bounds = new LinearProjection(camera, view.getWidth(), view.getHeight()).getVisibleRegion().latLngBounds;
        int z = tileZoom();
        int n = 1 << z;
        int x0 = tileX(bounds.southwest.longitude, n), x1 = tileX(bounds.northeast.longitude, n);
        int y0 = tileY(bounds.northeast.latitude, n), y1 = tileY(bounds.southwest.latitude, n);
        for (StubTileOverlay overlay : tileOverlays) {
            if (!overlay.visible) {
                continue;
            }
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    String key = z + "/" + x + "/" + y;
                    if (!overlay.tiles.containsKey(key) && overlay.pending.add(key)) {
                        int tx = x, ty = y;
                        tileLoader.execute(() -> {
                            Tile tile = overlay.provider.getTile(tx, ty, z);
                            main.post(() -> {
                                overlay.pending.remove(key);
                                // A null tile means "not now": it is asked for again on the next move.
                                if (tile != null && tileOverlays.contains(overlay)) {
                                    overlay.tiles.put(key, tile);
                                    view.invalidate();
                                }
                            });
                        });
                    }
                }
            }
        }
    }

    private static int tileX(double longitude, int n) {
        return clamp((int) Math.floor((longitude + 180) / 360 * n), n);
    }

    private static int tileY(double latitude, int n) {
        double rad = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
        return clamp((int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n), n);
    }

    private static int clamp(int tile, int n) {
        return Math.max(0, Math.min(n - 1, tile));
    }

    private static double tileLongitude(int x, int n) {
        return x * 360.0 / n - 180;
    }

    private static double tileLatitude(int y, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
    }

    /** Screen x and y, in pixels, over a view of the given size. */
    private static final class LinearProjection implements IProjectionDelegate {
        private final CameraPosition camera;
        private final int width;
        private final int height;
        private final double degrees;

        LinearProjection(CameraPosition camera, int width, int height) {
            this.camera = camera;
            this.width = width;
            this.height = height;
            this.degrees = StubMapsDelegates.degreesPerPixel(camera.zoom);
        }

        /**
         * Latitude maps to y in a straight line here. Google's map uses Web Mercator, where a
         * degree of latitude spans more pixels the farther it lies from the equator.
         * Mercator-edged tiles are therefore stretched when drawn through this projection.
         */
        LatLng at(double x, double y) {
            return new LatLng(camera.target.latitude - (y - height / 2.0) * degrees,
                    camera.target.longitude + (x - width / 2.0) * degrees);
        }

        @Override
        public LatLng fromScreenLocation(IObjectWrapper point) {
            Point p = ObjectWrapper.unwrap(point);
            return at(p.x, p.y);
        }

        @Override
        public IObjectWrapper toScreenLocation(LatLng latLng) {
            return ObjectWrapper.wrap(new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / degrees),
                    (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / degrees)));
        }

        @Override
        public VisibleRegion getVisibleRegion() {
            // Tilt and bearing are kept in the camera but never read by this projection, so the
            // region is always an upright rectangle; Google's map tilts and rotates it.
            LatLng farLeft = at(0, 0), farRight = at(width, 0), nearLeft = at(0, height), nearRight = at(width, height);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
        }

        RectF rect(double south, double west, double north, double east) {
            return new RectF((float) (width / 2.0 + (west - camera.target.longitude) / degrees),
                    (float) (height / 2.0 - (north - camera.target.latitude) / degrees),
                    (float) (width / 2.0 + (east - camera.target.longitude) / degrees),
                    (float) (height / 2.0 - (south - camera.target.latitude) / degrees));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Draws the visible tiles by z-index, then the ground overlays and markers. */
    private final class MapSurface extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        MapSurface(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            loadTiles();
            // As the real map does once it has loaded.
            main.post(idle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // No base map is drawn here: every type but MAP_TYPE_NONE gets the same flat color,
            // where Google's map draws its roads or imagery for each type.
            canvas.drawColor(mapType == com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE ? Color.WHITE : Color.rgb(170, 211, 223));
            LinearProjection projection = new LinearProjection(camera, getWidth(), getHeight());
            int z = tileZoom();
            int n = 1 << z;
            List<StubTileOverlay> layers = new ArrayList<>(tileOverlays);
            layers.sort(Comparator.comparingDouble(layer -> layer.zIndex));
            for (StubTileOverlay layer : layers) {
                if (!layer.visible) {
                    continue;
                }
                for (Map.Entry<String, Tile> entry : layer.tiles.entrySet()) {
                    String[] zxy = entry.getKey().split("/");
                    Tile tile = entry.getValue();
                    if (Integer.parseInt(zxy[0]) != z || tile == TileProvider.NO_TILE || tile.data == null) {
                        continue;
                    }
                    int x = Integer.parseInt(zxy[1]), y = Integer.parseInt(zxy[2]);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, projection.rect(tileLatitude(y + 1, n), tileLongitude(x, n),
                                tileLatitude(y, n), tileLongitude(x + 1, n)), paint);
                    }
                }
            }
            // Ground overlays are drawn in the order they were added, above every tile overlay,
            // and their zIndex is never read. On Google's map, z-index orders ground and tile
            // overlays together.
            for (StubGroundOverlay overlay : groundOverlays) {
                if (overlay.visible && overlay.bounds != null) {
                    LatLngBounds b = overlay.bounds;
                    draw(canvas, overlay.image, projection.rect(b.southwest.latitude, b.southwest.longitude,
                            b.northeast.latitude, b.northeast.longitude), 1f);
                }
            }
            for (Marker m : markers) {
                StubMarker marker = (StubMarker) m;
                if (marker.position == null) {
                    continue;
                }
                Point p = ObjectWrapper.unwrap(projection.toScreenLocation(marker.position));
                // Every marker icon is drawn into a 24 dp square here, whereas Google's map draws
                // a bitmap icon at its own pixel size.
                float size = 24 * getResources().getDisplayMetrics().density;
                draw(canvas, marker.icon, new RectF(p.x - marker.anchorU * size, p.y - marker.anchorV * size,
                        p.x + (1 - marker.anchorU) * size, p.y + (1 - marker.anchorV) * size), marker.alpha);
            }
        }

        /** A descriptor holds a drawable resource id or a bitmap (StubMapsDelegates). */
        private void draw(Canvas canvas, BitmapDescriptor descriptor, RectF rect, float alpha) {
            // A marker or overlay without a descriptor draws nothing here, whereas Google's map
            // shows its default marker for a marker with no icon.
            Object source = descriptor == null ? null : ObjectWrapper.unwrap(descriptor.zzb());
            if (source instanceof Bitmap) {
                paint.setAlpha((int) (alpha * 255));
                canvas.drawBitmap((Bitmap) source, null, rect, paint);
                paint.setAlpha(255);
            } else if (source instanceof Integer) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), (Integer) source);
                if (drawable != null) {
                    drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                    drawable.setAlpha((int) (alpha * 255));
                    drawable.draw(canvas);
                }
            }
        }
    }

    public final class StubTileOverlay implements TileOverlay {
        public final TileProvider provider;
        public float zIndex;
        public boolean visible;
        /** Tiles received, by "z/x/y". */
        public final Map<String, Tile> tiles = new ConcurrentHashMap<>();
        /** Tiles asked for and not received yet. */
        public final Set<String> pending = ConcurrentHashMap.newKeySet();

        StubTileOverlay(TileOverlayOptions options) {
            provider = options.tileProvider;
            zIndex = options.zIndex;
            visible = options.visible;
        }

        @Override
        public void clearTileCache() {
            tiles.clear();
            loadTiles();
        }

        @Override
        public void remove() {
            tileOverlays.remove(this);
            view.invalidate();
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            loadTiles();
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
            view.invalidate();
        }
    }

    public final class StubGroundOverlay implements GroundOverlay {
        public final BitmapDescriptor image;
        public LatLngBounds bounds;
        public boolean visible = true;
        public float zIndex;

        StubGroundOverlay(GroundOverlayOptions options) {
            image = options.image;
            bounds = options.bounds;
        }

        @Override
        public void remove() {
            groundOverlays.remove(this);
            view.invalidate();
        }

        @Override
        public void setPositionFromBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            view.invalidate();
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            view.invalidate();
        }

        @Override
        public void setZIndex(float zIndex) {
            this.zIndex = zIndex;
            view.invalidate();
        }
    }

    final class StubMarker implements Marker {
        LatLng position;
        final float anchorU;
        final float anchorV;
        final BitmapDescriptor icon;
        float alpha = 1f;
        Object data;

        StubMarker(MarkerOptions options) {
            position = options.position;
            anchorU = options.anchorU;
            anchorV = options.anchorV;
            icon = options.icon;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getData() {
            return (T) data;
        }

        @Override
        public void remove() {
            markers.remove(this);
            view.invalidate();
        }

        @Override
        public void setAlpha(float alpha) {
            this.alpha = alpha;
            view.invalidate();
        }

        @Override
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public void setPosition(LatLng position) {
            this.position = position;
            view.invalidate();
        }
    }
}

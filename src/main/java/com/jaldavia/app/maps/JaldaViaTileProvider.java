/*
 * Serves map tiles through osmdroid's module chain, by default two OkHttp downloaders, and adds
 * three things: tiles outside an optional bounding box get a transparent placeholder, an optional
 * Handler gets message 0 or 1 as each request ends, and a loading flag reports missing tiles. A
 * drawing overlay calls markLoading() before each pass, getMapTile clears the flag on any miss,
 * and isIdle() reads the result after the pass.
 */
package com.jaldavia.app.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.OkHttpMapTileDownloader;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.BoundingBoxE6;

public class JaldaViaTileProvider extends MapTileProviderArray {
    private final Handler handler;
    /**
     * When set, each finished request is cached as OkHttpMapTileDownloader.d in place of the
     * drawable it produced.
     */
    private boolean blankTiles = false;
    private boolean noCache = false;
    private boolean loading = false;
    /**
     * Null means no limit, so every tile counts as in bounds.
     */
    private BoundingBoxE6 bounds;

    protected JaldaViaTileProvider(final ITileSource pTileSource, final Handler pDownloadFinishedListener, final
    MapTileModuleProviderBase[] pTileProviderArray)
    {
        super(pTileSource, null, pTileProviderArray);
        this.handler = pDownloadFinishedListener;
    }

    public JaldaViaTileProvider(ITileSource tileSource, Handler downloadFinishedListener) {
        this(tileSource, downloadFinishedListener, new MapTileModuleProviderBase[]{
                new OkHttpMapTileDownloader(tileSource, true),
                new OkHttpMapTileDownloader(tileSource),
        });
    }

    @Override
    public Drawable getMapTile(final MapTile pTile) {
        Drawable result;

        // Out-of-bounds tiles never reach the module chain, so nothing is downloaded for them.
        if (!isTileInBounds(pTile)) {
            result = createPlaceholderTile();
        }
        else {
            result = super.getMapTile(pTile);
            // A null result means the tile is not available yet; clearing the flag makes isIdle()
            // true for this pass.
            if(result == null) {
                loading = false;
            }
        }

        return result;
    }

    private Drawable createPlaceholderTile() {
        // The placeholder matches the source tile size, for example 256 by 256 pixels, and reuses
        // a pooled bitmap when one of that size is free.
        Bitmap bitmap = BitmapPool.getInstance().obtainSizedBitmapFromPool(getTileSource().getTileSizePixels(), getTileSource().getTileSizePixels());

        if(bitmap == null) {
            bitmap = Bitmap.createBitmap(getTileSource().getTileSizePixels(), getTileSource().getTileSizePixels(), Bitmap.Config.ARGB_8888);
        }

        // A pooled bitmap may still hold an earlier tile's pixels, so it is cleared to fully
        // transparent.
        bitmap.eraseColor(Color.TRANSPARENT);

        return new ReusableBitmapDrawable(bitmap);
    }

    private boolean isTileInBounds(MapTile pTile) {
        boolean result = true;

        if (bounds != null) {
            TileProjection mapTileGrid = new TileProjection(getTileSource().getTileSizePixels(), pTile.getX(), pTile.getY(),
                    pTile.getZoomLevel());

            BoundingBoxE6 boundingBox = mapTileGrid.getBoundingBox();

            // A tile is inside only when both its north-west and south-east corners lie in bounds,
            // so a tile straddling the edge is treated as outside.
            result = bounds.contains(boundingBox.getLatNorthE6(), boundingBox.getLonWestE6())
                    && bounds.contains(boundingBox.getLatSouthE6(), boundingBox.getLonEastE6());
        }
        return result;
    }

    @Override
    public void mapTileRequestCompleted(final MapTileRequestState pState, final Drawable pDrawable) {
        super.mapTileRequestCompleted(pState, pDrawable);
        if (this.handler != null) {
            // 0: tile loaded
            this.handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void putTileIntoCache(final MapTileRequestState pState, final Drawable pDrawable) {
        if (!blankTiles) {
            super.putTileIntoCache(pState, pDrawable);
        } else {
            super.putTileIntoCache(pState, OkHttpMapTileDownloader.d);
        }
    }

    @Override
    public void mapTileRequestFailed(MapTileRequestState pState) {
        super.mapTileRequestFailed(pState);
        if (this.handler != null) {
            // 1: tile failed
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public int getMinimumZoomLevel() {
        return getTileSource().getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return getTileSource().getMaximumZoomLevel();
    }

    // True once a requested tile was not available since the last markLoading()
    public boolean isIdle() {
        return !loading;
    }

    // Called at the start of each draw pass
    public void markLoading() {
        loading = true;
    }

    @Override
    public void detach() {
        super.detach();
        // Cached drawables are dropped after the superclass detaches, so a reattached provider
        // starts with an empty cache.
        mTileCache.clear();
    }

}

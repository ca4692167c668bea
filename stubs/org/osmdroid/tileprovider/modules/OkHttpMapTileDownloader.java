// Stand-in for OkHttpMapTileDownloader, a class of the forked osmdroid that the app was built
// against; osmdroid-android 4.3 has no such class. A tile module provider that fetches the tiles
// of an online tile source with OkHttp 3 (through GlobalRequestQueue.rewrite, so the local server
// can answer) and makes a drawable of the bytes with the hook a(byte[]) (by default the tile
// source's decoder). Built with true it only answers from OkHttp's cache; this stand-in keeps no
// cache, so such a downloader hands every tile on to the next provider. A failed tile goes to the
// next provider too.
package org.osmdroid.tileprovider.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class OkHttpMapTileDownloader extends MapTileModuleProviderBase {

    /** A blank (transparent) tile. */
    public static Drawable d = new ColorDrawable(Color.TRANSPARENT);

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private ITileSource tileSource;
    private final boolean cacheOnly;

    public OkHttpMapTileDownloader(ITileSource tileSource) {
        this(tileSource, false);
    }

    public OkHttpMapTileDownloader(ITileSource tileSource, boolean cacheOnly) {
        super(NUMBER_OF_TILE_DOWNLOAD_THREADS, TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE);
        this.tileSource = tileSource;
        this.cacheOnly = cacheOnly;
    }

    /** Makes the tile's drawable from the downloaded bytes. */
    protected Drawable a(byte[] data) throws BitmapTileSourceBase.LowMemoryException {
        return tileSource.getDrawable(new ByteArrayInputStream(data));
    }

    @Override
    protected String getName() {
        return cacheOnly ? "OkHttp tile cache" : "OkHttp tile downloader";
    }

    @Override
    protected String getThreadGroupName() {
        return "okhttpdownloader";
    }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader() {
            @Override
            protected Drawable loadTile(MapTileRequestState state) throws CantContinueException {
                if (!(tileSource instanceof OnlineTileSourceBase)) {
                    return null;
                }
                String url = ((OnlineTileSourceBase) tileSource).getTileURLString(state.getMapTile());
                Request request = new Request.Builder()
                        .url(GlobalRequestQueue.rewrite(url))
                        .cacheControl(cacheOnly ? CacheControl.FORCE_CACHE : CacheControl.FORCE_NETWORK)
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    return a(response.body().bytes());
                } catch (IOException e) {
                    return null;
                } catch (BitmapTileSourceBase.LowMemoryException e) {
                    throw new CantContinueException(e);
                }
            }
        };
    }

    @Override
    public boolean getUsesDataConnection() {
        return !cacheOnly;
    }

    @Override
    public int getMinimumZoomLevel() {
        return tileSource != null ? tileSource.getMinimumZoomLevel() : MINIMUM_ZOOMLEVEL;
    }

    @Override
    public int getMaximumZoomLevel() {
        return tileSource != null ? tileSource.getMaximumZoomLevel() : MINIMUM_ZOOMLEVEL;
    }

    @Override
    public void setTileSource(ITileSource tileSource) {
        this.tileSource = tileSource;
    }
}

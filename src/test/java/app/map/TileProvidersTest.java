/*
 * Checks two tile providers that wrap a URL provider whose requests go to the local server.
 * CachingTileProvider builds each tile from the four tiles of the next zoom level and writes the
 * result to a file in the app's files directory, so asking for the same tile again reads the file
 * and makes no request. OverZoomTileProvider forwards tiles up to the zoom limit set in
 * ZoomController and, past that limit, fetches only the ancestor tile at the limit and cuts its
 * tile from it. The base layer logs every tile it is asked for, so each test can check which tiles
 * were fetched.
 */
package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.OverZoomTileProvider;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.zoom.ZoomController;

/**
 * The map's tile providers over the local tile server: HD tiles composed from the next zoom level
 * and cached in files, and over-zoomed tiles cut from the last zoom level the source has.
 */
@RunWith(RobolectricTestRunner.class)
public class TileProvidersTest {
    private LocalServer server;
    private final List<String> asked = new ArrayList<>();

    /** The base layer of the tile server, recording which tiles are asked for. */
    private final TileProvider baseLayer = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {
            asked.add(z + "/" + x + "/" + y);
            try {
                // rewrite sends the request to the local test server rather than to the real host.
                return new URL(GlobalRequestQueue.rewrite("https://tiles.weatherservice.example/styles/base-layer/" + z + "/" + x + "/" + y + ".png"));
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
        }
    };

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void hdTileIsComposedFromFourChildrenAndThenReadFromItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CachingTileProvider provider = new CachingTileProvider(context, baseLayer, "map");

        // Asking for one tile at zoom 7 is expected to return a tile twice as wide as the source.
        Tile tile = provider.getTile(66, 42, 7);
        assertEquals(512, tile.width);
        // The four children of (66, 42) at zoom 8 are x 132–133 and y 84–85, that is 2x and 2x+1
        // in each direction.
        assertEquals(List.of("8/132/84", "8/132/85", "8/133/84", "8/133/85"), asked.stream().sorted().collect(Collectors.toList()));
        // The cache file is named from the prefix, zoom, x and y, here "map", 7, 66 and 42.
        File cached = new File(context.getFilesDir(), "map-7-66-42");
        assertArrayEquals(tile.data, Files.readAllBytes(cached.toPath()));
        // One server request for each child tile.
        assertEquals(4, server.requests.size());

        assertArrayEquals(tile.data, provider.getTile(66, 42, 7).data);
        // The second read comes from the file, so the server's request count does not change.
        assertEquals(4, server.requests.size());
    }

    @Test
    public void tilesPastTheMaxZoomAreCutFromTheirAncestor() {
        // The source is treated as having nothing finer than zoom 7.
        ZoomController.getInstance().setZoomLevel(7);
        OverZoomTileProvider provider = new OverZoomTileProvider(baseLayer);

        // At the limit, the tile is passed through unchanged at its own 256-pixel size.
        assertEquals(256, provider.getTile(66, 42, 7).width);
        assertEquals(List.of("7/66/42"), asked);

        asked.clear();
        // Zoom 9 is two levels past the limit, so the ancestor is x and y divided by 4: 266 → 66
        // and 171 → 42.
        Tile overZoomed = provider.getTile(266, 171, 9);
        assertEquals(256, overZoomed.width);
        // Only that zoom-7 ancestor is fetched; the zoom-9 tile is cut out of it at 256 pixels.
        assertEquals(List.of("7/66/42"), asked);
        assertTrue(overZoomed.data.length > 0);
    }
}

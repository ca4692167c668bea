/*
 * Describes a 256-pixel PNG tile source whose URLs are built from a fixed base, a map name, a
 * variant and an access token, and decodes downloaded tiles into opaque RGB_565 bitmaps, which use
 * half the memory of ARGB_8888.
 */
package com.jaldavia.app.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class JaldaViaTileSource extends XYTileSource {
    private static final Uri BASE_URI = Uri.parse("https://api.tiles.example/v1/maps");

    private final String mapName;
    private final String variant;
    private final String accessToken;

    public JaldaViaTileSource(String name, int zoomMinLevel, int zoomMaxLevel, String variant,
                                String accessToken) {
        // The source name joins name and variant, so "marble" plus "b" gives "marbleb"; no base
        // URLs are passed because getTileURLString builds the whole address.
        super(variant != null ? name + variant : name, null, zoomMinLevel, zoomMaxLevel, 256,
                ".png", new String[]{});

        this.accessToken = accessToken;
        this.variant = variant;
        this.mapName = name;
    }

    private static Uri.Builder buildBaseUri(String mapName, String variant) {
        Uri.Builder builder = BASE_URI.buildUpon();
        builder.appendPath(mapName);
        // A null variant becomes the path segment "0".
        if (variant == null) {
            builder.appendPath("0");
        }
        else {
            builder.appendPath(variant);
        }
        return builder;
    }

    @Override
    public Drawable getDrawable(final InputStream pTileInputStream) throws BitmapTileSourceBase
            .LowMemoryException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled is off so tiles keep their pixel size instead of being scaled for screen
        // density.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeStream(pTileInputStream, null, options);
        if (bitmap == null) {
            return null;
        }
        bitmap.setHasAlpha(false);
        // The decoder may ignore the preferred config; the copy forces RGB_565, and if it runs out
        // of memory the original bitmap is kept.
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            try {
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            }
            catch (OutOfMemoryError e) {
            }
        }
        return new ReusableBitmapDrawable(bitmap);
    }

    /**
     * For zoom 5, x 3, y 7 on map "marble" with no variant, the path ends /marble/0/5/3/7.png,
     * followed by the token and tilesize=256.
     */
    @Override
    public String getTileURLString(MapTile aTile) {
        // The path is base/mapName/variant/a/b/c.png, with access_token and tilesize from getTileSizePixels() as
        // query parameters.
        return buildBaseUri(mapName, variant)
                .appendPath(String.valueOf(aTile.getZoomLevel()))
                .appendPath(String.valueOf(aTile.getX()))
                .appendPath(String.valueOf(aTile.getY()) + ".png")
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("tilesize", "" + getTileSizePixels())
                .build()
                .toString();
    }
}

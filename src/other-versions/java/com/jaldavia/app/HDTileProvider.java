package com.jaldavia.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

/**
 * A @TileProvider that will provide a HD tile by requesting multiple lower resolution tiles.
 */
public class HDTileProvider implements TileProvider {

    // The source of the tiles of the next zoom level, also used when none of them could be fetched
    private TileProvider fallbackProvider;
    Paint paint = new Paint();

    public HDTileProvider(TileProvider fallbackProvider) {
        this.fallbackProvider = fallbackProvider;
    }

    /**
     * Builds a 512×512 tile from the four tiles at zoom + 1. Only when all four are missing does
     * it return the fallback provider's own tile for x, y, zoom.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        final Bitmap croppedImage = createBlankBitmap();
        final boolean hdSuccess = drawTiles(new Canvas(croppedImage), zoom, x, y);

        final byte[] croppedImageBytes = encodePng(croppedImage);
        croppedImage.recycle();

        return hdSuccess ? new Tile(512, 512, croppedImageBytes) : fallbackProvider.getTile(x, y, zoom);
    }

    /**
     * The children of (x, y) are (2x, 2y), (2x, 2y+1), (2x+1, 2y) and (2x+1, 2y+1). E.g. (3, 5) at
     * zoom 8 gives (6, 10), (6, 11), (7, 10), (7, 11) at zoom 9. A +1 on the second index selects
     * the lower half, on the first the right half. A missing child leaves its quadrant
     * transparent.
     */
    private boolean drawTiles(Canvas canvas, final int zoom, final int baseX, final int baseY) {

        // Get the 4 tiles that make up the HD tile in the upper zoom range
        final Tile tile1 = fallbackProvider.getTile(baseX * 2, baseY * 2, zoom + 1);
        final Tile tile2 = fallbackProvider.getTile(baseX * 2, baseY * 2 + 1, zoom + 1);
        final Tile tile3 = fallbackProvider.getTile(baseX * 2 + 1, baseY * 2, zoom + 1);
        final Tile tile4 = fallbackProvider.getTile(baseX * 2 + 1, baseY * 2 + 1, zoom + 1);

        // NO_TILE is compared by reference.
        if ((tile1 == NO_TILE || tile1 == null) && (tile2 == NO_TILE || tile2 == null)
                && (tile3 == NO_TILE || tile3 == null) && (tile4 == NO_TILE || tile4 == null)) {
            return false;
        }

        if (tile1 != NO_TILE && tile1 != null) {
            // get bitmap from byte array of the high res tile
            final Bitmap bitmap1 = BitmapFactory.decodeByteArray(tile1.data, 0, tile1.data.length);
            canvas.drawBitmap(bitmap1, 0, 0, paint);
            bitmap1.recycle();
        }

        if (tile2 != NO_TILE && tile2 != null) {
            // get bitmap from byte array of the high res tile
            final Bitmap bitmap2 = BitmapFactory.decodeByteArray(tile2.data, 0, tile2.data.length);
            canvas.drawBitmap(bitmap2, 0, 256, paint);
            bitmap2.recycle();
        }

        if (tile3 != NO_TILE && tile3 != null) {
            // get bitmap from byte array of the high res tile
            final Bitmap bitmap3 = BitmapFactory.decodeByteArray(tile3.data, 0, tile3.data.length);
            canvas.drawBitmap(bitmap3, 256, 0, paint);
            bitmap3.recycle();
        }

        if (tile4 != NO_TILE && tile4 != null) {
            // get bitmap from byte array of the high res tile
            final Bitmap bitmap4 = BitmapFactory.decodeByteArray(tile4.data, 0, tile4.data.length);
            canvas.drawBitmap(bitmap4, 256, 256, paint);
            bitmap4.recycle();
        }

        return true;
    }

    private Bitmap createBlankBitmap() {
        // 512 px is two 256-px source tiles per side.
        final Bitmap newBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        newBitmap.eraseColor(0); // transparent fill
        return newBitmap;
    }

    private static byte[] encodePng(final Bitmap bitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        final byte[] result = stream.toByteArray();
        // Closing a ByteArrayOutputStream has no effect; the bytes are already copied out.
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

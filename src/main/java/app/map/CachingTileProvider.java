/*
 * Wraps another tile provider and serves 512 px tiles, each built from the four tiles one zoom
 * level deeper and cached as PNG files in the app's files directory under a per-layer key. getTile
 * reads the cached file when present. Otherwise it draws the child tiles onto a transparent
 * canvas, writes the result to the file and returns it. When no child can be drawn or I/O fails,
 * it falls back to the delegate's own tile at the requested level.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CachingTileProvider implements TileProvider {

    private final Context context;
    private TileProvider delegate;
    private Paint paint = new Paint();

    private final String cacheKey;

    public CachingTileProvider(Context context, TileProvider delegate, String cacheKey) {
        this.context = context;
        this.delegate = delegate;
        this.cacheKey = cacheKey;
    }

    /**
     * Encodes as PNG, for which the quality value 100 has no effect because PNG is lossless.
     */
    private static byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapData = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapData;
    }

    /**
     * 512 px per side holds two 256 px children in each direction.
     */
    private Bitmap createBlankTile() {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    // Draws the four tiles of the next zoom level that cover this tile onto the 512px canvas.
    private boolean drawSubTiles(Canvas canvas, int zoom, int x, int y) {
        // For example, tile (3, 5) at zoom 4 covers children x 6–7 and y 10–11 at zoom 5.
        int xStart = x * 2;
        int yStart = y * 2;

        Tile topLeft = delegate.getTile(xStart, yStart, zoom + 1);
        Tile bottomLeft = delegate.getTile(xStart, yStart + 1, zoom + 1);
        Tile topRight = delegate.getTile(xStart + 1, yStart, zoom + 1);
        Tile bottomRight = delegate.getTile(xStart + 1, yStart + 1, zoom + 1);

        // All four missing means there is nothing to draw; any null child also aborts, so the
        // caller falls back. When only some children are NO_TILE, those quadrants stay
        // transparent.
        if (topLeft == NO_TILE && bottomLeft == NO_TILE && topRight == NO_TILE && bottomRight == NO_TILE) {
            return false;
        }
        if (topLeft == null || bottomLeft == null || topRight == null || bottomRight == null) {
            return false;
        }
        if (topLeft != NO_TILE) {
            Bitmap childTile = BitmapFactory.decodeByteArray(topLeft.data, 0, topLeft.data.length);
            canvas.drawBitmap(childTile, 0, 0, paint);
            childTile.recycle();
        }
        if (bottomLeft != NO_TILE) {
            Bitmap childTile = BitmapFactory.decodeByteArray(bottomLeft.data, 0, bottomLeft.data.length);
            canvas.drawBitmap(childTile, 0, 256, paint);
            childTile.recycle();
        }
        if (topRight != NO_TILE) {
            Bitmap childTile = BitmapFactory.decodeByteArray(topRight.data, 0, topRight.data.length);
            canvas.drawBitmap(childTile, 256, 0, paint);
            childTile.recycle();
        }
        if (bottomRight != NO_TILE) {
            Bitmap childTile = BitmapFactory.decodeByteArray(bottomRight.data, 0, bottomRight.data.length);
            canvas.drawBitmap(childTile, 256, 256, paint);
            childTile.recycle();
        }
        return true;
    }

    /**
     * For example, the cache file is "<filesDir>/map-4-3-5" for zoom 4, x 3, y 5. A zero-length
     * file is deleted and rebuilt.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        boolean hasTiles = true;
        byte[] data = new byte[0];

        try {
            // combined tiles are cached in the app's files directory
            String tilePath = String.format("%s/%s-%d-%d-%d", context.getFilesDir(), cacheKey, zoom, x, y);

            File tileFile = new File(tilePath);
            if (tileFile.length() == 0 && tileFile.exists()) {
                tileFile.delete();
            }
            if (tileFile.exists()) {
                DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(tilePath)));
                data = new byte[(int) tileFile.length()];
                is.readFully(data, 0, data.length);
                is.close();
            } else {
                Bitmap bitmap = createBlankTile();
                hasTiles = drawSubTiles(new Canvas(bitmap), zoom, x, y);
                if (hasTiles) {
                    data = toPngBytes(bitmap);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tilePath));
                    try {
                        bos.write(data);
                        bos.flush();
                    } catch (IOException e) {
                        tileFile.delete();
                        throw e;
                    } finally {
                        bos.close();
                    }
                }
                bitmap.recycle();
            }

        } catch (FileNotFoundException e) {
            hasTiles = false;
            e.printStackTrace();
        } catch (IOException e) {
            hasTiles = false;
            e.printStackTrace();
        }

        if (hasTiles) {
            return new Tile(512, 512, data);
        } else {
            return delegate.getTile(x, y, zoom);
        }
    }
}

/*
 * Serves 256-pixel map tiles, taking them from a delegate provider up to a shared maximum zoom.
 * Beyond that zoom it builds each tile by cropping the matching quarter out of the parent tile and
 * scaling it back up. getTile makes a transparent canvas, drawOverzoomTile fills it from
 * getOverzoomBitmap, and toPngBytes encodes the result. getOverzoomBitmap recurses one zoom level
 * at a time until it reaches maxZoom, which a static subscription to the zoom controller keeps
 * current for all instances.
 */
package com.jaldavia.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

import app.zoom.ZoomController;

import rx.functions.Action1;

import timber.log.Timber;

public class OverZoomTileProvider implements TileProvider {
  /**
   * Shared by every instance and updated from ZoomController's zoomSubject from class load on.
   */
  private static int maxZoom = 8;

  static {
    // This runs once, when the class loads. Each later value from the zoom subject then moves the
    // cutoff for every provider, including ones already created.
    ZoomController.getInstance().zoomSubject.subscribe(new Action1<Integer>() {
      @Override public void call(Integer integer) {
        OverZoomTileProvider.setMaxZoom(integer);
      }
    });
  }

  private Paint paint = new Paint();

  private TileProvider delegate;

  public OverZoomTileProvider(TileProvider delegate) {
    this.delegate = delegate;
  }

  public static void setMaxZoom(int maxZoom) {
    Timber.d("setting max zoom until overzooming to %d", maxZoom);
    OverZoomTileProvider.maxZoom = maxZoom;
  }

  @Override public Tile getTile(int x, int y, int zoom) {
    // The result is always 256x256. When no source tile exists, the transparent bitmap is still
    // encoded, so the map gets an empty tile rather than NO_TILE.
    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.TRANSPARENT);

    drawOverzoomTile(new Canvas(bitmap), zoom, x, y);

    byte[] data = toPngBytes(bitmap);
    // Only the PNG bytes go into the Tile, so the bitmap can be freed here.
    bitmap.recycle();

    return new Tile(256, 256, data);
  }

  private void drawOverzoomTile(Canvas canvas, int zoom, int x, int y) {
    Bitmap bitmap = getOverzoomBitmap(x, y, zoom);

    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0, 0, paint);
      // The pixels are already drawn onto the target canvas, so the source bitmap is no longer
      // needed.
      bitmap.recycle();
    }
  }

  private Bitmap getOverzoomBitmap(int xLoc, int yLoc, int zoomLev) {
    Bitmap bitmap;

    // At or below the cutoff, tiles come straight from the delegate, and a null or NO_TILE answer
    // becomes a null bitmap that ends the whole chain.
    if (zoomLev <= maxZoom) {

      Tile tile = delegate.getTile(xLoc, yLoc, zoomLev);

      if (tile == null || tile == TileProvider.NO_TILE) {
        bitmap = null;
      }
      else {
        bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
      }
    }
    else {

      // Worked example with maxZoom 8: tile (5, 6) at zoom 9 has parent (2, 3) at zoom 8. Here x
      // is odd and y is even, so it takes quadrant 2, the top-right quarter of the parent.
      boolean isXEven = xLoc % 2 == 0;
      boolean isYEven = yLoc % 2 == 0;

      // Each level past the cutoff halves the coordinates and recurses. A zoom-10 tile therefore
      // goes through zoom 9 down to the delegate at zoom 8, and it shows a quarter of a quarter of
      // that tile.
      Bitmap zoomedBitmap = getOverzoomBitmap(xLoc / 2, yLoc / 2, zoomLev - 1);

      // no parent tile means no overzoomed tile either
      if (zoomedBitmap == null) {
        return null;
      }

      // Half of the 256-pixel tile edge, so each quadrant is 128x128.
      final int tileSize = 128;

      // Quadrants are numbered 1 top-left, 2 top-right, 3 bottom-left and 4 bottom-right, chosen
      // from the parity of x and y.
      final int quadrant;
      if (isXEven && isYEven) {
        quadrant = 1;
      }
      else if (!isXEven && isYEven) {
        quadrant = 2;
      }
      else if (isXEven) {
        quadrant = 3;
      }
      else {
        quadrant = 4;
      }

      switch (quadrant) {
        case 1:
          zoomedBitmap = Bitmap.createBitmap(zoomedBitmap, 0, 0, tileSize, tileSize);
          break;
        case 2:
          zoomedBitmap = Bitmap.createBitmap(zoomedBitmap, tileSize, 0, tileSize, tileSize);
          break;
        case 3:
          zoomedBitmap = Bitmap.createBitmap(zoomedBitmap, 0, tileSize, tileSize, tileSize);
          break;
        case 4:
          zoomedBitmap = Bitmap.createBitmap(zoomedBitmap, tileSize, tileSize, tileSize, tileSize);
          break;
      }

      // With filtering off, the scaling is nearest-neighbour, so each source pixel becomes a 2x2
      // block instead of being blurred.
      bitmap = Bitmap.createScaledBitmap(zoomedBitmap, 256, 256, false);
    }

    return bitmap;
  }

  private static byte[] toPngBytes(Bitmap bitmap) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

    byte[] byteArray = stream.toByteArray();
    try {
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return byteArray;
  }
}

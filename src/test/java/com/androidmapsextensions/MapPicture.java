/*
 * Renders a StubGoogleMap's state into a Graphics2D in three passes, bottom to top. Tile overlays
 * of the camera's whole zoom level go first, in zIndex order, then visible ground overlays, then
 * markers at one fixed icon size. Each image is placed by converting its geographic corners to
 * screen points through the map's projection, so the picture follows the camera the map reports.
 * Images come from stored tile bytes read by ImageIO, or from the bitmap or PNG resource a
 * descriptor wraps; anything unreadable is skipped.
 */
package com.androidmapsextensions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * For the start command (ProgramStart): draws what the in-memory map (StubGoogleMap) shows, its
 * tiles, ground overlays and markers, with the JVM's graphics, as Robolectric draws no pixels.
 */
public final class MapPicture {

    private MapPicture() {
    }

    /** Draws the map with its view's top left corner at (left, top). */
    public static void draw(GoogleMap googleMap, Graphics2D graphics, int left, int top) throws IOException {
        // The cast requires a map created as a StubGoogleMap; any other GoogleMap throws
        // ClassCastException.
        StubGoogleMap map = (StubGoogleMap) googleMap;
        View view = map.getView();
        // A child context translated to (left, top) and clipped to the view's size, so drawing
        // uses view coordinates and stays inside the view; it is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create(left, top, view.getWidth(), view.getHeight());
        Projection projection = map.getProjection();
        // Tiles are drawn only for the integer zoom below the camera zoom: a zoom of 7.8 picks
        // level 7, with n = 128 tiles per axis.
        int z = (int) Math.floor(map.getCameraPosition().zoom);
        int n = 1 << z;
        // Sorting a copy by zIndex puts higher layers later, so they paint over lower ones while
        // the map's own list keeps its order.
        List<StubGoogleMap.StubTileOverlay> layers = new ArrayList<>(map.tileOverlays);
        layers.sort(Comparator.comparingDouble(layer -> layer.zIndex));
        for (StubGoogleMap.StubTileOverlay layer : layers) {
            for (Map.Entry<String, Tile> entry : layer.tiles.entrySet()) {
                // Tile keys are "z/x/y". Tiles of other zoom levels, tiles of hidden layers,
                // NO_TILE and tiles without bytes are skipped.
                String[] zxy = entry.getKey().split("/");
                Tile tile = entry.getValue();
                if (!layer.visible || Integer.parseInt(zxy[0]) != z || tile == TileProvider.NO_TILE || tile.data == null) {
                    continue;
                }
                int x = Integer.parseInt(zxy[1]), y = Integer.parseInt(zxy[2]);
                // Tile edges in the usual web map tiling: x maps linearly to longitude, so x = 64
                // of n = 128 starts at 0°, and latitude() gives the north edge from y and the
                // south edge from y + 1.
                draw(g, ImageIO.read(new ByteArrayInputStream(tile.data)), projection,
                        new LatLng(latitude(y, n), x * 360.0 / n - 180), new LatLng(latitude(y + 1, n), (x + 1) * 360.0 / n - 180), 1f);
            }
        }
        for (StubGoogleMap.StubGroundOverlay overlay : map.groundOverlays) {
            if (overlay.visible && overlay.bounds != null) {
                // The northwest corner pairs the northeast latitude with the southwest longitude,
                // and the southeast corner takes the opposite pair.
                draw(g, image(view.getResources(), overlay.image), projection,
                        new LatLng(overlay.bounds.northeast.latitude, overlay.bounds.southwest.longitude),
                        new LatLng(overlay.bounds.southwest.latitude, overlay.bounds.northeast.longitude), 1f);
            }
        }
        // Markers are drawn 24 dp square whatever the icon's own size, so a density of 2 gives 48
        // px.
        float size = 24 * view.getResources().getDisplayMetrics().density;
        for (Marker m : map.getMarkers()) {
            StubGoogleMap.StubMarker marker = (StubGoogleMap.StubMarker) m;
            BufferedImage icon = image(view.getResources(), marker.icon);
            if (marker.position != null && icon != null) {
                Point p = projection.toScreenLocation(marker.position);
                // Alpha is clamped to 0..1 because AlphaComposite.getInstance rejects values
                // outside that range.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(1, marker.alpha))));
                // The anchor is a fraction of the icon size, so (0.5, 1) puts the bottom centre on
                // the position: at 48 px the icon starts 24 px left of it and 48 px above it.
                g.drawImage(icon, Math.round(p.x - marker.anchorU * size), Math.round(p.y - marker.anchorV * size),
                        Math.round(size), Math.round(size), null);
            }
        }
        g.dispose();
    }

    /**
     * Inverse Mercator: y = 0 gives about 85.05° north, y = n/2 the equator and y = n about 85.05°
     * south.
     */
    private static double latitude(int y, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
    }

    private static void draw(Graphics2D g, BufferedImage image, Projection projection, LatLng northWest, LatLng southEast, float alpha) {
        // ImageIO.read returns null for bytes it cannot decode, and image() returns null for
        // unusable descriptors; both cases draw nothing.
        if (image == null) {
            return;
        }
        Point topLeft = projection.toScreenLocation(northWest);
        Point bottomRight = projection.toScreenLocation(southEast);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // Width and height are differences of the projected corners, so the image stretches over
        // exactly the area it covers.
        g.drawImage(image, topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, null);
    }

    /** A descriptor holds a bitmap or a drawable resource id (StubMapsDelegates); PNG resources only. */
    private static BufferedImage image(Resources resources, BitmapDescriptor descriptor) throws IOException {
        // A null descriptor yields no source, so its marker or overlay is skipped.
        Object source = descriptor == null ? null : ObjectWrapper.unwrap(descriptor.zzb());
        if (source instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) source;
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // Copies ARGB pixels row by row with the bitmap width as stride, the same layout
            // setRGB reads back.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            return image;
        }
        if (source instanceof Integer) {
            // Missing or undecodable resources give null rather than failing the whole drawing.
            try (InputStream in = resources.openRawResource((Integer) source)) {
                return ImageIO.read(in);
            } catch (Resources.NotFoundException | IOException e) {
                return null;
            }
        }
        return null;
    }
}

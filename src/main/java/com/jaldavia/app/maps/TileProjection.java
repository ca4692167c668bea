/*
 * Turns a map tile's pixel corners into a latitude/longitude box using the spherical Mercator
 * projection. Corners are measured in pixels at the tile's zoom, divided by two to the zoom to get
 * zoom-0 world pixels, then inverted against a one-tile world centred on the origin. The
 * constructor precomputes that origin and the pixels per degree and per radian.
 */
package com.jaldavia.app.maps;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

/**
 * Computes the geographic bounding box of a map tile from its tile coordinates and zoom level.
 */
public class TileProjection {
    private int tileSize;
    private DoublePoint origin;
    private int tileX;
    private int tileY;
    private int zoom;
    private double pixelsPerDegree;
    private double pixelsPerRadian;

    public TileProjection(int tileSize, int tileX, int tileY, int zoom) {
        this.tileSize = tileSize;
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
        this.origin = new DoublePoint(this.tileSize/2,this.tileSize/2);
        this.pixelsPerDegree = this.tileSize / 360.0;
        this.pixelsPerRadian = this.tileSize / (2 * Math.PI);
    }


    public BoundingBoxE6 getBoundingBox() {
        // Pixel y grows downward, so the bottom edge is row tileY + 1. For tileSize 256 and tile
        // (0,0) at zoom 0 this corner is (0,256), which toGeoPoint maps to about -85.05 latitude
        // and -180 longitude.
        DoublePoint bottomLeft = new DoublePoint(tileX * tileSize, (tileY + 1) * tileSize);
        bottomLeft = scaleByZoom(bottomLeft);
        GeoPoint bottomLeftLatLng = toGeoPoint(bottomLeft);

        DoublePoint topRight = new DoublePoint((tileX + 1) * tileSize, tileY * tileSize);
        topRight = scaleByZoom(topRight);
        GeoPoint topRightLatLng = toGeoPoint(topRight);

        return new BoundingBoxE6(topRightLatLng.getLatitudeE6(), topRightLatLng.getLongitudeE6(), bottomLeftLatLng.getLatitudeE6(), bottomLeftLatLng.getLongitudeE6());
    }

    private DoublePoint scaleByZoom(DoublePoint p) {
        int zoomFactor = 1 << zoom;
        return new DoublePoint(p.x / (double)zoomFactor, p.y / (double)zoomFactor);
    }

    private GeoPoint toGeoPoint(DoublePoint p) {
        double lng = (p.x - origin.x) / pixelsPerDegree;
        double latRadians = (p.y - origin.y) / -pixelsPerRadian;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(latRadians)) - Math.PI/2);
        return new GeoPoint(lat, lng);
    }

    public static class DoublePoint {
        double x;
        double y;

        public DoublePoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}

/*
 * Draws a crosshair marker at one geographic point on an osmdroid map, with an optional text label
 * centred below it. The marker shape is built once as a path inside a markerSize square. draw
 * projects the point to screen pixels, centres the square on it and strokes the path twice to give
 * it an outline. Nothing is drawn until setLocation has been called.
 */
package com.jaldavia.app.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jaldavia.app.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class LocationPointerOverlay extends Overlay {
    private String label;
    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * Side of the marker square in pixels; both the path and the label position are derived from
     * it.
     */
    private float markerSize;
    private final float strokeWidth;
    private final float labelTextSize;
    private final int labelColor;
    private final int markerColor;

    private GeoPoint location = null;
    private Point screenPoint = new Point();

    public LocationPointerOverlay(Context context) {
        super(context);

        markerSize = context.getResources().getDimensionPixelSize(R.dimen.location_pointer_radius);
        strokeWidth = context.getResources().getDimension(R.dimen.location_pointer_stroke);
        labelTextSize = context.getResources().getDimension(R.dimen.location_pointer_text_size);
        labelColor = context.getResources().getColor(R.color.location_pointer_text_color);
        markerColor = context.getResources().getColor(R.color.location_pointer);

        buildMarkerPath();
    }

    /**
     * A circle of radius markerSize/4 at the square's centre, with four ticks from the circle out
     * to the square's edges. E.g. markerSize 40: circle radius 10 at (20, 20), ticks running from
     * 10 to 20 px out.
     */
    private void buildMarkerPath() {
        float offset = markerSize / 2;
        path.reset();
        path.addCircle(offset, offset, markerSize / 4, Path.Direction.CW);

        path.moveTo(offset, offset - markerSize / 4);
        path.lineTo(offset, offset - markerSize / 2);

        path.moveTo(offset, offset + markerSize / 4);
        path.lineTo(offset, offset + markerSize / 2);

        path.moveTo(offset - markerSize / 4, offset);
        path.lineTo(offset - markerSize / 2, offset);

        path.moveTo(offset + markerSize / 4, offset);
        path.lineTo(offset + markerSize / 2, offset);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            if (location == null) {
                return;
            }

            mapView.getProjection().toPixels(location, screenPoint);

            canvas.save();
            canvas.translate(screenPoint.x - markerSize / 2, screenPoint.y - markerSize / 2);

            // The black stroke is twice as wide as the coloured one drawn over it, so a dark
            // border shows on each side of the marker.
            paint.reset();
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            paint.setStrokeWidth(strokeWidth);
            paint.setColor(markerColor);
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(path, paint);
            // Reset between passes so the stroke style and width do not carry into the text.
            paint.reset();

            if (label != null) {
                paint.setSubpixelText(true);
                paint.setAntiAlias(true);
                paint.setFakeBoldText(true);

                paint.setTextSize(labelTextSize);
                paint.setColor(labelColor);
                paint.setShadowLayer(2.0f, 0.0f, 0.0f, 0xff333333);

                float textWidth = paint.measureText(label);

                // The origin moves to the marker's horizontal centre, and the text starts half its
                // width to the left so it is centred. Its baseline sits at twice markerSize minus
                // the descent, which places it below the marker.
                canvas.translate(markerSize / 2, 0);
                canvas.drawText(label, 0, label.length(), -textWidth / 2, markerSize * 2 - paint.descent(), paint);
            }

            canvas.restore();
        }
    }

    /**
     * Requests no redraw; the new position shows on the map's next draw.
     */
    public void setLocation(double latitude, double longitude) {
        location = new GeoPoint(latitude, longitude);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Draws lightning strikes on an osmdroid map, plus optional distance rings and a crosshair pointer
 * around a center location. Callers queue strikes with addFlash, set the center with setLocation,
 * and may call markNearestFlash to compute and cache each strike's distance and mark the closest
 * one. Each draw pass walks the shared flashes list, animating a strike's appearance with an
 * overshoot scale, then a ripple, then a fade, and removes strikes once they expire. Frames with
 * an animation running take the invalidated branch; otherwise a redraw is scheduled one second
 * later so aging strikes keep fading and expiring. Paint, Point and Path fields are reused across
 * frames rather than allocated per draw.
 */
package com.jaldavia.app.flash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.SparseBooleanArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.jaldavia.app.R;
import com.jaldavia.app.util.UnitsUtil;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay for OSMDroid map drawing flash markers.
 */
public class FlashOverlay extends Overlay {

  /**
   * Ring radii in kilometres, largest first; drawing stops at the first ring whose on-screen
   * radius is too small, so this descending order matters.
   */
  private static final int[] DISTANCE_RINGS_KM = new int[] {50, 30, 10};

  /**
   * A tension of 1.2 carries the value past its target before settling; used to shrink a strike
   * into place during its first 750 ms.
   */
  private final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.2f);
  private final Interpolator accelerateInterpolator = new AccelerateInterpolator(1);

  /**
   * Base ripple radius in pixels; each ripple grows from this toward three times it.
   */
  private final float strikeRadius;
  private final int rangeStrokeWidth;
  private final int distanceLabelRadius;
  private final Drawable strikeDrawable;
  private final int pointerRadius;
  private final float pointerStrokeWidth;
  private final float distanceTextSize;
  private final int distanceTextColor;
  private final int pointerColor;

  /**
   * Null until setLocation is called; while null, no rings, pointer or distances are computed.
   */
  private GeoPoint center = null;
  /**
   * Strikes in insertion order, including ones still waiting for their delay; draw removes expired
   * entries in place while iterating.
   */
  private List<Flash> flashes = new ArrayList<Flash>(128);
  private Point screenPoint = new Point();
  private Paint paint = new Paint();
  private Path clipPath = new Path();
  private Path pointerPath = new Path();
  /**
   * Out-parameter for Location.distanceBetween; only index 0, the distance in metres, is read.
   */
  private float[] distanceResult = new float[1];
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

  private boolean ringsVisible = false;
  private boolean pointerVisible = false;

  private SparseBooleanArray visitedFlashes = new SparseBooleanArray(256);

  /**
   * Kept between calls and only replaced when markNearestFlash finds a candidate.
   */
  private Flash nearestFlash;

  public FlashOverlay(Context context) {
    super(context);
    this.strikeRadius = context.getResources().getDimensionPixelSize(R.dimen.flash_strike_radius);
    this.rangeStrokeWidth =
        context.getResources().getDimensionPixelSize(R.dimen.flash_range_stroke_width);
    this.distanceLabelRadius =
        context.getResources().getDimensionPixelSize(R.dimen.flash_distance_label_radius);
    this.strikeDrawable =
        context.getResources().getDrawable(R.drawable.ic_flash_strike);
    this.pointerRadius =
        context.getResources().getDimensionPixelSize(R.dimen.location_pointer_radius);
    this.pointerStrokeWidth =
        context.getResources().getDimension(R.dimen.location_pointer_stroke);
    this.distanceTextSize = context.getResources().getDimension(R.dimen.flash_distance_text_size);
    this.distanceTextColor = context.getResources().getColor(R.color.flash_distance_text_color);
    this.pointerColor = context.getResources().getColor(R.color.location_pointer);

    // The pointer path is sized from pointerRadius, so it must be built after that field is set.
    buildPointerPath();
  }

  /**
   * Builds a crosshair in a box pointerRadius wide: a circle of radius pointerRadius/4 at the box
   * center and four ticks running from that circle out to pointerRadius/2. Example: pointerRadius
   * 40 gives center (20,20), circle radius 10, and a top tick from y=10 to y=0.
   */
  private void buildPointerPath() {
    float smallRadius = pointerRadius / 2;

    pointerPath.reset();
    pointerPath.addCircle(smallRadius, smallRadius, pointerRadius / 4, Path.Direction.CW);

    // Top line.
    pointerPath.moveTo(smallRadius, smallRadius - pointerRadius / 4);
    pointerPath.lineTo(smallRadius, smallRadius - pointerRadius / 2);

    // Bottom line.
    pointerPath.moveTo(smallRadius, smallRadius + pointerRadius / 4);
    pointerPath.lineTo(smallRadius, smallRadius + pointerRadius / 2);

    // Left line.
    pointerPath.moveTo(smallRadius - pointerRadius / 4, smallRadius);
    pointerPath.lineTo(smallRadius - pointerRadius / 2, smallRadius);

    // Right line.
    pointerPath.moveTo(smallRadius + pointerRadius / 4, smallRadius);
    pointerPath.lineTo(smallRadius + pointerRadius / 2, smallRadius);
  }

  @Override
  protected void draw(Canvas c, MapView osmv, boolean shadow) {
    // Everything is drawn in the non-shadow pass only, so nothing is painted twice.
    if (shadow) return;

    // Set whenever a strike is mid-animation or still waiting to appear; it decides which redraw
    // request is made at the end.
    boolean invalidated = false;
    long elapsedRealtime = 0;
    Projection projection = osmv.getProjection();
    BoundingBoxE6 bounds = osmv.getProjection().b();

    // First, draw distance rings.
    if (center != null) {
      projection.a(center, screenPoint);

      if (pointerVisible) {
        c.save();
        // The pointer path's origin is its box corner, so shifting by half of pointerRadius puts
        // the crosshair center on the location.
        c.translate(screenPoint.x - pointerRadius / 2, screenPoint.y - pointerRadius / 2);
        drawPointer(c);
        c.restore();
      }

      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(0xffffffff); // white
      paint.setStrokeWidth(rangeStrokeWidth);
      paint.setStyle(Paint.Style.STROKE);

      if (ringsVisible) {
        for (int km: DISTANCE_RINGS_KM) {
          float radius = projection.b(km * 1000);
          // Example: rangeStrokeWidth 2 stops at any ring under 10 px radius; later rings are
          // smaller still, so the loop breaks rather than continues.
          if (radius < rangeStrokeWidth * 5) {
            // Only 5 lines (LineWidth on each side) on the screen or less, so stop drawing circles.
            break;
          }

          paint.setShader(null);
          paint.setStyle(Paint.Style.STROKE);
          c.drawCircle(screenPoint.x, screenPoint.y, radius, paint);

          // Describes the ring's interior so the label disc drawn below is clipped to the part
          // outside the ring.
          clipPath.reset();
          clipPath.moveTo(screenPoint.x, screenPoint.y);
          clipPath.addCircle(screenPoint.x, screenPoint.y, radius, Path.Direction.CW);

          // Labels appear above zoom 9, or at exactly zoom 9 when osmv.h() returns false.
          if (osmv.getZoomLevel() > 9 || osmv.getZoomLevel() == 9 && !osmv.h()) {
            // Draw the distance label next to the distance ring.
            c.save();
            c.clipPath(clipPath, Region.Op.DIFFERENCE);
            paint.setStyle(Paint.Style.FILL);
            // The disc sits a quarter of its radius above the ring's top edge; the DIFFERENCE clip
            // cuts away the part inside the ring.
            c.drawCircle(screenPoint.x, screenPoint.y - radius - distanceLabelRadius / 4,
                distanceLabelRadius, paint);
            c.restore();

            // The ring distance converted to the current unit, truncated to an integer.
            String label = (int) (UnitsUtil.distanceUnit.convert(km)) + "";
            textPaint.setTextSize(distanceTextSize);
            textPaint.setFakeBoldText(true);
            float textWidth = textPaint.measureText(label);
            textPaint.setColor(distanceTextColor);
            textPaint.setShadowLayer(2, 0, 0, Color.LTGRAY);
            // Centred horizontally using the measured width; adding half the text size lowers the
            // baseline so the text sits on the label disc.
            c.drawText(label, screenPoint.x - textWidth / 2.0f,
                screenPoint.y - radius - distanceLabelRadius / 2 + distanceTextSize / 2.0f,
                textPaint);
          }
        }
      }
    }

    // Draw flashes.
    for (int i = 0; i < flashes.size(); i++) {
      Flash flash = flashes.get(i);

      // A strike expires 40 s after strikeTime plus twice its jitter; removing with i-- keeps the
      // element that shifts into slot i from being skipped.
      if (SystemClock.elapsedRealtime() - flash.strikeTime - flash.jitterMillis * 2
          > 10000 + 30000) {
        // Remove flashes older than 30 + 10 (fade out) seconds.
        flashes.remove(i--);
        continue;
      }

      // Off-screen strikes are neither drawn nor counted as animating, though they are still aged
      // out above.
      if (bounds.a(flash.location)) {
        // Only draw flashes that are visible on screen.
        projection.a(flash.location, screenPoint);

        float scaledStrikeRadius;

        // Time since appearance, which is strikeTime plus one jitter; negative means the strike's
        // delay has not passed yet.
        elapsedRealtime = SystemClock.elapsedRealtime() - flash.strikeTime - flash.jitterMillis;
        if (elapsedRealtime < 0) {
          invalidated = true;
          continue; // Flash is too new, so skip the display, as it is not ready yet.
        } else if (elapsedRealtime <= 750) {
          // Scale overshoot
          float scale = overshootInterpolator.getInterpolation(elapsedRealtime / 750f);
          // At 0 ms the interpolation is 0 so the factor is 2.8; at 750 ms it is 1 so the factor
          // is 1; where the overshoot goes past 1, the factor dips below 1 before settling.
          scaledStrikeRadius = (1.8f - 1.8f * scale) + 1;
          invalidated = true;
        } else {
          scaledStrikeRadius = 1;
        }

        // The intrinsic size is multiplied by the factor, e.g. 24 px at 2.8 becomes 67 px.
        int scaledWidth = (int) (strikeDrawable.getIntrinsicWidth() * scaledStrikeRadius);
        int scaledHeight = (int) (scaledStrikeRadius * strikeDrawable.getIntrinsicHeight());

        // Between 30 s and 40 s after strikeTime plus twice the jitter, alpha falls linearly from
        // 255; at 35 s it is 255 - 255 * 0.5 = 127.
        if (SystemClock.elapsedRealtime() - flash.strikeTime - flash.jitterMillis * 2
            > 30000) {
          // Flash is older than 30 seconds, let's start fading it out.
          int alpha =
              (int) (255 - (255
                             * ((SystemClock.elapsedRealtime() - flash.strikeTime - flash.jitterMillis * 2
                  - 30000) / 10000f)));
          if (alpha <= 0) {
            flashes.remove(i--); // Fully faded out, so remove it.
            continue; // we shouldn't do any more drawing on this iteration.
          } else {
            invalidated = true;
            strikeDrawable.setAlpha(alpha);
          }
        } else {
          // The drawable is shared by all strikes, so a fresh strike must reset the alpha a fading
          // one lowered.
          strikeDrawable.setAlpha(255);
        }

        c.save();
        // Centres the scaled drawable on the strike's screen point.
        c.translate(screenPoint.x - scaledWidth / 2, screenPoint.y - scaledHeight / 2);
        strikeDrawable.setBounds(0, 0, scaledWidth, scaledHeight);
        strikeDrawable.draw(c);
        c.restore();

        if (elapsedRealtime <= 350 + 500) {
          // Ripple runs from 350ms to 850ms after the flash appears.
          if (elapsedRealtime >= 350) {
            invalidated = true;

            float radius;
            int alpha;

            // Progress is (elapsed - 350) / 450 squared, so the radius grows from strikeRadius to
            // three times it and alpha drops from 192 to 0 at 800 ms; past that alpha is not above
            // 0 and nothing is drawn.
            radius =
                strikeRadius + (2 * strikeRadius
                    * accelerateInterpolator.getInterpolation((elapsedRealtime - 350) / 450f));
            alpha =
                (int) (192f - 192f
                    * accelerateInterpolator.getInterpolation((elapsedRealtime - 350)
                        / 450f));

            if (alpha > 0) {
              paint.setColor(0xffffffff);
              paint.setStyle(Paint.Style.STROKE);
              paint.setStrokeWidth(1 * rangeStrokeWidth);
              paint.setAlpha(alpha);
              c.drawCircle(screenPoint.x, screenPoint.y, radius, paint);
              // A second ring at half the radius.
              c.drawCircle(screenPoint.x, screenPoint.y, radius / 2f, paint);
            }
          }
        }
      }
    }

    if (invalidated) {
      // No redraw is requested here when osmv.h() returns true.
      if (!osmv.h()) {
        // Invalidate the map, so this method will be called again immediately, in order to proceed
        // animations.
        ViewCompat.c(osmv);
      }
    } else {
      // No animation running; redraw again in a second so old flashes fade out and expire.
      osmv.postInvalidateDelayed(1000);
    }
  }

  /**
   * Strokes the crosshair twice, black at double width and then in pointerColor at normal width on
   * top, which leaves a dark outline.
   */
  private void drawPointer(Canvas c) {
    paint.reset();
    paint.setAntiAlias(true);

    paint.setStrokeWidth(pointerStrokeWidth * 2);
    paint.setColor(0xff000000);
    paint.setStyle(Paint.Style.STROKE);
    c.drawPath(pointerPath, paint);

    paint.setStrokeWidth(pointerStrokeWidth);
    paint.setColor(pointerColor);
    paint.setStyle(Paint.Style.STROKE);
    c.drawPath(pointerPath, paint);
  }

  /**
   * Adds a flash somewhere in the world that is faded in {@code millis} milliseconds.
   */
  public void addFlash(double lat, double lng, long millis) {
    // strikeTime is now plus millis, so the strike stays hidden until that delay and its jitter
    // pass.
    Flash flash = new Flash(lat, lng, millis);
    // Without a center the distance stays null until markNearestFlash fills it in.
    if (center != null) {
      Location.distanceBetween(lat, lng, center.c(), center.d(), distanceResult);
      flash.distance = distanceResult[0];
    }
    flashes.add(flash);
  }

  public void setLocation(double lat, double lng) {
    // Distances already cached are not updated; markNearestFlash(true) recomputes them for the new
    // center.
    this.center = new GeoPoint(lat, lng);
  }

  /**
   * Finds the flash nearest to the current location and marks it.
   *
   * @param recomputeDistances force re-computing the cached distances.
   */
  public void markNearestFlash(boolean recomputeDistances) {
    // Clearing every mark first leaves at most one strike marked after the call.
    for (Flash flash: flashes) {
      flash.nearest = false;
    }

    if (center != null) {
      Flash nearestFlash = null;
      for (Flash flash: flashes) {
        if (flash.distance == null || recomputeDistances) {
          Location.distanceBetween(flash.location.c(), flash.location.d(), center.c(),
              center.d(), distanceResult);
          flash.distance = distanceResult[0];
        }

        float distance = flash.distance;
        // The strict comparison keeps the earlier strike on ties.
        if (nearestFlash == null || distance < nearestFlash.distance) {
          nearestFlash = flash;
        }
      }
      // With an empty list, or when center is null, the previous nearestFlash is kept.
      if (nearestFlash != null) {
        nearestFlash.nearest = true;
        this.nearestFlash = nearestFlash;
      }
    }
  }

  /**
   * Returns metres, or 0 if no strike has ever been marked.
   */
  public float getNearestDistance() {
    if (nearestFlash == null) {
      return 0;
    } else {
      return nearestFlash.distance;
    }
  }

  public void setRingsVisible(boolean ringsVisible) {
    this.ringsVisible = ringsVisible;
  }

  public void setPointerVisible(boolean pointerVisible) {
    this.pointerVisible = pointerVisible;
  }

  /**
   * Per-strike state; strikeTime and jitterMillis together drive all timing in draw.
   */
  private static class Flash {
    public IGeoPoint location;
    public long strikeTime;

    /**
     * Distance in meters to center.
     */
    public Float distance;

    /**
     * Random delay (up to 1250 ms) added to the flash's appearance and fade-out.
     */
    private final long jitterMillis;

    public boolean nearest;

    public Flash(double lat, double lng, long delay) {
      this.location = new GeoPoint(lat, lng);
      this.strikeTime = SystemClock.elapsedRealtime() + delay;
      // Uniform between 0 and just under 1250 ms.
      this.jitterMillis = (long) (Math.random() * 1250);
    }
  }
}

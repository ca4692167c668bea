/*
 * Draws an icon and, when rippling is set, two concentric circles at a point on screen, as a view
 * placed over a map marker. It measures itself at twice the requested size and draws around the
 * middle of that doubled area; setPosition centres the view on a point, reposting itself until the
 * view has a width. animateRipple animates scale from 2 down to 0 over 500 ms, redrawing each
 * frame, and reports removal to the listener when it ends. scale, alpha and listener are
 * package-visible so separate animator listeners can drive them.
 */
package com.jaldavia.app.flash;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * View that displays a custom ripple around the flashes.
 */
public class FlashRipple extends View {

  private int radius;
  private Paint paint;
  private int centerX, centerY;
  private Marker marker;

  public interface Listener {
    void onRippleComplete(FlashRipple rippleView);

    void onRippleRemoved(FlashRipple rippleView);
  }

  // Used by the animations
  float scale;
  /**
   * onAnimationEnd in animateRipple calls this without a null check, so it must be set before that
   * animation ends.
   */
  Listener listener;
  int alpha;
  private boolean rippling;
  private static Drawable rippleIcon;
  private String key;

  public FlashRipple(Context context) {
    super(context);
    paint = new Paint();
  }

  public String getKey() {
    return key;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Each dimension is doubled with its mode kept: a 50 px spec measures 100 px, radius becomes
    // 25 and the center 50, the middle of the doubled view.
    super.onMeasure(
        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) * 2,
            View.MeasureSpec.getMode(widthMeasureSpec)),
        View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) * 2,
            View.MeasureSpec.getMode(heightMeasureSpec)));
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    radius = widthSize / 2;
    centerX = widthSize * 2 / 2;
    centerY = heightSize * 2 / 2;
  }

  public void setPosition(final float x, final float y) {
    // A width of 0 means the view has not been laid out, so the call is reposted to the view's
    // queue until the width is nonzero.
    if (getWidth() == 0) {
      // View isn't measured yet, so we must wait.
      post(new Runnable() {
        @Override
        public void run() {
          setPosition(x, y);
        }
      });
      return;
    }

    setX(x - getWidth() / 2);
    setY(y - getHeight() / 2);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setAlpha(alpha);
    // animateRipple clears rippling on every frame, so during that animation only the icon is
    // drawn.
    if (rippling) {
      canvas.drawCircle(centerX, centerY, radius * 2 * scale, paint);
      canvas.drawCircle(centerX, centerY, radius * scale, paint);
    }

    canvas.save();
    // The icon's half-size grows with scale: radius 25 and scale 2 give 75, a 150 px square
    // centred by the translate below.
    int size = (int) (radius * (1 + scale));
    rippleIcon.setBounds(-size, -size, size, size);
    canvas.translate(centerX, centerY);
    rippleIcon.draw(canvas);
    canvas.restore();
  }

  /**
   * Animates a "ripple".
   */
  final void animateRipple() {
    // Values run from 2 to 0, so the icon shrinks from three times radius down to radius.
    ValueAnimator animator = ValueAnimator.ofFloat(2, 0);
    animator.setDuration(500);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        rippling = false;
        scale = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        if (marker != null) {
          marker.a(1.0f);
        }
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Notify the listener that this ripple is gone.
        listener.onRippleRemoved(FlashRipple.this);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    animator.start();
  }
}

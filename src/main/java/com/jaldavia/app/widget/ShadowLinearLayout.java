/*
 * LinearLayout that, only below Lollipop, draws a shadow drawable under an anchor view. The shadow
 * is as wide as this layout and starts at the anchor's bottom edge, with the drawable's own
 * height. setShadow installs or clears the drawable and turns drawing on or off, and the bounds
 * are recomputed in draw only after setShadow or a size change has marked them stale.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShadowLinearLayout extends LinearLayout {

  private Drawable shadowDrawable;
  private View anchorView;

  private boolean needsBoundsUpdate;
  private Rect clipBounds = new Rect();

  public ShadowLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setShadow(int shadowRes, View anchorView) {
    // On Lollipop and later nothing is stored, so draw never paints a shadow there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (shadowRes != 0) {
        shadowDrawable = getResources().getDrawable(shadowRes);
        this.anchorView = anchorView;
        needsBoundsUpdate = true;
      } else {
        shadowDrawable = null;
        this.anchorView = null;
      }
      // A ViewGroup skips its own drawing by default, so drawing is turned on only while a shadow
      // is set.
      setWillNotDraw(shadowRes == 0);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (shadowDrawable != null) {

      if (needsBoundsUpdate) {
        this.shadowDrawable.setBounds(0, anchorView.getHeight(), getWidth(), anchorView.getHeight() + shadowDrawable.getIntrinsicHeight());
        needsBoundsUpdate = false;
      }

      canvas.save();
      canvas.getClipBounds(clipBounds);
      // Moves the drawable to the clip's left edge; save and restore keep this translation out of
      // any later drawing.
      canvas.translate(clipBounds.left, 0f);

      this.shadowDrawable.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (shadowDrawable != null) {
      needsBoundsUpdate = true;
    }
  }
}

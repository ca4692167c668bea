/*
 * Draws the layout, then, if a shadow drawable is set, paints it as a full-width strip starting at
 * the anchor view's height; size changes mark its bounds stale and draw recomputes them lazily.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout with shadow underneath an anchor view.
 */
public class ShadowLinearLayout extends LinearLayout {

  private View anchorView;
  private Drawable shadowDrawable;
  private Rect clipBounds = new Rect();
  /**
   * Set on size change, cleared once draw has recomputed the shadow bounds.
   */
  private boolean boundsDirty;

  public ShadowLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void onAnchorChanged(int resId, View anchorView) {
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (shadowDrawable != null) {
      if (boundsDirty) {
        // Example: anchor height 48, intrinsic height 8 and width 360 give bounds (0, 48, 360,
        // 56).
        shadowDrawable.setBounds(0, anchorView.getHeight(), getWidth(),
          anchorView.getHeight() + shadowDrawable.getIntrinsicHeight());
        boundsDirty = false;
      }
      canvas.save();
      canvas.getClipBounds(clipBounds);
      // Shifts the shadow to the clip's left edge; save and restore keep the shift from later
      // drawing.
      canvas.translate(clipBounds.left, 0);
      shadowDrawable.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
    super.onSizeChanged(w, h, oldWidth, oldHeight);
    if (shadowDrawable != null) {
      boundsDirty = true;
    }
  }
}

/*
 * Draws a 1dp horizontal line along the bottom edge of each visible RecyclerView row whose view
 * type equals the type given to the constructor. The line is painted in onDrawOver, after the rows
 * themselves. getItemOffsets reserves no space, so the line overlaps the bottom of the row and
 * does not push the next row down.
 */
package com.jaldavia.app.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.jaldavia.app.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

  private Paint paint = new Paint();
  private final int dividerWidth;
  private int viewType;

  public DividerDecoration(Context ctx, int viewType) {
    this.viewType = viewType;
    // One dp converted to pixels for this screen, e.g. 3 px at a density of 3.0; this value is
    // also the stroke width of the line.
    dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());

    paint.setColor(ContextCompat.c(ctx, R.color.list_divider));
    paint.setStrokeWidth(dividerWidth);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(0, 0, 0, 0);

    if (parent.getChildViewHolder(view).getItemViewType() != viewType) {
      return;
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    // The cast assumes a LinearLayoutManager; any other layout manager throws ClassCastException
    // here.
    LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
    int start = lm.findFirstVisibleItemPosition();
    int end = lm.findLastVisibleItemPosition();

    for (int childIndex = start; childIndex <= end; childIndex++) {
      RecyclerView.ViewHolder view = parent.findViewHolderForLayoutPosition(childIndex);
      // A visible position can have no holder, so null is skipped along with rows of other types.
      if (view == null || view.getItemViewType() != viewType) {
        continue;
      }

      // restore undoes the translation, so each row's line is placed from the canvas origin again.
      c.save();
      c.translate(0, view.itemView.getBottom());
      c.drawLine(0, 0, view.itemView.getWidth(), 0, paint);
      c.restore();
    }

    super.onDrawOver(c, parent, state);
  }
}

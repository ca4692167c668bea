/*
 * Draws a 1dp divider line under every visible RecyclerView item whose view type equals the one
 * given to the constructor. No offsets are reserved, so the line is painted over the bottom edge
 * of the item. The drawing loop casts the layout manager to LinearLayoutManager so that it can
 * find the first and last visible positions.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.R;

public class ViewTypeDividerDecoration extends RecyclerView.ItemDecoration {
    private final int dividerWidth;

    private Paint dividerPaint = new Paint();
    private int viewType;

    public ViewTypeDividerDecoration(Context context, int viewType) {
        this.viewType = viewType;
        // Converts 1dp to pixels: at a density of 2.0 this gives 2, which is used as the stroke
        // width.
        this.dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets mean the divider takes no layout space and overlaps the item.
        outRect.set(0, 0, 0, 0);

        parent.getChildViewHolder(view).getItemViewType();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        final int fromIndex = lm.findFirstVisibleItemPosition();
        final int toIndex = lm.findLastVisibleItemPosition();

        // Iterate over visible items and draw dividers
        for (int i = fromIndex; i <= toIndex; ++i) {
            // Positions that are not laid out return null and are skipped.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(i);

            if (holder != null && holder.getItemViewType() == viewType) {
                // Save and restore keep the translation from affecting later drawing on the shared
                // canvas.
                c.save();
                // Moving the origin to the item's bottom edge lets the line be drawn at y = 0
                // across the item's width.
                c.translate(0, holder.itemView.getBottom());
                c.drawLine(0, 0, holder.itemView.getWidth(), 0, dividerPaint);
                c.restore();
            }
        }

        super.onDrawOver(c, parent, state);
    }
}

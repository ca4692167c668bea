/*
 * Delivers item clicks from a RecyclerView to a single OnItemClickListener. A child-attach
 * listener puts one shared click listener on each child as it attaches, and that listener converts
 * the clicked view into its adapter position. The helper is stored as a tag on the RecyclerView,
 * so from returns the same instance for the same view.
 */
package app.jaldavia.shared;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.R;

public class RecyclerClickHelper {

    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                // changing, and that value is passed on to the listener unchanged.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Only children that attach while a listener is set receive the click handler, so a
            // listener set later applies to children attached after that point.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
        }
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private RecyclerClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static RecyclerClickHelper from(RecyclerView recyclerView) {
        RecyclerClickHelper helper = (RecyclerClickHelper) recyclerView.getTag(R.id.item_click_support);
        if (helper == null) {
            helper = new RecyclerClickHelper(recyclerView);
        }
        return helper;
    }

    public RecyclerClickHelper setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface ViewAttachListener {}
}

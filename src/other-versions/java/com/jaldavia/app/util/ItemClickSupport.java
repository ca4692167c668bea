/*
 * Delivers item click callbacks with adapter positions from a RecyclerView. The instance is stored
 * in the RecyclerView's tag under item_click_support, so getOrCreate returns the same one on later
 * calls. Handlers are installed on each child view as it attaches to the window, and they look up
 * the child's ViewHolder to report its adapter position.
 */
package com.jaldavia.app.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaldavia.app.R;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;


    private View.OnClickListener clickHandler =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // adapter has pending updates.
                        clickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
                    }
                }
            };


    private View.OnLongClickListener longClickHandler =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        return longClickListener.onItemLongClick(recyclerView,
                                holder.getAdapterPosition(), view);
                    }
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            };

    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A child that attaches while no click listener is set gets no click handler, so set
            // the listener before children attach.
            if (clickListener != null) {
                view.setOnClickListener(clickHandler);
            }
            if (longClickListener != null) {
                view.setOnLongClickListener(longClickHandler);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private ItemClickSupport(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport getOrCreate(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener)
    {
        this.clickListener = listener;
        // Returns this so the call can be chained after getOrCreate.
        return this;
    }


    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}

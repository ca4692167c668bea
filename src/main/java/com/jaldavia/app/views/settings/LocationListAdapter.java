/*
 * Builds the flat row list for a RecyclerView of saved locations: a header, the selected-location
 * row, a second header, then one row per favorite, or a single empty-hint row when there are none.
 * Each entry pairs a view type with a value. getItemViewType reads the type, onCreateViewHolder
 * picks a layout by it, and bindViewHolder casts the value into the matching data binding. The
 * constructor puts the selected row at index 1 and the first favorite at index 3, and
 * getSelectedLocation, setSelectedLocation and removeLocation all rely on those positions.
 */
package com.jaldavia.app.views.settings;

import app.ui.binding.LocationBaseBinding;
import binding.LocationListHeaderBinding;
import binding.LocationListItemBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.location.JaldaViaLocation;

import java.util.ArrayList;
import java.util.List;
import com.jaldavia.app.R;

public class LocationListAdapter extends RecyclerView.Adapter {

    @SuppressWarnings("FieldCanBeLocal")
    private LocationClickListener listener;
    /**
     * Entries are LocationItem objects, and their order is the adapter order; 16 is only the
     * starting capacity.
     */
    private final List items = new ArrayList(16);

    /**
     * The unchecked cast means locations must hold JaldaViaLocation objects, or the loop throws
     * ClassCastException. Two favorites give five rows (header, selected, header, two locations);
     * an empty list gives four, with the hint at index 3.
     */
    public LocationListAdapter(final List locations, LocationClickListener listener) {
        this.listener = listener;

        // Section headers carry their string resource id
        items.add(new LocationItem(LocationViewHolder.HEADER, R.string.edit_fav_current_location_header));
        // The selected row starts with a null location, so it binds null until setSelectedLocation
        // replaces the entry.
        items.add(new LocationItem(LocationViewHolder.LOCATION_SELECTED, null));

        items.add(new LocationItem(LocationViewHolder.HEADER, R.string.edit_favorites_header));

        for (JaldaViaLocation location : (List<JaldaViaLocation>) locations)
            items.add(new LocationItem(LocationViewHolder.LOCATION, location));

        if (locations.isEmpty())
            items.add(new LocationItem(LocationViewHolder.EMPTY_LOCATION, null));
    }

    private static class LocationItem {

        public final int type;
        /**
         * Holds an Integer string resource for HEADER, a JaldaViaLocation for LOCATION and
         * LOCATION_SELECTED, and null for EMPTY_LOCATION.
         */
        public final Object value;

        public LocationItem(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    public interface LocationClickListener {

        void onLocationClick(JaldaViaLocation location, int index);
    }

    /**
     * getBinding looks the binding up from itemView, so every layout inflated here must be a
     * data-binding layout.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        /**
         * These constants are also the RecyclerView view types, so they must stay distinct.
         */
        public final static int HEADER            = 1;
        public final static int LOCATION          = 0;
        public final static int LOCATION_SELECTED = 2;
        public final static int EMPTY_LOCATION    = 3;

        public LocationViewHolder(int layoutId, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            super(
                    DataBindingUtil
                            .inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, Boolean.FALSE)
                            .getRoot()
            );
        }

        public ViewDataBinding getBinding() {
            return DataBindingUtil.getBinding(itemView);
        }
    }

    private void bindSelectedLocation(LocationBaseBinding binding, JaldaViaLocation location) {
        binding.setLocation(location);
    }

    private void bindLocationItem(LocationListItemBinding binding, JaldaViaLocation location) {
        binding.setLocation(location);
    }

    private void bindHeader(LocationListHeaderBinding binding, @StringRes int header) {
        binding.setHeader(header);
    }

    /**
     * Returns null until setSelectedLocation has been called.
     */
    public JaldaViaLocation getSelectedLocation() {
        return (JaldaViaLocation) ((LocationItem) items.get(1)).value;
    }

    /**
     * The position must hold a location or selected row; a header holds an Integer and fails the
     * cast.
     */
    public JaldaViaLocation getLocation(int position) {
        return (JaldaViaLocation) ((LocationItem) items.get(position)).value;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Layout resource ids per view type
        switch (type) {
            case LocationViewHolder.LOCATION:
                return new LocationViewHolder(R.layout.item_favorite_location, parent);

            case LocationViewHolder.LOCATION_SELECTED:
                return new LocationViewHolder(R.layout.item_current_location, parent);

            case LocationViewHolder.EMPTY_LOCATION:
                return new LocationViewHolder(R.layout.item_add_location_hint, parent);

            case LocationViewHolder.HEADER:
                return new LocationViewHolder(R.layout.item_favorites_header, parent);
        }

        throw new IllegalArgumentException("Unknown type: " + type);
    }

    /**
     * The view type decides which binding class to cast to, and it matches the layout chosen in
     * onCreateViewHolder for the same type.
     */
    public void bindViewHolder(final LocationViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LocationViewHolder.HEADER:
                bindHeader((LocationListHeaderBinding) holder.getBinding(), (Integer) ((LocationItem) items.get(position)).value);
                break;

            case LocationViewHolder.LOCATION:
                LocationListItemBinding binding = (LocationListItemBinding) holder.getBinding();
                bindLocationItem(binding, (JaldaViaLocation) ((LocationItem) items.get(position)).value);

                // A new listener is set on each bind. It ignores the index from the layout and
                // reads getAbsoluteAdapterPosition at click time, so rows shifted by earlier
                // removals report their current index.
                binding.setListener(new LocationClickListener() {

                    @Override
                    public void onLocationClick(JaldaViaLocation location, int position) {
                        listener.onLocationClick(location, holder.getAbsoluteAdapterPosition());
                    }
                });
                break;

            case LocationViewHolder.LOCATION_SELECTED:
                bindSelectedLocation(
                        (LocationBaseBinding) holder.getBinding(),
                        (JaldaViaLocation) ((LocationItem) this.items.get(position)).value
                );
                break;

            case LocationViewHolder.EMPTY_LOCATION:
                break;

            default:
                throw new IllegalArgumentException("Unknown type: " + holder.getItemViewType());
        }

        // Applies the new values right away, so a recycled view does not draw its old data for a
        // frame.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemViewType(int position) {
        return ((LocationItem)items.get(position)).type;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * With one favorite at index 3 the list has four rows; removing it leaves three, so the empty
     * hint is inserted at index 3 and announced.
     */
    public void removeLocation(int position) {
        items.remove(position);
        notifyItemRemoved(position);

        if (items.size() == 3) {
            items.add(3, new LocationItem(LocationViewHolder.EMPTY_LOCATION, null));
            notifyItemInserted(3);
        }
    }

    /**
     * The entry is replaced, not changed in place, and notifyItemChanged makes the row rebind with
     * the new location.
     */
    public void setSelectedLocation(JaldaViaLocation location) {
        items.remove(1);
        items.add(1, new LocationItem(LocationViewHolder.LOCATION_SELECTED, location));

        notifyItemChanged(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a LocationViewHolder, since onCreateViewHolder creates no other kind.
        bindViewHolder((LocationViewHolder) holder, position);
    }
}

/*
 * Flattens a favorites list into RecyclerView rows, each tagged with an int type: 0 a favorite
 * location, 1 a section header holding a string resource id, 2 the current-location row, 3 an
 * add-location hint. The first three rows are fixed (header, current location, header), so
 * favorites start at position 3 and index 1 holds the current location. removeItem and
 * setCurrentLocation rely on that layout. Each type maps to its own layout in onCreateViewHolder
 * and its own binder in onBindViewHolder.
 */
package com.jaldavia.app.settings;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jaldavia.app.R;
import com.jaldavia.app.databinding.ItemCurrentLocationBinding;
import com.jaldavia.app.databinding.ItemFavoriteLocationBinding;
import com.jaldavia.app.databinding.ItemFavoritesHeaderBinding;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLocationsAdapter extends RecyclerView.Adapter<FavoriteLocationsAdapter.DataBindingViewHolder> {

  private static class ObjectHolder {
    public final int type;
    public final Object value;

    public ObjectHolder(int type, Object value) {
      this.type = type;
      this.value = value;
    }
  }

  private final List<ObjectHolder> items = new ArrayList<>(16);

  public FavoriteLocationsAdapter(List<JaldaViaLocation> items) {
    this.items.add(new ObjectHolder(1, R.string.edit_fav_current_location_header));
    // Placeholder current-location row with a null value; setCurrentLocation replaces it.
    this.items.add(new ObjectHolder(2, null));
    this.items.add(new ObjectHolder(1, R.string.edit_favorites_header));

    for (JaldaViaLocation item : items) {
      this.items.add(new ObjectHolder(0, item));
    }

    // With no favorites the list has four rows: the three fixed ones plus the hint.
    if (items.isEmpty()) {
      this.items.add(new ObjectHolder(3, null));
    }
  }

  @Override
  public DataBindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0:
        return new DataBindingViewHolder(R.layout.item_favorite_location, parent);
      case 1:
        return new DataBindingViewHolder(R.layout.item_favorites_header, parent);
      case 2:
        return new DataBindingViewHolder(R.layout.item_current_location, parent);
      case 3:
        return new DataBindingViewHolder(R.layout.item_add_location_hint, parent);
      default:
        // Any type other than 0 to 3 is rejected, because the types come only from the
        // ObjectHolders built in this class.
        throw new IllegalArgumentException("Unknown type: " + viewType);
    }
  }

  @Override
  public void onBindViewHolder(DataBindingViewHolder holder, int position) {
    switch (holder.getItemViewType()) {
      case 0:
        bindLocation((ItemFavoriteLocationBinding) holder.getBinding(), (JaldaViaLocation) items.get(position).value);
        break;
      case 1:
        bindHeader((ItemFavoritesHeaderBinding) holder.getBinding(), (int) items.get(position).value);
        break;
      case 2:
        bindCurrentLocation((ItemCurrentLocationBinding) holder.getBinding(), (JaldaViaLocation) items.get(position).value);
        break;
      case 3:
        break;
      default:
        throw new IllegalArgumentException("Unknown type: " + holder.getItemViewType());
    }

    holder.getBinding().a();
  }

  private void bindCurrentLocation(ItemCurrentLocationBinding binding, JaldaViaLocation value) {
    binding.setLocation(value);
  }

  private void bindHeader(ItemFavoritesHeaderBinding binding, int resId) {
    binding.setTitleResId(resId);
  }

  private void bindLocation(ItemFavoriteLocationBinding binding, JaldaViaLocation item) {
    binding.setLocation(item);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).type;
  }

  /**
   * Meant for favorite rows. A header row throws ClassCastException, because its value is an
   * Integer, and the hint row returns null.
   */
  public JaldaViaLocation getLocation(int position) {
    return (JaldaViaLocation) items.get(position).value;
  }

  public void removeItem(int adapterPosition) {
    items.remove(adapterPosition);
    notifyItemRemoved(adapterPosition);

    // A size of 3 means only the fixed rows remain, so the hint comes back at position 3. For
    // example, one favorite gives 4 rows, and swiping it away leaves 3.
    if (items.size() == 3) {
      items.add(3, new ObjectHolder(3, null));
      notifyItemInserted(3);
    }
  }

  public JaldaViaLocation getCurrentLocation() {
    return (JaldaViaLocation) items.get(1).value;
  }

  public void setCurrentLocation(JaldaViaLocation currentLocation) {
    // The holder is swapped rather than edited because ObjectHolder fields are final; a null
    // location is stored as is, and only row 1 is rebound.
    items.remove(1);
    items.add(1, new ObjectHolder(2, currentLocation));
    notifyItemChanged(1);
  }

  public static class DataBindingViewHolder extends RecyclerView.ViewHolder {
    public DataBindingViewHolder(@LayoutRes int layoutId, ViewGroup parent) {
      super(DataBindingUtil.a(LayoutInflater.from(parent.getContext()), layoutId, parent, false).f());
    }

    public <T extends ViewDataBinding> T getBinding() {
      return DataBindingUtil.a(itemView);
    }
  }
}

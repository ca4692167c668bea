/*
 * Screen listing saved favorite locations beneath a current-location row, where the user can open
 * a location, swipe a favorite away, or search for a new one. populateAdapter reads the favorites,
 * drops the entry with id "current", and hands the rest to FavoriteLocationsAdapter. The adapter's
 * row types (0 favorite, 1 header, 2 current location) decide which rows can be swiped, get a
 * divider, or react to clicks. A swipe goes through removeFavorite, which deletes the location
 * from both the "my_locations" and "flash" stores. Opening a location, from a click or a search
 * suggestion, is passed on through EditFavoritesFragmentContract.
 */
package com.jaldavia.app.settings;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavia.app.R;
import com.jaldavia.app.databinding.FragmentFavoriteEditBinding;
import com.jaldavia.app.databinding.ItemFavoriteLocationBinding;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.ui.BaseFragment;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.ItemClickSupport;
import com.jaldavia.app.util.LocationUtil;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class EditFavoritesFragment extends BaseFragment {

  private FavoritesUtil favoritesUtil;
  private LocationUtil locationUtil;
  private FragmentFavoriteEditBinding binding;
  private FavoriteLocationsAdapter adapter;
  /**
   * Package-private so EditFavoritesFragmentBuilder.injectArguments can set it from the arguments;
   * when false, no row can be swiped.
   */
  boolean allowDeletion;

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    // Throws IllegalStateException if the arguments lack allowDeletion, so it must run before
    // anything reads that field.
    EditFavoritesFragmentBuilder.injectArguments(this);
    favoritesUtil = new FavoritesUtil(m(), "my_locations");
    locationUtil = new LocationUtil(m());

    e(true);
  }

  @Nullable
  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.a(inflater, R.layout.fragment_favorite_edit, container, false);
    return binding.f();
  }

  @Override
  public void a(View view, @Nullable Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    new ItemTouchHelper(new ItemTouchHelper.Callback() {
      @Override
      public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only favorite rows (type 0) can move, and only when deletion is allowed; headers, the
        // current-location row and the hint get no flags. Drag flags are zero, so rows cannot be
        // reordered and swiping goes only toward END.
        if (!allowDeletion) {
          return makeMovementFlags(0, 0);
        }

        if (viewHolder.getItemViewType() != 0) {
          return makeMovementFlags(0, 0);
        }

        return makeMovementFlags(0, ItemTouchHelper.END);
      }

      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The location is read before removeItem, because removal shifts later rows up and the
        // same position would then name the next row.
        FavoriteLocationsAdapter adapter = (FavoriteLocationsAdapter) binding.recyclerView.getAdapter();
        removeFavorite(adapter.getLocation(viewHolder.getAdapterPosition()));
        adapter.removeItem(viewHolder.getAdapterPosition());
      }

      @Override
      public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // The holder is null when a swipe ends, so this call runs only for a row being picked up;
        // clearView makes the matching call with false.
        if (viewHolder != null) {
          ViewDataBinding binding = DataBindingUtil.a(viewHolder.itemView);
          binding.a(11, true);
        }
      }

      @Override
      public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During a swipe only the inner content view is shifted by dX, so the row itself stays in
        // place behind the moving content; other states use the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
          ItemFavoriteLocationBinding binding = DataBindingUtil.a(viewHolder.itemView);
          binding.content.setTranslationX(dX);
        } else {
          super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
      }

      @Override
      public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ViewDataBinding binding = DataBindingUtil.a(viewHolder.itemView);
        binding.a(11, false);
      }
    }).attachToRecyclerView(binding.recyclerView);

    // Type 0 gives a divider under each favorite row only, not under headers, the current-location
    // row or the hint.
    binding.recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0));
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // populateAdapter creates the adapter, so it must run before setCurrentLocation, which fills
    // in the current-location row that starts out null.
    populateAdapter();
    adapter.setCurrentLocation(LocationUtil.getCurrentLocation(getContext()));

    ItemClickSupport.addTo(binding.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
      @Override
      public void onItemClicked(RecyclerView parent, int position, View v) {
        // Favorite rows open their own location. The current-location row opens only once a
        // location is known (non-null). Headers and the hint ignore clicks.
        if (adapter.getItemViewType(position) == 0) {
          JaldaViaLocation location = adapter.getLocation(position);
          openLocation(location, false, false);
        } else if (adapter.getItemViewType(position) == 2) {
          JaldaViaLocation location = adapter.getCurrentLocation();
          if (location != null) {
            openLocation(location, true, false);
          }
        }
      }
    });
  }

  private void populateAdapter() {
    List<JaldaViaLocation> items = favoritesUtil.getFavorites();

    // Removing the "current" entry keeps the current location in its own row at position 1 rather
    // than also among the favorites.
    for (Iterator<JaldaViaLocation> it = items.iterator(); it.hasNext(); ) {
      JaldaViaLocation location = it.next();
      if ("current".equals(location.id)) {
        it.remove();
      }
    }

    adapter = new FavoriteLocationsAdapter(items);
    binding.recyclerView.setAdapter(adapter);
  }

  private void openLocation(JaldaViaLocation location, boolean isCurrentLocation, boolean fromSearch) {
    ((EditFavoritesFragmentContract) m()).openLocation(location, isCurrentLocation, fromSearch);
  }

  private void removeFavorite(JaldaViaLocation location) {
    // If the removed favorite was the selected location, the selection falls back to
    // JaldaViaLocation.CURRENT_LOCATION so it no longer names a deleted entry.
    JaldaViaLocation selected = locationUtil.getSelectedLocation();
    if (selected != null) {
      if (selected.id.equals(location.id)) {
        locationUtil.saveSelectedLocation(JaldaViaLocation.CURRENT_LOCATION);
      }
    }

    // The location is removed from two separate stores, "my_locations" here and "flash" on the
    // next line, with different boolean arguments.
    favoritesUtil.removeFavorite(location.id, false);
    new FavoritesUtil(m(), "flash").removeFavorite(location.id, true);
  }

  @Override
  public void C() {
    super.C();
    EventBus.a().b(this);
  }

  @Override
  public void D() {
    super.D();
    EventBus.a().c(this);
  }

  /**
   * Each JaldaViaLocation posted on the EventBus while this fragment is registered replaces the
   * current-location row.
   */
  public void onEvent(final JaldaViaLocation location) {
    adapter.setCurrentLocation(location);
  }

  @Override
  public void a(final Menu menu, MenuInflater inflater) {
    super.a(menu, inflater);
    inflater.inflate(R.menu.search_favorite, menu);

    final MenuItem menuItem = menu.findItem(R.id.menu_search);
    final SearchView searchView = (SearchView) MenuItemCompat.a(menuItem);
    searchView.setIconified(false);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView starts no search of its own;
        // locations are chosen only through suggestions.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

      @Override
      public boolean onSuggestionSelect(int position) {
        Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        String label = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
        int id = c.getInt(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

        return false;
      }

      @Override
      public boolean onSuggestionClick(int position) {
        // Builds a JaldaViaLocation from the suggestion cursor's columns; getColumnIndexOrThrow
        // throws IllegalArgumentException if the cursor lacks any of them.
        Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);

        String label = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
        String id = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        String countryCode = c.getString(c.getColumnIndexOrThrow("countryCode"));
        double latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
        double longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));

        JaldaViaLocation location = new JaldaViaLocation();
        location.id = id;
        location.name = label;
        location.countryCode = countryCode;
        location.latitude = latitude;
        location.longitude = longitude;

        openLocation(location, false, true);
        // Clearing the query and collapsing the item are posted, so they run after the current
        // suggestion click has been handled.
        searchView.post(new Runnable() {
          @Override
          public void run() {
            searchView.setQuery(null, false);
            menuItem.collapseActionView();
          }
        });

        // Returning true keeps SearchView from firing the suggestion's own intent as well.
        return true;
      }
    });

    final android.app.SearchManager searchManager
        = (android.app.SearchManager) m().getSystemService(Context.SEARCH_SERVICE);
    // Suggestions come from the searchable configuration registered for EditFavoritesActivity.
    searchView.setSearchableInfo(searchManager
        .getSearchableInfo(new ComponentName(m(), EditFavoritesActivity.class)));
    searchView.setQueryHint(c(R.string.search_hint));
  }

  /**
   * openLocation casts m() to this interface without a check, so an object that does not implement
   * it causes a ClassCastException.
   */
  public interface EditFavoritesFragmentContract {
    void openLocation(JaldaViaLocation location, boolean isCurrentLocation, boolean fromSearch);
  }
}

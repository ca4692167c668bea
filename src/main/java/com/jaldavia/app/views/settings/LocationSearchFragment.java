/*
 * Shows the saved favorite locations under a search box and reports every chosen location to the
 * hosting activity, which must implement OnLocationSelectedListener. A click on a search
 * suggestion and a click on a list row both end in notifyLocationSelected, while a swipe or the
 * adapter's click callback removes a favorite through removeFavorite. The device position,
 * observed as live data, is turned into a named location by a lat/lon request, and that location
 * becomes the selected row through onEvent, as do sticky EventBus events received while the
 * fragment is resumed.
 */
package com.jaldavia.app.views.settings;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;
import app.jaldavia.shared.RecyclerClickHelper;

import app.ui.ViewTypeDividerDecoration;

import app.ui.binding.LocationItemBinding;
import app.ui.binding.SearchListBaseBinding;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.base.AdsFragment;
import com.jaldavia.app.views.base.BaseActivity;

import livedata.CurrentLocationLiveData;

import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class LocationSearchFragment extends AdsFragment {

	/**
	 * These fields are set in onCreate and onViewCreated; adapter is non-null only after
	 * populateList has run.
	 */
	private LocationPrefs locationPrefs;
	private LocationStore favoritesStore;

	private LocationListAdapter adapter;
	private SearchListBaseBinding binding;

	/**
	 * Read from the fragment arguments; when it is false, no row can be swiped away.
	 */
	boolean allowDeletion;

	public interface OnLocationSelectedListener {
		/**
		 * The second flag is true when the current-location row was picked, and the third when the
		 * location came from the search suggestions.
		 */
		public void onLocationSelected(JaldaViaLocation location, boolean isCurrent, boolean userSelection);
	}

	/**
	 * Casts the hosting activity, so a host that does not implement the listener fails with
	 * ClassCastException.
	 */
	private void notifyLocationSelected(JaldaViaLocation location, boolean current, boolean userSelection) {
		((OnLocationSelectedListener)getActivity()).onLocationSelected(location, current, userSelection);
	}

	/**
	 * If the removed location is the one selected in LocationPrefs, the selection first falls back
	 * to the current location so it does not point at a deleted entry. The location is then
	 * removed from the my_locations and flash stores, with a different flag value for each.
	 */
	private void removeFavorite(JaldaViaLocation location) {
		JaldaViaLocation current = locationPrefs.getSelectedLocation();
		if(current != null && current.id.equals(location.id)) {
			locationPrefs.setSelectedLocation(JaldaViaLocation.CURRENT_LOCATION);
		}
		favoritesStore.removeAndMaybeNotify(location.id, false);
		new LocationStore(getActivity(), "flash").removeAndMaybeNotify(location.id, true);
	}

	/**
	 * Builds a new adapter from the my_locations store, so calling this again replaces the list
	 * that is shown.
	 */
	private void populateList() {
		List<JaldaViaLocation> locations = favoritesStore.getAll();

		// remove item for current location from list
		for(Iterator<JaldaViaLocation> iterator = locations.iterator();
				iterator.hasNext();) {
			// Entries with id current are dropped, because the current location is shown through
			// the adapter's selected-location row instead.
			if("current".equals(iterator.next().id)) {
				iterator.remove();
			}
		}

		adapter = new LocationListAdapter(locations, new LocationListAdapter.LocationClickListener() {
			@Override
			public void onLocationClick(JaldaViaLocation loc, int position) {
				// Removes the location from the stores first, then removes the row at the clicked
				// position from the adapter so it disappears.
				removeFavorite(loc);
				((LocationListAdapter) binding.recyclerView.getAdapter()).removeLocation(position);
			}
		});
		binding.recyclerView.setAdapter(adapter);
	}

	private void handleLocation(JaldaViaLocation location) {
		onEvent(location);
	}

	/**
	 * Called for each location update from the live data. Null updates are ignored; each other
	 * update starts a lookup whose result becomes the selected row and whose errors go to
	 * LocationErrorListener.
	 */
	private void requestLocationSearch(Location location) {
		if(location == null) {
			return;
		}
		LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(
				location, result -> handleLocation(result), new LocationErrorListener(this));
		GlobalRequestQueue.get().add(request);
	}

	/**
	 * The flag goes through arguments rather than a constructor so it survives fragment
	 * recreation; readArguments requires it to be present.
	 */
	public static LocationSearchFragment newInstance(boolean allowDeletion) {
		LocationSearchFragment f = new LocationSearchFragment();
		Bundle args = new Bundle();
		args.putBoolean("allowDeletion", allowDeletion);
		f.setArguments(args);
		return f;
	}

	public void setupSearchView() {
		final SearchView searchView = binding.searchView;
		// Keeps the search field expanded and focused as soon as the view is shown.
		searchView.setIconifiedByDefault(false);
		searchView.setFocusable(true);
		searchView.setIconified(false);
		searchView.requestFocus();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true; // disable "submit" handling, let the query text change listener handle it.
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to SearchView's own handling, which includes
				// fetching suggestions.
				return false;
			}
		});
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				Cursor cur = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
				String name = cur.getString(cur.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
				int id = cur.getInt(cur.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

				return false; // default handling = restore query
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// These column names must match the ones built by SearchSuggestionProvider.query;
				// getColumnIndexOrThrow fails at once if one is missing.
				Cursor cur = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
				String label = cur.getString(cur.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
				String id = cur.getString(cur.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
				String countryCode = cur.getString(cur.getColumnIndexOrThrow("countryCode"));
				String warningIdentifier = cur.getString(cur.getColumnIndexOrThrow("warningIdentifier"));
				double lat = cur.getDouble(cur.getColumnIndexOrThrow("latitude"));
				double lon = cur.getDouble(cur.getColumnIndexOrThrow("longitude"));

				JaldaViaLocation loc = new JaldaViaLocation();
				loc.id = id;
				loc.name = label;
				loc.countryCode = countryCode;
				loc.latitude = lat;
				loc.longitude = lon;
				loc.warningId = warningIdentifier;
				// A suggestion pick is reported as not current and as an addition, which makes
				// EditFavoritesActivity store it in its location lists.
				notifyLocationSelected(loc, false, true);
				return true; // manual query reset
			}
		});
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		// Suggestions come from the searchable configuration registered for EditFavoritesActivity.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getActivity(), EditFavoritesActivity.class)));
		searchView.setQueryHint(getString(R.string.text_input_hint));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read first, so a missing allowDeletion flag fails before any other
		// setup.
		readArguments(getArguments());
		favoritesStore = new LocationStore(getActivity(), "my_locations");
		locationPrefs = new LocationPrefs(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = SearchListBaseBinding.inflate(inflater);

		FragmentActivity activity = getActivity();
		// observeCurrentLocation casts to BaseActivity, so the observation starts only for such
		// hosts.
		if(activity instanceof BaseActivity) {
			observeCurrentLocation(activity);
		}

		// Looks up SearchView's inner text field by id to recolor its text and hint.
		EditText text = binding.searchView.findViewById(R.id.search_src_text);
		text.setTextColor(getResources().getColor(R.color.text_dark));
		text.setHintTextColor(getResources().getColor(R.color.text_dark_gray_variant));

		return binding.getRoot();
	}

	/**
	 * Public so EventBus can deliver JaldaViaLocation events to it; lat/lon lookup results also
	 * call it directly. It needs adapter to be set already.
	 */
	public void onEvent(JaldaViaLocation location) {
		adapter.setSelectedLocation(location);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sticky registration delivers the latest posted location at once. It happens after
		// onViewCreated has created the adapter, and onPause unregisters it, so events arrive only
		// while the fragment is resumed.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupSearchView();

		ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Only plain LOCATION rows can be swiped, toward the end edge, and only when
				// deletion is allowed; other row types, such as the selected-location row, cannot
				// move.
				if(allowDeletion && viewHolder.getItemViewType() == LocationListAdapter.LocationViewHolder.LOCATION) {
					return makeMovementFlags(0, ItemTouchHelper.END);
				} else {
					return makeMovementFlags(0, 0);
				}
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Rows cannot be dragged to reorder them.
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				LocationListAdapter adapter = (LocationListAdapter) binding.recyclerView.getAdapter();
				// The position is read before the row is removed; the stores are updated first,
				// then the adapter row, so the list and the stores stay in step.
				JaldaViaLocation loc = adapter.getLocation(viewHolder.getAdapterPosition());
				removeFavorite(loc);
				adapter.removeLocation(viewHolder.getAdapterPosition());
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
				if(viewHolder != null) {
					// Sets binding variable 10 on the row while it is being swiped, and clearView
					// sets it back to false when the gesture ends.
					DataBindingUtil.getBinding(viewHolder.itemView).setVariable(10, true);
				}
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
				DataBindingUtil.getBinding(viewHolder.itemView).setVariable(10, false);
			}

			@Override
			public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				// During a swipe only the row's contentView is moved, so the views beneath it stay
				// in place and show through; all other states use the default drawing.
				if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
					LocationItemBinding binding = (LocationItemBinding)DataBindingUtil.getBinding(viewHolder.itemView);
					binding.contentView.setTranslationX(dX);
				} else {
					super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			}
		};

		new ItemTouchHelper(callback).attachToRecyclerView(binding.recyclerView);

		binding.recyclerView.addItemDecoration(new ViewTypeDividerDecoration(getContext(), 0));
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// populateList must run before the adapter is used below, because it creates the adapter.
		populateList();

		// set current location
		adapter.setSelectedLocation(LocationPrefs.getLocation(getContext()));

		RecyclerClickHelper.from(binding.recyclerView).setItemClickListener(new RecyclerClickHelper.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, int position, View view) {
				// A plain row reports its saved location. The selected-location row reports the
				// adapter's selected location as current and does nothing while no location is
				// known.
				if(adapter.getItemViewType(position) == LocationListAdapter.LocationViewHolder.LOCATION) {
					JaldaViaLocation loc = adapter.getLocation(position);
					notifyLocationSelected(loc, false, false);
				} else if(adapter.getItemViewType(position) == LocationListAdapter.LocationViewHolder.LOCATION_SELECTED) {
					JaldaViaLocation loc = adapter.getSelectedLocation();
					if(loc != null) {
						notifyLocationSelected(loc, true, false);
					}
				}
			}
		});
	}

	protected void observeCurrentLocation(FragmentActivity activity) {
		// The observation is tied to the view lifecycle, so updates stop when the view is
		// destroyed.
		new CurrentLocationLiveData((BaseActivity)activity)
				.observe(getViewLifecycleOwner(), this::requestLocationSearch);
	}

	/**
	 * Throws IllegalStateException when the arguments or the allowDeletion key are missing, for
	 * example when the fragment is created without newInstance.
	 */
	void readArguments(Bundle args) {
		if(args == null) {
			throw new IllegalStateException("No arguments set");
		}

		if(!args.containsKey("allowDeletion")) {
			throw new IllegalStateException("required argument allowDeletion is not set");
		}

		this.allowDeletion = args.getBoolean("allowDeletion");
	}
}

/*
 * Hosts a swipeable weather pager: page 0 shows the device or fixed location, and the following
 * pages show the favorites from the "my_locations" store, or a single add-favorite page when there
 * are none. The adapter builds each page and records its slot and geoId, so that after
 * notifyDataSetChanged getItemPosition can tell which pages still fit; followsCurrentLocation,
 * location and timedOut drive that check. Selecting a page saves its location through
 * LocationUtil, and onStart moves the pager back to that saved location. EditFavoritesActivity
 * answers with request code 1000, which updates the fixed location and refreshes page 0.
 */
package com.jaldavia.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.AnimateFragmentInterface;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.appwidget.WidgetUpdateService;
import com.jaldavia.app.localweather.LocalWeatherFragment;
import com.jaldavia.app.localweather.LocalWeatherFragmentBuilder;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.pushserver.PushServer;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.LocationUtil;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyWeatherFragment extends Fragment implements ViewPager.OnPageChangeListener, AnimateFragmentInterface {
	@InjectView(R.id.pager)
	ViewPager viewPager;
	@InjectView(R.id.action_bar)
	Toolbar toolbar;
	@InjectView(R.id.page_indicator)
	InkPageIndicator pageIndicator;

	private ActionBar actionBar;
	private MyWeatherPagerAdapter pagerAdapter;

	private FavoritesUtil favorites;
	private LocationUtil locationUtil;

	/**
	 * Last selected page; onPageSelected compares it with the new page to detect moves between
	 * page 0 and the favorites.
	 */
	private int currentPage = 0;
	/**
	 * Favorites snapshot the adapter was built over; onResume compares it with the store to decide
	 * whether to rebuild.
	 */
	private List<JaldaViaLocation> locations = new ArrayList<>();
	private LocationManager locationManager;
	private boolean followsCurrentLocation;
	/**
	 * Location behind page 0: the device location while following it, otherwise the fixed one;
	 * replaced by updateLocation and by location events.
	 */
	private JaldaViaLocation location;
	private Handler handler = new Handler();
	/**
	 * When true and the device location is followed, page 0 becomes LocationTimeoutFragment and
	 * its title falls back to the generic text.
	 */
	private boolean timedOut = false;
	/**
	 * Set when the fragment is being restored; onStart then posts a refresh so that
	 * getItemPosition rechecks the restored pages.
	 */
	private boolean hasSavedState = false;
	/**
	 * Set by onResume when the favorites count changed, so that onStart moves the pager after a
	 * 500 ms delay instead of at once.
	 */
	private boolean favoritesChanged = false;

	public MyWeatherFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		locationUtil = new LocationUtil(getActivity());
		favorites = new FavoritesUtil(getActivity(), "my_locations");

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		updateLocation();

		hasSavedState = (savedInstanceState != null);
	}

	/**
	 * Maps the saved selection to a page: 0 when there is none, when it is the current-location
	 * marker, or when its id is not a favorite; otherwise its favorites index plus one. Example:
	 * the selection matches the third favorite, so the result is page 3.
	 */
	private int getCurrentLocationIndex() {
		JaldaViaLocation currentLoc = locationUtil.getSelectedLocation();
		if (currentLoc == null) {
			return 0;
		}

		if (currentLoc.id.equals(JaldaViaLocation.CURRENT_LOCATION.id)) {
			return 0;
		}

		List<JaldaViaLocation> locations = favorites.getFavorites();

		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).id.equals(currentLoc.id)) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Runs in onCreate, in onResume and after an edit result, so that the adapter's checks see the
	 * current mode.
	 */
	private void updateLocation() {
		// followsCurrentLocation is true when no fixed location is set, meaning page 0 follows the
		// device location.
		followsCurrentLocation = !locationUtil.isUsingFixedLocation();
		location = followsCurrentLocation ? locationUtil.getCurrentLocation() : locationUtil.getFixedLocation(null);
	}

	/**
	 * Any exception from the provider query counts as disabled, so page 0 shows
	 * LocationNotEnabledFragment.
	 */
	private boolean isNetworkProviderEnabled() {
		try {
			return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_weather, container, false);

		ButterKnife.inject(this, view);
		viewPager.setOnPageChangeListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppCompatActivity activity = (AppCompatActivity) getActivity();

		// The toolbar has to become the support action bar before setupPager so that the first
		// page title can be set.
		activity.setSupportActionBar(toolbar);
		actionBar = activity.getSupportActionBar();

		locations = favorites.getFavorites();
		setupPager();
		// Called by hand because the listener does not fire for the page shown first; it saves
		// page 0's location and sets its title.
		onPageSelected(0);

		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditFavorites();
			}
		});
	}

	private void openEditFavorites() {
		startActivityForResult(new Intent(getActivity(), EditFavoritesActivity.class), 1000);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateLocation();

		List<JaldaViaLocation> newLocations = favorites.getFavorites();

		favoritesChanged = (newLocations.size() != locations.size());

		// With equal sizes and every old entry still present (compared by equals), the adapter is
		// kept and only refreshed. A reorder therefore lands here, and getItemPosition replaces
		// the pages whose slot now holds a different geoId. Any other change rebuilds the adapter
		// over the new list.
		if (locations.containsAll(newLocations) && locations.size() == newLocations.size()) {
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		} else {
			locations = newLocations;
			setupPager();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// On becoming visible, saves the location of the page the pager is on again;
			// pagerAdapter is null until onActivityCreated.
			if (pagerAdapter != null && pagerAdapter.getCurrentLocation() != null) {
				locationUtil.saveSelectedLocation(pagerAdapter.getCurrentLocation());
			}
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The EventBus registration lasts only from onStart to onStop, so location events arrive
		// only in that window.
		EventBus.getDefault().register(this);

		if (viewPager.getAdapter() != null) {
			// Moves the pager to the saved selection's page, e.g. favorites A and B with B
			// selected give page 2, capped at the page count.
			final int position = Math.min(getCurrentLocationIndex(), viewPager.getAdapter().getCount());

			if (viewPager.getCurrentItem() != position) {
				if (!favoritesChanged) {
					viewPager.setCurrentItem(position);
				} else {
					favoritesChanged = false;

					// After a change in the favorites count the move waits 500 ms on the indicator
					// view; clearing the flag lets later starts move at once.
					pageIndicator.postDelayed(new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem(position);
						}
					}, 500);
				}
			}
		}

		if (hasSavedState) {
			// Posted on handler, so onStop drops it if it has not run yet.
			handler.post(new Runnable() {
				@Override
				public void run() {
					pagerAdapter.notifyDataSetChanged();
				}
			});
		}

		// When the sync reports a change, the activity finishes and restarts with its own intent,
		// rebuilding the whole screen.
		PushServer.INSTANCE.sync(getContext(), new PushServer.OnChangedListener() {
			@Override
			public void onChanged() {
				getActivity().finish();
				startActivity(getActivity().getIntent());
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);

		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * EventBus delivers posted JaldaViaLocation objects here on the main thread. Only while page 0
	 * follows the device location does it take the new location and refresh, so that getPageTitle
	 * shows the new name and getItemPosition rechecks page 0.
	 */
	public void onEventMainThread(JaldaViaLocation location) {
		if (viewPager.getAdapter() != null && isAdded() && followsCurrentLocation) {
			this.location = location;

			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_weather, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.menu_search:
				openEditFavorites();
				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The options menu is rebuilt only on a move between page 0 and a favorite page, e.g. 0 to
		// 2 or 3 to 0, not 1 to 2.
		if (currentPage == 0 && position > 0 || currentPage > 0 && position == 0) {
			getActivity().supportInvalidateOptionsMenu();
		}

		// getCurrentLocation reads the pager's current item, not the position argument.
		locationUtil.saveSelectedLocation(getCurrentLocation());

		if (actionBar != null) {
			actionBar.setTitle(pagerAdapter.getPageTitle(position).toString());
		}

		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1000 comes from openEditFavorites and from LocationNotEnabledFragment
		// through getParentFragment. The returned location becomes the selection and replaces the
		// "current" entry in the splash and flash stores, and the widget update service starts;
		// page 0 is then rechecked under the new mode.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			timedOut = false;

			String geoId = "current";

			JaldaViaLocation location = data.getParcelableExtra("location");

			locationUtil.saveSelectedLocation(location);
			saveLocation(geoId, location);

			Intent intent = new Intent(getActivity(), WidgetUpdateService.class);
			getActivity().startService(intent);

			if (pagerAdapter != null) {
				updateLocation();

				pagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes oldGeoId from both stores, then adds the new location; a null argument skips its
	 * half. The splash store uses the two-argument addFavorite with false.
	 */
	private void saveLocation(String oldGeoId, JaldaViaLocation location) {
		FavoritesUtil splashFavorites = new FavoritesUtil(getActivity(), "splash");
		FavoritesUtil flashFavorites = new FavoritesUtil(getActivity(), "flash");

		if (oldGeoId != null) {
			splashFavorites.removeFavorite(oldGeoId);
			flashFavorites.removeFavorite(oldGeoId);
		}

		if (location != null) {
			splashFavorites.addFavorite(location, false);
			flashFavorites.addFavorite(location);
		}
	}

	/**
	 * Throws NullPointerException if called before setupPager has created the adapter.
	 */
	public JaldaViaLocation getCurrentLocation() {
		return pagerAdapter.getCurrentLocation();
	}

	/**
	 * Each call makes a new adapter that shares the list referenced by locations at that moment,
	 * which is why onResume replaces the field instead of changing the list. The indicator binding
	 * is posted so that it runs after the pager has its new adapter.
	 */
	private void setupPager() {
		pagerAdapter = new MyWeatherPagerAdapter(locations, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		if (actionBar != null) {
			actionBar.setTitle(pagerAdapter.getPageTitle(0).toString());
		}

		pageIndicator.post(new Runnable() {
			@Override
			public void run() {
				pageIndicator.setViewPager(viewPager);
			}
		});
	}

	/**
	 * Slot 0 is the location page, then one slot per favorite, or a single add-favorite slot when
	 * there are none; e.g. 3 favorites give 4 pages and none gives 2.
	 */
	private class MyWeatherPagerAdapter extends FragmentStatePagerAdapter {
		private final List<JaldaViaLocation> locations;
		/**
		 * fragmentGeoIds holds the geoId each favorite fragment was built for. fragmentPositions
		 * holds the position a fragment was built at. getItemPosition uses both to check whether a
		 * fragment still fits its slot.
		 */
		private ArrayMap<Fragment, String> fragmentGeoIds = new ArrayMap<>(10);
		private ArrayMap<Fragment, Integer> fragmentPositions = new ArrayMap<>(10);

		public MyWeatherPagerAdapter(List<JaldaViaLocation> locations, FragmentManager fm) {
			super(fm);

			this.locations = locations;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Uses the pager's current item; with no favorites, page 1 also resolves to the device
		 * location.
		 */
		public JaldaViaLocation getCurrentLocation() {
			JaldaViaLocation location = null;

			if (viewPager.getCurrentItem() == 0 || locations.size() == 0) {
				location = locationUtil.getCurrentLocation();
			} else {
				location = locations.get(viewPager.getCurrentItem() - 1);
			}

			return location;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			if (position == 0) {
				// While the device location is followed, a disabled provider takes precedence over
				// a timeout; otherwise a weather page is built, pinned to the fixed location's
				// geoId only when one is set.
				if (followsCurrentLocation && !isNetworkProviderEnabled()) {
					fragment = new LocationNotEnabledFragment();
				} else if (followsCurrentLocation && timedOut) {
					fragment = new LocationTimeoutFragment();
				} else {
					LocalWeatherFragmentBuilder builder = new LocalWeatherFragmentBuilder(Ads.TargetZone.WEERPLAZA_HOME);
					builder.setAtfZone(R.string.zone_atf);
					builder.setBtfZone(R.string.zone_btf);

					if (locationUtil.isUsingFixedLocation()) {
						builder.setGeoId(locationUtil.getFixedLocation(null).id);
					}

					builder.setShowSplashFlash(true);
					fragment = builder.build();
				}

				// Slot 0 records only its position; getItemPosition checks its type and geoId on
				// the fragment itself.
				fragmentPositions.put(fragment, position);
			} else if (locations.isEmpty()) {
				// Not recorded in either map; getItemPosition judges it only by whether favorites
				// exist.
				fragment = new AddFavoriteFragment();
			} else {
				JaldaViaLocation location = locations.get(position - 1);
				fragment = new LocalWeatherFragmentBuilder(Ads.TargetZone.WEERPLAZA_HOME).setGeoId(location.id).setShowSplashFlash(true).setAtfZone(R.string.zone_atf).setBtfZone(R.string.zone_btf).build();

				// Recorded so that a later refresh replaces this page if a different favorite now
				// sits in its slot.
				fragmentGeoIds.put(fragment, location.id);
				fragmentPositions.put(fragment, position);
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// The IllegalStateException is swallowed so that the map cleanup below still runs.
				super.destroyItem(container, position, object);
			} catch (IllegalStateException ignored) {
			}

			fragmentPositions.remove(object);
			fragmentGeoIds.remove(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				super.destroyItem(container, position, object);
			} catch (IllegalStateException ignored) {
			}
		}

		@Override
		public int getItemPosition(Object object) {
			int result = POSITION_UNCHANGED;

			// Slot-0 pages are recognised by a recorded position of 0.
			if (fragmentPositions.get(object) != null && fragmentPositions.get(object) == 0) {
				if (object instanceof LocationTimeoutFragment) {
					if (!timedOut) {
						result = POSITION_NONE;
						fragmentGeoIds.remove(object);
						fragmentPositions.remove(object);
					}
				} else if (object instanceof LocalWeatherFragment) {
					LocalWeatherFragment fragment = (LocalWeatherFragment) object;
					// Replaced after a timeout, or when its pinned state disagrees with the mode:
					// no geoId while a fixed location is set, or a geoId while the device location
					// is followed.
					if (timedOut || fragment.hasNoGeoId() != followsCurrentLocation) {
						result = POSITION_NONE;
					} else if (fragment.hasNoGeoId() && !isNetworkProviderEnabled()) {
						result = POSITION_NONE;
					} else if (fragment.getGeoId() != null && !fragment.getGeoId().equals(location != null ? location.id : null)) {
						result = POSITION_NONE;
					}

					if (result == POSITION_NONE) {
						fragmentGeoIds.remove(object);
						fragmentPositions.remove(object);
					}
				} else if (object instanceof LocationNotEnabledFragment && (isNetworkProviderEnabled() || !followsCurrentLocation)) {
					result = POSITION_NONE;
					fragmentGeoIds.remove(object);
					fragmentPositions.remove(object);
				}
			} else if (object instanceof AddFavoriteFragment) {
				// Kept only while there are no favorites; once one exists, slot 1 is rebuilt as a
				// weather page.
				result = locations.isEmpty() ? POSITION_UNCHANGED : POSITION_NONE;
			} else {
				// A favorite page is kept only if the favorite now in its recorded slot has the
				// same geoId. Example: A, B becomes B, A, so the page built for A in slot 1 finds
				// B and is replaced. Fragments with no recorded geoId get POSITION_NONE.
				String geoId = fragmentGeoIds.get(object);
				result = POSITION_NONE;

				if (geoId != null) {
					Integer pos = fragmentPositions.get(object);

					if (pos == null) {
						fragmentGeoIds.remove(object);
					} else if (pos - 1 >= locations.size()) {
						result = POSITION_NONE;
						fragmentGeoIds.remove(object);
						fragmentPositions.remove(object);
					} else if (locations.get(pos - 1).id.equals(geoId)) {
						result = POSITION_UNCHANGED;
					} else {
						result = POSITION_NONE;
						fragmentGeoIds.remove(object);
						fragmentPositions.remove(object);
					}
				}
			}

			return result;
		}

		@Override
		public int getCount() {
			// There are always at least 2 pages; with no favorites, slot 1 is the add-favorite
			// page.
			return !locations.isEmpty() ? locations.size() + 1 : 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;

			if (position == 0) {
				// Shows the location's name only when a location is known, the provider is on or
				// not needed, and no timeout occurred; otherwise shows the generic
				// current-location text.
				title = (location != null && (!followsCurrentLocation || isNetworkProviderEnabled()) && !timedOut) ? location.name : getString(R.string.current_location);
			} else {
				title = locations.isEmpty() ? getString(R.string.add_favorite_location) : locations.get(position - 1).name;
			}

			return title;
		}
	}
}

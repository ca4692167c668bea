/*
 * Hosts an osmdroid map that plays a loop of tile layers over the base map. loadMap fetches a map
 * description with Volley, stores its id, bounds and layers, and hands the layer names to an
 * AnimatedOverlay; a TilesLoadedEvent then hides the progress bar and restarts from frame 0, and
 * startAnimation steps frames on a Handler. Touches, scrolls and zooms cancel or postpone this
 * work, and waitForIdle reloads layers once the gesture and any map animation end. Zoom, center
 * and current location survive restarts through MapFragmentState, and sticky
 * SelectedLocationEvents update the location button.
 */
package com.jaldavia.app.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.api.MapRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.events.SelectedLocationEvent;
import com.jaldavia.app.maps.events.TilesLoadedEvent;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.base.AdsFragment;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapFragment extends AdsFragment
{

	@InjectView(R.id.location_button) @Optional protected Button mLocationButton;
	@InjectView(R.id.map_container) ViewGroup mMapContainer;

	protected MapView mapView;
	protected boolean shouldResume = true;

	protected ProgressBar progressBar;
	protected AnimatedOverlay animatedOverlay;

	/**
	 * Ordered layers of the loaded map; frame numbers from the overlay index into this list.
	 */
	protected List<Map.Layer> layers = new ArrayList<Map.Layer>(16);
	public JaldaViaLocation currentLocation;
	GeoPoint mapCenter;

	protected View.OnClickListener onLocationClick = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			openFavorites();
		}
	};
	int zoomLevel = 8;
	private String mapId;
	private BoundingBoxE6 mapBounds;
	private Handler animationHandler = new Handler();
	private int layerIndex = 0;
	private boolean touching;
	/**
	 * An empty array used only as an identity tag, so cancelAll(requestTag) drops just this
	 * fragment's map requests.
	 */
	private byte[] requestTag = new byte[0];
	/**
	 * animationHandler carries frame steps and delayHandler carries waitForIdle; they are cleared
	 * separately so one can be cancelled without the other.
	 */
	private Handler delayHandler = new Handler();
	private Cache httpCache;

	/**
	 * Defers showLayers while mapView.isAnimating() holds, polling every 250 ms.
	 */
	private Runnable waitForIdle = new Runnable()
	{
		@Override public void run()
		{
			if (mapView.isAnimating())
			{
				Log.d("MapFragment", "MapView is animating");
				delayHandler.postDelayed(this, 250);
			}
			else
			{
				showLayers(layerIndex);
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The default is set before restoring, so a saved zoom level overrides it.
		zoomLevel = defaultZoomLevel();
		MapFragmentState.restoreState(this, savedInstanceState);

		// The overlay gets its own OkHttp client whose disk cache is closed in onDestroy.
		animatedOverlay = new AnimatedOverlay(getActivity(), createHttpClient());
	}

	protected void postLocationSelected(JaldaViaLocation location)
	{
		EventBus.getDefault().postSticky(new SelectedLocationEvent(location, false));
	}

	private OkHttpClient createHttpClient()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// Five-second connect and read timeouts, and a disk cache of 20 * 1024 * 1024 = 20971520
		// bytes in the activity's cache directory.
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.readTimeout(5, TimeUnit.SECONDS);

		httpCache = new Cache(new File(getActivity().getCacheDir(), "a"), 20 * 1024 * 1024);
		builder.cache(httpCache);

		return builder.build();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Live zoom and center are read from the view first, so the bundle holds the current
		// position rather than the restored one.
		zoomLevel = mapView.getZoomLevel();
		mapCenter = (GeoPoint) mapView.getMapCenter();
		MapFragmentState.saveState(this, outState);
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);

		mapView = createMapView();
		mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mapView.setMultiTouchControls(true);
		mapView.setMinZoomLevel(2);
		mapView.getController().setZoom(zoomLevel);

		mMapContainer.addView(mapView);

		progressBar = new ProgressBar(getActivity());
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mMapContainer.addView(progressBar, layoutParams);

		mapView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					// A finger down cancels pending layer reloads, queued frame steps and overlay
					// loads, and touching blocks new ones until release.
					delayHandler.removeCallbacksAndMessages(null);
					animationHandler.removeCallbacksAndMessages(null);
					animatedOverlay.cancelAll();
					touching = true;
				}
				else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
				{
					touching = false;
					delayHandler.removeCallbacksAndMessages(null);
					// One second after release waitForIdle runs and reloads the layers for the new
					// viewport.
					delayHandler.postDelayed(waitForIdle, 1000);
				}
				return false;
			}
		});

		if (mLocationButton != null)
		{
			ViewCompat.setElevation(mLocationButton, getResources().getDimension(R.dimen.default_elevation));
			mLocationButton.setOnClickListener(onLocationClick);
		}

		mapView.getOverlays().add(animatedOverlay);
	}

	protected MapView createMapView()
	{
		JaldaViaTileSource source = new JaldaViaTileSource("marble", 2, 10, null, "YOUR_ACCESS_TOKEN");
		JaldaViaTileProvider tileProvider = new JaldaViaTileProvider(source, null);

		MapView mapView = new MapView(getActivity().getApplicationContext(), 0, new DefaultResourceProxyImpl(getActivity().getApplicationContext()), tileProvider);
		mapView.setMaxZoomLevel(10);
		mapView.setMinZoomLevel(2);
		mapView.setMapListener(new MapListener()
		{
			@Override
			public boolean onScroll(final ScrollEvent event)
			{
				// Each scroll or zoom event pushes the reload 250 ms further out, so a burst of
				// events yields one reload.
				scheduleAnimation(250);
				return false;
			}

			@Override
			public boolean onZoom(final ZoomEvent event)
			{
				scheduleAnimation(250);
				return false;
			}
		});
		return mapView;
	}

	protected void scheduleAnimation(int delay)
	{
		// While a finger is down the touch listener schedules the reload on release instead.
		if (!touching)
		{
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler.postDelayed(waitForIdle, delay);
		}
	}

	protected void openFavorites()
	{
		getActivity().startActivityForResult(new Intent(getActivity(), EditFavoritesActivity.class), 10);
	}

	protected void showLocationName(final JaldaViaLocation location)
	{
		if (mLocationButton == null)
		{
			return;
		}
		if (location != null && location.name != null)
		{
			mLocationButton.setText(location.name);
		}
		else
		{
			mLocationButton.setText("?");
		}
	}

	protected void loadMap(final String mapId)
	{
		GlobalRequestQueue.get().cancelAll(requestTag);

		// false keeps shouldResume, so a later resumeIfPaused can restart the loop.
		cancelAnimation(false);

		if (mapId == null)
		{
			// A null id removes zoom and scroll limits and hides the animation.
			mapView.setMaxZoomLevel(null);
			mapView.setScrollableAreaLimit(null);
			animatedOverlay.setEnabled(false);
		}
		else
		{
			MapRequest request = new MapRequest(mapId, new Response.Listener<Map>()
			{
				@Override
				public void onResponse(final Map response)
				{
					onMapLoaded(response);
				}

				public void onMapLoaded(final Map map)
				{
					MapFragment.this.mapId = mapId;
					MapFragment.this.mapBounds =
							new BoundingBoxE6(map.metadata.bounds.n, map.metadata.bounds.e, map.metadata.bounds.s, map.metadata.bounds.w);
					MapFragment.this.layers = map.layers;

					// mapId, bounds and layers are stored even when this returns early, so an
					// empty map still replaces the previous layers.
					if (layers.isEmpty() || getActivity() == null)
					{
						return;
					}

					// Playback restarts at the first layer, and onLayerChanged reports it before
					// the metadata limits are applied.
					layerIndex = 0;

					animatedOverlay.setEnabled(true);

					showLayers(layerIndex);

					onLayerChanged(layerIndex, layers.get(layerIndex));

					applyMapMetadata(map);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(final VolleyError error)
				{
					onMapError(error);
				}
			});
			request.setTag(requestTag);
			GlobalRequestQueue.get().add(request);
		}
	}

	protected void showLayers(int layerIndex)
	{
		// Skipped while detached, touching, without layers or with the overlay disabled; a later
		// waitForIdle or loadMap can try again.
		if (getActivity() == null || touching || layers.isEmpty() || !animatedOverlay.isEnabled())
		{
			return;
		}

		List<String> layerNames = new ArrayList<String>(layers.size());
		for (Map.Layer layer : layers)
		{
			layerNames.add(layer.layerName);
		}

		// The progress bar stays visible until a TilesLoadedEvent arrives.
		progressBar.setVisibility(View.VISIBLE);

		animatedOverlay.loadTiles(mapId, mapView, layerNames, mapBounds);

		resumeIfPaused();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Requests tagged with the fragment itself and with requestTag are both cancelled.
		GlobalRequestQueue.get().cancelAll(this);
		GlobalRequestQueue.get().cancelAll(requestTag);
		delayHandler.removeCallbacksAndMessages(null);
		// cancelAnimation(false) keeps shouldResume, so onResume restarts playback as it was.
		cancelAnimation(false);
		animatedOverlay.reset();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mapCenter != null)
		{
			// Zoom is applied now; the center is set in a posted Runnable and then cleared, so a
			// later resume does not jump back to it.
			mapView.getController().setZoom(zoomLevel);
			mapView.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(mapCenter != null) {
						mapView.getController().setCenter(mapCenter);
					}
					mapCenter = null;
				}
			});
		}
		if (shouldResume)
		{
			startAnimation();
		}
		// Registering sticky delivers the last SelectedLocationEvent at once, so the button shows
		// the location chosen while paused.
		EventBus.getDefault().registerSticky(this);
	}

	public void onEvent(final SelectedLocationEvent event)
	{
		// Only a location with a different id updates the label; event.location must be non-null.
		if (currentLocation == null || !currentLocation.id.equals(event.location.id))
		{
			currentLocation = event.location;
			showLocationName(event.location);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Copies the list before clearing it, so each overlay gets overlay.onDetach(mapView) after
		// removal without iterating a list being cleared.
		List<Overlay> overlays = new ArrayList<Overlay>(mapView.getOverlays());
		// The overlay is reset before the list is cleared, and the shared BitmapPool is emptied at
		// the end to release pooled tile bitmaps.
		animatedOverlay.reset();
		mapView.getOverlays().clear();
		for (Overlay overlay : overlays)
		{
			overlay.onDetach(mapView);
		}
		mapView.onDetach();
		ButterKnife.reset(this);

		BitmapPool.getInstance().clearBitmapPool();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// The disk cache opened in createHttpClient is closed once the fragment is destroyed.
			httpCache.close();
		}
		catch (IOException e)
		{
			Log.w("MapFragment", "Cache close failed", e);
		}
	}

	protected void applyMapMetadata(Map map)
	{
		progressBar.setVisibility(View.VISIBLE);
		mapView.setMaxZoomLevel(map.metadata.maxZoom);
		mapView.setMinZoomLevel(map.metadata.minZoom);
		// The scroll limit uses the same north, east, south, west bounds stored as mapBounds.
		BoundingBoxE6 boundingBoxE6 = new BoundingBoxE6(map.metadata.bounds.n, map.metadata.bounds.e, map.metadata.bounds.s, map.metadata.bounds.w);
		mapView.setScrollableAreaLimit(boundingBoxE6);
	}

	public void onEventMainThread(TilesLoadedEvent event)
	{
		progressBar.setVisibility(View.GONE);
		Log.d("MapFragment", "Preload complete");
		// Preloading finished, so playback restarts from frame 0 with a redraw.
		animatedOverlay.setCurrentFrame(0);
		refreshMap();
	}

	protected void resumeIfPaused()
	{
		Log.d("MapFragment", "Resume if paused: " + shouldResume);
		if (shouldResume)
		{
			startAnimation();
		}
	}

	protected void refreshMap()
	{
		mapView.invalidate();
		resumeIfPaused();
	}

	/**
	 * Each call replaces the pending step, and the step calls back here, which forms the loop. The
	 * wait is 500 ms when the next frame is ready, else 1500 ms. Nothing is scheduled with no
	 * layers or when isResumed() is false.
	 */
	protected void startAnimation()
	{
		animationHandler.removeCallbacksAndMessages(null);

		if (layers.isEmpty() || !isResumed())
		{
			return;
		}

		Log.d("MapFragment", "startAnimation");
		// Set here so the step below keeps looping until cancelAnimation(true) clears it.
		shouldResume = true;
		boolean nextReady = animatedOverlay.isNextFrameReady();
		Runnable startNext = new Runnable()
		{
			@Override
			public void run()
			{
				int currentFrame = animatedOverlay.advanceFrame();
				// The frame returned by the overlay is used as an index into layers.
				onLayerChanged(currentFrame, layers.get(currentFrame));
				if (shouldResume)
				{
					startAnimation();
				}
			}
		};

		int waitTime = 1500;
		if (nextReady)
		{
			waitTime = 500;
		}
		animationHandler.postDelayed(startNext, waitTime);
	}

	protected void cancelAnimation(boolean wait)
	{
		animationHandler.removeCallbacksAndMessages(null);
		// true also stops future resumes and hides the progress bar; false only drops the queued
		// step.
		if (wait)
		{
			shouldResume = false;
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void onMapError(final VolleyError error)
	{
	}

	/**
	 * Empty hook for subclasses; it gets the new frame index and its layer.
	 */
	protected void onLayerChanged(final int layerIndex, final Map.Layer layer)
	{
	}

	protected void setLocationButtonVisible(final boolean visible)
	{
		if (mLocationButton != null)
		{
			mLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected int defaultZoomLevel()
	{
		return 8;
	}
}

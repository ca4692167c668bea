/*
 * Copies MapFragment's map center, zoom level and current location into a Bundle and back, under
 * fixed keys, across instance-state saves.
 */
package com.jaldavia.app.maps;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

import org.osmdroid.util.GeoPoint;

final class MapFragmentState
{

	private MapFragmentState()
	{
	}

	static void saveState(MapFragment mapFragment, Bundle bundle)
	{
		bundle.putSerializable("mapCenter", mapFragment.mapCenter);
		bundle.putInt("mapZoom", mapFragment.zoomLevel);
		bundle.putParcelable("currentLocation", mapFragment.currentLocation);
	}

	static void restoreState(MapFragment mapFragment, Bundle bundle)
	{
		// A null bundle leaves the fragment's defaults untouched; a bundle lacking mapZoom sets
		// zoom to 0.
		if (bundle != null)
		{
			mapFragment.mapCenter = (GeoPoint) bundle.getSerializable("mapCenter");
			mapFragment.zoomLevel = bundle.getInt("mapZoom");
			mapFragment.currentLocation = (JaldaViaLocation) bundle.getParcelable("currentLocation");
		}
	}
}

package com.jaldavia.app.maps;

import android.os.Handler;
import android.os.Message;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

import org.osmdroid.views.MapView;

public class TileLoadCompleteHandler extends Handler
{
	/**
	 * Held weakly so queued messages do not keep the map alive. postInvalidateOnAnimation runs only
	 * when view.isAnimating() is false and the scroller has finished.
	 */
	private WeakReference<MapView> mapView;

	public TileLoadCompleteHandler(MapView mapView)
	{
		this.mapView = new WeakReference<>(mapView);
	}

	@Override
	public void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		MapView view = mapView.get();
		if (view != null)
		{
			if (!view.isAnimating() &&
					view.getScroller().isFinished())
			{
				ViewCompat.postInvalidateOnAnimation(view);
			}
		}
	}
}

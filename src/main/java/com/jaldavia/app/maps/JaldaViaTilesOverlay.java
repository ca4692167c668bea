/*
 * Draws tiles only when draw is called with pOnline false, marking the provider loading before
 * each pass and, when trackLoading is set, posting TileLoadingEvent or TilesLoadedEvent on the
 * EventBus once per change of the provider's idle state. TileDrawable tiles are decoded into one
 * reused 256 by 256 bitmap just before drawing.
 */
package com.jaldavia.app.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jaldavia.app.maps.events.TileLoadingEvent;
import com.jaldavia.app.maps.events.TilesLoadedEvent;

import de.greenrobot.event.EventBus;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public class JaldaViaTilesOverlay extends TilesOverlay
{
	private boolean tilesLoaded;
	private Bitmap tileBitmap;
	private byte[] tempStorage;
	private boolean disabled;
	private boolean trackLoading;
	private boolean drawn;

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		if (enabled)
		{
			drawn = false;
		}
	}

	@Override
	protected void draw(final Canvas pCanvas, final MapView pMapView, final boolean pOnline)
	{
		if (!pOnline)
		{
			getTileProvider().markLoading();
			super.draw(pCanvas, pMapView, false);
			if (trackLoading)
			{
				// tilesLoaded remembers the last posted state, so repeated passes with the same
				// outcome post nothing.
				if (tilesLoaded && getTileProvider().isIdle())
				{
					tilesLoaded = false;
					EventBus.getDefault().post(new TileLoadingEvent());
				}

				if (!tilesLoaded && !getTileProvider().isIdle())
				{
					tilesLoaded = true;
					EventBus.getDefault().post(new TilesLoadedEvent());
				}
			}
		}
	}

	@Override
	protected void onTileReadyToDraw(Canvas canvas, Drawable drawable, Rect rect)
	{
		drawn = true;
		if (disabled)
		{
			return;
		}
		if (drawable instanceof TileDrawable)
		{
			// BitmapFactory can only decode into a mutable bitmap, so a null or immutable one is
			// replaced.
			if (tileBitmap == null || !tileBitmap.isMutable())
			{
				tileBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			}

			TileDrawable tileDrawable = (TileDrawable) drawable;
			// The decoder may return a new bitmap instead of filling the given one, so the result
			// is kept for the next tile.
			tileBitmap = tileDrawable.decodeInto(tileBitmap, tempStorage);

			super.onTileReadyToDraw(canvas, tileDrawable, rect);
		}
		else
		{
			super.onTileReadyToDraw(canvas, drawable, rect);
		}
	}

	public JaldaViaTileProvider getTileProvider()
	{
		return (JaldaViaTileProvider) mTileProvider;
	}

	@Override
	public void onDetach(final MapView mapView)
	{
		super.onDetach(mapView);
		tileBitmap = null;
	}

	protected JaldaViaTilesOverlay()
	{
		super((MapTileProviderBase) null, (Context) null);
	}
}

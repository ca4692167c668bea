package com.jaldavia.app.maps;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.modules.OkHttpMapTileDownloader;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class OkHttpByteMapTileDownloader extends OkHttpMapTileDownloader
{
	@Override
	protected Drawable a(final byte[] data) throws BitmapTileSourceBase.LowMemoryException
	{
		Drawable drawable = new TileDrawable(data);
		return drawable;
	}

	protected OkHttpByteMapTileDownloader()
	{
		super(null);
	}
}

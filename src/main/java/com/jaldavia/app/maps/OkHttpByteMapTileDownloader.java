/*
 * Overrides the downloader's byte-array hook a so it returns a TileDrawable holding the raw bytes,
 * leaving decoding to TileDrawable.decodeInto.
 */
package com.jaldavia.app.maps;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.modules.OkHttpMapTileDownloader;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class OkHttpByteMapTileDownloader extends OkHttpMapTileDownloader
{
	@Override
	protected Drawable a(final byte[] data) throws BitmapTileSourceBase.LowMemoryException
	{
		return new TileDrawable(data);
	}

	protected OkHttpByteMapTileDownloader()
	{
		super(null);
	}
}

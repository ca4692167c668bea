/*
 * Holds a tile's encoded image bytes and decodes them only when decodeInto is called, into a
 * bitmap the caller supplies for reuse. The result is held weakly, and draw scales it into the
 * drawable's bounds, drawing nothing before decoding or once the bitmap is collected. Size is
 * reported as 256 by 256.
 */
package com.jaldavia.app.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TileDrawable extends Drawable
{
	private final byte[] data;
	private final byte[] tempBuffer = new byte[16];
	private final int sampleSize;

	private Drawable.ConstantState constantState = new Drawable.ConstantState()
	{
		@Override
		public Drawable newDrawable()
		{
			return new TileDrawable(data);
		}

		@Override
		public int getChangingConfigurations()
		{
			return 0;
		}
	};
	/**
	 * Weak so this drawable never keeps a decoded bitmap alive; the caller's reference does.
	 */
	private WeakReference<Bitmap> decodedBitmap = new WeakReference<Bitmap>(null);

	public TileDrawable(byte[] data, int sampleSize)
	{
		this.data = data;
		this.sampleSize = sampleSize;
	}

	public TileDrawable(byte[] data)
	{
		this(data, 1);
	}

	@Override
	public void draw(final Canvas canvas)
	{
		Rect rectangle = getBounds();
		Bitmap bitmap = decodedBitmap.get();
		if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, null, rectangle, null);
		}
	}

	public Bitmap decodeInto(Bitmap inBitmap, byte[] inTempStorage)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inBitmap = inBitmap;
		options.inTempStorage = inTempStorage;
		options.inMutable = true;
		// A sample size of 2 decodes a 256 pixel tile at 128 pixels per side.
		options.inSampleSize = sampleSize;

		Bitmap bitmap;

		try
		{
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch (IllegalArgumentException e)
		{
			// Decoding into inBitmap throws when that bitmap cannot be reused, such as on a size
			// mismatch, so the retry lets the decoder allocate a new bitmap.
			Log.w("TileDrawable", "Error decoding tile", e);
			options.inBitmap = null;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		decodedBitmap = new WeakReference<Bitmap>(bitmap);
		return bitmap;
	}

	@Override
	public void setAlpha(final int alpha)
	{

	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter)
	{

	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public ConstantState getConstantState()
	{
		return constantState;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return 256;
	}

	@Override
	public int getIntrinsicWidth()
	{
		return 256;
	}
}

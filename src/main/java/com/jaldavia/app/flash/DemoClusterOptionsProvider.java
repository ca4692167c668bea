/*
 * Builds the icon for each marker cluster from the number of markers it holds. The constructor
 * decodes the base bitmaps once. getClusterOptions looks up the first threshold the count falls
 * under and picks the matching base bitmap, then draws the count centred on a copy of it. The
 * resulting descriptor is cached by count, so later clusters of the same size skip the drawing. A
 * single ClusterOptions object is shared by all calls: each call sets its icon and returns that
 * same object.
 */
package com.jaldavia.app.flash;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.collection.LruCache;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jaldavia.app.R;

import java.util.List;

public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

    /**
     * Base bitmaps for the first five threshold tiers. Later tiers reuse the last entry because of
     * the Math.min clamp in getClusterOptions.
     */
    private static final int[] clusterIcons = new int[]{
            R.drawable.ic_flash_bigger,
            R.drawable.ic_flash_bigger,
            R.drawable.ic_flash_bigger,
            R.drawable.ic_flash_bigger,
            R.drawable.ic_flash_bigger
    };

    /**
     * Ascending, exclusive upper bounds per tier. The final Integer.MAX_VALUE means any list size
     * matches some entry, so the open loop in getClusterOptions always returns. For example, 600
     * markers fail 500, match 750 at i = 1, and use clusterBitmaps[1].
     */
    private static final int[] clusterThresholds = new int[]{500, 750, 1000, 1250, 1500, 2000, 5000, 10000, Integer.MAX_VALUE};
    private ClusterOptions clusterOptions;
    private Bitmap[] clusterBitmaps;
    private LruCache<Integer, BitmapDescriptor> descriptorCache;
    private Paint textPaint;
    private Rect textBounds;

    public DemoClusterOptionsProvider(Resources resources) {
        clusterBitmaps = new Bitmap[clusterIcons.length];
        for (int i = 0; i < clusterIcons.length; i++) {
            clusterBitmaps[i] = BitmapFactory.decodeResource(resources, clusterIcons[i]);
        }
        // Centred on the x that getClusterOptions draws at, the middle of the bitmap.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textBounds = new Rect();
        clusterOptions = new ClusterOptions();
        // Keyed by marker count, holding at most 128 distinct counts before the least recently
        // used descriptor is evicted.
        descriptorCache = new LruCache<>(128);
    }

    @Override
    public ClusterOptions getClusterOptions(List<com.androidmapsextensions.Marker> markerList) {
        int markersCount = markerList.size();
        BitmapDescriptor descriptor = descriptorCache.get(markersCount);
        if (descriptor == null) {
            for (int i = 0; ; i++) {
                Bitmap bmp = clusterBitmaps[Math.min(i, clusterBitmaps.length - 1)];
                if (markersCount < clusterThresholds[i]) {
                    // Bitmaps from BitmapFactory are immutable unless asked otherwise, so a
                    // mutable copy is drawn on. This also keeps the shared base bitmap free of
                    // text for other counts.
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    String text = String.valueOf(markersCount);
                    textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    float textX = bmp.getWidth() / 2f;
                    // (height - textHeight) / 2 places the top of the text box, and subtracting
                    // the negative bounds.top turns that into a baseline. For example, height 64
                    // with bounds top -20 and height 20 gives 22 + 20 = 42.
                    float textY = (bmp.getHeight() - textBounds.height()) / 2f - textBounds.top;
                    new Canvas(bmp).drawText(text, textX, textY, textPaint);
                    descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    descriptorCache.put(markersCount, descriptor);
                    // The same ClusterOptions instance is mutated here, so an object returned by
                    // an earlier call now carries this icon.
                    return clusterOptions.icon(descriptor);
                }
            }
        } else {
            return clusterOptions.icon(descriptor);
        }
    }


}

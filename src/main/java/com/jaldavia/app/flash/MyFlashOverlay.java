package com.jaldavia.app.flash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Flash;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws lightning hits over other content. Each hit animates for 500 ms: a ripple and growing icon
 * for 250 ms, then the icon shrinks back for 250 ms before the hit is dropped.
 */
public class MyFlashOverlay extends View{
    /**
     * Static, so the drawable is loaded once and shared by every overlay instance.
     */
    private static Drawable flashIcon;

    /**
     * Shared by all instances. It must be set before the first hit is drawn, because onDraw adds
     * it to every hit position.
     */
    public static Point translation;

    private Paint paint;

    private int strikeRadius;
    private FlashListener listener;
    private List<FlashEntry> hits = new ArrayList<FlashEntry>();
    private List<Flash> flashes = new ArrayList<Flash>();

    public MyFlashOverlay(Context context, AttributeSet attrs){
        super(context, attrs);
        initResources();
    }

    private void initResources(){
        if(flashIcon == null){
            flashIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_flash_bigger);
        }
        // Twice the dimension. For example, a 10 px dimension gives 20 px, so the outer ring
        // reaches 40 px and the icon half-size reaches 40 px.
        strikeRadius = 2 * getResources().getDimensionPixelSize(R.dimen.flash_strike_radius);
        float flashRangeStrokeWidth = getResources().getDimensionPixelSize(R.dimen.flash_range_stroke_width);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(flashRangeStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Appends to what is already pending rather than replacing it. The listener must be set before
     * the next draw.
     */
    public void addFlashes(List<FlashEntry> hits, List<Flash> flashes){
        this.hits.addAll(hits);
        this.flashes.addAll(flashes);
        invalidate();
    }

    public void clearFlashes(){
        hits.clear();
        flashes.clear();
    }

    /**
     * Ends the animation at once: every pending hit not yet reported is reported as struck, every
     * pending hit is removed, then all flashes received so far are reported as done.
     */
    public void dismissFlashes(){
        for(Iterator<FlashEntry> it = hits.iterator(); it.hasNext(); ){
            FlashEntry hit = it.next();
            if(!hit.struck){
                listener.onFlashStruck(hit.flash);
            }
            it.remove();
        }
        listener.onFlashesDone(flashes);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // We only draw while there are (visible) flashes throughout
        if(hits.size() == 0) return;

        long now = System.currentTimeMillis();
        for(Iterator<FlashEntry> it = hits.iterator(); it.hasNext(); ){
            FlashEntry hit = it.next();
            float animDuration = 250; // milliseconds
            long elapsedTime = now - hit.timestamp;
            // Progress runs from 0 to 2. For example, 375 ms elapsed gives 1.5. A timestamp in the
            // future gives 0.
            float progress = elapsedTime > 0 ? elapsedTime / animDuration : 0;
            if(progress > 2f){
                // Animation done, remove it from memory
                it.remove();
                continue;
            }
            boolean lightning = progress <= 1f;
            // animate to value 1 between progress 0 and 1, then animate from 1 to 0 between 1 and 2
            progress = lightning ? progress : (1f - (progress - 1f));

            if(!lightning && !hit.struck){
                // Reported once, on the first frame of the second half.
                hit.struck = true;
                listener.onFlashStruck(hit.flash);
            }

            int x = hit.x + translation.x;
            int y = hit.y + translation.y;

            if(lightning){
                // First the ripple
                // Rings grows from 0 to 2 times the radius within the duration
                canvas.drawCircle(x, y, 2 * strikeRadius * progress, paint);
                canvas.drawCircle(x, y, strikeRadius * progress, paint);
            }

            // Exactly 0 draws no icon, which happens at the very start and the very end.
            if(progress > 0f){
                // Make the icon bigger when striking the ground
                // Grows from size x to 2*x, then shrinks back to x
                float sizeFactor = progress + 1f;

                // Half the side of a square. It is strikeRadius at the edges of the animation and
                // 2 × strikeRadius at progress 1.
                int roundedFactor = (int)(strikeRadius * sizeFactor);
                flashIcon.setBounds(x - roundedFactor, y - roundedFactor, x + roundedFactor, y + roundedFactor);
                flashIcon.draw(canvas);
            }
        }

        // Redraws on every frame while hits remain. onFlashesDone fires from the frame that
        // removes the last hit, since an empty list returns early.
        if(hits.size() > 0){
            // Run animation again
            invalidate();
        }else{
            listener.onFlashesDone(flashes);
        }
    }

    public void setListener(FlashListener listener){
        this.listener = listener;
    }

    public void setTranslation(Point translation) {
        MyFlashOverlay.translation = translation;
    }

    public interface FlashListener{
        void onFlashStruck(Flash flash);
        void onFlashesDone(List<Flash> flashes);
    }

    public static class FlashEntry{
        /**
         * Milliseconds on the System.currentTimeMillis clock. The position is in view coordinates
         * before translation.
         */
        long timestamp;
        int x;
        int y;
        Flash flash;
        boolean struck;

        public FlashEntry(Point p, Flash flash, long timestamp){
            this.timestamp = timestamp;
            this.flash = flash;
            x = p.x;
            y = p.y;
        }
    }
}

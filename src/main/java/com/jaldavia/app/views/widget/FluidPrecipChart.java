/*
 * Draws a precipitation area chart with dashed rain-intensity thresholds, a dashed "now" line and
 * a draggable marker. setPrecipitation reduces samples to a list of amounts, picks the last sample
 * at or before the current time as nowIndex and derives the vertical scale maxAmount. onDraw then
 * fills the area and draws the three thresholds, the now line and, when markerX is set, the
 * marker. Touches and setAnimationIndex both place markerX at multiples of width divided by sample
 * count, and touches report index changes to a PrecipChartListener. The text size feeds the
 * threshold bubble built in buildBubblePath, and the now label layout is built in onSizeChanged.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Splash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FluidPrecipChart extends View {
    /**
     * Holds boxed Float amounts, not Precip objects, and onDraw casts each entry to Float.
     */
    private List precipitation = new ArrayList<>(50);
    /**
     * Index of the last sample dated at or before now. It is 0 when samples exist but none
     * qualifies, and -1 when there are none.
     */
    private int nowIndex;
    private Path markerPath = new Path();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private int textColor;
    private PathEffect cornerEffect;
    private float cornerRadius;
    private String lightRainLabel;
    private String moderateRainLabel;
    private String heavyRainLabel;
    private float markerSize;
    private Path bubblePath = new Path();
    private float textPadding;
    private DashPathEffect dashEffect;
    /**
     * Top of the vertical scale in the amounts' units; an amount equal to it reaches the top edge.
     */
    private float maxAmount;
    private float bubbleWidth;
    private int fillColor;
    /**
     * -1 means no marker; any value of 0 or more is the x of a sample column.
     */
    private float markerX = -1;
    private int lastIndex = -1;
    /**
     * True when there are no samples or the largest amount is 0. In that case the area fill is
     * skipped and maxAmount is 4.
     */
    private boolean empty = true;
    private int animationIndex;
    private boolean touching;
    private PrecipChartListener listener;
    private Rect textBounds = new Rect();
    private int boxPadding;
    private float strokeWidth;
    private boolean showNow = true;
    private int nowColor;
    private String nowText;
    /**
     * Built in onSizeChanged, so drawNowLine depends on a size change having occurred before the
     * first draw.
     */
    private StaticLayout nowLayout;

    public FluidPrecipChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        nowColor = getResources().getColor(R.color.now_circle_color);
        init(context);
    }

    public FluidPrecipChart(Context context) {
        super(context);
        nowColor = getResources().getColor(R.color.now_circle_color);
        init(context);
    }

    public static List createSamplePrecipitation() {
        List precipitation = new ArrayList<>();
        // Produces 24 random amounts in [0, 2), used for the layout editor preview.
        for (int i = 0; i < 24; i++) {
            Splash.Precip precip = new Splash.Precip();
            precip.precipAmount = (float) (Math.random() * 2.0);
            precipitation.add(precip);
        }
        return precipitation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        fillPaint.setTextSize(textSize);
        TextPaint textPaint = new TextPaint(fillPaint);
        textPaint.setColor(Color.WHITE);

        //region Now line text
        int width = (int) Math.ceil(Layout.getDesiredWidth(nowText, textPaint));
        // The width is the text's desired width rounded up, so the centered label stays on one
        // line. The layout's size also sets the label box and the shift in drawNowLine.
        nowLayout = new StaticLayout(
                nowText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0f, true
        );
        //endregion
    }

    private void buildBubblePath() {
        fillPaint.setTextSize(textSize);
        bubblePath.reset();
        // The bubble fits the widest of the three labels plus padding on both sides. For example,
        // a 60px label with 3px padding gives 66px, and bubbleWidth becomes 79.2, where the dashed
        // lines start.
        float strLength = Math.max(Math.max(fillPaint.measureText(lightRainLabel),
                fillPaint.measureText(heavyRainLabel)), fillPaint.measureText(moderateRainLabel));
        strLength += textPadding * 2;

        // The bubble is drawn upward from the origin, so translating to a threshold's y puts it
        // just above that line, with its right edge sloping out at the bottom.
        bubblePath.moveTo(0, 0);
        bubblePath.lineTo(0, -textSize - fillPaint.descent());
        bubblePath.lineTo(strLength, -textSize - fillPaint.descent());
        bubblePath.lineTo(strLength * 1.2f, 0);
        bubblePath.lineTo(0, 0);
        bubbleWidth = strLength * 1.2f;
    }

    private void drawThreshold(String label, double value, int color, Canvas canvas) {
        if (maxAmount <= value && value > 3) {
            return;
        }

        // The position scales linearly. For example, with maxAmount 4 on a 200px view, the
        // threshold at 3 sits 150px above the bottom.
        float pos = (float) (getHeight() * (value / maxAmount));
        if (pos > getHeight()) {
            // A threshold above the top edge is drawn four text sizes below the top instead.
            pos = getHeight() - textSize * 4;
        }

        markerPath.reset();
        // The dashed line starts where the bubble ends, so it does not run under the label.
        markerPath.moveTo(bubbleWidth, getHeight() - pos);
        markerPath.lineTo(getWidth(), getHeight() - pos);

        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(markerPath, linePaint);

        // linePaint was just set up for dashed strokes, so it is reset before drawing plain filled
        // label text.
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.LEFT);

        linePaint.setColor(textColor);
        linePaint.setLinearText(true);
        linePaint.setSubpixelText(true);

        linePaint.setTextSize(textSize);

        canvas.save();
        canvas.translate(0, getHeight() - pos);
        bubblePaint.setStrokeWidth(2);
        bubblePaint.setColor(color);
        bubblePaint.setAlpha(240);
        bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(bubblePath, bubblePaint);
        canvas.restore();

        // The label sits on the bubble, with its baseline raised by the descent above the
        // threshold line.
        canvas.drawText(label, textPadding, getHeight() - pos - linePaint.descent(), linePaint);
    }

    private void drawNowLine(Canvas canvas) {
        // This shift happens before any early return. onDraw restores it before the marker is
        // drawn.
        canvas.translate(nowLayout.getWidth() / 2, 0);
        if (!showNow || precipitation.isEmpty()) {
            return;
        }

        // The step matches the area chart, e.g. 1000 / 24 = 41.67.
        float step = (float) getWidth() / precipitation.size();

        if (nowIndex == -1) {
            return;
        }
        linePaint.setPathEffect(dashEffect);
        linePaint.setColor(nowColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        // The dashed line starts half a box padding down, inside the label box.
        int b2 = boxPadding / 2;
        canvas.drawLine(nowIndex * step, b2, nowIndex * step, getHeight() - textBounds.height(), linePaint);

        fillPaint.setColor(nowColor);
        fillPaint.setStyle(Paint.Style.FILL);

        // The box is centered on the line. With the earlier half-width shift, its left edge lands
        // at nowIndex * step in view coordinates, so at index 0 the label starts at the view's
        // left edge.
        float x = nowIndex * step - nowLayout.getWidth() / 2;
        canvas.save();
        canvas.translate(x, b2);
        // The box extends half a box padding beyond the text on each side and at the bottom.
        canvas.drawRect(-b2, 0, nowLayout.getWidth() + b2, nowLayout.getHeight() + b2, fillPaint);
        // The text is nudged a further quarter box padding down inside the box.
        canvas.translate(0, b2 / 2);
        nowLayout.draw(canvas);
        canvas.restore();
    }

    private void init(Context context) {
        cornerRadius = context.getResources()
                .getDimension(R.dimen.rounded_corner_radius);
        cornerEffect = new CornerPathEffect(cornerRadius);
        // Label text is 12sp, and the dash and gap lengths are 6dp each.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        textColor = getResources().getColor(R.color.white);

        textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        dashEffect = new DashPathEffect(new float[]{radius, radius}, 0);

        fillColor = context.getResources().getColor(R.color.graph_fill_color);
        lightRainLabel = getResources().getString(R.string.perception_light_rain);
        moderateRainLabel = getResources().getString(R.string.perception_moderate_rain);
        heavyRainLabel = getResources().getString(R.string.perception_heavy_rain);
        markerSize = context.getResources().getDimension(R.dimen.marker_size);
        strokeWidth = context.getResources().getDimension(R.dimen.stroke_width);
        nowText = getContext().getString(R.string.now);
        boxPadding = getResources().getDimensionPixelSize(R.dimen.box_padding);

        buildBubblePath();
        // In the layout editor the chart shows random samples with the now line at index 4.
        if (isInEditMode()) {
            setPrecipitation(createSamplePrecipitation());
            nowIndex = 4;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!empty) {
            // Sample i is drawn at x = i * step and y = height - amount / maxAmount * height. For
            // example, 0.75 with maxAmount 1.5 on a 200px view gives y 100.
            float step = (float) getWidth() / precipitation.size();
            int height = getHeight();
            float orignY = getHeight();

            float pos = orignY - ((Float) precipitation.get(0)) / maxAmount * height;
            markerPath.reset();
            markerPath.moveTo(0, pos);

            fillPaint.setPathEffect(cornerEffect);
            fillPaint.setColor(fillColor);

            for (int i = 1; i < precipitation.size(); i++) {
                float t = (Float) precipitation.get(i);
                pos = getHeight() - t / maxAmount * height;
                markerPath.lineTo(i * step, pos);
            }
            // The outline closes along the bottom edge, reaching two corner radii past both sides
            // so the rounding from cornerEffect falls outside the view.
            markerPath.lineTo(precipitation.size() * step + cornerRadius * 2, getHeight());
            markerPath.lineTo(-cornerRadius * 2, getHeight());
            markerPath.close();

            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(markerPath, fillPaint);

            linePaint.setColor(fillColor);
        }
        linePaint.setPathEffect(dashEffect);
        // Thresholds are drawn even when the chart is empty. With the empty scale of 4, the 10
        // threshold is skipped by the first check in drawThreshold.
        drawThreshold(lightRainLabel, .3, 0xFFFDCA08, canvas);
        drawThreshold(moderateRainLabel, 3, 0xFFF05A24, canvas);
        drawThreshold(heavyRainLabel, 10, 0xFFC0272D, canvas);

        canvas.save();
        drawNowLine(canvas);
        canvas.restore();

        if (markerX >= 0 && isEnabled()) {
            drawMarker(canvas);
        }
    }

    private void drawMarker(Canvas canvas) {
        // Resetting drops the area's corner effect so the marker keeps sharp corners; onDraw sets
        // the effect again before the next fill.
        fillPaint.reset();

        markerPath.reset();
        // A downward triangle six marker sizes wide and four tall sits at the top, with a line
        // from its tip to the bottom.
        markerPath.moveTo(markerX - markerSize * 3, 0);
        markerPath.lineTo(markerX + markerSize * 3, 0);
        markerPath.lineTo(markerX, markerSize * 4);

        markerPath.close();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStrokeWidth(markerSize);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(markerPath, fillPaint);
        canvas.drawLine(markerX, markerSize * 4, markerX, getHeight(), fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //noinspection ConstantConditions
        getParent().requestDisallowInterceptTouchEvent(true);

        // A disabled chart still consumes the touch, so the parent cannot take the gesture, but
        // the marker does not move.
        if (!isEnabled()) {
            return true;
        }
        int w = getWidth();
        int count = precipitation.size();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            //noinspection ConstantConditions
            getParent().requestDisallowInterceptTouchEvent(true);
            // Rounds to the nearest sample. Width 480 and 24 samples give a step of 20, so x = 50
            // gives index 3 and markerX 60. The index is kept within the samples.
            int index = (int) ((event.getX() / ((float) getWidth() / precipitation.size())) + 0.5f);
            index = Math.max(0, Math.min(index, precipitation.size() - 1));
            markerX = index * ((float) getWidth() / precipitation.size());

            invalidate();
            // lastIndex is only updated while a listener is set.
            if (listener != null) {
                listener.onTouchStart();
                listener.onIndexChanged(index);
                lastIndex = index;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int index = (int) ((event.getX() / ((float) getWidth() / precipitation.size())) + 0.5f);
            index = Math.max(0, Math.min(index, precipitation.size() - 1));
            markerX = index * ((float) getWidth() / precipitation.size());

            // A move notifies the listener only when the nearest sample changes, but the marker is
            // redrawn on every move.
            if (listener != null && index != lastIndex) {
                listener.onIndexChanged(index);
                lastIndex = index;
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting or cancelling leaves the marker where it is. Only touching is cleared, which
            // lets setAnimationIndex move the marker again.
            touching = false;
            if (listener != null) {
                listener.onTouchEnd();
            }
        }
        return true;
    }

    //region Public Methods
    public void setAnimationIndex(int index) {
        this.animationIndex = index;
        // While a finger is down, only the index is stored, and the marker stays under the finger.
        if (!touching) {
            markerX = ((float) getWidth() / precipitation.size()) * index;
            invalidate();
        }
    }

    public void setListener(PrecipChartListener listener) {
        this.listener = listener;
    }

    public void setPrecipitation(List<Splash.Precip> precip) {
        // Samples keep their order, and nowIndex and maxAmount are recomputed from scratch on each
        // call.
        precipitation.clear();
        float maxValue = -1;
        long now = System.currentTimeMillis();
        nowIndex = precip.size() > 0 ? 0 : -1;
        for (Object p : precip) {
            Splash.Precip ep = ((Splash.Precip) p);
            if (maxValue < ep.precipAmount) {
                maxValue = ep.precipAmount;
            }
            Date dateTime = ep.getDateTime();
            if (dateTime != null) {
                if (dateTime.getTime() <= now) {
                    nowIndex = precipitation.size();
                }
            }
            precipitation.add(ep.precipAmount);
        }
        empty = precipitation.isEmpty() || maxValue == 0;
        if (empty) {
            maxAmount = 4;
        } else {
            // The scale is the largest amount rounded up to a multiple of 0.5, and at least 1.5.
            // For example, 2.2 gives 2.5, and 0.4 gives 1.5.
            maxAmount = (float) Math.max(1.5, Math.ceil(maxValue / .5) * .5);
        }
        invalidate();
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    public void setTextSize(float v) {
        // Only the bubble is rebuilt; the now label layout keeps the old size until the next size
        // change.
        this.textSize = v;
        buildBubblePath();
    }

    /**
     * On a touch down the chart calls onTouchStart and then onIndexChanged. It calls
     * onIndexChanged again on moves that change the sample, and onTouchEnd on up or cancel.
     */
    public interface PrecipChartListener {
        void onIndexChanged(int index);

        void onTouchStart();

        void onTouchEnd();
    }
    //endregion
}

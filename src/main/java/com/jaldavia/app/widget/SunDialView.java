/*
 * Draws a dashed circular dial, clipped so only the part above the time labels shows, with a dot
 * at each end of its horizontal diameter, a sun icon placed on the circle at a settable angle, and
 * start and end time strings at the bottom left and right. onMeasure works out the view size and
 * the two label rectangles from the text size and strings. onDraw reads those rectangles to size,
 * offset and clip the dial, so drawing relies on a prior measure pass. setTimes triggers a new
 * layout because label widths change the dial geometry, while setAngle only redraws.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldavia.app.R;

public class SunDialView extends View {
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dialWidth;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable sunDrawable;
    private Rect sunBounds = new Rect();
    /**
     * Degrees along the dial as drawSun reads them: 0 puts the sun at the left end, 90 at the top
     * and 180, the default, at the right end.
     */
    private float angle = 180.0f;
    private String startTime;
    /**
     * Filled by onMeasure; onDraw uses its width for the dial's horizontal inset, its top as the
     * clip line and its height as the vertical offset.
     */
    private Rect startLabelBounds = new Rect();
    private Rect endLabelBounds = new Rect();
    private String endTime;
    private float dotDiameter;
    private int backgroundColor;
    private float textSize;

    public SunDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Draws the sun drawable on the dial at the given angle.
     *
     * @param canvas
     * @param dialWidth
     * @param angle
     */
    private void drawSun(Canvas canvas, int dialWidth, float angle) {
        int radius = dialWidth / 2;
        float centerX = dialWidth / 2f;

        // Subtracting from dialWidth mirrors the cosine term, so the angle runs from the left end
        // over the top to the right. With dialWidth 200 and angle 45, 100 + 70.71 truncates to
        // 170, giving x 30, and y is 100 - 70 = 30.
        int xAxis = dialWidth - (int) (centerX + radius * Math.cos(Math.toRadians(angle)));
        int yAxis = radius - (int) (radius * Math.sin(Math.toRadians(angle)));

        int sunOffset = sunDrawable.getIntrinsicWidth() / 8;
        // Centres the drawable on (xAxis, yAxis) at its intrinsic size; the bottom is top plus the
        // full height, so an odd height is not shortened by halving.
        sunBounds.set(xAxis - sunDrawable.getIntrinsicWidth() / 2, yAxis - sunDrawable.getIntrinsicHeight() / 2,
                xAxis + sunDrawable.getIntrinsicWidth() / 2, yAxis - sunDrawable.getIntrinsicHeight() / 2 + sunDrawable
                        .getIntrinsicHeight());
        sunDrawable.setBounds(sunBounds);
        sunDrawable.draw(canvas);
    }

    private int computeDialWidth(int width) {
        // Shrinks the dial by half of each label's width so its ends sit under the label centres;
        // width 400 with two 40-pixel labels gives 360.
        return width - endLabelBounds.width() / 2 - startLabelBounds.width() / 2;
    }

    private void init(Context context) {
        dialWidth = context.getResources().getDimensionPixelSize(R.dimen.sundial_width);

        strokePaint.setStyle(Paint.Style.STROKE);

        // Dashes and gaps are both 2dp long.
        float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0f));

        strokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.sundial_stroke));
        strokePaint.setColor(getResources().getColor(R.color.sun_dial_stroke));

        textPaint.setColor(strokePaint.getColor());

        sunDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sundial);

        dotDiameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources()
                .getDisplayMetrics());
        backgroundColor = context.getResources().getColor(R.color.actual_weather_background_color);

        textSize = context.getResources().getDimension(R.dimen.sundial_text_size);

        // Sample times and a 45 degree angle let the layout editor preview show labels and a
        // placed sun.
        if (isInEditMode()) {
            startTime = "07:00";
            endTime = "23:00";
            angle = 45f;
        }
    }

    public void setTimes(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // Remeasures rather than just redrawing, because label widths set the dial's width and
        // inset.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dialWidth = computeDialWidth(getWidth());
        int half = dialWidth / 2;
        textPaint.setColor(Color.RED);

        // Restrict drawing to the area above the time labels

        canvas.save();
        // Clipping at the labels' top hides the lower part of the circle.
        canvas.clipRect(0, 0, getWidth(), startLabelBounds.top);
        // Moves the origin right by half the start label width, so x 0 and x dialWidth below fall
        // at the centres of the start and end labels.
        canvas.translate(startLabelBounds.width() / 2, startLabelBounds.height());

        // The end dots are filled using textPaint in the stroke colour; it becomes white again
        // before the labels are drawn.
        textPaint.setColor(strokePaint.getColor());
        // Draw the dial
        canvas.drawCircle(half, half, dialWidth / 2f, strokePaint);
        // Draw end dots
        canvas.drawCircle(0, half, dotDiameter / 2f, textPaint);
        canvas.drawCircle(dialWidth, half, dotDiameter / 2f, textPaint);

        drawSun(canvas, dialWidth, angle);

        canvas.restore();

        textPaint.setTextSize(textSize);

        // Draw the start and stoptimes
        textPaint.setColor(Color.WHITE);
        if (startTime != null) {
            // Both labels use the view's bottom edge as their baseline, since onMeasure sets both
            // rectangles' bottom to the measured height.
            canvas.drawText(startTime, startLabelBounds.left, startLabelBounds.bottom, textPaint);
        }

        if (endTime != null) {
            canvas.drawText(endTime, endLabelBounds.left, startLabelBounds.bottom, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        textPaint.setTextSize(textSize);

        // Cleared first so a null start time gives a zero label height in the size arithmetic
        // below.
        startLabelBounds.set(0, 0, 0, 0);
        if (startTime != null) {
            textPaint.getTextBounds(startTime, 0, startTime.length(), startLabelBounds);
        }

        // With neither dimension constrained there is nothing to derive the other from.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("Width or height needs to be specified");
        }

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // Height 120 with a 20-pixel label gives width 200.
            measuredWidth = (measuredHeight - startLabelBounds.height()) * 2;
        } else {
            computeDialWidth(measuredWidth);
            // Width 400 with a 20-pixel label gives height 220.
            measuredHeight = measuredWidth / 2 + startLabelBounds.height();
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        endLabelBounds.set(0, 0, 0, 0);
        // The label rectangles are rebuilt here with height textSize at the bottom edge, replacing
        // the tight text bounds used for sizing above; onDraw reads these.
        endLabelBounds.set(getMeasuredWidth(), (int) (getMeasuredHeight() - textSize), getMeasuredWidth(),
                getMeasuredHeight());

        if (endTime != null) {
            float l = textPaint.measureText(endTime);
            // Right-aligns the end label: 400 - 39.6 - 0.5 = 359.9 truncates to 359.
            endLabelBounds.left = (int) (getMeasuredWidth() - l - 0.5f);
        }

        startLabelBounds.set(0, (int) (getMeasuredHeight() - textSize), 0, getMeasuredHeight());

        if (startTime != null) {
            float l = textPaint.measureText(startTime);
            // Adding 0.5 before truncating rounds the width, so 39.6 becomes 40.
            startLabelBounds.right = (int) (l + 0.5f);
        }
    }

    public void setAngle(float angle) {
        this.angle = angle;
        // Only redraws, since the angle does not affect the measured size.
        invalidate();
    }
}

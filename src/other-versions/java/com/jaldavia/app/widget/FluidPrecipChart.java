/*
 * Custom view that draws precipitation amounts as a filled curve with rounded corners. Over it sit
 * three dashed threshold lines with labels (0.3, 3 and 10 on the same scale), an optional "now"
 * marker and a draggable pointer. setPrecipitation stores the amounts, picks the now index and
 * works out the vertical scale, and onDraw maps each amount to a height of amount / scaleMax. A
 * touch snaps the pointer to the nearest point and reports drag start, index changes and drag end
 * to a PointerListener; setAnimationIndex moves the pointer only when no drag is in progress.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.content.res.Resources;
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

  private float textSize;
  private float labelPadding;
  private int textColor;
  private int fillColor;
  private float cornerRadius;

  private List<Float> precipAmounts = new ArrayList<>(50);
  private Path legendPath = new Path();
  /**
   * Set to 1.2 times the widest label plus padding; the dashed threshold lines start at this x.
   */
  private float legendWidth; // calculated
  /**
   * The amount that fills the whole view height: 4 with no data, otherwise the largest amount
   * rounded up to a multiple of 0.5, but never below 1.5.
   */
  private float scaleMax;
  private String heavyLabel;
  private String moderateLabel;
  private String lightLabel;
  private int nowPadding;
  private String nowLabel;

  private PathEffect cornerEffect;
  private DashPathEffect dashEffect;

  private Path drawPath = new Path();
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
  private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private float pointerX = -1;
  private float pointerWidth;
  private float legendStroke;

  private boolean dragging;
  private int lastIndex = -1;
  private PointerListener listener;

  private boolean noData = true;
  private StaticLayout nowLayout;
  /**
   * -1 when there is no data, in which case no now marker is drawn.
   */
  private int nowIndex; // current datapoint index

  private boolean showNow = true;

  public FluidPrecipChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Draws a downward triangle six pointer widths wide and four tall at the top, then a line from
   * its tip to the bottom. The reset clears the corner effect that onDraw leaves on fillPaint.
   */
  private void drawPointer(Canvas canvas) {
    fillPaint.reset();
    drawPath.reset();
    drawPath.moveTo(pointerX - (pointerWidth * 3), 0);
    drawPath.lineTo(pointerX + (pointerWidth * 3), 0);
    drawPath.lineTo(pointerX, (pointerWidth * 4));
    drawPath.close();
    fillPaint.setColor(Color.BLACK);
    fillPaint.setStrokeWidth(pointerWidth);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    canvas.drawPath(drawPath, fillPaint);
    canvas.drawLine(pointerX, (pointerWidth * 4), pointerX, getHeight(), fillPaint);
  }

  private Rect nowBounds = new Rect();

  private void drawLegend(String text, double height, int color, Canvas canvas) {

    // A line at or above the top of the scale is skipped unless its height is 3 or less. With
    // scaleMax 1.5, heavy (10) is skipped, but moderate (3) passes and is clamped below the top.
    if ((scaleMax <= height) && (height > 3)) {
      // top label, do not draw
      return;
    }

    // Height above the bottom in pixels. For example, 0.3 with scaleMax 1.5 on a 200 px view gives
    // 40 px, so the line is at y 160.
    float percent = (float) (height / ((double) scaleMax) * getHeight());
    if (percent > getHeight()) {
      percent = getHeight() - (textSize * 4);
    }
    drawPath.reset();
    drawPath.moveTo(legendWidth, getHeight() - percent);
    drawPath.lineTo(getWidth(), getHeight() - percent);
    linePaint.setAntiAlias(true);
    linePaint.setPathEffect(dashEffect);
    linePaint.setColor(color);
    linePaint.setStrokeWidth(legendStroke);
    linePaint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(drawPath, linePaint);

    linePaint.reset();
    linePaint.setAntiAlias(true);
    linePaint.setTextAlign(Paint.Align.LEFT);
    linePaint.setColor(textColor);
    linePaint.setLinearText(true);
    linePaint.setSubpixelText(true);
    linePaint.setTextSize(textSize);

    // The tag path has its base at y 0 and rises into negative y, so moving to the line's y makes
    // the tag sit on the line.
    canvas.save();
    canvas.translate(0, getHeight() - percent);
    backgroundPaint.setStrokeWidth(2f);
    backgroundPaint.setColor(color);
    backgroundPaint.setAlpha(240);
    backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    canvas.drawPath(legendPath, backgroundPaint);
    canvas.restore();
    // The baseline is placed one descent above the line, so descenders stay inside the tag.
    canvas.drawText(text, labelPadding, getHeight() - percent - linePaint.descent(), linePaint);
  }

  private void drawNowLabel(Canvas canvas) {

    // This shift, which happens even before the early returns, is undone by the save and restore
    // around this call in onDraw.
    canvas.translate(nowLayout.getWidth() / 2, 0);

    if (!showNow) {
      return;
    }

    if (precipAmounts.isEmpty()) {
      return;
    }

    float step = getWidth() / (float) precipAmounts.size();

    if (nowIndex == -1) {
      // do not draw anything
      return;
    }

    // line
    linePaint.setPathEffect(dashEffect);
    linePaint.setColor(Color.rgb(0, 159, 227));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(legendStroke);
    int padding = nowPadding / 2;
    canvas.drawLine(step * nowIndex, padding, step * nowIndex, getHeight() - nowBounds.height(), linePaint);

    // draw background
    fillPaint.setColor(Color.rgb(0, 159, 227));
    fillPaint.setStyle(Paint.Style.FILL);

    canvas.save();
    // Centres the label box on the marker's x, half the padding below the top.
    canvas.translate(-nowLayout.getWidth() / 2 + step * nowIndex, padding);
    canvas.drawRect(-padding, 0, nowLayout.getWidth() + padding, nowLayout.getHeight() + padding, fillPaint);

    // draw text layout
    canvas.translate(0, padding / 2);
    nowLayout.draw(canvas);
    canvas.restore();
  }

  /**
   * Gives 24 random amounts between 0 and 2 with no times, for the layout editor preview.
   */
  public static List<Splash.Precip> createPreviewData() {

    List<Splash.Precip> precipAmounts = new ArrayList<>();
    for (int i = 0; i < 24; ++i) {
      Splash.Precip precip = new Splash.Precip();
      precip.precipAmount = (float) (Math.random() * 2);
      precipAmounts.add(precip);
    }
    return precipAmounts;
  }

  private void init(Context context) {

    Resources resources = context.getResources();
    cornerRadius = resources.getDimension(R.dimen.precip_corner_radius);
    cornerEffect = new CornerPathEffect(cornerRadius);
    textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    textColor = getResources().getColor(R.color.precip_text_color);

    labelPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    dashEffect = new DashPathEffect(new float[]{width, width}, 0);

    fillColor = resources.getColor(R.color.precip_fill_color);

    // Content
    lightLabel = getResources().getString(R.string.precip_label_light);
    moderateLabel = getResources().getString(R.string.precip_label_moderate);
    heavyLabel = getResources().getString(R.string.precip_label_heavy);

    pointerWidth = resources.getDimension(R.dimen.splash_pointer_width);
    legendStroke = resources.getDimension(R.dimen.precip_legend_stroke);

    nowLabel = getContext().getString(R.string.precip_label_now);
    nowPadding = getResources().getDimensionPixelSize(R.dimen.precip_now_padding);

    // Needs textSize and the three labels set above. In the editor preview, nowIndex is then moved
    // to 4.
    updateLegendPath();
    if (isInEditMode()) {
      setPrecipitation(createPreviewData());
      nowIndex = 4;
    }
  }

  /**
   * Measures with fillPaint, so its text size is set first. The tag rises textSize plus descent
   * above its base, and its right edge slants out to 1.2 times the width at the base.
   */
  private void updateLegendPath() {

    fillPaint.setTextSize(textSize);
    legendPath.reset();
    float width = Math.max(Math.max(fillPaint.measureText(lightLabel), fillPaint.measureText(heavyLabel)),
                           fillPaint.measureText(moderateLabel)) + (labelPadding * 2);
    legendPath.moveTo(0, 0);
    legendPath.lineTo(0, -textSize - fillPaint.descent());
    legendPath.lineTo(width, -textSize - fillPaint.descent());
    legendPath.lineTo(width * 1.2f, 0);
    legendPath.lineTo(0, 0);
    legendWidth = width * 1.2f;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);
    if (!noData) {

      // Spreads the points over the width: 24 points on 960 px give a step of 40, so point i is at
      // x = 40i and the last one at 920.
      float step = getWidth() / (float) precipAmounts.size();
      // Draw precipitation fill
      int height = getHeight();
      float percent = precipAmounts.get(0) / scaleMax;
      drawPath.reset();
      drawPath.moveTo(0, getHeight() - percent * height);
      fillPaint.setPathEffect(cornerEffect);
      fillPaint.setColor(fillColor);
      for (int i = 1; i < precipAmounts.size(); ++i) {
        percent = precipAmounts.get(i) / scaleMax;
        drawPath.lineTo(i * step, getHeight() - percent * height);
      }
      // The closing edge runs along the bottom and reaches past both sides by twice the corner
      // radius, so the rounded closing corners fall outside the view.
      drawPath.lineTo((precipAmounts.size() * step) + (cornerRadius * 2), getHeight());
      drawPath.lineTo(-(cornerRadius * 2), getHeight());
      drawPath.close();
      fillPaint.setStyle(Paint.Style.FILL);
      canvas.drawPath(drawPath, fillPaint);
      linePaint.setColor(fillColor);
    }

    linePaint.setPathEffect(dashEffect);

    drawLegend(lightLabel, 0.3, -144888, canvas);
    drawLegend(moderateLabel, 3, -1025500, canvas);
    drawLegend(heavyLabel, 10, -4184275, canvas);

    // drawNowLabel translates the canvas, so it is wrapped in save and restore.
    canvas.save();
    drawNowLabel(canvas);
    canvas.restore();
    // pointerX stays -1 until a touch or setAnimationIndex places it.
    if ((pointerX >= 0) && isEnabled()) {
      drawPointer(canvas);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Builds the white "now" label layout at its natural width before onDraw first needs it;
    // changing textSize later takes effect only on the next size change.
    fillPaint.setTextSize(textSize);
    TextPaint paint = new TextPaint(fillPaint);
    paint.setColor(Color.WHITE);
    nowLayout =
            new StaticLayout(nowLabel, paint, (int) Math.ceil(Layout.getDesiredWidth(nowLabel, paint)), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Asked even when the view is disabled, so a scrolling parent does not take the gesture.
    getParent().requestDisallowInterceptTouchEvent(true);

    if (!isEnabled()) {
      return true;
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      dragging = true;
      getParent().requestDisallowInterceptTouchEvent(true);

      // Rounds to the nearest index: width 960 with 24 points gives step 40, so x = 59 maps to 1
      // and x = 61 to 2. The index is kept within the amounts.
      int currentIndex = (int) (event.getX() / (getWidth() / (float) precipAmounts.size()) + 0.5f);
      currentIndex = Math.max(0, Math.min(currentIndex, precipAmounts.size() - 1));
      pointerX = currentIndex * (getWidth() / (float) precipAmounts.size());
      invalidate();

      if (listener != null) {
        listener.onDragStart();
        listener.onIndexChanged(currentIndex);
        lastIndex = currentIndex;
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int currentIndex = (int) (event.getX() / (getWidth() / (float) precipAmounts.size()) + 0.5f);
      currentIndex = Math.max(0, Math.min(currentIndex, precipAmounts.size() - 1));
      pointerX = currentIndex * (getWidth() / (float) precipAmounts.size());
      // Reports only changes of index, so moves within the same point send nothing.
      if (listener != null && currentIndex != lastIndex) {
        listener.onIndexChanged(currentIndex);
        lastIndex = currentIndex;
      }
      invalidate();
    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

      // Release only clears the flag and notifies the listener; the pointer stays where the finger
      // left it.
      dragging = false;
      if (listener != null) {
        listener.onDragEnd();
      }
    }

    return true;
  }

  private int animationIndex;

  public void setAnimationIndex(int index) {
    // Stored even during a drag, when the pointer follows the finger instead.
    animationIndex = index;
    if (dragging) {
      return;
    }
    pointerX = getWidth() / (float) precipAmounts.size() * index;
    invalidate();
  }

  public void setListener(PointerListener listener) {
    this.listener = listener;
  }

  public void setPrecipitation(List<Splash.Precip> data) {

    precipAmounts.clear();
    long time = System.currentTimeMillis();
    // Starts at the first point. Each item timed at or before now moves it to that item's
    // position, so with ascending times it ends on the latest point that is not in the future.
    nowIndex = data.size() > 0 ? 0 : -1;
    float maxValue = -1;
    for (Splash.Precip precip : data) {
      maxValue = maxValue < precip.precipAmount ? precip.precipAmount : maxValue;
      Date dateTime = precip.getDateTime();
      if ((dateTime != null) && (dateTime.getTime() <= time)) {
        nowIndex = precipAmounts.size();
      }
      precipAmounts.add(precip.precipAmount);
    }
    // Amounts that are all zero count as no data: no curve is drawn, only the threshold lines on a
    // fixed scale of 4.
    noData = precipAmounts.isEmpty() || (maxValue == 0);

    if (noData) {
      scaleMax = 4;
    } else {
      // For example, a maximum of 2.3 rounds up to 2.5, while 0.4 rounds to 0.5 and is then raised
      // to 1.5.
      scaleMax = (float) Math.max(1.5, Math.ceil(maxValue / 0.5) * 0.5);
    }

    invalidate();
  }

  public void setShowNow(boolean showNow) {
    this.showNow = showNow;
  }

  /**
   * Rebuilds the tag shape for the new size without redrawing.
   */
  public void setTextSize(float textSize) {
    this.textSize = textSize;
    updateLegendPath();
  }

  /**
   * Called from onTouchEvent: onDragStart then onIndexChanged on touch down, onIndexChanged on
   * each move to a new index, and onDragEnd on release or cancel.
   */
  public interface PointerListener {

    void onDragStart();

    void onIndexChanged(int index);

    void onDragEnd();
  }
}

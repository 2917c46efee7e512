/*
 * Draws a ring-shaped progress indicator: a full background circle and, over it, an arc whose
 * sweep is progress over maxProgress times 360 degrees, starting at startAngle. Progress changes
 * either directly through setProgress, which stops any running animation and leaves indeterminate
 * mode, or through animateProgress, whose ValueAnimator feeds each frame back through
 * setProgressInternal. In indeterminate mode a Runnable on handler re-posts itself every 1500 ms
 * and starts a fresh 0-to-max animation each time, while the animator listener also rotates
 * startAngle. onMeasure keeps the view square and fits arcBounds inside it, and
 * onDetachedFromWindow stops both the animator and the posted runnable.
 */
package com.lorvania.sremoconlite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {
  /**
   * Oval the ring is drawn in; it starts empty and is only set by onMeasure, so nothing visible is
   * drawn before the first measure pass.
   */
  private RectF arcBounds;
  private Paint backgroundPaint;
  private float backgroundBarWidth;
  private int backgroundColor;
  private boolean clockwise;
  private int color;
  private float progress;
  private Paint progressPaint;
  private float progressBarWidth;
  private float maxProgress;
  private boolean indeterminate;

  // Animation
  private ValueAnimator animator;
  /**
   * Created anew by every setIndeterminate call on the calling thread's looper; it is null until
   * the first such call, which is why each cleanup path checks it first.
   */
  private Handler handler;
  private Runnable spinRunnable;
  /**
   * Angle where the arc starts, in Canvas degrees measured clockwise from the 3 o'clock position,
   * so 270 is the top of the ring.
   */
  private float startAngle;

  /**
   * Sets every default first, then overrides each from the XML attributes by index into the
   * CircularProgressView styleable, so an attribute left out keeps its default. The paints are
   * built only after the reads so they pick up the final colours and widths.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    progress = 0f;
    maxProgress = 100f;
    progressBarWidth = getResources().getDimension(R.dimen.default_stroke_width);
    backgroundBarWidth = getResources().getDimension(R.dimen.default_background_stroke_width);
    color = Color.BLACK;
    backgroundColor = Color.GRAY;
    clockwise = true;
    indeterminate = false;
    startAngle = 270f;
    arcBounds = new RectF();

    TypedArray a =
        context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressView, 0, 0);
    try {
      progress = a.getFloat(3, progress);
      maxProgress = a.getFloat(4, maxProgress);
      indeterminate = a.getBoolean(2, indeterminate);
      progressBarWidth = a.getDimension(6, progressBarWidth);
      backgroundBarWidth = a.getDimension(1, backgroundBarWidth);
      color = a.getInt(5, color);
      backgroundColor = a.getInt(0, backgroundColor);
    } finally {
      // Done in finally so the TypedArray is released even if one of the reads throws.
      a.recycle();
    }

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(backgroundColor);
    backgroundPaint.setStyle(Paint.Style.STROKE);
    backgroundPaint.setStrokeWidth(backgroundBarWidth);
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(color);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(progressBarWidth);

    // While indeterminate, schedules its next run before starting the 1500 ms animation, so each
    // cycle starts as the previous one ends; once indeterminate is false it does not re-post and
    // the loop stops.
    spinRunnable = new Runnable() {
      public void run() {
        if (indeterminate) {
          handler.postDelayed(spinRunnable, 1500);
          setProgressWithAnimation(maxProgress);
        }
      }
    };
  }

  /**
   * The width setters need requestLayout because onMeasure computes arcBounds from the stroke
   * widths; invalidate then repaints.
   */
  private void redraw() {
    requestLayout();
    invalidate();
  }

  /**
   * Caller-driven updates (animating false) cancel the animator and drop out of indeterminate
   * mode, while animator frames pass true so they never cancel themselves. Only the upper bound is
   * clamped: 150 with a maximum of 100 stores 100. Example: setProgress(40) while spinning
   * cancels, setIndeterminate(false) zeroes progress, then 40 is stored.
   */
  private void setProgressInternal(float value, boolean animating) {
    if (!animating && animator != null) {
      animator.cancel();
      if (indeterminate) {
        setIndeterminate(false);
      }
    }
    progress = value <= maxProgress ? value : maxProgress;
    invalidate();
  }

  /**
   * Resets direction and start angle, removes any queued spin and cancels the animator before
   * switching, so a new loop never runs beside an old one. Turning it on posts the spin at once;
   * turning it off zeroes progress, passing animating=true so the cancel already done here is
   * skipped.
   */
  public void setIndeterminate(boolean value) {
    indeterminate = value;
    clockwise = true;
    startAngle = 270f;

    if (handler != null) {
      handler.removeCallbacks(spinRunnable);
    }
    if (animator != null) {
      animator.cancel();
    }
    handler = new Handler();

    if (indeterminate) {
      handler.post(spinRunnable);
    } else {
      setProgressInternal(0f, true);
    }
  }

  /**
   * Always animates from 0, not from the current progress, and replaces any running animation.
   * Frames go through setProgressInternal, so the clamp to maxProgress still applies to every
   * frame.
   */
  public void animateProgress(float value, int duration) {
    if (animator != null) {
      animator.cancel();
    }
    // The animation runs from 0 to value. Each step moves startAngle by 3.6
    // degrees per unit, so 25 gives 270 + 90 = 360 when clockwise.
    animator = ValueAnimator.ofFloat(0f, value);
    animator.setDuration(duration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator va) {
        float value = (Float) va.getAnimatedValue();
        setProgressInternal(value, true);
        if (indeterminate) {
          float angle = 360f * value / 100f;
          startAngle = (clockwise ? 270f + angle : 270f - angle);
        }
      }
    });
    animator.start();
  }

  public CircularProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public float getBackgroundProgressBarWidth() {
    return backgroundBarWidth;
  }

  public int getColor() {
    return color;
  }

  public float getProgress() {
    return progress;
  }

  public float getProgressBarWidth() {
    return progressBarWidth;
  }

  public float getProgressMax() {
    return maxProgress;
  }

  /**
   * Stops the animator and any queued spin so neither keeps updating the view after it has left
   * the window.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (animator != null) {
      animator.cancel();
    }
    if (handler != null) {
      handler.removeCallbacks(spinRunnable);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Arc proportional to progress over the maximum, in the current direction
    float sweepAngle = (clockwise ? 360 : -360) * progress / maxProgress;
    // The background circle is drawn first so the progress arc paints over it.
    canvas.drawOval(arcBounds, backgroundPaint);
    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
  }

  /**
   * readAttributes only records the indeterminate flag from XML; the spin loop starts here, once
   * inflation is done, through setIndeterminate.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (indeterminate) {
      setIndeterminate(true);
    }
  }

  /**
   * Uses the smaller of the two default sizes for both dimensions so the view is always square.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int heightDefSize =
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    int widthDefSize =
        getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

    int circleDefSize = Math.min(widthDefSize, heightDefSize);
    setMeasuredDimension(circleDefSize, circleDefSize);

    // Insets the bounds by half the wider stroke so no stroke is clipped at the edge: a size of
    // 200 with strokes 8 and 4 gives bounds from 4 to 196.
    float maxStrokeWidth = (progressBarWidth > backgroundBarWidth ? progressBarWidth : backgroundBarWidth);
    arcBounds.set(maxStrokeWidth / 2f,
                  maxStrokeWidth / 2f,
                  circleDefSize - maxStrokeWidth / 2f,
                  circleDefSize - maxStrokeWidth / 2f);
  }

  @Override
  public void setBackgroundColor(int value) {
    backgroundColor = value;
    backgroundPaint.setColor(backgroundColor);
    redraw();
  }

  public void setBackgroundProgressBarWidth(float width) {
    backgroundBarWidth = width;
    backgroundPaint.setStrokeWidth(backgroundBarWidth);
    redraw();
  }

  public void setColor(int value) {
    color = value;
    progressPaint.setColor(color);
    redraw();
  }

  public void setOnIndeterminateModeChangeListener(OnIndeterminateModeChangeListener value) {
  }

  public void setOnProgressChangedListener(OnProgressChangedListener value) {
  }

  public void setProgress(float value) {
    setProgressInternal(value, false);
  }

  public void setProgressBarWidth(float width) {
    progressBarWidth = width;
    progressPaint.setStrokeWidth(progressBarWidth);
    redraw();
  }

  public void setProgressMax(float value) {
    // Negative values fall back to 100; zero is accepted as given.
    maxProgress = value >= 0 ? value : 100;
    redraw();
  }

  public void setProgressWithAnimation(float value) {
    // Uses 1500 ms, the same period at which the spin loop re-posts itself.
    animateProgress(value, 1500);
  }

  public interface OnProgressChangedListener {
  }

  public interface OnIndeterminateModeChangeListener {
  }
}

/*
 * Draws a countdown ring: a faint full circle, with a coloured arc from twelve o'clock whose sweep
 * is progress percent of 360 degrees. setProgress cancels any running countdown and draws the new
 * value. It then drives a linear ValueAnimator from that value down to 0 over countTime ms. Each
 * distinct integer step updates the field, redraws the view and goes to the listener. countTime is
 * read only when setProgress starts the animator, while the listener is read at every step.
 * stopAnim detaches the listener before cancelling, so a stopped countdown reports nothing more.
 */
package com.brimetix.littlesnail.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 倒计时圆环: a ring whose arc runs down from the progress given to setProgress to 0 within the
 * count time, reporting every new value to the listener (0 last).
 */
public class CountDowmCircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Fixed in the constructor at 3dp in pixels. onDraw also uses it to inset the oval so the
     * stroke is not clipped at the view's edges.
     */
    private final float strokeWidth;

    private int progressColor = Color.BLACK;
    private int ringColor = 0x33000000;
    /** 0..100 */
    private int progress;
    /** 倒计时总时长, ms */
    private int countTime = 5000;

    private ValueAnimator animator;
    private OnCountdownProgressListener countdownProgressListener;

    public interface OnCountdownProgressListener {
        void onProgress(int progress);
    }

    public CountDowmCircleProgressBar(Context context) {
        this(context, null);
    }

    public CountDowmCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDowmCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setCountTime(int countTime) {
        this.countTime = countTime;
    }

    public void setCountdownProgressListener(OnCountdownProgressListener listener) {
        this.countdownProgressListener = listener;
    }

    /**
     * Shows the given progress and starts counting it down to 0 within the count time.
     */
    public void setProgress(int progress) {
        // The previous animator is cancelled first; otherwise two animators would both write
        // progress and call the listener.
        stopAnim();
        this.progress = progress;
        invalidate();
        // Counts from the shown value down to 0. For example, progress 100 with countTime 5000
        // steps down by one about every 50 ms and ends at 0.
        animator = ValueAnimator.ofInt(progress, 0);
        animator.setDuration(countTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // ValueAnimator fires every frame while the int often stays the same. Skipping
                // unchanged values means the listener sees each number once, and the first frame,
                // which equals the start value, is not reported.
                if (value == CountDowmCircleProgressBar.this.progress) {
                    return;
                }
                CountDowmCircleProgressBar.this.progress = value;
                invalidate();
                if (countdownProgressListener != null) {
                    countdownProgressListener.onProgress(value);
                }
            }
        });
        animator.start();
    }

    /**
     * Stops the countdown where it is; the listener gets no further values.
     */
    public void stopAnim() {
        // Listeners are removed before cancel, so nothing more from this animator reaches
        // countdownProgressListener.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // The ring fits the smaller of the padded width and height and is centred in the other
        // direction. For example, 200x100 content with no padding gives size 100, left 50 and top
        // 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Inset by half the stroke, because a stroke is drawn centred on its path and its outer
        // half would otherwise be cut off.
        oval.set(left + half, top + half, left + size - half, top + size - half);

        paint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        // 从12点钟方向开始顺时针绘制剩余部分
        paint.setColor(progressColor);
        // Progress 25 gives a sweep of 90 degrees from -90, that is from twelve to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}

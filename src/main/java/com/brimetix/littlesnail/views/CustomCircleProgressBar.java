/*
 * Draws a loading disc: a filled inner circle, surrounded by a stroked arc from twelve o'clock
 * whose sweep follows progress. setProgress replaces any running animator with one that climbs
 * linearly from 0 to the given value in CIRCLE_TIME ms and restarts forever, so the arc keeps
 * refilling. stopAnim removes the animator and resets progress to 0, so the arc disappears. One
 * Paint serves both passes, so onDraw switches it between fill and stroke and sets the colour on
 * every frame.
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
 * 钥匙开门的loading环: a disc in the inside colour with an arc in the outside colour around it.
 * setProgress fills the arc from 0 to the given progress and starts again, until stopAnim.
 */
public class CustomCircleProgressBar extends View {

    /** 一圈的时长, ms */
    private static final int CIRCLE_TIME = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    private int insideColor = Color.WHITE;
    private int outsideColor = Color.BLUE;
    /** 0..100 */
    private int progress;

    private ValueAnimator animator;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp in pixels. It is applied to the paint in onDraw just before the arc, since the fill
        // pass shares the same Paint.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setInsideColor(int color) {
        this.insideColor = color;
        invalidate();
    }

    public void setOutsideColor(int color) {
        this.outsideColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        stopAnim();
        // Unlike the countdown bar, the value passed in is the end of each cycle, not a value to
        // display. setProgress(75) fills three quarters of the ring every second and then starts
        // over.
        animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(CIRCLE_TIME);
        animator.setInterpolator(new LinearInterpolator());
        // INFINITE with RESTART jumps back to 0 at each cycle instead of running backwards, which
        // gives the refill effect.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CustomCircleProgressBar.this.progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the loading and empties the arc.
     */
    public void stopAnim() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        // Reset even when no animator ran, so a call always leaves an empty arc.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);

        // 内圈
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(insideColor);
        // The radius size/2 - strokeWidth reaches exactly the arc's inner edge, whose centre line
        // sits at size/2 - strokeWidth/2. For example, size 100 with stroke 8 gives a disc of
        // radius 42 inside an arc band from 42 to 50.
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 2 - strokeWidth, paint);
        // 外圈进度
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(outsideColor);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}

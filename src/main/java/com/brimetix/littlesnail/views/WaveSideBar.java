/*
 * Draws an index column at the right edge and turns touches on it into item choices. onTouchEvent
 * claims a gesture only when it starts within barWidth of the right edge, then maps every y to an
 * item through select. select reports a change at once; in lazy mode it only stores the change,
 * and notifySelected reports it on up or cancel. onDraw reads the shared touching, touchY and
 * currentIndex state. While a finger is down, items within four item heights of it move left by a
 * cosine-shaped amount, and the chosen item is drawn enlarged in a circle further left.
 */
package com.brimetix.littlesnail.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引栏: the index items stand in a column at the right edge. While a finger is on the
 * column the items near it bend out to the left like a wave and the chosen one is shown in a
 * circle beside it. The chosen item is reported at once, or when the finger lifts with
 * setLazyRespond(true).
 */
public class WaveSideBar extends View {

    private static final int TEXT_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF3C7AFF;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12sp in pixels. Item height, bar width and wave size all scale from it, so they follow the
     * user's font scale.
     */
    private final float textSize;
    private final float itemHeight;
    private final float barWidth;
    /** 波浪最大偏移 */
    private final float waveOffset;

    private String[] indexItems = new String[0];
    private boolean lazyRespond;
    private OnSelectIndexItemListener onSelectIndexItemListener;

    private boolean touching;
    private float touchY;
    /**
     * -1 means nothing is chosen. It is reset for new items and on each new touch, so the first
     * item touched is reported even when it matches the previous choice.
     */
    private int currentIndex = -1;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        itemHeight = textSize * 1.6f;
        barWidth = textSize * 2;
        waveOffset = textSize * 4;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(SELECTED_COLOR);
    }

    public void setIndexItems(String... indexItems) {
        // currentIndex is reset because an old index may point past the end of the new array.
        this.indexItems = indexItems;
        currentIndex = -1;
        invalidate();
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.onSelectIndexItemListener = listener;
    }

    /** 第一项的顶部: the column is centred vertically */
    private float firstItemTop() {
        // (height - items * itemHeight) / 2. For example, 10 items of 32 px in a 400 px view start
        // at 40. The value turns negative when the items are taller than the view, and the first
        // rows then start above the top edge.
        return (getHeight() - itemHeight * indexItems.length) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items there is nothing to select, and returning false lets the touch reach views
        // underneath.
        if (indexItems.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只响应索引栏上的按下
                if (event.getX() < getWidth() - barWidth) {
                    // Refusing the down means no MOVE or UP from this gesture arrives here, so
                    // touches left of the bar pass through.
                    return false;
                }
                touching = true;
                currentIndex = -1;
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // In lazy mode this is the only report, for the item last under the finger. In
                // immediate mode, select has already sent it.
                if (lazyRespond && currentIndex >= 0) {
                    notifySelected();
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(float y) {
        touchY = y;
        // The cast truncates towards zero, and the clamp keeps a finger above or below the column
        // on the first or last item. For example, with top 40 and item height 32, y 100 gives
        // 60/32 = 1.
        int index = (int) ((y - firstItemTop()) / itemHeight);
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        if (index != currentIndex) {
            currentIndex = index;
            if (!lazyRespond) {
                notifySelected();
            }
        }
        // Redraws even when the index is unchanged, because the wave follows touchY.
        invalidate();
    }

    private void notifySelected() {
        if (onSelectIndexItemListener != null) {
            onSelectIndexItemListener.onSelectIndexItem(indexItems[currentIndex]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = firstItemTop();
        float centerX = getWidth() - barWidth / 2;
        // 控件不比索引栏宽时没有波浪
        float wave = Math.max(0, Math.min(waveOffset, getWidth() - barWidth));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically in an item; font top is negative and bottom positive. For
        // example, with top -11 and bottom 3 in a 19 px item, the baseline is (19 - 3 + 11) / 2 =
        // 13.5 below the item's top.
        float baseline = (itemHeight - metrics.bottom - metrics.top) / 2;
        for (int i = 0; i < indexItems.length; i++) {
            float itemCenterY = top + itemHeight * i + itemHeight / 2;
            float x = centerX;
            if (touching) {
                // 离手指越近偏移越大
                float distance = Math.abs(itemCenterY - touchY);
                float range = itemHeight * 4;
                if (distance < range) {
                    // The full wave applies at distance 0 (factor 1). Half applies at two item
                    // heights, since cos(pi/2) gives 0.5, and none at four, so the bend fades
                    // smoothly.
                    x -= wave * (1 + (float) Math.cos(Math.PI * distance / range)) / 2;
                }
            }
            // Highlighted only while touching, so after the finger lifts every item returns to the
            // plain colour even though currentIndex keeps the choice.
            boolean selected = touching && i == currentIndex;
            textPaint.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
            textPaint.setFakeBoldText(selected);
            canvas.drawText(indexItems[i], x, top + itemHeight * i + baseline, textPaint);
        }
        float radius = textSize * 1.5f;
        // The circle sits left of the deepest wave point by half the bar plus its own radius. The
        // next check skips it when it would stick out past the left edge.
        float cx = centerX - wave - barWidth / 2 - radius;
        if (touching && currentIndex >= 0 && cx - radius >= 0) {
            // 选中项放大显示在波峰左侧
            float cy = top + itemHeight * currentIndex + itemHeight / 2;
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
            float size = textPaint.getTextSize();
            // The size is enlarged only for the bubble text and restored afterwards, because
            // textPaint is shared with the column drawn on the next frame.
            textPaint.setTextSize(textSize * 1.8f);
            Paint.FontMetrics big = textPaint.getFontMetrics();
            // Subtracting (bottom + top) / 2 puts the middle of the glyph box on cy.
            canvas.drawText(indexItems[currentIndex], cx, cy - (big.bottom + big.top) / 2, textPaint);
            textPaint.setTextSize(size);
        }
    }
}

/*
 * Implements a list row that slides sideways to show a menu placed past its right edge.
 * onInterceptTouchEvent and onTouchEvent share the gesture state downX, downY, lastX and dragging.
 * onDown records where the gesture starts. startDrag decides whether the gesture is a sideways
 * swipe. Each move shifts scrollX, clamped to 0..menu width. settle then animates to fully open or
 * fully closed through the Scroller, and computeScroll applies each frame. The open flag and the
 * listener calls change when settle starts or close runs, not when the animation ends.
 */
package com.brimetix.littlesnail.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单条目: the first child is the row's content and fills the layout, the second child is the
 * menu (give it a fixed or wrap_content width). The menu lies to the right of the content and a
 * swipe to the left reveals it. Released more than half way it opens, otherwise it closes. A tap
 * goes to the layout's click listener (isOpen() still tells whether the menu was open) and then
 * closes an open menu.
 */
public class SwipeItemLayout extends FrameLayout {

    /**
     * Duration in milliseconds passed to Scroller.startScroll by settle.
     */
    private static final int SETTLE_TIME = 250;

    /**
     * Minimum sideways travel in pixels, from the system's scaled touch slop, before startDrag
     * treats a move as a swipe.
     */
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * Listeners are called in the order they were added, with no duplicate check.
     */
    private final List<SwipeListener> swipeListeners = new ArrayList<>();

    /**
     * Where the current gesture went down; startDrag measures travel from here.
     */
    private float downX;
    private float downY;
    /**
     * X of the last move applied while dragging; each move scrolls by the difference from it.
     */
    private float lastX;
    /**
     * True from the move that passes startDrag until settle; while true, onInterceptTouchEvent
     * takes the gesture from the children.
     */
    private boolean dragging;
    /**
     * Set to the target state by settle as soon as the animation starts, and cleared by close.
     */
    private boolean open;

    public interface SwipeListener {
        void onSwipeStartMove(SwipeItemLayout swipeItemLayout);

        void onSwipeOpen(SwipeItemLayout swipeItemLayout);

        void onSwipeClose(SwipeItemLayout swipeItemLayout);
    }

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Closes the menu at once.
     */
    public void close() {
        // Stopping the scroller first keeps computeScroll from moving the view again after the
        // jump to 0. Listeners get onSwipeClose even if the menu was already closed.
        scroller.abortAnimation();
        scrollTo(0, 0);
        open = false;
        for (SwipeListener listener : swipeListeners) {
            listener.onSwipeClose(this);
        }
    }

    private int getMenuWidth() {
        // This is the measured width, so it is 0 before the first measure and also 0 with no
        // second child; in both cases startDrag never starts a drag.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            return;
        }
        // Content sits at the padding origin at its measured size; scrollX then shifts both
        // children together.
        View content = getChildAt(0);
        content.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        if (getChildCount() > 1) {
            // 菜单放在内容右侧, 滑动后露出
            View menu = getChildAt(1);
            // With width 1080 and a 300 px menu, the menu occupies 1080..1380 and is fully shown
            // at scrollX 300.
            int width = right - left;
            menu.layout(width, getPaddingTop(), width + menu.getMeasuredWidth(), getPaddingTop() + menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here because onTouchEvent does not see it when a child takes the
        // down. Returning true once dragging sends the child a cancel, and the rest of the gesture
        // comes to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Claiming the down keeps the gesture coming here when no child handled it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev);
                }
                if (dragging) {
                    // A finger moving left makes lastX - x positive, so the menu comes in. For
                    // example, scrollX 100, lastX 500 and x 460 give 140, which is then clamped to
                    // 0..menu width.
                    int scrollX = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), scrollX)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    // Read before performClick so the click listener still sees the menu as open;
                    // close runs afterwards.
                    boolean wasOpen = open;
                    performClick();
                    if (wasOpen) {
                        close();
                    }
                }
                return true;
            // A cancelled drag settles as a release would; a cancelled tap does nothing.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
        // abortAnimation moves the scroller to its final x, so the view jumps to where the settle
        // was heading before the new gesture starts.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getCurrX(), 0);
        }
    }

    /** 横向移动超过touchSlop且大于纵向移动时开始拖动 */
    private void startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Both directions count, so a right swipe on an open menu also starts a drag. Requiring
        // more sideways than vertical travel leaves vertical list scrolling to the parent.
        if (getMenuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Reset so the first drag step does not also apply the slop distance already
            // travelled.
            lastX = ev.getX();
            // Stops a scrolling parent from taking the rest of the gesture once the row owns it.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            for (SwipeListener listener : swipeListeners) {
                listener.onSwipeStartMove(this);
            }
        }
    }

    /** 松手后: 超过一半打开, 否则关闭 */
    private void settle() {
        dragging = false;
        int menuWidth = getMenuWidth();
        // Integer halving: a 300 px menu gives 150, so a release at scrollX 151 opens and at 150
        // closes.
        boolean toOpen = getScrollX() > menuWidth / 2;
        int target = toOpen ? menuWidth : 0;
        // Scrolls by the remaining distance, for example +100 from 200 to 300. invalidate makes
        // the next draw call computeScroll.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_TIME);
        invalidate();
        open = toOpen;
        for (SwipeListener listener : swipeListeners) {
            if (toOpen) {
                listener.onSwipeOpen(this);
            } else {
                listener.onSwipeClose(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its current x and posts another redraw,
        // until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}

/*
 * Draws 1-pixel light grey divider lines over a RecyclerView grid and reserves space for them.
 * onDrawOver paints a line below and a line to the right of each visible child, trimming some of
 * them by 28 pixels according to the child's index among the visible children. getItemOffsets uses
 * getSpanCount, isBottomEdge and isRightEdge to decide, per adapter position, whether to leave
 * room on the right, at the bottom, or both. Drawing works from visible child indices while
 * offsets work from adapter positions, so changing one side does not change the other.
 */
package com.brimetix.littlesnail.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 设置列表项间距。目前仅支持StaggeredGridLayoutManager和GridLayoutManager，且只支持一种间距的设置。
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Colour is set once in the constructor and used for every line.
     */
    private Paint paint;
    /**
     * Serves both as the line thickness and as the gap reserved in getItemOffsets.
     */
    private int dividerSize;

    public GridDividerDecoration(Context context) {
        paint = new Paint();

        paint.setColor(Color.parseColor("#e7e7e7"));

        dividerSize = 1;
    }

    /**
     * Runs after the children are drawn, so the lines sit on top of item content.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * Returns -1 for any other layout manager. The edge checks only use spanCount inside their
     * instanceof branches, so that -1 never reaches their modulo.
     */
    private int getSpanCount(RecyclerView parent) {
        //列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The right end is extended by dividerSize so the horizontal line meets the vertical
            // line drawn at the child's right edge.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (i == 0) {
                int leftMagin = left + 28;
                c.drawRect(leftMagin, top, right, bottom, paint);
            } else if (i % 2 == 0) {
                int rightMargin = right - 28;
                c.drawRect(left, top, rightMargin, bottom, paint);
            } else {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            // With 6 visible children, indices 0–2 start 28 px below their top and 3–5 end 28 px
            // above their bottom. With 5 children, 5 / 2 = 2, so only indices 0–1 are trimmed at
            // the top.
            if (i < childCount / 2) {//第一行
                int topMargin = top + 28;
                c.drawRect(left, topMargin, right, bottom, paint);
            } else {
                int bottomMargin = bottom - 28;
                c.drawRect(left, top, right, bottomMargin, paint);
            }
        }
    }

    /**
     * @return 是否最右边
     */
    private boolean isRightEdge(RecyclerView parent, int itemPos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent
                .getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是最后一列，则不需要绘制右边
            if ((itemPos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((itemPos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一列，则不需要绘制右边
                if (itemPos >= childCount)
                    return true;
            }
        }
        return false;
    }

    /**
     * For a grid, the count is rounded down to a multiple of spanCount: 10 items with span 3 give
     * 9, so only position 9 counts, and 9 items give none. Horizontal staggered layouts use the
     * column test instead, (itemPos + 1) % spanCount == 0.
     */
    private boolean isBottomEdge(RecyclerView parent, int itemPos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent
                .getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
            if (itemPos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (itemPos >= childCount)
                    return true;
            } else {
                // StaggeredGridLayoutManager 且横向滚动
                if ((itemPos + 1) % spanCount == 0) {
                    // 如果是最后一行，则不需要绘制底部
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bottom-edge test wins over the right-edge test: a bottom-edge item gets only a right
     * gap, a right-edge item only a bottom gap, and every other item gets both. The adapter must
     * be set, since its item count is read here.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPos, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        if (isBottomEdge(parent, itemPos, spanCount, childCount)) {
            outRect.set(0, 0, dividerSize, 0);
        } else if (isRightEdge(parent, itemPos, spanCount, childCount)) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }
}

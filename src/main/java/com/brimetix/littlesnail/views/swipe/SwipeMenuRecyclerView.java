/*
 * Closes the swipe menus of rows other than the one touched, at the start of each gesture. On
 * every down, onInterceptTouchEvent finds the row under the finger and walks every other visible
 * row's view tree recursively, closing any open SwipeItemLayout, before handing the event to
 * RecyclerView.
 */
package com.brimetix.littlesnail.views.swipe;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView for rows with a SwipeItemLayout: a touch on one row closes the menus open in the
 * other rows.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Null when the touch lands between rows; then every row is checked.
            View touchedRow = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (row != touchedRow) {
                    closeOpenItems(row);
                }
            }
        }
        // The down itself is passed on unchanged, so the touched row handles its gesture as usual.
        return super.onInterceptTouchEvent(e);
    }

    private static void closeOpenItems(View view) {
        // The search stops at the first SwipeItemLayout on each branch, so one nested inside
        // another is never reached.
        if (view instanceof SwipeItemLayout) {
            SwipeItemLayout item = (SwipeItemLayout) view;
            if (item.isOpen()) {
                item.close();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                closeOpenItems(group.getChildAt(i));
            }
        }
    }
}

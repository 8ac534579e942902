/*
 * Adds a bottom-only offset under every RecyclerView item, the last one included, with no top or
 * side spacing.
 */
package com.brimetix.littlesnail.uimine.camera;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //每项底部留出20像素间距
        outRect.set(0, 0, 0, 20);
    }
}

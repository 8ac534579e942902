/*
 * Each setter reads the view's current LayoutParams, changes one dimension in pixels and sets them
 * back so the view is laid out again. setView must come first; with no view set, either setter
 * throws NullPointerException.
 */
package com.brimetix.littlesnail.others.anim;

import android.view.View;
import android.view.ViewGroup;

/**
 * Target object for ObjectAnimator: the "width" and "height" properties set the size of the
 * wrapped view's LayoutParams.
 */
public class ViewAnimFactory {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }
}

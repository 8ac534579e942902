/*
 * Sets each page's alpha from its offset: a page at the centre (0) is opaque, a page at 0.5 has
 * alpha 0.5, and a page 1 or further away is fully transparent.
 */
package com.brimetix.littlesnail.views;

import android.view.View;

import com.daimajia.slider.library.Transformers.BaseTransformer;

/**
 * 轮播图切换效果: the base class keeps the pages on top of each other, so fading them by their
 * distance from the centre cross-fades one page into the next.
 */
public class MyTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setAlpha(1f - Math.min(1f, Math.abs(position)));
    }
}

/*
 * Gives the slider library a page that is only an ImageView. A new ImageView is made on every
 * getView call and handed to the base class's bindEventAndShow, which fills it and attaches its
 * events.
 */
package com.brimetix.littlesnail.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * 轮播图的一页: only an image, loaded by the slider library from image(...), with the
 * error/empty placeholders and the scale type set on it.
 */
public class ImageSliderView extends BaseSliderView {

    public ImageSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(getContext());
        bindEventAndShow(imageView, imageView);
        return imageView;
    }
}

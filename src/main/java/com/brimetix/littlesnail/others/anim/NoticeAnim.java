/*
 * Animates a view's width or height between two integers by running an ObjectAnimator against a
 * ViewAnimFactory wrapping the view. One of the set methods must be called before start. Calling
 * either set method again replaces the stored animator and duration, so only the last one
 * configured runs.
 */
package com.brimetix.littlesnail.others.anim;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class NoticeAnim {

    private Context context;
    private View view;

    private ObjectAnimator scaleX;
    /**
     * Duration passed to setDuration when start runs.
     */
    private int time;

    public NoticeAnim(Context context, View view) {
        this.context=context;
        this.view=view;
    }

    public NoticeAnim setChangeWidthAnim(int min, int max, int time){
        this.time=time;
        ViewAnimFactory viewAnimFactory=new ViewAnimFactory();
        viewAnimFactory.setView(view);
        // ObjectAnimator finds the factory's setter for "width" by reflection, so the property
        // name must match a setter on ViewAnimFactory.
        scaleX = ObjectAnimator.ofInt(viewAnimFactory, "width", min, max);
        return this;
    }

    public NoticeAnim setChangeHeightAnim(int min, int max, int time){
        this.time=time;
        ViewAnimFactory viewAnimFactory=new ViewAnimFactory();
        viewAnimFactory.setView(view);
        scaleX = ObjectAnimator.ofInt(viewAnimFactory, "height", min, max);
        return this;
    }

    public void start() {
        // Does nothing if neither set method has been called yet.
        if(scaleX != null){
            scaleX.setDuration(time);
            scaleX.start();
        }
    }

    public void cancel() {
        if(scaleX!=null)
            scaleX.cancel();

    }
}

/*
 * Static helpers load an image into an ImageView through Glide, each taking the request context
 * from the view itself and chaining options before into(). Overloads differ by source (URL string,
 * File, or an Integer passed as a resource id) and by option: top-rounded corners, placeholder and
 * error drawables, cross-fade or no animation, source-only disk caching, fixed decode size, a GIF
 * loop count, or a failure callback through OnLoadFailListener.
 */
package com.fenlanor.core.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideLoader {
    /**
     * Rounds only the top two corners with radius px and margin 0, then fades in over 1000 ms.
     */
    public static void loadTopCorner(int px, Integer id, ImageView imageView) {
        Glide.with(imageView.getContext()).load(id).bitmapTransform(new RoundedCornersTransformation(imageView.getContext(), px, 0, RoundedCornersTransformation.CornerType.TOP)).crossFade(1000).into(imageView);
    }

    public static void loadTopCorner(int px, File file, ImageView imageView) {
        Glide.with(imageView.getContext()).load(file).bitmapTransform(new RoundedCornersTransformation(imageView.getContext(), px, 0, RoundedCornersTransformation.CornerType.TOP)).crossFade(1000).into(imageView);
    }

    /**
     * loading is shown while the request runs and erroy if it fails; dontAnimate makes the swap to
     * the final image instant.
     */
    public static void loadPlaceholder(String url, Integer loading, Integer erroy, ImageView iv) {
        Glide.with(iv.getContext()).load(url).placeholder(loading).error(erroy).dontAnimate().into(iv);
    }

    public static void loadDontAnimate(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).dontAnimate().into(iv);
    }

    public static void loadCrossFade(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).crossFade().into(iv);
    }

    public static void loadCrossFade(File file, ImageView iv) {
        Glide.with(iv.getContext()).load(file).crossFade().into(iv);
    }

    public static void load(String url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).into(iv);
    }

    /**
     * SOURCE keeps only the original fetched data in the disk cache, not the decoded or
     * transformed result.
     */
    public static void loadDiskCacheStrategy(Integer id, ImageView iv) {
        Glide.with(iv.getContext()).load(id).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv);
    }

    /**
     * count is handed to the target as the maximum number of times an animated GIF loops.
     */
    public static void loadDiskCacheStrategy(Integer id, ImageView iv, int count) {
        Glide.with(iv.getContext()).load(id).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(iv, count));
    }

    /**
     * override decodes to width by height pixels instead of sizing to the view.
     */
    public static void load(File file, int width, int height, ImageView iv) {
        Glide.with(iv.getContext()).load(file).override(width, height).into(iv);
    }

    public static void load(String url, int width, int height, ImageView iv) {
        Glide.with(iv.getContext()).load(url).override(width, height).into(iv);
    }

    public static void load(Integer url, ImageView iv) {
        Glide.with(iv.getContext()).load(url).into(iv);
    }

    /**
     * Only failure reaches the caller: the base target first shows errorDrawable, then listener is
     * called, so a null listener throws at that point.
     */
    public static void loadWithListener(String url, ImageView iv, final OnLoadFailListener listener) {
        Glide.with(iv.getContext()).load(url).into(new GlideDrawableImageViewTarget(iv) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                //加载成功
                super.onResourceReady(resource, animation);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                //加载失败
                super.onLoadFailed(e, errorDrawable);
                listener.onLoadFailed();
            }
        });
    }

    /**
     * Callback for loadWithListener, carrying no exception detail.
     */
    public interface OnLoadFailListener {
        void onLoadFailed();
    }
}

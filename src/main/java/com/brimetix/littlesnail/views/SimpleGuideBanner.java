/*
 * Builds a guide pager in code. A full-size ViewPager fills this FrameLayout, and dispatchDraw
 * paints the dots after the children so they stay on top. Pages come from addItemData, but they
 * appear only once showBanner installs the adapter. showBanner also starts the nextPage runnable,
 * which reposts itself every PAGE_DELAY ms until closeBanner is set or the last page is reached. A
 * page change invalidates this layout, so the highlighted dot follows the current page.
 */
package com.brimetix.littlesnail.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: a ViewPager of full-screen images with page dots at the bottom. It turns to the next
 * page every few seconds until the last page; a tap on the last page goes to the listener set by
 * setOutSideOnClickListener.
 */
public class SimpleGuideBanner extends FrameLayout {

    /** 自动翻页间隔, ms */
    private static final int PAGE_DELAY = 3000;

    private final ViewPager viewPager;
    /**
     * Drawable resource ids in page order. Add them all before showBanner, because the adapter is
     * given no notice of later additions.
     */
    private final List<Integer> itemData = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;

    /** 底部指示器区域的高度, px */
    private float indicatorHeight;
    private boolean closeBanner;
    private OnClickListener outSideOnClickListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Each run reads the pager's real current page, so after a manual swipe the automatic
            // paging continues from that page.
            int next = viewPager.getCurrentItem() + 1;
            // Stops without reposting on the last page, so the banner never wraps round. A later
            // swipe back does not restart it either.
            if (closeBanner || next >= itemData.size()) {
                return;
            }
            viewPager.setCurrentItem(next, true);
            postDelayed(this, PAGE_DELAY);
        }
    };

    public SimpleGuideBanner(Context context) {
        this(context, null);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 4 * density;
        // The default band is 40dp at the bottom, and the dots sit on its vertical middle.
        indicatorHeight = 40 * density;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Needed because this layout, not the pager, draws the dots, and nothing else redraws them
        // on a page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    /**
     * Adds a page showing the given drawable; pages appear in the order added.
     */
    public void addItemData(int drawableRes) {
        itemData.add(drawableRes);
    }

    public void showBanner() {
        viewPager.setAdapter(new GuideAdapter());
        // Removing first means a second showBanner call cannot leave two runnables turning pages
        // at double speed.
        removeCallbacks(nextPage);
        postDelayed(nextPage, PAGE_DELAY);
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    /**
     * true stops the automatic paging.
     */
    public void setCloseBanner(boolean closeBanner) {
        this.closeBanner = closeBanner;
        if (closeBanner) {
            // Setting the flag back to false does not restart paging; only showBanner posts
            // nextPage again.
            removeCallbacks(nextPage);
        }
    }

    public void setOutSideOnClickListener(OnClickListener listener) {
        this.outSideOnClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the dots are painted over the page images.
        super.dispatchDraw(canvas);
        int count = itemData.size();
        if (count == 0) {
            return;
        }
        float gap = dotRadius * 4;
        // Centres the row of dots. With 3 pages and a 4 px radius the gap is 16 and the row spans
        // 32 px, so on a 320 px wide view the dot centres are at x 144, 160 and 176.
        float startX = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() - indicatorHeight / 2;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(startX + gap * i, y, dotRadius, dotPaint);
        }
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return itemData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(itemData.get(position));
            // Only the last page gets a click listener. outSideOnClickListener is read at tap
            // time, so it may be set after showBanner.
            if (position == itemData.size() - 1) {
                // 最后一页点击进入
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (outSideOnClickListener != null) {
                            outSideOnClickListener.onClick(v);
                        }
                    }
                });
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the ImageView itself, which is also why
            // isViewFromObject can compare by identity.
            container.removeView((View) object);
        }
    }
}

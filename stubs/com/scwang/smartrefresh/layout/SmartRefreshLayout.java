// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// small pull-to-refresh layout. It holds one content child (from XML), puts the header above it and
// the footer below it; pulling the content down past the header height and letting go calls
// onRefresh, pulling it up past the footer height calls onLoadMore. finishRefresh/finishLoadMore
// end them, after the delay the header/footer asks for in onFinish. No animations.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final RefreshKernel mKernel = new RefreshKernel() {
    };
    private final int mTouchSlop;

    private View mContent;
    /**
     * Header and footer stay null until they are set. SmartRefreshLayout creates a default header
     * and footer when none is given, but this stub then shows nothing above or below the content.
     */
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int mHeaderHeight = DensityUtil.dp2px(100);
    private int mFooterHeight = DensityUtil.dp2px(60);

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData = false;

    private RefreshState mState = RefreshState.None;
    /** Content offset: above 0 pulled down (header shows), below 0 pulled up (footer shows). */
    private int mSpinner;
    private float mTouchDownY;
    private boolean mDragging;
    private boolean mPullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // SmartRefreshLayout also recognises a RefreshHeader or RefreshFooter declared among its
        // XML children. This stub takes child 0 as the content whatever it is, so header and
        // footer must come through setRefreshHeader and setRefreshFooter.
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        header.onInitialized(mKernel, mHeaderHeight, mHeaderHeight);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        footer.onInitialized(mKernel, mFooterHeight, mFooterHeight);
        footer.setNoMoreData(mNoMoreData);
        return this;
    }

    /** Header height in dp. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        mHeaderHeight = DensityUtil.dp2px(heightDp);
        if (mHeader != null) {
            mHeader.onInitialized(mKernel, mHeaderHeight, mHeaderHeight);
        }
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            int delay = mHeader != null ? mHeader.onFinish(this, true) : 0;
            setState(RefreshState.RefreshFinish);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == RefreshState.RefreshFinish) {
                        reset();
                    }
                }
            }, delay);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int delay = 0;
                if (mState == RefreshState.Loading) {
                    delay = mFooter != null ? mFooter.onFinish(SmartRefreshLayout.this, success) : 0;
                    setState(RefreshState.LoadFinish);
                }
                if (noMoreData) {
                    setNoMoreData(true);
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == RefreshState.LoadFinish) {
                            reset();
                        }
                    }
                }, delay);
            }
        }, delayed);
        return this;
    }

    private void reset() {
        setSpinner(0);
        setState(RefreshState.None);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    private void setSpinner(int spinner) {
        mSpinner = spinner;
        requestLayout();
        invalidate();
    }

    // ---- touch: pull the content ----

    /** Starts a drag when the finger moved past the slop in a direction the content cannot scroll. */
    private boolean startDragIfNeeded(float y) {
        if (mState != RefreshState.None || mContent == null) {
            return false;
        }
        float dy = y - mTouchDownY;
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            mPullDown = true;
        } else if (dy < -mTouchSlop && mEnableLoadMore && mLoadMoreListener != null
                && !mContent.canScrollVertically(1)) {
            mPullDown = false;
        } else {
            return false;
        }
        mDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfNeeded(ev.getY())) {
                    onDrag((int) ((ev.getY() - mTouchDownY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void onDrag(int offset) {
        if (mPullDown) {
            // The content moves half as far as the finger, so a 300 px move gives 150 px. It
            // follows linearly and stops at twice the header height, where SmartRefreshLayout
            // keeps damping the pull more and more beyond the header height.
            int spinner = Math.max(0, Math.min(offset, 2 * mHeaderHeight));
            setSpinner(spinner);
            setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            if (mHeader != null) {
                mHeader.onPulling(spinner / (float) mHeaderHeight, spinner, mHeaderHeight, mHeaderHeight);
            }
        } else {
            int spinner = Math.max(-2 * mFooterHeight, Math.min(offset, 0));
            // The footer gets no pulling report while it is dragged. SmartRefreshLayout reports
            // the pull to the footer as it does to the header.
            setSpinner(spinner);
            // With no more data the footer may be pulled into view, but nothing loads.
            setState(-spinner >= mFooterHeight && !mNoMoreData ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setSpinner(mHeaderHeight);
            if (mHeader != null) {
                mHeader.onReleased(this, mHeaderHeight, mHeaderHeight);
                mHeader.onStartAnimator(this, mHeaderHeight, mHeaderHeight);
            }
            setState(RefreshState.Refreshing);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else if (mState == RefreshState.ReleaseToLoad) {
            setSpinner(-mFooterHeight);
            if (mFooter != null) {
                mFooter.onStartAnimator(this, mFooterHeight, mFooterHeight);
            }
            setState(RefreshState.Loading);
            mLoadMoreListener.onLoadMore(this);
        } else {
            reset();
        }
    }

    // ---- measure and layout: header above the content, footer below it ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            width = mContent.getMeasuredWidth();
            height = mContent.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeader != null) {
            mHeader.getView().measure(childWidth, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
        if (mFooter != null) {
            mFooter.getView().measure(childWidth, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + mSpinner;
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            // The header always moves with the content here. SmartRefreshLayout honours the
            // SpinnerStyle a header asks for, such as staying fixed behind the content or scaling,
            // but this stub never asks for it.
            mHeader.getView().layout(0, mSpinner - mHeaderHeight, width, mSpinner);
        }
        if (mFooter != null) {
            mFooter.getView().layout(0, height + mSpinner, width, height + mSpinner + mFooterHeight);
        }
    }
}

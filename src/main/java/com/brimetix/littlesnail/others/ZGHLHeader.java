/*
 * Draws a pull-to-refresh header for SmartRefreshLayout: a white, horizontally centered bar
 * holding one TextView whose text follows the refresh state. onStateChanged sets the prompt for
 * pulling, releasing and refreshing. onFinish shows a success or timeout message and returns the
 * delay before the header retracts. The remaining callbacks do nothing.
 */
package com.brimetix.littlesnail.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.brimetix.littlesnail.R;

public class ZGHLHeader extends LinearLayout implements RefreshHeader{

    /**
     * The only child view; every refresh message is shown by changing its text.
     */
    private TextView tipView;

    public ZGHLHeader(Context context) {
        super(context);
        initView(context);
    }

    public ZGHLHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZGHLHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this, so tipView exists before any state callback uses it.
     */
    private void initView(Context context) {
        //居中
        this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        tipView=new TextView(context);
        this.setBackgroundResource(R.color.bg_white);
        this.addView(tipView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The minimum height is 60 dp, converted to pixels for the current screen density.
        setMinimumHeight(DensityUtil.dp2px(60));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullDownToRefresh share the pull-down prompt; any other state leaves the
        // current text as it is.
        switch (newState) {
            //下拉刷新开始
            case None:
            case PullDownToRefresh:
                //更新提示文字
                tipView.setText(getResources().getString(R.string.refresh_down));
                break;

            //正在刷新
            case Refreshing:
                //更新提示文字
                tipView.setText(getResources().getString(R.string.refresh_ing));
                break;

            case ReleaseToRefresh:
                //更新提示文字
                tipView.setText(getResources().getString(R.string.refresh_now));
                break;
        }
    }


    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // success chooses between the success text and the timeout text.
        if (success){
            //更新提示文字
            tipView.setText(getResources().getString(R.string.refresh_succ));
        }else {
            tipView.setText(getResources().getString(R.string.refresh_out_time));
        }
        return 500;//延迟500毫秒之后再弹回
    }




    /**
     * Returning false declares that the header does not take part in horizontal dragging.
     */
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }
    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }
    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {
    }
    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {

    }
    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

}

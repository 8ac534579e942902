// Stand-in for WheelPicker (cn.qqtheme.framework.picker.OptionPicker): a dialog at the bottom of
// the screen that lets the user pick one of a list of strings on a NumberPicker wheel, under an
// optional header view.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionPicker {

    private final Activity mActivity;
    private final List<String> mItems;
    private final Dialog mDialog;
    private NumberPicker mWheel;
    private View mHeaderView;
    private int mSelectedIndex;
    private boolean mDividerVisible = true;
    private boolean mCycleDisable;
    private int mTextSize = 16;
    private int mTextColor = Color.BLACK;
    private int mTopLineColor = Color.LTGRAY;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public OptionPicker(Activity activity, List<String> items) {
        mActivity = activity;
        mItems = items;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /** Whether the lines around the selected item are drawn. */
    public void setDividerVisible(boolean visible) {
        mDividerVisible = visible;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        if (mWheel != null) {
            mWheel.setValue(index);
        }
    }

    /** true: the wheel stops at the first and last item instead of wrapping around. */
    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /** Colour of the line between the header and the wheel. */
    public void setTopLineColor(int topLineColor) {
        mTopLineColor = topLineColor;
    }

    /** Height of the dialog in pixels. */
    public void setHeight(int height) {
        mHeight = height;
    }

    public String getSelectedItem() {
        return mItems.get(mWheel != null ? mWheel.getValue() : mSelectedIndex);
    }

    public void show() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (mHeaderView != null) {
            root.addView(mHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        View topLine = new View(mActivity);
        topLine.setBackgroundColor(mTopLineColor);
        root.addView(topLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        mWheel = new NumberPicker(mActivity);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(mItems.size() - 1);
        mWheel.setDisplayedValues(mItems.toArray(new String[0]));
        mWheel.setValue(mSelectedIndex);
        mWheel.setWrapSelectorWheel(!mCycleDisable);
        // Below API 29, text size, colour and the hidden divider are dropped in this stub, because
        // NumberPicker has no setters for them there; WheelPicker's own wheel applies them on
        // every version.
        if (Build.VERSION.SDK_INT >= 29) {
            mWheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                    mActivity.getResources().getDisplayMetrics()));
            mWheel.setTextColor(mTextColor);
            if (!mDividerVisible) {
                mWheel.setSelectionDividerHeight(0);
            }
        }
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        if (mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            wheelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wheelParams.weight = 0f;
        }
        root.addView(mWheel, wheelParams);

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

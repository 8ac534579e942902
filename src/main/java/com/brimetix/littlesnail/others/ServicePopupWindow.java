/*
 * Builds a two-option popup menu from the pop_servicefragment layout and reports which row was
 * tapped. createPopup must run first: it inflates the layout, configures the window and wires the
 * click and dismiss handlers, then returns the PopupWindow for the caller to show. Tapping the
 * first row reports 1 and the second reports 2, after the popup closes and dismissListener is
 * notified.
 */
package com.brimetix.littlesnail.others;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brimetix.littlesnail.R;

public class ServicePopupWindow {

    private Context context;
    private View contentView;
    private LinearLayout layoutItem1;
    private LinearLayout layoutItem2;

    /**
     * Replaced on every createPopup call; each row handler dismisses the window built by that same
     * call.
     */
    private PopupWindow popupWindow;
    /**
     * Public with no setter, so callers assign it directly; selectListener can also be set through
     * setSelectListener.
     */
    public DismissListener dismissListener;
    public SelectListener selectListener;

    public interface DismissListener {
        void onDismissed();
    }

    public interface SelectListener {
        void onItemSelected(int type);
    }

    // 无父布局
    public PopupWindow createPopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pop_servicefragment, null);
        layoutItem1 = (LinearLayout) contentView.findViewById(R.id.pop_tv1);
        layoutItem2 = (LinearLayout) contentView.findViewById(R.id.pop_tv2);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹窗的可见高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹窗响应点击事件
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);

        // Fires on every dismissal, including taps outside the popup, so dismissListener also
        // learns of closes where nothing was selected.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });

        layoutItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the popup is showing, dismiss() also runs the dismiss listener set above,
                // so dismissListener is called again just below; listeners should tolerate
                // repeated calls. The selection is reported only after the popup closes.
                popupWindow.dismiss();

                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }

                // 选项回调
                if (selectListener != null) {
                    // 1 identifies the first row (pop_tv1) and 2 the second (pop_tv2).
                    selectListener.onItemSelected(1);
                }
            }
        });

        layoutItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }

                // 选项回调
                if (selectListener != null) {
                    selectListener.onItemSelected(2);
                }
            }
        });

        return popupWindow;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}

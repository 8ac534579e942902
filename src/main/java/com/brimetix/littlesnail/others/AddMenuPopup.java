/*
 * Builds a small popup menu in code: a white vertical list with rounded corners, holding two text
 * items, each tied to a type number. createPopup makes a new PopupWindow on every call and returns
 * it for the caller to show. An item's click dismisses the window held in the field and then
 * passes its type to the listener. The listener field is read at click time, and a null listener
 * turns the tap into a plain dismiss.
 */
package com.brimetix.littlesnail.others;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "+" menu of the service page: 1 申请钥匙, 2 添加智能门. A tap dismisses the window and then
 * reports the item to the OnMenuClickListener, which may be set after createPopup.
 */
public class AddMenuPopup {

    private PopupWindow popupWindow;
    private OnMenuClickListener onMenuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(int type);
    }

    public PopupWindow createPopup(Activity activity) {
        popupWindow = new PopupWindow(activity);

        LinearLayout contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // A 4dp corner radius, for example 12px at density 3 (4 × 3 + 0.5, truncated).
        background.setCornerRadius(dp2px(activity, 4));
        contentView.setBackground(background);
        contentView.addView(createItem(activity, "申请钥匙", 1));
        contentView.addView(createItem(activity, "添加智能门", 2));

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background: a touch outside or the back key
        // dismisses the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
        return popupWindow;
    }

    private TextView createItem(Context context, String text, final int type) {
        TextView item = new TextView(context);
        item.setText(text);
        // Fully opaque dark grey in ARGB.
        item.setTextColor(0xFF333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 16dp left and right and 12dp top and bottom; at density 2 that is 32px and 24px.
        int horizontal = dp2px(context, 16);
        int vertical = dp2px(context, 12);
        item.setPadding(horizontal, vertical, horizontal, vertical);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the callback, so the menu is already closing when the listener
                // opens a screen or dialog.
                popupWindow.dismiss();
                // 选项回调
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick(type);
                }
            }
        });
        return item;
    }

    private static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 4dp at density 1.5 gives 6.5, which truncates to 6, while 3dp gives 4.5 + 0.5 =
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}

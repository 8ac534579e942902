/*
 * Shows and edits the forwarding phone number for the default room kept in LSSpUtil preferences.
 * initListener loads the saved number and adds the edit button only when "def_room_ur_id" equals
 * "1". That button switches between edit mode and save mode using the editing flag. A save PUTs to
 * CALL_TRANSFER with the room uid and the phone in the path. On success the number is written back
 * to preferences and savedPhone. A text watcher hides the error label whenever the field changes,
 * and tapping the tag opens a small popup.
 */
package com.brimetix.littlesnail.uiservice;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import java.util.HashMap;

/**
 * 呼叫转移页面
 *
 */
public class CallTransferActivity extends TitleBarActivity {


    private TextView tagView;
    private EditText phoneEdit;
    private TextView phoneErrorView;

    /**
     * False means view mode, where the right button reads edit. True means edit mode, where the
     * same button saves.
     */
    private boolean editing;

    /**
     * Holds the last saved number. Cancel restores the field from it, and save compares against it
     * to skip unchanged input.
     */
    private String savedPhone;

    @Override
    public void initView() {
        setContentView(R.layout.activity_call_transfer);
        setTitleText(getStringRes(R.string.ver_call_transfer));
    }

    private void setupEditButton() {
        setRightButton(getStringRes(R.string.ser_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode clears the field, shows the old number as a hint, toggles the
                // soft keyboard and replaces the left button with a cancel button that returns to
                // view mode.
                if (!editing) {
                    editing = !editing;
                    phoneEdit.setEnabled(true);
                    setRightTextWithColor(getStringRes(R.string.ser_save), R.color.btn_blue_click);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    phoneEdit.setText("");
                    phoneEdit.setHint(savedPhone);
                    setLeftButton(getStringRes(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editing = false;
                            phoneEdit.setEnabled(false);
                            phoneEdit.setText(savedPhone);
                            setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_333);
                            restoreLeftButton();
                        }
                    });
                } else {
                    String phone = phoneEdit.getText().toString();
                    // When the text equals savedPhone, no request is sent and the field is locked
                    // again.
                    if (TextUtils.equals(savedPhone, phone)) {
                        phoneEdit.setEnabled(false);
                        setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_333);
                        return;
                    }
                    // Lengths from 8 to 12 characters inclusive are saved, so an 11-digit number
                    // sends a request. Empty input reverts to savedPhone and leaves edit mode.
                    // Anything else, such as 5 digits, shows the error and stays in edit mode.
                    if (phone.length() >= 8 && phone.length() <= 12) {
                        savePhone(phone);
                    } else if (TextUtils.isEmpty(phone)) {
                        phoneEdit.setText(savedPhone);
                        phoneEdit.setEnabled(false);
                        setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_333);
                        editing = false;
                        restoreLeftButton();
                    } else {
                        phoneErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void savePhone(final String phone) {
        LoadingDialog.showLoadingWithMessage(this, "");
        // The room uid defaults to "" when no room is stored. The URL is CALL_TRANSFER + uid + "/"
        // + phone, and the body map is empty.
        String defRoomId = (String) LSSpUtil.get("def_room_uid", "");
        requestNetwork(OkHttpUtil.PUT, ApiUrls.CALL_TRANSFER + defRoomId + "/" + phone, new HashMap<String, String>(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data, int callBackTag, Object obj) {
                // Preferences, savedPhone and view mode change only on success. A failure leaves
                // edit mode on, so the user can retry.
                LSSpUtil.put("def_room_transfer_phone", phone);
                savedPhone = phone;
                phoneEdit.setEnabled(false);
                setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_333);
                showToast(getStringRes(R.string.save_succ));
                editing = false;
                restoreLeftButton();
                LoadingDialog.hideLoading();
            }

            @Override
            public void onFail(Object data, int code, String message) {
                // The server message is shown with the save-failed text appended to it.
                showToast(message + getStringRes(R.string.save_fail2));
                LoadingDialog.hideLoading();
            }
        });
    }

    @Override
    public void initData() {
        tagView = (TextView) findViewById(R.id.text_tag);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        phoneErrorView = (TextView) findViewById(R.id.text_phone_error);

        // The field stays disabled until the edit button switches to edit mode.
        phoneEdit.setEnabled(false);

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagPopup();
            }
        });
        phoneEdit.addTextChangedListener(new HideErrorWatcher());
    }

    @Override
    public void initListener() {
        // Without this preference value no edit button is added, and the number stays read-only.
        if (TextUtils.equals((String) LSSpUtil.get("def_room_ur_id", ""), "1")) {
            setupEditButton();
        }
        savedPhone = (String) LSSpUtil.get("def_room_transfer_phone", "");
        if (savedPhone != null) {
            phoneEdit.setText(savedPhone);
            // The error label starts hidden, and loading the saved number into the field also
            // triggers the hide watcher.
            phoneErrorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showTagPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_call_transfer, null);
        // The popup wraps its content and has a transparent background. Being focusable and
        // outside-touchable, it is dismissed by a tap outside it.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //刷新状态
        popupWindow.update();
        //showAsDropDown(View anchor, int xoff, int yoff)
        // xoff xoff>0时向右偏移，xoff<0时向左偏移
        popupWindow.showAsDropDown(tagView, -20, 0);
    }

    /**
     * Any edit to the phone field hides the error label, so an error from a rejected save clears
     * as soon as the user types.
     */
    private class HideErrorWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            phoneErrorView.setVisibility(View.INVISIBLE);
        }
    }
}

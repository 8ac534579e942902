/*
 * Requests a visitor pass code from the server once the screen is set up, then shows the code, its
 * end time and its use limit. The reply is kept in tempKey and its formatted end time in endTime.
 * The copy and share buttons read both, so they do nothing until a reply arrives. Sharing first
 * asks for SMS permission and only then opens the SMS app.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uiservice.beans.TempKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客密码: asks the server for a temporary pass code on opening and shows it with its end time
 * and use limit; the code can be copied or handed on by SMS.
 */
public class VisitorPassCodeActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView passwordText;
    private TextView endTimeText;
    private TextView limitText;
    private Button copyButton;
    private Button shareButton;
    /**
     * Null until the server answered; copy and share do nothing before that.
     */
    private TempKey tempKey;
    /**
     * Formatted once in showPassCode and reused in the SMS text, so the message shows the same end
     * time as the screen.
     */
    private String endTime;

    @Override
    public void initView() {
        setContentView(R.layout.activity_visitor_pass_code);
        setTitleText(getString(R.string.ver_vis_password));
    }

    @Override
    public void initData() {
        passwordText = findViewById(R.id.tv_visitor_code_pwd);
        endTimeText = findViewById(R.id.tv_visitor_code_endtime);
        limitText = findViewById(R.id.tv_visitor_code_limit);
        copyButton = findViewById(R.id.bt_visitor_code_copy);
        shareButton = findViewById(R.id.bt_visitor_code_share);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        createPassCode();
    }

    private void createPassCode() {
        LoadingDialog.showLoadingWithMessage(this, "");
        // The map stays empty: the POST carries no fields.
        Map<String, String> params = new HashMap<>();
        requestNetwork(OkHttpUtil.POST, ApiUrls.VISITOR_PASSWORD, params, new HttpCallBack<TempKey>() {
            @Override
            public void onSuccess(Object tag, int code, TempKey key) {
                LoadingDialog.hideLoading();
                // showPassCode dereferences the key, so a success must come with a body.
                showPassCode(key);
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                LoadingDialog.hideLoading();
                // tempKey stays null after a failure, so copy and share keep doing nothing; the
                // server's message is shown as given.
                showToast(message);
            }
        });
    }

    /**
     * pwd_expired is taken as a stamp in seconds, like the other stamps of the server.
     */
    private void showPassCode(TempKey key) {
        tempKey = key;
        // String concatenation turns pwd_expired into the string form that Utils takes.
        endTime = Utils.stampToDate_noseconds(key.getPwd_expired() + "");
        passwordText.setText(key.getPwd_value());
        endTimeText.setText(getStringRes(R.string.willbevaliduntil) + endTime);
        // pwd_limit fills the placeholder of the visitor_code_limit string.
        limitText.setText(String.format(getStringRes(R.string.visitor_code_limit), key.getPwd_limit()));
    }

    @Override
    public void onClick(View view) {
        if (tempKey == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_visitor_code_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label and holds only the code, not the end time.
                cmb.setPrimaryClip(ClipData.newPlainText(null, tempKey.getPwd_value()));
                showToast(getStringRes(R.string.copysucc));
                break;
            case R.id.bt_visitor_code_share:
                // shareBySms runs only from the granted callback, so without SMS permission no
                // message is prepared.
                PermissionHelper.getInstance().requestSmsWithCallback(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        shareBySms();
                    }
                });
                break;
        }
    }

    /**
     * Opens the SMS app with the code and its end time; the user picks the visitor there.
     */
    private void shareBySms() {
        // ACTION_SENDTO with an smsto: address that names no number opens an SMS app with only the
        // body filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", String.format(getStringRes(R.string.visitor_code_share_msg), tempKey.getPwd_value(), endTime));
        startActivity(intent);
    }
}

/*
 * Shows a newly created lock password with its end time and the lock's name, and copies the
 * password to the clipboard when the button is tapped. Everything shown comes from the Intent
 * extras read in initView: "type" picks the title, "pwd" the password, "endtime" the end text and
 * "key" the lock.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.utils.SpanUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

/**
 * 密码创建成功之后的相关的页面显示和处理
 */
public class PasswordSuccActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView passwordText;
    private String password;
    private TextView endTimeText;
    private String endTime;
    private int passwordType = 1;
    private BluetoothLockBean lockBean;
    private TextView lockNameText;
    private Button copyButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_password_succ);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, in which case neither title is set; 1 and 2
        // select the time-limited and single titles.
        passwordType = intent.getIntExtra("type", 0);
        if (passwordType == 1) {
            setTitleText(getString(R.string.password_limit));
        } else if (passwordType == 2) {
            setTitleText(getString(R.string.password_single));
        }
        endTime = intent.getStringExtra("endtime");
        lockBean = intent.getParcelableExtra("key");

        password = intent.getStringExtra("pwd");
    }

    @Override
    public void initData() {
        copyButton = findViewById(R.id.passwordsucc_btn);
        copyButton.setOnClickListener(this);//复制按钮
        passwordText = findViewById(R.id.passwordsucc_pwd);
        endTimeText = findViewById(R.id.passwordsucc_endtime);
        lockNameText = findViewById(R.id.passwordsucc_lock_name);
    }

    @Override
    public void initListener() {
        passwordText.setText(password);
        endTimeText.setText(getStringRes(R.string.willbevaliduntil) + endTime);
        // The alias is preferred, and the lock name is used only when the alias is null or empty;
        // the chosen name is shown in dark grey between curly quotes inside the hint text.
        String lockalias = lockBean.getLock_alias();//先显示别名,没有的话显示锁名
        if (TextUtils.isEmpty(lockalias)) {
            lockalias = lockBean.getLock_name();
        }
        lockNameText.setText(new SpanUtils()
                .append(getStringRes(R.string.service_pwd_hint8)).append("“" + lockalias + "”").setForegroundColor(Color.parseColor("#333333"))
                .append(getStringRes(R.string.lock))
                .create()
        );

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();//点击复制的时候,显示一个"复制成功"的提示
        if (i == R.id.passwordsucc_btn) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            ClipData mClipData = ClipData.newPlainText(null, password);
            // Replaces the primary clip with an unlabelled plain-text clip holding the password
            // from the "pwd" extra.
            cmb.setPrimaryClip(mClipData);
            showToast(getStringRes(R.string.copysucc));
        }
    }
}

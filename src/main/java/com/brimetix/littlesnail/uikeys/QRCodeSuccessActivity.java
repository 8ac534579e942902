/*
 * Displays the unlock code passed in the code extra by the QR scanning screen. initListener writes
 * the text, so it relies on initData having bound the view first.
 */
package com.brimetix.littlesnail.uikeys;

import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

public class QRCodeSuccessActivity extends TitleBarActivity {


    private TextView codeText;
    @Override
    public void initListener() {
        String code = getIntent().getStringExtra("code");
        codeText.setText(code);
    }

    @Override
    public void initView() {
   setContentView(R.layout.activity_qrcode_success);
        setTitleText(getStringRes(R.string.qrcode_pwd));
    }

    @Override
    public void initData() {
        codeText = (TextView) findViewById(R.id.text_code);
    }
}

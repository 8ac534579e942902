/*
 * Shows the success screen after a key application is submitted. As it opens it posts event code
 * 10005, on which subscribers such as ApplyKeySearchActivity finish. Its check view opens
 * ApplyKeyRecordActivity and closes this screen.
 */
package com.brimetix.littlesnail.uimine;

import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

import org.greenrobot.eventbus.EventBus;

public class ApplyKeySuccessActivity extends TitleBarActivity {

    private TextView commitCheckView;

    @Override
    public void initView() {
        setContentView(R.layout.apply_key_commit_succ);
        setTitleText(getStringRes(R.string.commit_success));
        // 通知关闭之前的页面
        EventBus.getDefault().post(new EventBusBean<>(0, 10005, ""));
    }

    @Override
    public void initData() {
        commitCheckView = findViewById(R.id.apply_key_commit_succ_check);
    }

    @Override
    public void initListener() {
        commitCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(ApplyKeyRecordActivity.class);
                // Finishing after the start keeps this success screen out of the back stack of the
                // record screen.
                finish();
            }
        });
    }
}

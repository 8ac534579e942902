/*
 * First screen of the key application. initView builds the title bar with a records button, and
 * initData wires the search box. The screen ends itself when the flow's completion event arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请钥匙: entry of the key application. The search box opens the project search, which leads on
 * to building, room and the form; the right button opens the application records. It closes with
 * the rest of the flow on 10005, which the success screen posts.
 */
public class ApplyDoorKeyActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView searchText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_apply_door_key);
        setTitleText(getString(R.string.apply_door_key_title));
        setRightButton(getStringRes(R.string.apply_key_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(ApplyKeyRecordActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        searchText = findViewById(R.id.tv_apply_door_key_search);
        searchText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the search box is registered as a click target here, so any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.tv_apply_door_key_search:
                startTargetActivity(ApplyKeySearchActivity.class);
                break;
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {
        // Any other code is ignored. ThreadMode.MAIN makes this handler run on the main thread,
        // where finish() is called.
        if (bus.getCode() == 10005) {
            finish();
        }
    }
}

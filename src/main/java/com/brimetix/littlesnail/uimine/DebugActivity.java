/*
 * Lets a user switch the server base URL among four fixed choices through a radio group.
 * initListener checks the radio that matches ApiUrls.BASE_URL, ignoring case, and because the
 * check-change listener is registered in initData, that check also sets selectedUrl. Pressing
 * Complete wipes the default preferences but restores the app version code, posts event code
 * 10001, saves selectedUrl under "base_url" in the "debug_sp" store, refreshes ApiUrls and
 * finishes. The screen also finishes on event code 10007.
 */
package com.brimetix.littlesnail.uimine;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebugActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button completeButton;
    private RadioGroup debugGroup;
    private RadioButton preRadio,devRadio,testRadio,releaseRadio;

    /**
     * Base URL in effect when the screen opened; it is used only to choose the radio that starts
     * checked.
     */
    private String currentUrl = "";
    /**
     * URL that Complete saves; it changes only through onCheckedChanged, so if BASE_URL matches
     * none of the four choices it keeps its initial value until the user picks one.
     */
    private String selectedUrl = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_debug);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void initData() {
        completeButton = findViewById(R.id.btn_debug_complete);
        debugGroup = findViewById(R.id.rg_debug);
        preRadio = findViewById(R.id.rb_debug_pre);
        devRadio = findViewById(R.id.rb_debug_dev);
        testRadio = findViewById(R.id.rb_debug_test);
        releaseRadio = findViewById(R.id.rb_debug_release);
        completeButton.setOnClickListener(this);
        debugGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initListener() {
        // Relies on initData having registered the listener and looked up the radios, because
        // setChecked here is what fills selectedUrl.
        currentUrl = ApiUrls.BASE_URL;
        if ("http://staging.example".equalsIgnoreCase(currentUrl)) {
            preRadio.setChecked(true);
        } else if ("http://development.example".equalsIgnoreCase(currentUrl)) {
            devRadio.setChecked(true);
        } else if ("http://testing.example".equalsIgnoreCase(currentUrl)) {
            testRadio.setChecked(true);
        } else if ("https://production.example".equalsIgnoreCase(currentUrl)) {
            releaseRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_debug_complete) {
            // clearAll comes first so the version code put right after it survives the wipe.
            LSSpUtil.clearAll();
            LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
            // Event 10001 is posted after the wipe but before the new URL is saved and ApiUrls is
            // refreshed.
            EventBus.getDefault().post(new EventBusBean<>(0, 10001, ""));
            LSSpUtil.put("base_url", selectedUrl, "debug_sp");
            // Runs after the new value is saved, so anything it reads from the "debug_sp" store
            // already holds the choice.
            ApiUrls.refreshUrls();
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each of the four radio ids maps to one base URL; any other id leaves selectedUrl
        // unchanged.
        switch (checkedId) {
            case R.id.rb_debug_pre:
                selectedUrl = "http://staging.example";
                break;
            case R.id.rb_debug_dev:
                selectedUrl = "http://development.example";
                break;
            case R.id.rb_debug_test:
                selectedUrl = "http://testing.example";
                break;
            case R.id.rb_debug_release:
                selectedUrl = "https://production.example";
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean info) {
        if (info.getCode() == 10007) {
            finish();
        }
    }
}

/*
 * Shows an about screen with the app's version name and a title-bar button that opens the user
 * agreement. It stays subscribed to the event bus and closes itself when a message with code 10007
 * arrives.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutUsActivity extends TitleBarActivity {

    private TextView versionText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_about_us);
        setTitleText(getString(R.string.about_us));
        setRightButtonWithColor(getString(R.string.user_agreement), R.color.blue618, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetActivity(UserAgreementActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        versionText = (TextView) findViewById(R.id.app_version);
    }

    @Override
    public void initListener() {
        // Relies on initData having run first, because versionText is only looked up there. The
        // label reads "V " followed by the name, or just "V " when no name can be read.
        versionText.setText("V "+getVersionName(activity));
    }

    /**
     * Reads the version name from the package manager's record of this app. A null or empty name
     * returns "", and so does any lookup failure, which is also logged.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            LogUtil.e("VersionInfo", "Exception" + e);
        }
        return versionName;
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        // Any other code is ignored, and the screen stays open.
        if (eventBusBean.getCode() == 10007) {
            finish();
        }
    }

}

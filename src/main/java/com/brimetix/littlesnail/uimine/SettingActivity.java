/*
 * Runs the settings screen: a title-bar log-out button, rows that open the system permission and
 * notification pages, an update check, and the about and feedback screens. A label shows whether
 * notifications are enabled, and it is refreshed in initData and on each resume so it follows
 * changes the user makes in system settings. An eye-lock switch stores its choice under
 * "show_eyelock" and announces each change through EventBus.
 */
package com.brimetix.littlesnail.uimine;

import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.AppUpdater;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends TitleBarActivity implements View.OnClickListener {


    private RelativeLayout notifiLayout;
    private TextView sysPermissionText;
    private TextView checkVersionText, feedbackText, aboutUsText, notifiStateText;
    private Switch lockSwitch;
    private RelativeLayout lockLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        setTitleText(getStringRes(R.string.setting));

        // The log-out action only posts an EventBusBean carrying 10001 and closes this screen,
        // leaving the log-out itself to whichever subscriber handles that event.
        setRightButtonWithColor(getStringRes(R.string.login_out), R.color.black_999, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusBean<>(0, 10001, ""));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        lockLayout = (RelativeLayout) findViewById(R.id.layout_lock);
        lockSwitch = (Switch) findViewById(R.id.switch_notifi);
        sysPermissionText = (TextView) findViewById(R.id.text_sys_per);
        notifiLayout = (RelativeLayout) findViewById(R.id.layout_notifi);
        notifiStateText = (TextView) findViewById(R.id.text_notifi_state);
        checkVersionText = (TextView) findViewById(R.id.text_check_version);
        feedbackText = (TextView) findViewById(R.id.text_feedback);
        aboutUsText = (TextView) findViewById(R.id.text_about_us);

        notifiLayout.setOnClickListener(this);
        sysPermissionText.setOnClickListener(this);
        checkVersionText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        // Sets the label once during setup; onResume refreshes it again later.
        updateNotifiState();
        if(TextUtils.equals("gxymj","gxymj"))
            lockLayout.setVisibility(View.GONE);//该版本隐藏眼睛锁
        else {
            // The stored flag is read with false as its default, so a missing value leaves the
            // switch off.
            if ((Boolean) LSSpUtil.get("show_eyelock", false)) {
                lockSwitch.setChecked(true);
            } else {
                lockSwitch.setChecked(false);
            }
            // The listener is attached after setChecked, so the initial state does not fire a
            // write or an event.
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        LSSpUtil.put("show_eyelock", true);//存储到存储，用户手动选择是否显示眼睛锁
                        // Both branches post the same 17001 event and only the stored value
                        // differs, so subscribers must read show_eyelock to learn the new state.
                        EventBus.getDefault().post(new EventBusBean<>("", 17001, ""));
                    } else {
                        LSSpUtil.put("show_eyelock", false);
                        EventBus.getDefault().post(new EventBusBean<>("", 17001, ""));
                    }

                }
            });

        }
    }

    @Override
    public void initListener() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here reflects any change made on the system notification page opened from
        // this screen.
        updateNotifiState();
    }

    public void updateNotifiState() {
        // areNotificationsEnabled reports whether the user has blocked this app's notifications,
        // and it selects the blue open style or the gray closed style.
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isOpened) {
            notifiStateText.setBackgroundResource(R.drawable.setting_blue);
            notifiStateText.setText(getStringRes(R.string.system_noifi_state_open));
        } else {
            notifiStateText.setBackgroundResource(R.drawable.setting_gray);
            notifiStateText.setText(getStringRes(R.string.system_noifi_state_close));
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. Ids not listed here fall through to default and are
        // ignored.
        switch (view.getId()) {
            case R.id.text_sys_per:
                IntentUtils.gotoPermissionSetting(SettingActivity.this, 100);
                break;
            case R.id.layout_notifi:
                IntentUtils.gotoNotificationSetting(SettingActivity.this);
                break;
            case R.id.text_check_version:
                // Starts the update check through the AppUpdater singleton, passing this activity
                // and true.
                AppUpdater.getInstance().checkUpdate(this, true);
                break;
            case R.id.text_about_us:
                startTargetActivity(AboutUsActivity.class);
                break;
            case R.id.text_feedback:
                startTargetActivity(FeedbackActivity.class);
                break;
            default:
                break;
        }
    }
}

/*
 * Hosts the main bottom-tab screen and keeps it in step with the server's main data, which holds
 * rooms, keys, lock type, project ids and a contact list. A cached copy of the last response is
 * applied at once on start, then a fresh request replaces it. applyMainData picks a set of
 * fragments, and buildTabs makes one radio button per fragment, using the fragment's index as the
 * button id. showFragment shows the chosen fragment and hides the rest. EventBus and MQTT events
 * trigger reloads, logout and push resets. Shared state such as the room, project uids and phone
 * timestamp lives in LSSpUtil between runs.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.ContactsUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.fenlanor.jpush.ZgPushUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OnlyDialog;
import com.brimetix.littlesnail.dialog.PermissionDialog;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;
import com.brimetix.littlesnail.main.beans.LocalPhone;
import com.brimetix.littlesnail.main.beans.LocalPhoneItem;
import com.brimetix.littlesnail.main.beans.LogoutMsg;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.MqttManager;
import com.brimetix.littlesnail.mqtt.MqttServiceLauncher;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.AppUpdater;
import com.brimetix.littlesnail.others.NetWorkReceiver;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uikeys.QRCodeActivity;
import com.brimetix.littlesnail.uiservice.DoorManagerFragment;
import com.brimetix.littlesnail.uiservice.DoorRoomFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /*
     * TAB 的个数
     */
    public static int tabCount = 3;


    /*
     * 底部导航栏控件
     */
    private RadioGroup radioGroup;

    private View stateView;
    /**
     * Registered for connectivity changes in initView and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private NetWorkReceiver netWorkReceiver;
    /*
     * MAIN TAB 是否需要刷新
     */
    private boolean needRefresh;
    /**
     * Read from the "user_phone" key, defaulting to the empty string, and used as the push alias
     * both here and again on event 10013.
     */
    private String userPhone; //用户手机

    /**
     * Counts 22222 events so that switchRole cycles through roles 1, 2 and 3, then resets to 0
     * after the third.
     */
    private int clickCount;
    /**
     * Stays -1 until updateStatusBarHeight runs in onResume, and becomes 0 on KitKat and older.
     */
    public static int statusBarHeight = -1;

    /**
     * 首次加载
     */
    private boolean firstLoad = true;
    /**
     * Static list shared with other screens. applyMainData assigns the server's key list in the
     * keys layout, or clears the list when that key list is empty; the other layouts leave it
     * unchanged.
     */
    public static ArrayList<KeyAndBlueToothInfo> keyBlueToothInfos = new ArrayList<>();


    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        // Read before setAlias so that the alias matches the phone saved at login.
        userPhone = (String) LSSpUtil.get("user_phone", "");
        //设置Alias
        ZgPushUtil.setAlias(getApplicationContext(), userPhone);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkReceiver = new NetWorkReceiver();
        registerReceiver(netWorkReceiver, intentFilter);
    }

    @Override
    public void initData() {
        // The container that every tab fragment is added to in showFragment.
        contentLayout = (FrameLayout) findViewById(R.id.framelayout);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        stateView = findViewById(R.id.view_state);
        redDot = (ImageView) findViewById(R.id.red_dot);
    }

    @Override
    public void initListener() {

        radioGroup.setOnCheckedChangeListener(this);

        // Replays the last cached main data before the network call. When the JSON parses, the
        // tabs appear at once and firstLoad becomes false, so the reload that follows runs without
        // the loading dialog and, on failure, keeps these tabs.
        String sp_keys = (String) LSSpUtil.get("key_normal_blue", "");
        if (!TextUtils.isEmpty(sp_keys)) {
            mainData = NetDataFormat.parseObject(sp_keys, MainData.class);
            if (mainData != null) {
                applyMainData(mainData);
                firstLoad = false;
            }
        }
        // With no cache, or a cache that won't parse, firstLoad stays true. The dialog is then
        // shown, and a failure falls back to the empty layout.
        loadMainData(firstLoad);

        AppUpdater.getInstance().checkUpdate(this, false);
        deleteOldApk();

        if (TextUtils.equals("gxymj", "wistate")) {
            LSSpUtil.put("sp_language", "en");
        }

    }


    private MainData mainData;

    /**
     * The flag controls both the loading dialog and the failure fallback. On success the response
     * is cached, room and contact data are stored, push tags are updated and the tabs are rebuilt.
     * Silent reloads are started by MQTT "fresh" and event 10002 with needRefresh set.
     */
    private void loadMainData(final boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }
        Map<String, String> param = new HashMap<>();
        param.put("client_app_version", AppUtils.getAppVersionCode() + "");
        requestNetwork(OkHttpUtil.GET, ApiUrls.MAIN_DATA, param, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object o, int method, MainData mainData) {
                // Reset on each response, so that only applyMainData's keys branch can set it back
                // to true for this data.
                hasKeyData = false;
                // This is the same key that initListener reads on the next start.
                LSSpUtil.put("key_normal_blue", NetDataFormat.toJSONString(mainData));
                LSSpUtil.put("coupon_num", mainData.getCouponCount());

                // Old room keys are removed before saving the new room. Otherwise the face-config
                // keys would stay behind, because saveRoomInfo writes them only when a face
                // config is present.
                clearRoomInfo();
                saveRoomInfo(mainData.getRoom());

                // Runs before the tabs are rebuilt. It may open the contacts permission dialog
                // when the server's phone list timestamp has changed.
                syncLocalPhones(mainData.getLocal_phone());

                // Must be assigned before updatePushTags, which compares this field with the uids
                // stored from the previous response.
                projectUids = mainData.getProject_uid();
                updatePushTags();

                // Must come after saveRoomInfo, because applyMainData chooses the layout from the
                // "def_room_uid" value that was just written.
                applyMainData(mainData);

                LoadingDialog.hideLoading();
                // Set only by refresh requests. On success they get a toast and an event 10003
                // that carries whether key data is present.
                if (needRefresh) {
                    needRefresh = false;
                    showToast(getStringRes(R.string.data_fresh_ok));
                    EventBus.getDefault().post(new EventBusBean<Boolean>(0, 10003, hasKeyData));
                }
            }

            @Override
            public void onFail(Object o, int method, String failInfo) {
                // The loading flag is true only for a start with no usable cache, so only then
                // does a failure fall back to the no-key layout. A failed silent refresh keeps the
                // current tabs.
                if (showLoadingDialog) {
                    applyMainData(null);
                    LoadingDialog.hideLoading();
                }
                if (needRefresh) {
                    needRefresh = false;
                    showToast(failInfo);
                    hasKeyData = false;
                    EventBus.getDefault().post(new EventBusBean<Boolean>(0, 10003, hasKeyData));
                }
            }
        });
    }


    public int userType;

    private FrameLayout contentLayout;
    private boolean hasKeyData;

    /**
     * Builds the fragment list and the userType code from the data. Type 1 is no key or null data,
     * 2 is the door manager, 3 is the door room, and 4 is keys plus service. Mine is always added
     * last. When the type changes, the current index is reset so that the new tabs redisplay from
     * scratch.
     */
    private void applyMainData(MainData data) {

        int newType = 1;
        if (data != null) {
            // The -1 default means no earlier value was stored. For example, a stored 2 followed
            // by a new value of 3 posts event 15004, while a first run stores the value without
            // posting.
            int faceNum = (int) LSSpUtil.get("face_num", -1);
            LSSpUtil.put("face_num", data.getSet_face());
            if (faceNum != -1 && faceNum != data.getSet_face()) {
                EventBus.getDefault().post(new EventBusBean<String>(0, 15004, ""));
            }

            // Compares with the static lock type from the previous apply and posts 10008 only when
            // it differs, then stores the new value.
            if (ServiceFragment.lockType != data.getLock()) {
                EventBus.getDefault().post(new EventBusBean<String>(0, 10008, ""));
            }
            ServiceFragment.lockType = data.getLock();
            fragments.clear();
            String room_uid = (String) LSSpUtil.get("def_room_uid", "");
            // An empty room uid together with lock 0, above 1, or exactly 1 picks a
            // single-fragment layout. A saved room, or any other lock value such as a negative
            // one, falls through to the keys layout.
            if (TextUtils.isEmpty(room_uid) && data.getLock() == 0) {
                fragments.add(NoneKeyFragment.getInstance());
            } else if (TextUtils.isEmpty(room_uid) && data.getLock() > 1) {
                fragments.add(DoorManagerFragment.getInstance());
                newType = 2;
            } else if (TextUtils.isEmpty(room_uid) && data.getLock() == 1) {
                fragments.add(new DoorRoomFragment());
                newType = 3;
            } else {

                // The red dot shows until the user opens the Mine tab in the three-tab layout,
                // which stores "N" under this key.
                if (TextUtils.equals("Y", PreferenceManager.getDefaultSharedPreferences(this).getString("isshow_reddot", "Y"))) {
                    redDot.setVisibility(View.VISIBLE);
                }

                fragments.add(ServiceFragment.getInstance());
                if (data != null && data.getKeyNormal() != null && data.getKeyNormal().size() > 0) {
                    keyBlueToothInfos = data.getKeyNormal();
                } else {
                    //如果没门锁了情况下，清空
                    keyBlueToothInfos.clear();
                }
                // Inserted at index 0 ahead of the service fragment. With Mine appended, the order
                // becomes keys, service, mine, which matches the count of 3 that buildTabs
                // expects.
                fragments.add(0, KeysFragment.getInstance());

                hasKeyData = true;
                newType = 4;
            }
        } else {
            fragments.clear();
            fragments.add(NoneKeyFragment.getInstance());
        }
        // showFragment returns early when the index equals the current one. Setting -1 forces a
        // redisplay, and it also makes showFragment hide every other fragment the manager holds.
        if (newType != userType) {
            currentFragmentIndex = -1;
        }
        userType = newType;

        fragments.add(MineFragment.getInstance());

        buildTabs(fragments.size());

        // Without key data the push alias and tags are removed and push is stopped. onResume
        // resumes push on the next resume.
        if (!hasKeyData) {
            removePush();
        }
    }

    /**
     * Uses the same role codes as userType, with any other value giving the no-key fragment. The
     * result is always two tabs, and the current index is always reset.
     */
    private void switchRole(int role) {
        fragments.clear();
        if (role == 2) {
            fragments.add(DoorManagerFragment.getInstance());
        } else if (role == 3) {
            fragments.add(new DoorRoomFragment());
        } else {
            fragments.add(NoneKeyFragment.getInstance());
        }
        currentFragmentIndex = -1;
        userType = role;
        fragments.add(MineFragment.getInstance());

        buildTabs(fragments.size());


    }


    /**
     * Rebuilds the bottom bar with one button per fragment and then shows fragment 0. Only counts
     * 3 and 2 get titles and icons. Any other count gives buttons with no text and no icon.
     */
    private void buildTabs(int count) {
        // The static tab count is kept equal to the number of fragments built here.
        tabCount = count;
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        radioGroup.removeAllViews();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Splits the screen width minus 100 px evenly. For example, 1080 px with 3 tabs gives
        // (1080 - 100) / 3 = 326 px per button.
        int width = (screenWidth - 100) / count;

        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.rbtn_main, null);
            String title = "";

            int topDrawable = R.drawable.main_btn_mine;

            if (count == 3) {
                if (i == 0) {
                    title = getStringRes(R.string.key);
                    topDrawable = R.drawable.main_btn_key;
                    radioButton.setChecked(true);
                } else if (i == 1) {
                    title = getStringRes(R.string.service_name);
                    topDrawable = R.drawable.main_btn_service;
                } else if (i == 2) {
                    title = getStringRes(R.string.mine);
                } else {
                    topDrawable = 0;
                }
            } else if (count == 2) {
                if (i == 0) {
                    title = getStringRes(R.string.service_name);
                    radioButton.setChecked(true);
                    topDrawable = R.drawable.main_btn_service;
                } else if (i == 1) {
                    title = getStringRes(R.string.mine);
                } else {
                    topDrawable = 0;
                }
            } else {
                topDrawable = 0;
            }
            radioButton.setText(title);
            radioButton.setWidth(width);
            // The button id equals the fragment's index, which lets onCheckedChanged pass
            // rb.getId() straight to showFragment.
            radioButton.setId(i);

            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, topDrawable, 0, 0);
            radioGroup.addView(radioButton, params);


        }
        // Passing true as init marks this as a fresh tab set rather than a user click.
        showFragment(0, true);

    }

    private ImageView redDot;


    /**
     * Index into fragments of the fragment now on screen. A value of -1 means no index is known
     * after a rebuild.
     */
    private int currentFragmentIndex = 0;//当前加载的fragment的索引
    private List<Fragment> fragments = new ArrayList<>();


    /**
     * Finds the checked button and shows the fragment at its id, then asks for the MQTT service to
     * start on every tab change.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int count = group.getChildCount();
        // Id 2 in a three-tab bar is Mine. Opening it hides the red dot for good by storing "N".
        if (checkedId == 2 && count == 3) {
            if (redDot.getVisibility() == View.VISIBLE) {

                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putString("isshow_reddot", "N").commit();
                redDot.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.isChecked()) {
                showFragment(rb.getId(), false);
                break;
            }
        }

        LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");

        MqttServiceLauncher.startMqttService();

    }

    private String[] projectUids;

    /**
     * The MQTT command "fresh" sets needRefresh and reloads silently, so the user gets a toast
     * once the reload ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData mqttData) {
        switch (mqttData.getC()) {
            case "fresh":
                needRefresh = true;
                loadMainData(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            // When the event carries logout details, a dialog is shown and break ends the case,
            // while its confirm posts 10001. With no details, a toast is shown and control falls
            // through into 10001's logout and then 10007's finish.
            case 1006:  //其他手机登录

                if (!TextUtils.isEmpty((String) eventBusBean.getData())) {
                    LogoutMsg msg = NetDataFormat.parseObject((String) eventBusBean.getData(), LogoutMsg.class);
                    showLogoutDialog(msg.getClient_last_login(), msg.getClient_mobile());
                    break;
                }
                showToast(getStringRes(R.string.login_expired));
                // 无登录信息时继续退出登录
            case 10001:
                ZgPushUtil.deleteAlias(getApplicationContext());
                ZgPushUtil.cleanTags(getApplicationContext());
                ZgPushUtil.stopPush(getApplicationContext());

                // Read before clearAll and written back after it, so the contact list timestamp
                // survives logout and the same server list won't prompt again.
                String sp_local_phone_time = (String) LSSpUtil.get("sp_local_phone_time", "");
                LSSpUtil.clearAll();
                MqttServiceLauncher.stopMqttService();
                MqttManager.getInstance().disconnect(true);

                // The app version code is also restored after the wipe.
                LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
                LSSpUtil.put("sp_local_phone_time", sp_local_phone_time);

                startTargetActivity(LoginActivity.class);
                // 退出登录后关闭主页
            case 10007:
                finish();
                break;
            case 10002:
                needRefresh = true;
                loadMainData(false);
                break;
            case 10004:
                showToast((String) eventBusBean.getData());
                break;
            case 10012:
                //重新设置Tags
                if (projectUids != null && projectUids.length > 0) {
                    ZgPushUtil.setTags(activity.getApplicationContext(), projectUids);
                }
                break;
            case 10013:
                //需要重新设置Alias
                ZgPushUtil.setAlias(getApplicationContext(), userPhone);
                break;
            case 20000:
                showToast((String) eventBusBean.getData());
                onLoginTagChanged(true);
                break;
            case 20001:
                showToast((String) eventBusBean.getData());
                onLoginTagChanged(false);
                break;
            // Posting 22222 three times steps switchRole through roles 1, 2 and 3, and the cycle
            // then starts over.
            case 22222:
                clickCount++;
                switchRole(clickCount);
                if (clickCount == 3) {
                    clickCount = 0;
                }
                break;
        }
    }

    /*
     * 退出登录
     */
    private void showLogoutDialog(long client_last_login, String client_mobile) {
        final SpanUtils spanUtils = new SpanUtils();
        // The login time is in seconds and is scaled to milliseconds for formatTime. The time and
        // the phone number are drawn in dark grey among the hint texts.
        spanUtils.append(getResources().getString(R.string.logout_msg_hint1))
                .append(formatTime(client_last_login * 1000))
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.logout_msg_hint2))
                .append(" " + client_mobile + " ")
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.logout_msg_hint3));

        SpannableStringBuilder stringBuilder = spanUtils.create();
        OnlyDialog onlyDialog = new OnlyDialog(MainActivity.this);
        onlyDialog.setListener(new OnlyDialog.OnlyListener() {
            @Override
            public void confirm() {
                // Confirming sends the logout through the same 10001 handler used elsewhere.
                EventBus.getDefault().post(new EventBusBean<String>(0, 10001, ""));
            }
        });
        onlyDialog.showContent(getStringRes(R.string.logout_title), stringBuilder, getStringRes(R.string.msg_i_know));

    }


    private void onLoginTagChanged(boolean login) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatusBarHeight();
        // Push is resumed on every resume. removePush may have stopped it when the data had no
        // keys.
        ZgPushUtil.resumePush(getApplicationContext());
    }

    private void removePush() {
        ZgPushUtil.deleteAlias(getApplicationContext());
        ZgPushUtil.cleanTags(getApplicationContext());
        ZgPushUtil.stopPush(getApplicationContext());
    }


    /**
     * When the set of project uids changed, old tags are cleared and the new ones set. When it
     * didn't change and is empty, tags are cleared. In either unchanged case, getInfo is called.
     */
    private void updatePushTags() {
        if (isProjectUidsChanged()) {
            ZgPushUtil.cleanTags(getApplicationContext());
            ZgPushUtil.setTags(activity.getApplicationContext(), projectUids);
        } else {
            if (projectUids == null || projectUids.length == 0) {
                ZgPushUtil.cleanTags(getApplicationContext());
            }
            ZgPushUtil.getInfo(getApplicationContext());
        }
    }

    /**
     * Stored uids are kept as one concatenated string with no separator. Each current uid that the
     * stored string contains is cut out of it, and a missing one marks a change. Any text left
     * over means a uid was dropped. For example, stored "ab12cd34" and current ["ab12"] leave
     * "cd34", so the result is changed. The new concatenation is then saved.
     */
    private boolean isProjectUidsChanged() {
        String formMainUids = "";
        String localUids = (String) LSSpUtil.get("sp_project_uids", "");
        LogUtil.e("JIGUANG", "localUids: " + localUids);
        boolean isChanged = false;
        if (projectUids != null && projectUids.length > 0) {
            for (int i = 0; i < projectUids.length; i++) {
                formMainUids += projectUids[i];
                // The check is a plain substring match on the concatenated string, so only the
                // first occurrence of the uid's text is cut by replace.
                if (localUids.contains(projectUids[i])) {
                    localUids = localUids.replace(projectUids[i], "");
                } else {
                    isChanged = true;
                }
            }
        }
        // With null or empty projectUids, the result is changed only if something had been stored
        // before.
        if (!TextUtils.isEmpty(localUids)) {
            isChanged = true;
        }
        LSSpUtil.put("sp_project_uids", formMainUids);
        LogUtil.e("JIGUANG", "freshmain: " + formMainUids);
        LogUtil.e("JIGUANG", "localUids2:  " + localUids);

        LogUtil.e("JIGUANG", "isChanged:  " + isChanged);

        return isChanged;
    }

    /**
     * Expects a non-null room, since getUid is called on it directly. The face-config keys are
     * written only when the room has a face config.
     */
    private void saveRoomInfo(RoomBean room) {
        LSSpUtil.put("def_room_uid", room.getUid());
        LSSpUtil.put("def_room_dnd", room.getUr_dnd());
        LSSpUtil.put("def_room_name", room.getProject_name());
        LSSpUtil.put("def_room_ur_id", room.getUr_identity());
        LSSpUtil.put("def_room_transfer_phone", room.getUr_transfer_phone());
        LSSpUtil.put("def_room_accredit", room.getApp_accredit());
        if (room.getFace_config() != null) {
            LSSpUtil.put("def_room_face_config", NetDataFormat.toJSONString(room.getFace_config()));
            LSSpUtil.put("def_room_face_mode", room.getFace_config().getCharge_mode());
            LSSpUtil.put("def_room_face_video_url", room.getFace_config().getFace_video_url());
            LSSpUtil.put("def_room_face_expire_time", room.getFace_config().getExpire_time());
        }
        LSSpUtil.put("def_room_project_id", room.getProject_id());
        LSSpUtil.put("def_room", NetDataFormat.toJSONString(room));
    }

    /**
     * The accredit and project id keys aren't removed here. saveRoomInfo writes both of them on
     * every call.
     */
    private void clearRoomInfo() {
        LSSpUtil.remove("def_room_uid");
        LSSpUtil.remove("def_room_dnd");
        LSSpUtil.remove("def_room_name");
        LSSpUtil.remove("def_room_transfer_phone");
        LSSpUtil.remove("def_room_ur_id");
        LSSpUtil.remove("def_room_face_config");
        LSSpUtil.remove("def_room_face_mode");
        LSSpUtil.remove("def_room_face_video_url");
        LSSpUtil.remove("def_room_face_expire_time");
        LSSpUtil.remove("def_room");
    }

    /*
    返回键按home
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing. Returning true consumes the
        // key, so the activity stays alive.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取状态栏高度
    private void updateStatusBarHeight() {
        // If the platform dimension can't be found, the earlier value is kept, which is -1 before
        // the first success.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusHeightId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusHeightId);
            }
        } else {
            statusBarHeight = 0;
        }
    }

    /**
     * Deletes a file in the external DownLoad folder that is named after the running version, with
     * no extension, if such a file exists.
     */
    private void deleteOldApk() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad/";
        String name = "LittleSnail_v" + AppUtils.getAppVersionName();
        File delFile = new File(path + name);
        LogUtil.e("deleteOldApk", path + name);
        if (delFile.exists()) {
            delFile.delete();
        }
    }

    /**
     * Shows the fragment at index and hides the others in one transaction. A known current index
     * hides only that fragment. An index of -1 hides every other fragment in the manager, which
     * clears out fragments left from a previous tab set.
     */
    private void showFragment(int index, boolean init) {
        if (currentFragmentIndex == index) {
            return;
        }
        FragmentManager fragmentManagerRemove = getSupportFragmentManager();
        FragmentTransaction fragmentTransactionRemoves = fragmentManagerRemove.beginTransaction();

        if (init) {
            List<Fragment> fragmentsOld = fragmentManagerRemove.getFragments();
            fragmentsOld.clear();
            fragmentTransactionRemoves.commitAllowingStateLoss();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragments.get(index);
        LogUtil.e("Fragmentwk", fragmentManager.getFragments().size() + "   isInit：" + init + "   isAdded：" + fragment.isAdded() + "   lastID: " + currentFragmentIndex);
        // A fragment that isn't yet added goes into the frame layout. One that is already added is
        // only shown again, so its state is kept.
        if (!fragment.isAdded()) { // 先判断是否被add过
            if (currentFragmentIndex == -1) {
                fragmentTransaction.add(R.id.framelayout, fragment);

                List<Fragment> fragmentsNow = fragmentManager.getFragments();
                if (fragmentsNow != null) {
                    for (Fragment fragmentNow : fragmentsNow) {
                        if (fragmentNow != null && fragmentNow != fragment) {
                            fragmentTransaction.hide(fragmentNow);
                        }
                    }
                }
            } else {  // 隐藏当前的fragment，add下一个到Activity中
                fragmentTransaction.hide(fragments.get(currentFragmentIndex)).add(R.id.framelayout, fragment);
            }
        } else {
            if (currentFragmentIndex != -1) {
                fragmentTransaction.hide(fragments.get(currentFragmentIndex)).show(fragment);
            } else { // 隐藏当前的fragment，显示下一个
                fragmentTransaction.show(fragment);

                List<Fragment> fragmentsNow = fragmentManager.getFragments();
                if (fragmentsNow != null) {
                    for (Fragment fragmentNow : fragmentsNow) {
                        if (fragmentNow != null && fragmentNow != fragment) {
                            fragmentTransaction.hide(fragmentNow);
                        }
                    }
                }

            }
        }
        currentFragmentIndex = index;

        // Allows the commit after the activity state has been saved, for example when a network
        // callback arrives while the activity is in the background.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netWorkReceiver);
    }


    /**
     * Contacts from the last main data response. Request 102 in onActivityResult inserts this
     * list.
     */
    List<LocalPhoneItem> localPhoneItems = new ArrayList<>();

    /**
     * 通讯录
     *
     * @param localPhones
     */
    private void syncLocalPhones(LocalPhone localPhones) {
        // Does nothing when the server gives no update time. The stored time is replaced even when
        // the phone list is null.
        if (localPhones != null && !TextUtils.isEmpty(localPhones.getUpdated_at())) {

            if (localPhones.getPhone() != null) {
                // The server's entries replace the previous ones. This list is what request 102
                // inserts.
                localPhoneItems.clear();
                localPhoneItems.addAll(localPhones.getPhone());
            }
            String sp_updated_at = (String) LSSpUtil.get("sp_local_phone_time", "");
            // The dialog appears only when the server's timestamp differs from the stored one. For
            // example, a stored empty string and a server value of "x" trigger the prompt once,
            // after which "x" is stored.
            if (!TextUtils.equals(sp_updated_at, localPhones.getUpdated_at())) {

                uploadLocalPhones(localPhoneItems);
            }
            LSSpUtil.put("sp_local_phone_time", localPhones.getUpdated_at());
        }
    }

    /**
     * Confirming passes the items to PermissionHelper together with the activity. Cancelling does
     * nothing, and the timestamp is stored anyway, so the prompt won't come back until the
     * server's timestamp changes.
     */
    private void uploadLocalPhones(final List<LocalPhoneItem> items) {
        PermissionDialog permissionDialog = new PermissionDialog(this, PermissionDialog.PermissionType.LOCAL_PHONE);
        permissionDialog.setListener(new PermissionDialog.PermissionListener() {
            @Override
            public void onConfirm() {
                PermissionHelper.getInstance().insertLocalContacts(activity, items);
            }

            @Override
            public void onCancel() {

            }
        });

        permissionDialog.showPermission();
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from requests 101, 102 and 106, each case checks the permission group again
        // and either continues or shows the denied message. Request 106 checks the contacts group.
        switch (requestCode) {
            case 101:
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                    startTargetActivity(QRCodeActivity.class);
                } else {
                    ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
                }
                break;
            case 102:
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CONTACTS)) {
                    for (int i = 0; i < localPhoneItems.size(); i++) {
                        ContactsUtil.insertOrAddContact(this, localPhoneItems.get(i).getName(), localPhoneItems.get(i).getPhone());
                    }
                    ToastUtils.show(getStringRes(R.string.localphone_update_ok));
                } else {
                    ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
                }

                break;
            case 106:
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CONTACTS)) {
                    ToastUtils.show(getStringRes(R.string.permission_storage_ongranted_click_to_update));
                } else {
                    ToastUtils.show(getStringRes(R.string.permission_ondenied_cant_do_next));
                }
                break;
        }
    }

    /**
     * Takes milliseconds and formats them in the device's default time zone. The pattern has
     * spaces on both sides so that the result sits between the hint texts.
     */
    public static String formatTime(long timeStamp) {
        Date date1 = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy.MM.dd HH:mm ");
        String format = sdf.format(date1);
        return format;
    }

}

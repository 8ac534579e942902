/*
 * Shows every door key the user holds in groups (usual keys, a bluetooth-lock group, gate groups
 * and an expired placeholder), opens a key on tap, and lets the user edit the usual keys, keeping
 * between one and three. The list is bound first from a JSON cache and then from the ALL_KEYS
 * request. bindKeyData builds listBeans for the adapter, a keyGroups map with the same outer
 * indexes, and view arrays sized by the largest group. A tap stores the key's views, starts an
 * animation and a countdown, then asks the server to open it (success arrives later as an MQTT
 * event) or unlocks over bluetooth. A matching success or the countdown's end calls finishKeyOpen,
 * and pull-to-refresh stays off until every pending countdown ends.
 */
package com.brimetix.littlesnail.uikeys;

import android.Manifest;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.VibratorUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OpenLockFailDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uikeys.adapter.AllKeysAdapter;
import com.brimetix.littlesnail.uikeys.anim.KeyAnimations;
import com.brimetix.littlesnail.uikeys.beans.AllKeysAndBlueToothInfo;
import com.brimetix.littlesnail.uikeys.beans.AllKeysListBean;
import com.brimetix.littlesnail.uikeys.beans.NormalKeyPost;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.brimetix.littlesnail.views.CustomCircleProgressBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有钥匙 activity
 */
public class AllKeysActivity extends TitleBarActivity {

    private SmartRefreshLayout refreshLayout;  //下拉刷新
    private RecyclerView recyclerView;         //所有钥匙列表
    private TextView emptyText;                //空视图
    private RecyclerView normalRecyclerView;   //常用钥匙
    private LinearLayout normalKeysLayout;     //常用钥匙 布局view
    private CommonAdapter<KeyAndBlueToothInfo> normalAdapter;
    /**
     * Taken from the launching intent. Both adapters and keyGroups entry 0 share this list by
     * reference, so edits are made in place with clear, add and remove rather than by reassigning
     * it.
     */
    private ArrayList<KeyAndBlueToothInfo> normalKeys;  //常用钥匙 数据
    /**
     * The outer index matches the position in listBeans. Values are shallow copies of each group's
     * children, so the elements are the same objects the adapter shows, and setOpen on one is seen
     * by both.
     */
    private Map<Integer, List<KeyAndBlueToothInfo>> keyGroups;  //大分组key  value 集合
    private AllKeysAdapter keysAdapter;  //列表 适配器
    private boolean editMode = false; //编辑模式
    /**
     * Set only when the startup cache parsed to non-empty data. It decides whether a failed load
     * shows the empty view.
     */
    private boolean hasCachedData = false;  //是否有缓存数据
    /**
     * Holds the most recently started countdown. sendBluetoothUnlock reads it right after
     * startOpenCountDown to learn which timer belongs to its key.
     */
    private CountDownTimer countDownTimer;   //计时
    /**
     * The adapter holds this same list instance, so it is refilled in place.
     */
    private List<AllKeysListBean> listBeans = new ArrayList<>();
    /**
     * Holds the countdowns still running. onDestroy cancels them, and stopOpenCountDown only acts
     * on timers still listed here.
     */
    private List<CountDownTimer> countDownTimers = new ArrayList<>();   // 钥匙列表 计时器
    /**
     * Goes up once per started countdown and down when one ends or is cancelled. Refresh is
     * switched back on when it reaches zero.
     */
    private int pendingCountDowns;  //进行中的计时器数量
    /**
     * keyViews, keyBackgroundViews and progressBars are indexed [group][key]. A slot holds a key's
     * views from the tap until its result animation resets, and a null background slot makes
     * finishKeyOpen do nothing.
     */
    private View[][] keyViews; //钥匙分组 二维视图
    private ImageView[][] keyBackgroundViews; //钥匙 点击过渡 动画视图
    private CustomCircleProgressBar[][] progressBars;  //钥匙 进度条动画视图
    /**
     * Only ever grows, so after a reload with smaller groups the arrays keep the previous width.
     */
    private int maxKeyCount;   //单分组中key数量最多的一组key
    /**
     * Built the first time an open fails without a message, then reused.
     */
    private AlertDialog failDialog;   //开门失败 手机动态码 弹框


    @Override
    public void initView() {
        setContentView(R.layout.activity_all_keys);
        setTitleText(getStringRes(R.string.all_key));
        // This extra may be absent. bindKeyData skips the usual-keys group when the list is null.
        normalKeys = getIntent().getParcelableArrayListExtra("nomalkeys");
    }

    @Override
    public void initData() {
        // The right button toggles. In edit mode it saves; otherwise it enters edit mode and swaps
        // in a cancel button on the left.
        setRightButtonWithColor(getStringRes(R.string.ser_edit), R.color.black_666, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {   //编辑模式中， 保存 常用钥匙
                    saveKeyEdits();
                } else {   //进入编辑模式
                    editMode = true;
                    // Pull-to-refresh stays off for the whole edit. Cancel or a successful save
                    // switches it back on.
                    refreshLayout.setEnableRefresh(false);
                    keysAdapter.setEditMode(editMode);
                    setRightTextWithColor(getStringRes(R.string.ser_save), R.color.btn_blue);
                    // A snapshot is taken now so cancel can put back the list as it was. The live
                    // list is then restored in place, because the adapters hold that instance.
                    final ArrayList<KeyAndBlueToothInfo> savedKeys = new ArrayList<>(normalKeys);
                    setLeftButton(getStringRes(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            normalKeys.clear();
                            normalKeys.addAll(savedKeys);
                            // Re-points group 0 at the restored list so lookups by index match
                            // what is shown.
                            keyGroups.put(0, normalKeys);
                            refreshNormalAdapter();
                            keysAdapter.notifyDataSetChanged();
                            editMode = false;
                            refreshLayout.setEnableRefresh(true);
                            setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_666);
                            restoreLeftButton();
                            keysAdapter.setEditMode(editMode);
                            normalKeysLayout.setVisibility(View.GONE);
                        }
                    });
                    normalKeysLayout.setVisibility(View.VISIBLE);
                    refreshNormalAdapter();
                }
            }
        });

        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        normalKeysLayout = (LinearLayout) findViewById(R.id.recyclerView_nomal_lin);
        normalRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_nomal);
        // Three columns, so the three usual keys allowed fit in one row.
        normalRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        //添加下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads without the loading dialog. finishRefresh ends the
                // spinner in either callback.
                loadKeys(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60);
        //初始化app蓝牙管理
        BluetoothLockManager.getBluetoothManager(this).initBluetoothLockManager();
        // Needs recyclerView, found above, and normalKeys from initView.
        initKeyAdapter();
    }

    /**
     * desc :  保存 编辑常用钥匙
     */
    private void saveKeyEdits() {
        LoadingDialog.showLoading(this);
        // Each key is sent with its 1-based position as flag; for example, keys [A, B] become
        // flags "1" and "2".
        List<NormalKeyPost> nomalPostList = new ArrayList<>();
        for (int i = 0; i < normalKeys.size(); i++) {
            NormalKeyPost keyPost = new NormalKeyPost();
            keyPost.setFlag((i + 1) + "");
            keyPost.setKey_type(normalKeys.get(i).getKey_type());
            keyPost.setUid(normalKeys.get(i).getUid());
            nomalPostList.add(keyPost);
        }
        Map<String, String> postMap = new HashMap<>();
        // The whole list goes as one JSON string under the form field normal.
        postMap.put("normal", NetDataFormat.toJSONString(nomalPostList).toString());  //所有钥匙信息转json
        requestNetwork(OkHttpUtil.PUT, ApiUrls.NORMAL_KEYS_SAVE, postMap, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int what, String object) {
                LoadingDialog.hideLoading();
                // Edit mode is left only after the server accepts. On failure the user stays in
                // edit mode, and the toast shows the server's text.
                editMode = false;
                refreshLayout.setEnableRefresh(true);
                setRightTextWithColor(getStringRes(R.string.ser_edit), R.color.black_666);
                restoreLeftButton();
                keysAdapter.setEditMode(editMode);
                normalKeysLayout.setVisibility(View.GONE);
                showToast(getStringRes(R.string.edit_succ));
                recyclerView.scrollToPosition(0);
                // Tells other EventBus subscribers, with code 10006, that the usual keys changed.
                EventBus.getDefault().post(new EventBusBean<>(0, 10006, ""));
            }

            @Override
            public void onFail(Object tag, int what, String json) {
                LoadingDialog.hideLoading();
                showToast(json);
            }
        });

    }

    @Override
    public void initListener() {
        // Created before any binding, because bindKeyData and every tap look keys up in it.
        keyGroups = new HashMap<>();
        // loadKeys writes this cached JSON after each successful fetch, so keys can be shown
        // before the network answers.
        String key_all_new = (String) LSSpUtil.get("key_all_new", "");
        if (!TextUtils.isEmpty(key_all_new)) {
            AllKeysAndBlueToothInfo result = NetDataFormat.getDataByT(key_all_new, new HttpDataType<AllKeysAndBlueToothInfo>() {
            });
            if (result != null) {
                // Same non-empty test as bindKeyData: gate groups present, a lock list object
                // present (even with no children), or the expired flag set.
                if ((result.getGate_list() != null && result.getGate_list().size() > 0) || (result.getLock_list() != null) || result.isIs_expire()) {
                    hasCachedData = true;
                    bindKeyData(result);
                }
            }
        }
        // Always fetches fresh data with the loading dialog, whether or not the cache was shown.
        loadKeys(true);
    }

    /**
     * desc :   列表初始化
     */
    private void initKeyAdapter() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the live listBeans and normalKeys lists, so in-place changes followed
        // by notifyDataSetChanged are enough to redraw.
        keysAdapter = new AllKeysAdapter(this, listBeans, normalKeys);
        keysAdapter.setOnKeyClickListener(new AllKeysAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(View ll_child, ImageView key_bg, CustomCircleProgressBar key_progress, final int key_outter_position, final int key_inner_position, int type, KeyAndBlueToothInfo info) {

                if (listBeans == null || listBeans.get(key_outter_position) == null) {
                    return;
                }
                if (!editMode) {
                    // Types 1 and 2 open through the server and type 3 through bluetooth. Any
                    // other type is ignored.
                    switch (type) {
                        case 1:
                        case 2:
                            openRemoteKey(ll_child, key_bg, key_progress, key_outter_position, key_inner_position, type);
                            break;
                        case 3:  //蓝牙钥匙
                            openBluetoothKey(ll_child, key_bg, key_progress, key_outter_position, key_inner_position);
                            break;
                        default:
                            break;
                    }
                } else { //编辑模式
                    // Adding is refused once three usual keys are chosen. normalAdapter exists at
                    // this point because entering edit mode built it.
                    if (normalKeys.size() == 3) {
                        showToast(getStringRes(R.string.allkey_more));
                    } else {
                        normalKeys.add(info);
                        keyGroups.put(0, normalKeys);
                        normalAdapter.notifyDataSetChanged();
                        keysAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onKeyApply() {
                startTargetActivity(ChangeRoomAndRenewActivity.class);
            }
        });
        recyclerView.setAdapter(keysAdapter);
    }

    /**
     * desc : 常用钥匙适配器
     */
    private void refreshNormalAdapter() {
        // Built on the first call and bound to the live normalKeys list. Later calls only redraw.
        if (normalAdapter == null) {
            normalAdapter = new CommonAdapter<KeyAndBlueToothInfo>(activity, R.layout.item_all_keys, normalKeys) {
                @Override
                protected void convert(ViewHolder holder, KeyAndBlueToothInfo keyAndBlueToothInfo, final int position) {
                    bindKeyItem(holder, keyAndBlueToothInfo, position);
                }

                protected void bindKeyItem(ViewHolder holder, final KeyAndBlueToothInfo block, final int position) {
                    TextView tv_area = holder.getView(R.id.text_area_name);
                    TextView tv_name = holder.getView(R.id.text_name);
                    ImageView img_bg = holder.getView(R.id.img_key_bg);
                    ImageView img_action = holder.getView(R.id.img_key_check);
                    if (block != null) {
                        // Gate keys pick a background by gate_type 1 or 2. Any other gate type
                        // leaves the texts and background as the recycled view had them.
                        if (TextUtils.equals("gate", block.getKey_type())) {
                            if (TextUtils.equals(block.getGate_type(), "1")) {
                                tv_area.setText(block.getProject_name());
                                tv_name.setText(block.getGate_name());
                                img_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                            } else if (TextUtils.equals(block.getGate_type(), "2")) {
                                tv_area.setText(block.getProject_name());
                                tv_name.setText(block.getGate_name());
                                img_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_2));
                            }
                        } else if (TextUtils.equals("lock", block.getKey_type())) {
                            tv_area.setText(mContext.getResources().getString(R.string.bluetooth_lock_name));
                            // The name falls back from alias to lock_name. If both are empty, the
                            // text view keeps whatever it showed before.
                            String lock_alias = block.getLock_alias();
                            if (TextUtils.isEmpty(lock_alias)) {
                                lock_alias = block.getLock_name();
                            }
                            if (!TextUtils.isEmpty(lock_alias)) {
                                tv_name.setText(lock_alias);
                            }
                            img_bg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_3));
                        }
                        tv_area.setVisibility(View.VISIBLE);
                        img_action.setBackgroundResource(R.drawable.jian_icon);
                        RelativeLayout ll_item = (RelativeLayout) holder.getView(R.id.item_keys);
                        ll_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // At least one usual key must remain.
                                if (normalKeys.size() == 1) {
                                    showToast(getStringRes(R.string.allkey_less));
                                } else {
                                    // position was captured at bind time. Notifying both adapters
                                    // rebinds every item, so later clicks use current positions.
                                    normalKeys.remove(position);
                                    keyGroups.put(0, normalKeys);
                                    normalAdapter.notifyDataSetChanged();
                                    keysAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            };
            normalRecyclerView.setAdapter(normalAdapter);
        } else {
            normalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * desc : 非蓝牙钥匙开门：启动动画与 6 秒倒计时，并提交钥匙 guid
     */
    private void openRemoteKey(View ll_child, ImageView key_bg, CustomCircleProgressBar key_progress, int outIndex, int inIndex, int type) {
        // Views are stored by [group][key] so the MQTT success handler or the countdown's end can
        // find them by index later.
        keyViews[outIndex][inIndex] = ll_child;
        keyBackgroundViews[outIndex][inIndex] = key_bg;
        progressBars[outIndex][inIndex] = key_progress;
        // Disabled so a second tap cannot start another open while this one runs.
        ll_child.setEnabled(false);
        try {
            // keyGroups uses the same outer index as listBeans. Any exception here, such as a
            // missing group, is swallowed, and the open goes no further.
            KeyAndBlueToothInfo keyCodeRe = keyGroups.get(outIndex).get(inIndex);
            // Cleared so the countdown waits for a new success rather than a flag left from an
            // earlier open.
            keyCodeRe.setOpen(false);
            startKeyProgress(key_bg, key_progress, type);
            // Six-second window. If no success arrives, onFinish reports a failure with no
            // message, which brings up the dynamic-code dialog.
            startOpenCountDown(outIndex, inIndex, 6, false);
            // Only asks the server to open. The outcome comes back later as an openDoorSuccess
            // MQTT event.
            reportKeyUsed(keyCodeRe.getGuid());
        } catch (Exception e) {
        }
    }

    /**
     * 将点击的钥匙 guid 提交给服务器
     */
    private void reportKeyUsed(String guid) {

        Map<String, String> postMap = new HashMap<>();
        postMap.put("guid", guid);
        // Both callbacks are empty, so the reply is not used. The countdown and the MQTT event
        // decide the result.
        requestNetwork(OkHttpUtil.POST, ApiUrls.KEY_OPEN_REQUEST, postMap, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int what, String object) {

            }

            @Override
            public void onFail(Object tag, int what, String json) {

            }
        });
    }

    /**
     * desc : 接受 app内 mqtt消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MqttData mqttData) {
        // Events are ignored while the inherited isActive flag is false.
        if (!isActive) {
            return;
        }
        String command = mqttData.getC();
        switch (command) {
            case "openDoorSuccess":   //开门
                // Scans every group, because one key can be listed both in the usual group and in
                // its own group. finishKeyOpen's guard skips matches that have no stored views.
                for (int i = 0; i < listBeans.size(); i++) {
                    if (listBeans.get(i).getChildren() != null) {
                        for (int j = 0; j < listBeans.get(i).getChildren().size(); j++) {
                            KeyAndBlueToothInfo bean = listBeans.get(i).getChildren().get(j);
                            if (bean != null && TextUtils.equals(mqttData.getF(), bean.getGuid())) {  //比较成功
                                // Marking the shared object open makes this key's running
                                // countdown cancel itself on its next tick instead of reporting a
                                // failure.
                                keyGroups.get(i).get(j).setOpen(true);
                                finishKeyOpen(i, j, true, 5, null);
                            }
                        }
                    }
                }
                // Redraws the usual-keys grid. If edit mode was never entered, this call also
                // builds its adapter.
                refreshNormalAdapter();
                break;
            default:
                break;
        }
    }


    /**
     * desc : 消息拦截
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean mqttData) {
        // Code 1006 closes this screen; other codes are ignored.
        switch (mqttData.getCode()) {
            case 1006:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * desc : 蓝牙开门
     */
    private void openBluetoothKey(View ll_child, ImageView key_bg, CustomCircleProgressBar key_progress, final int outIndex, final int inIndex) {
        // 申请蓝牙权限
        BluetoothLockManager bluetoothLockManager = BluetoothLockManager.getBluetoothManager(this);
        // Permission is requested first, then checked. If coarse location is not yet granted, the
        // tap only asks for it, and the user must tap again.
        bluetoothLockManager.applicationPermission(this);
        if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) { //定位权限
            // With bluetooth off, the key is neither disabled nor animated; only a toast is shown.
            if (bluetoothLockManager.isBTDeviceEnabled(this)) { //蓝牙是否开启
                keyViews[outIndex][inIndex] = ll_child;
                keyBackgroundViews[outIndex][inIndex] = key_bg;
                progressBars[outIndex][inIndex] = key_progress;
                ll_child.setEnabled(false);
                try {
                    final KeyAndBlueToothInfo keyCodeRe = keyGroups.get(outIndex).get(inIndex);
                    keyCodeRe.setOpen(false);
                    // The countdown must start before sendBluetoothUnlock, which captures
                    // countDownTimer as this key's timer. Twelve seconds are allowed; if they
                    // pass, the failure shows the opendoor_near text.
                    startOpenCountDown(outIndex, inIndex, 12, true);
                    startKeyProgress(key_bg, key_progress, 3);
                    sendBluetoothUnlock(keyCodeRe, outIndex, inIndex, ll_child);
                } catch (Exception e) {
                }
            } else {
                showToast(getStringRes(R.string.open_bluetooth));
            }
        } else {
            PermissionHelper.getInstance().requestLocationPermission(this);
        }
    }


    /**
     * desc : 通过蓝牙发送开门指令，成功后提交开门记录
     */
    private void sendBluetoothUnlock(final KeyAndBlueToothInfo keyCodeRe, final int outIndex, final int inIndex, final View ll_child) {
        final BluetoothLockManager bluetoothLockManager = BluetoothLockManager.getBluetoothManager(AllKeysActivity.this);
        // Captured now because the field is replaced as soon as another key starts a countdown.
        // The callbacks then stop exactly this key's timer.
        final CountDownTimer openTimer = countDownTimer;
        bluetoothLockManager.opendoor_notbean(AllKeysActivity.this, Utils.fromatLockVersion(keyCodeRe.getLock_version()), keyCodeRe.getLock_admin_pwd()
                , keyCodeRe.getLock_key(), keyCodeRe.getAes_key_str(), keyCodeRe.getLock_mac(), new BlueLockMangerCallBack.onOpenDoorCallBack() {
                    @Override
                    public void opendoorsucc() {
                        // View and timer work is wrapped in runOnUiThread, so it runs on the main
                        // thread whichever thread the lock manager calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The timer is stopped first so its onFinish cannot report a
                                // failure. This path never sets the open flag, so the cancel is
                                // what prevents that.
                                stopOpenCountDown(openTimer);
                                finishKeyOpen(outIndex, inIndex, true, 5, "");
                                Map<String, String> maps = new HashMap<String, String>();
                                maps.put("lock_id", keyCodeRe.getLock_uid());
                                // Records the unlock with lr_type 1 and, as the remark, the phone
                                // number stored under user_phone. The reply is ignored.
                                maps.put("lr_type", "1");
                                maps.put("lr_remark", (String) LSSpUtil.get("user_phone", ""));
                                requestNetwork(OkHttpUtil.POST, ApiUrls.LOCK_RECORD, maps, new HttpCallBack<String>() {
                                    @Override
                                    public void onSuccess(Object tag, int what, String object) {
                                    }

                                    @Override
                                    public void onFail(Object tag, int what, String json) {
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void opendoorfail(final String msg) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopOpenCountDown(openTimer);
                                    // An empty msg leads to the dynamic-code dialog; a non-empty
                                    // one to OpenLockFailDialog showing that text.
                                    finishKeyOpen(outIndex, inIndex, false, 1, msg);
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * desc : 钥匙开门动画
     */
    private void startKeyProgress(View ll_child, CustomCircleProgressBar key_progress, int keyStatus) {
        // Callers pass the key background image as ll_child. A null view skips both the animation
        // and the refresh lock.
        if (ll_child == null) {
            return;
        }
        // Refresh stays off until pendingCountDowns returns to zero, so a reload cannot replace
        // the view arrays while this key's views are stored.
        refreshLayout.setEnableRefresh(false);
        KeyAnimations.playSmallScaleAnimation(this, ll_child, key_progress, 2, keyStatus);
    }

    /**
     * desc : 关闭钥匙 开门动画
     */
    private synchronized void finishKeyOpen(final int outIndex, final int inIndex, boolean isSucc, int keyStatus, String msg) {

        // Returns when nothing is stored for this slot: either the key was not tapped here, or its
        // result was already shown and the slot cleared.
        if (keyBackgroundViews == null || keyBackgroundViews.length <= 0 || keyBackgroundViews[outIndex][inIndex] == null) {
            return;
        }
        if (isSucc) {
            // Success vibrates for 200 ms, shows the result for keyStatus, then resets. The slot
            // is cleared only when the reset callback fires.
            VibratorUtil.vibrate(activity, 200);
            KeyAnimations.showResultThenReset(this, keyViews[outIndex][inIndex], keyBackgroundViews[outIndex][inIndex], progressBars[outIndex][inIndex], handler, keyStatus, new KeyAnimations.SuccessCallback() {
                @Override
                public void succ() {
                    keyViews[outIndex][inIndex] = null;
                    progressBars[outIndex][inIndex] = null;
                    keyBackgroundViews[outIndex][inIndex] = null;
                }
            });
        } else {
            // Dialogs are skipped while the activity is finishing, but the reset below still runs.
            if (!isFinishing()) {
                if (TextUtils.isEmpty(msg)) {
                    showOpenFailDialog();  //弹出钥匙开门失败对话框
                } else {
                    new OpenLockFailDialog(this, msg).showOpenLockFail();
                }
            }
            // Clearing the slots in the reset callback makes any later finish for the same key a
            // no-op.
            KeyAnimations.resetKeyAfterDelay(keyViews[outIndex][inIndex], keyBackgroundViews[outIndex][inIndex], progressBars[outIndex][inIndex], handler, keyStatus, new KeyAnimations.OnResetListener() {
                @Override
                public void onReset() {
                    keyViews[outIndex][inIndex] = null;
                    progressBars[outIndex][inIndex] = null;
                    keyBackgroundViews[outIndex][inIndex] = null;
                }
            });
        }
    }


    /**
     * desc : 加载钥匙列表
     */
    private void loadKeys(final boolean showProgress) {
        if (showProgress) {
            LoadingDialog.showLoading(this);
        }
        // The request carries no parameters.
        HashMap map = new HashMap<String, String>();
        requestNetwork(OkHttpUtil.GET, ApiUrls.ALL_KEYS, map, new HttpCallBack<AllKeysAndBlueToothInfo>() {
            @Override
            public void onSuccess(Object tag, int what, AllKeysAndBlueToothInfo result) {
                // Fresh data is cached before binding so the next launch can show it at once.
                LSSpUtil.put("key_all_new", NetDataFormat.toJSONString(result));
                bindKeyData(result);
                if (showProgress) {
                    LoadingDialog.hideLoading();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFail(Object tag, int what, String json) {
                // The empty view appears only when nothing was bound from the startup cache;
                // otherwise the cached keys stay on screen.
                if (!hasCachedData) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getStringRes(R.string.no_keys));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                if (showProgress) {
                    LoadingDialog.hideLoading();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * desc : 显示所有钥匙
     *
     * @params result
     */
    private void bindKeyData(AllKeysAndBlueToothInfo result) {
        // Data counts as present when there are gate groups, a lock list object (even without
        // children), or the expired flag. Otherwise only the empty view is shown, and the current
        // list is left as it is.
        if (result != null && ((result.getGate_list() != null && result.getGate_list().size() > 0) || (result.getLock_list() != null) || result.isIs_expire())) {
            // Groups are rebuilt in a fixed order: usual keys (type 1), bluetooth locks (type 2),
            // the server's gate groups, then an expired placeholder (type 3) with no children.
            listBeans.clear();
            emptyText.setVisibility(View.GONE);
            if (normalKeys != null) {//放入常用
                AllKeysListBean nor = new AllKeysListBean(getStringRes(R.string.all_key_nomal_title), normalKeys, 1);
                listBeans.add(nor);
            }
            // 放入蓝牙门锁
            if (result.getLock_list() != null && result.getLock_list().getChildren() != null) {
                AllKeysListBean all = new AllKeysListBean(getStringRes(R.string.bluetooth_lock_name), result.getLock_list().getChildren(), 2);
                listBeans.add(all);
            }
            // 放入门禁钥匙
            if (result.getGate_list() != null && result.getGate_list().size() > 0) {
                listBeans.addAll(result.getGate_list());
            }
            // 过期部分
            if (result.isIs_expire()) {
                AllKeysListBean all = new AllKeysListBean("", null, 3);
                listBeans.add(all);
            }
            // keyGroups is filled with the same index i as listBeans, which lets taps and MQTT
            // events use one outer index for both. Groups without children, such as the expired
            // placeholder, get no entry.
            for (int i = 0; i < listBeans.size(); i++) {
                AllKeysListBean listBean = listBeans.get(i);
                if (listBean.getChildren() != null) {
                    //复制分组钥匙，并记录单组最多的key数量
                    copyKeyGroup(listBean.getChildren(), i);
                }
            }
            //按分组数与最多的key数量创建视图数组
            keyBackgroundViews = new ImageView[listBeans.size()][maxKeyCount];
            keyViews = new View[listBeans.size()][maxKeyCount];
            progressBars = new CustomCircleProgressBar[listBeans.size()][maxKeyCount];
            keysAdapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getStringRes(R.string.no_keys));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        }
    }

    /**
     * desc : 倒计时 ， 开门进度条动画
     */
    private void startOpenCountDown(final int outIndex, final int inIndex, int count, final boolean sendBluetoothUnlock) {
        // Counted before the timer starts, so each countdown adds exactly one.
        pendingCountDowns++;
        // Runs count seconds with a tick each second; for example, 6 gives 6000 ms.
        countDownTimer = new CountDownTimer(count * 1000, 1000) {
            @Override
            public void onTick(long l) {
                KeyAndBlueToothInfo keyCodeRe = keyGroups.get(outIndex).get(inIndex);
                // A key marked open by the MQTT success handler stops its countdown early and
                // releases its count.
                if (keyCodeRe != null && keyCodeRe.isOpen()) {
                    // From Lollipop on, cancel is called directly inside onTick. On older versions
                    // it is posted to handler, so it runs after onTick returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cancel();
                    } else {
                        final CountDownTimer timer = this;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timer.cancel();
                            }
                        });
                    }
                    pendingCountDowns--;
                    countDownTimers.remove(this);
                }
                LogUtil.e("count     " + pendingCountDowns + "   " + outIndex + "   " + inIndex);
                // Checked on every tick, so refresh comes back as soon as the last pending
                // countdown is released.
                if (pendingCountDowns == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }

            @Override
            public void onFinish() {
                KeyAndBlueToothInfo keyCodeRe = keyGroups.get(outIndex).get(inIndex);
                // A timeout counts as a failure only if no success marked the key open. Bluetooth
                // keys show the opendoor_near text; remote keys pass null, which opens the
                // dynamic-code dialog.
                if (!keyCodeRe.isOpen()) {
                    if (sendBluetoothUnlock) {
                        finishKeyOpen(outIndex, inIndex, false, 1, getStringRes(R.string.opendoor_near));
                    } else {
                        finishKeyOpen(outIndex, inIndex, false, 1, null);
                    }
                }
                pendingCountDowns--;
                countDownTimers.remove(this);
                LogUtil.e("count2    " + pendingCountDowns + "   " + outIndex + "   " + inIndex);
                if (pendingCountDowns == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }
        };
        // Started before being listed. The same timer is also held in countDownTimer for
        // sendBluetoothUnlock.
        countDownTimer.start();
        countDownTimers.add(countDownTimer);
    }

    /**
     * Acts only while the timer is still listed, so a timer that already ended or was stopped is
     * not cancelled or counted down a second time.
     */
    private void stopOpenCountDown(CountDownTimer timer) {
        if (timer != null && countDownTimers.remove(timer)) {
            timer.cancel();
            pendingCountDowns--;
            if (pendingCountDowns == 0) {
                refreshLayout.setEnableRefresh(true);
            }
        }
    }

    /**
     * Puts a shallow copy of one group's children under index, so the key objects are shared with
     * listBeans. Widens maxKeyCount when this group is the largest so far, and returns the copy.
     */
    private List<KeyAndBlueToothInfo> copyKeyGroup(List<KeyAndBlueToothInfo> copy, int index) {
        List<KeyAndBlueToothInfo> copies = new ArrayList<>();
        copies.addAll(copy);
        if (copy.size() > maxKeyCount) {
            maxKeyCount = copy.size();
        }
        keyGroups.put(index, copies);
        return copies;
    }


    /**
     * desc : 开门失败且无提示信息时，弹出对话框显示手机动态码
     */
    public void showOpenFailDialog() {
        // Built once. The user_totp code is read only at that point, so later calls show the text
        // captured then. Touching outside does not close it; only its button does.
        if (failDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_open_fail, null);
            builder.setView(view);
            failDialog = builder.create();
            failDialog.setCanceledOnTouchOutside(false);
            TextView hintContent = (TextView) view.findViewById(R.id.text_msg);
            String user_totp = (String) LSSpUtil.get("user_totp", "");
            hintContent.setText(user_totp);
            view.findViewById(R.id.text_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (failDialog != null) {
                        failDialog.dismiss();
                    }
                }
            });
            failDialog.show();
        } else if (!failDialog.isShowing()) {
            try {
                failDialog.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog window is not left attached after the activity is destroyed.
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }
        // Cancels every countdown still running so none calls finishKeyOpen or touches views after
        // destruction.
        for (int i = 0; i < countDownTimers.size(); i++) {
            if (countDownTimers.get(i) != null) {
                countDownTimers.get(i).cancel();
            }
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
}

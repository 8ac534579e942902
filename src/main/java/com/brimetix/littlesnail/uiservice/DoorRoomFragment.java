/*
 * Shows one Bluetooth lock's status screen (name, access level and battery) above a grid of lock
 * functions, and opens the lock when the top panel is tapped. initData takes the lock from the
 * fragment argument, or else from the local lock table and then the server list, and each source
 * ends in updateUi, which fills the header and rebuilds the grid. A header tap runs
 * checkBluetoothReady and then openDoor, whose result callbacks and a 10-second timeout share the
 * canOpenDoor and opening flags. A successful open chains refreshBattery and then syncLockTime.
 * EventBus events and MQTT messages can change the cached lock or close the host activity, and a
 * daemon Timer restarts the Bluetooth service every five minutes until onDestroy.
 */
package com.brimetix.littlesnail.uiservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.OpenLockFailDialog;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.main.beans.MainItemInfo;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.others.GridDividerDecoration;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Every view update, menu click and Bluetooth call reads the single lockBean field, which updateUi
 * displays and which the event handlers and refreshBattery change in place.
 */
@SuppressLint("ValidFragment")
public class DoorRoomFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView backImage;

    private RelativeLayout topBg;
    private TextView nameText;
    private ImageView doorImage;
    private TextView batteryText;
    private TextView updateDateText;
    private TextView adminText;

    /**
     * Replaced with a new adapter on every updateUi call, so the grid always matches the current
     * lock's manager flag.
     */
    private CommonAdapter adapter;

    /**
     * Comes from the "key" argument if present, otherwise from the first cached row, and is then
     * overwritten by the first server result.
     */
    private BluetoothLockBean lockBean;
    /**
     * Gates openDoor. It goes false when an open starts and comes back true on failure, on the
     * 10-second timeout, or 10 seconds after a success.
     */
    private boolean canOpenDoor = true;

    /**
     * Created on first use and then reused, so its message is whichever text the first creating
     * path passed in, either the timeout text or the failure text.
     */
    OpenLockFailDialog tipDialog;

    private ProgressBar progressBar;

    private SmartRefreshLayout refreshLayout;

    /**
     * Daemon timer created in initData and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay even though it is empty.
     */
    public DoorRoomFragment() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // parent itself.
        View view = inflater.inflate(R.layout.fragment_doorroom, parent, false);
        return view;
    }

    @Override
    public void initView(View view) {
        // initData later uses refreshLayout and backImage, so these lookups must already have run
        // when it is called.
        recyclerView = view.findViewById(R.id.recy_doorroom);
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        topBg = view.findViewById(R.id.doorroom_top_bg);
        topBg.setOnClickListener(this);
        nameText = view.findViewById(R.id.doorroom_name);
        backImage = view.findViewById(R.id.img_back);
        doorImage = view.findViewById(R.id.doorroom_img);
        batteryText = view.findViewById(R.id.doorroom_battery);
        updateDateText = view.findViewById(R.id.doorroom_updata_date);
        adminText = view.findViewById(R.id.doorroom_isaddmin);
        progressBar = view.findViewById(R.id.doorroom_progressbar);
        refreshLayout = view.findViewById(R.id.refresh);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the five-minute service restart so it does not keep firing after the fragment is
        // gone.
        timer.cancel();
        // 结束扫描
        BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
        // Ends any Bluetooth scan still running for this screen.
        mBluetoothManager.stopBTDeviceScan(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared static flag on the lock manager each time this screen returns to the
        // foreground.
        BluetoothLockManager.istimeoutstart = false;
    }

    @Override
    public void initData() {
        BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
        // 初始化蓝牙SDK
        mBluetoothManager.initBluetoothLockManager();

        // Runs on a daemon thread with a first delay and a period of 300000 ms, which is five
        // minutes. getActivity is read again inside each run.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
                mBluetoothManager.startService();
            }
        }, 300000, 300000);

        // Must exist before both the cache read below and the server success callback, which
        // rewrites the table.
        lockDb = new DbService_BluetooLock(getActivity());
        // The caller passes the lock as a Parcelable under "key". Without arguments lockBean stays
        // null.
        Bundle bundle = getArguments();
        if (bundle != null)
            lockBean = bundle.getParcelable("key");
        // With no lock argument and tabCount 2, the screen is used as an embedded page. It gets
        // pull-to-refresh and no back button. Otherwise refresh is turned off and back closes the
        // activity. Event 14004 relies on this: a disabled refresh marks the standalone case.
        if (MainActivity.tabCount == 2 && lockBean == null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    refreshData();
                }
            });
            refreshLayout.setRefreshHeader(new ZGHLHeader(getActivity()));
            refreshLayout.setHeaderHeight(60);
            backImage.setVisibility(View.GONE);
        } else {
            refreshLayout.setEnableRefresh(false);
            backImage.setOnClickListener(this);
        }
        // A lock passed in by the caller is shown directly, and neither the cache nor the server
        // is consulted.
        if (lockBean != null) {
            updateUi();
        } else {
            // The cached lock fills the screen at once, before the network answers. On an empty
            // table the header keeps its layout defaults until the request succeeds.
            List<BluetoothLockBean> list = lockDb.getBluetoothLockRequestList();
            if (list != null && list.size() > 0) {
                lockBean = list.get(0);
                updateUi();
            }
            Map<String, String> params = new HashMap<>();
            // Asks the server for only the first page with one entry, so at most one lock is used.
            params.put("page", "1");
            params.put("size", "1");
            requestHttp(OkHttpUtil.GET, ApiUrls.LOCK_LIST, params, new HttpCallBack<String>() {
                @Override
                public void onSuccess(Object tag, int code, String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String json = object.getJSONArray("data").toString();
                        // The "data" array is re-serialised and mapped into lock beans. Any parse
                        // error lands in the catch block and leaves the cached display as it was.
                        List<BluetoothLockBean> array = (List<BluetoothLockBean>) NetDataFormat.getDataByT(json, new HttpDataType<List<BluetoothLockBean>>() {
                        });
                        for (int i = 0; i < array.size(); i++) {
                            String lock_version = array.get(i).getLock_version();
                            // A dotted version such as "1.2.3.4.5" becomes
                            // {"protocolType":"1","protocolVersion":"2","scene":"3","groupId":"4","orgId":"5"}.
                            // Versions without a dot are kept unchanged.
                            if (lock_version.contains(".")) {
                                String[] s = lock_version.split("\\.");
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("protocolType", s[0]);
                                jsonObject.put("protocolVersion", s[1]);
                                jsonObject.put("scene", s[2]);
                                jsonObject.put("groupId", s[3]);
                                jsonObject.put("orgId", s[4]);
                                array.get(i).setLock_version(jsonObject.toString());
                            }
                        }
                        // The table is emptied before saving, so after a successful load it holds
                        // only this one lock for the next start.
                        if (array != null && array.size() > 0) {
                            lockBean = array.get(0);
                            lockDb.deleteAllBluetoothLock();
                            if (lockBean != null)
                                lockDb.saveBluetoothLock(lockBean);
                            updateUi();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure nothing changes, and the cached lock, if any, stays on screen.
                @Override
                public void onFail(Object tag, int code, String msg) {
                }
            });
        }
    }

    /**
     * Fills the header from lockBean and rebuilds the function grid. lockBean must be non-null,
     * and callers check this before calling.
     */
    private void updateUi() {
        String name = lockBean.getLock_alias();
        // An empty or null alias falls back to the lock's own name.
        if (TextUtils.isEmpty(name)) {
            nameText.setText(lockBean.getLock_name());
        } else {
            nameText.setText(name);
        }
        String is_manager = lockBean.getIs_manager();
        // Any is_manager value other than "Y" takes the non-manager layout: a plain label that is
        // either the permanent text when ul_type is "1", or the expiry time formatted from
        // ul_etime.
        if (!"Y".equals(is_manager)) {
            adminText.setBackgroundResource(R.color.transparent);
            String ul_type = lockBean.getUl_type();
            String ul_etime = lockBean.getUl_etime();
            if ("1".equals(ul_type))
                adminText.setText(getResString(R.string.permanentalways));
            else
                adminText.setText(getResString(R.string.willvaliduntil) + "\n" + Utils.stampToDate_noseconds(ul_etime));
        } else {
            adminText.setBackgroundResource(R.drawable.doorroom_addmin);
            adminText.setText(getResString(R.string.administrator));
        }

        String power = lockBean.getLock_power();
        // The battery line is left untouched when no power value is known.
        if (!TextUtils.isEmpty(power)) {
            batteryText.setText(getResString(R.string.electricity) + power + "%");
            // The value is a percentage. For example, "15" gives 15 <= 20 and a red header, while
            // "21" gives a blue one.
            if (Integer.parseInt(power) <= 20) {
                topBg.setBackgroundResource(R.drawable.doorroom_red_bg);
            } else {
                topBg.setBackgroundResource(R.drawable.doorroom_blue_bg);
            }
        }

        String powerUpdatedAt = lockBean.getPower_updated_at();
        if (!TextUtils.isEmpty(powerUpdatedAt)) {
            updateDateText.setText(getResString(R.string.updatatime) + Utils.stampToDate(powerUpdatedAt));
        }
        // Four columns: the manager list of seven items fills two rows (4 + 3), and the
        // non-manager list of three fills one.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        List<MainItemInfo> strings = new ArrayList<>();
        // The order added here fixes the positions used by the click handler below, so both must
        // change together.
        if ("Y".equals(is_manager))
            strings.add(new MainItemInfo(getResString(R.string.password_lock), R.drawable.doorroom_1_icon));
        strings.add(new MainItemInfo(getResString(R.string.lockopendoor_record), R.drawable.doorroom_2_icon));
        if ("Y".equals(is_manager)) {
            strings.add(new MainItemInfo(getResString(R.string.authorization_manager), R.drawable.doorroom_3_icon));
            strings.add(new MainItemInfo(getResString(R.string.finger_manager), R.drawable.doorroom_4_icon));
            strings.add(new MainItemInfo(getResString(R.string.iccard_manager), R.drawable.doorroom_5_icon));
        }
        strings.add(new MainItemInfo(getResString(R.string.lockuser_help), R.drawable.doorroom_6_icon));
        strings.add(new MainItemInfo(getResString(R.string.setting), R.drawable.doorroom_7_icon));
        // Each cell shows the item's name and uses its drawable as the icon background.
        adapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_mine, strings) {
            @Override
            protected void convert(ViewHolder holder, MainItemInfo itemInfo, int position) {
                holder.setText(R.id.text_name, itemInfo.getName());
                holder.setBackgroundRes(R.id.img_item, itemInfo.getImgID());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Guards clicks that arrive while no lock is loaded.
                if (lockBean == null) {
                    showToast(getResString(R.string.getlockfail));
                    return;
                }
                String is_manager = lockBean.getIs_manager();
                // The manager flag is re-read at click time, so positions map to the seven-item
                // list: 0 password, 1 records, 2 authorization, 3 fingerprints, 4 IC cards, 5
                // help, 6 settings.
                if ("Y".equals(is_manager)) {
                    if (position == 0) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), PasswordActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    } else if (position == 1) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), OpenDoorRecordActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    } else if (position == 2) {
                        // Authorization opens without the Bluetooth check, unlike the other lock
                        // functions.
                        Intent intent = new Intent(getActivity(), AuthorizationActivity.class);
                        intent.putExtra("key", lockBean);
                        startActivity(intent);
                    } else if (position == 3) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), FingerManagerActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    } else if (position == 4) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), ICcardActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    } else if (position == 5) {
                        // Help needs no lock, so no extra is attached.
                        Intent intent = new Intent(getActivity(), DoorRoomUserhelpActivity.class);
                        startActivity(intent);
                    } else if (position == 6) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), LockSettingActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    }
                } else {
                    // The non-manager list has three entries: 0 records, 1 help, 2 settings.
                    if (position == 0) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), OpenDoorRecordActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    } else if (position == 1) {
                        Intent intent = new Intent(getActivity(), DoorRoomUserhelpActivity.class);
                        startActivity(intent);
                    } else if (position == 2) {
                        if (checkBluetoothReady()) {
                            Intent intent = new Intent(getActivity(), LockSettingActivity.class);
                            intent.putExtra("key", lockBean);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }


    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        // The back arrow only gets this listener in the standalone branch of initData, and the
        // header panel is the open-door button.
        switch (v.getId()) {
            case R.id.img_back:
                getActivity().finish();
                break;
            case R.id.doorroom_top_bg:
                if (checkBluetoothReady()) {
                    openDoor();
                }
                break;
        }
    }

    /**
     * Returns true only when coarse location permission is held and Bluetooth is on. Otherwise it
     * starts the permission request or shows a toast, and callers skip their action.
     */
    private boolean checkBluetoothReady() {
        BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
        // Called on every check, before the permission test.
        mBluetoothManager.applicationPermission(getActivity());// 申请开启定位权限
        if (!ZGPermissionUtil.hasPermissions(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHelper.getInstance().requestLocationPermission(getActivity());// 权限申请
            return false;
        } else {
            if (mBluetoothManager.isBTDeviceEnabled(getActivity())) { // 是否打开蓝牙
                return true;
            } else {
                // 蓝牙未打开
                showToast(getResString(R.string.open_bluetooth));
                return false;
            }
        }
    }

    /**
     * True while an open is in flight. The success and failure callbacks clear it, and runnable7
     * clears it on timeout.
     */
    boolean opening = false;
    Handler handler7 = new Handler();
    /**
     * Timeout for an open. If no result arrived within the delay, it treats the attempt as failed,
     * re-enables opening and shows the dialog.
     */
    Runnable runnable7 = new Runnable() {
        @Override
        public void run() {
            try {
                // A result that arrived first has already set opening to false, so this does
                // nothing then.
                if (opening) {
                    opening = false;
                    canOpenDoor = true;
                    if (tipDialog == null) {
                        tipDialog = new OpenLockFailDialog(getActivity(), getResString(R.string.opendoor_near));
                        tipDialog.showOpenLockFail();
                    } else {
                        tipDialog.showOpenLockFail();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Puts the header image back to its idle state.
                    doorImage.setBackgroundResource(R.drawable.doorrom_topimg_default);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Starts one Bluetooth open at a time, using canOpenDoor to ignore taps while an attempt or
     * its cool-down is running.
     */
    private void openDoor() {
        if (canOpenDoor) {
            canOpenDoor = false;
            opening = true;
            progressBar.setVisibility(View.VISIBLE);
            BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
            mBluetoothManager.opendoor(getActivity(), lockBean, new BlueLockMangerCallBack.onOpenDoorCallBack() {
                @Override
                public void opendoorsucc() {
                    // The result can arrive after the fragment is detached, and then there is no
                    // activity to post to.
                    if (getActivity() == null)
                        return;
                    // Bluetooth callbacks may come on another thread, so the views are only
                    // touched through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            opening = false;
                            progressBar.setVisibility(View.GONE);
                            doorImage.setBackgroundResource(R.drawable.doorrom_topimg_success);
                            // canOpenDoor stays false here, and refreshBattery sets it back after
                            // its 10-second delay.
                            refreshBattery();
                            //上传开门记录到服务器
                            Map<String, String> params = new HashMap<>();
                            // Records the open on the server with lr_type "1" and the stored user
                            // phone, defaulting to "", as the remark. The response is ignored
                            // either way.
                            params.put("lock_id", lockBean.getLock_uid());
                            params.put("lr_type", "1");
                            params.put("lr_remark", (String) LSSpUtil.get("user_phone", ""));
                            requestHttp(OkHttpUtil.POST, ApiUrls.LOCK_OPEN_RECORD, params, new HttpCallBack<String>() {
                                @Override
                                public void onSuccess(Object tag, int code, String data) {

                                }

                                @Override
                                public void onFail(Object tag, int code, String msg) {

                                }
                            });
                        }
                    });
                }

                @Override
                public void opendoorfail(String codestr) {
                    try {
                        // getActivity may be null after detaching, and the empty catch block then
                        // swallows the failure.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed attempt allows an immediate retry, unlike a success.
                                canOpenDoor = true;
                                opening = false;
                                if (tipDialog == null) {
                                    tipDialog = new OpenLockFailDialog(getActivity(), getResString(R.string.opendoor_fail_text_dialog));
                                    tipDialog.showOpenLockFail();
                                } else {
                                    tipDialog.showOpenLockFail();
                                }
                                progressBar.setVisibility(View.GONE);
                                doorImage.setBackgroundResource(R.drawable.doorrom_topimg_default);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Runs on every call, even when the gate was closed, so each tap restarts the 10-second
        // timeout.
        handler7.removeCallbacks(runnable7);
        handler7.postDelayed(runnable7, 10000);
    }

    /**
     * Schedules two independent steps on the main thread: after 5 seconds it reads the battery
     * over Bluetooth, and after 10 seconds it resets the success image and allows opening again.
     */
    private void refreshBattery() {
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    doorImage.setBackgroundResource(R.drawable.doorrom_topimg_default);
                    canOpenDoor = true;
                } catch (Exception e) {
                }
            }
        }, 10000);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
                // On failure the stored battery value and its timestamp are left as they were.
                mBluetoothManager.getLockBattery(getActivity(), lockBean, new BlueLockMangerCallBack.onSearchDeviceFeatureCallBack() {
                    @Override
                    public void searchDeviceFeaturefail(String arg0) { //搜索设备属性失败
                    }

                    @Override
                    public void searchDeviceFeaturesucc(int battery, int auto) { //搜索设备属性成功
                        // The bean is updated before the server call. The timestamp is in whole
                        // seconds, so 12345678 ms becomes "12345".
                        lockBean.setLock_power("" + battery);
                        String powerUpdatedAt = "" + (new Date().getTime()) / 1000;
                        lockBean.setPower_updated_at(powerUpdatedAt);
                        Map<String, String> params = new HashMap<>();
                        params.put("lock_power", "" + battery);
                        params.put("power_updated_at", powerUpdatedAt);
                        // The new power and time are sent with PUT to the lock's own info path,
                        // which is built from its uid.
                        requestHttp(OkHttpUtil.PUT, ApiUrls.LOCK_INFO + "/" + lockBean.getLock_uid(), params, new HttpCallBack<String>() {
                            @Override
                            public void onSuccess(Object tag, int code, String data) {
                                // The header shows the new battery only after the server accepts
                                // it, using the same 20 percent colour rule as updateUi.
                                String power = lockBean.getLock_power();
                                if (!TextUtils.isEmpty(power)) {
                                    batteryText.setText(getResString(R.string.electricity) + power + "%");
                                    if (Integer.parseInt(power) <= 20) {
                                        topBg.setBackgroundResource(R.drawable.doorroom_red_bg);
                                    } else {
                                        topBg.setBackgroundResource(R.drawable.doorroom_blue_bg);
                                    }
                                }
                                String powerUpdatedAt = lockBean.getPower_updated_at();
                                if (!TextUtils.isEmpty(powerUpdatedAt)) {
                                    updateDateText.setText(getResString(R.string.updatatime) + Utils.stampToDate(powerUpdatedAt));
                                }
                                // Syncing the lock clock happens only after a successful battery
                                // upload.
                                syncLockTime();
                            }

                            @Override
                            public void onFail(Object tag, int code, String msg) {

                            }
                        });
                    }
                });
            }
        }, 5000);
    }

    DbService_BluetooLock lockDb;

    /**
     * Writes the lock's time over Bluetooth. Success and failure are both ignored.
     */
    private void syncLockTime() {
        BluetoothLockManager mBluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
        mBluetoothManager.setLockTime(getActivity(), lockBean, new BlueLockMangerCallBack.onsetLockTimeCallBack() {
            @Override
            public void setLockTimesucc() {
            }

            @Override
            public void setLockTimefail(String s) {
            }
        });
    }


    /**
     * Runs on the main thread (ThreadMode.MAIN), so it may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch (event.getCode()) {
            case 14003:
                // 14003 stores the event data as the lock's no-key password on the cached bean
                // only. Nothing on screen changes.
                if (lockBean != null)
                    lockBean.setLock_nokey_pwd((String) event.getData());
                break;
            case 14004:
                // The activity closes only in standalone use while the home screen has 3 tabs
                // (tabCount). The embedded page stays open.
                if (MainActivity.tabCount == 3 && !refreshLayout.isEnableRefresh()) {
                    getActivity().finish();
                }
                break;
            case 14005:
                if (lockBean != null) {
                    // 14005 renames the lock, and empty names are ignored. Because the alias was
                    // just set to a non-empty value, the header always shows the new name here.
                    String name = (String) event.getData();
                    if (!TextUtils.isEmpty(name)) {
                        lockBean.setLock_alias(name);
                        String lockAlias = lockBean.getLock_alias();
                        if (TextUtils.isEmpty(lockAlias)) {
                            nameText.setText(lockBean.getLock_name());
                        } else {
                            nameText.setText(lockAlias);
                        }
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData mqttData) {
        String command = mqttData.getC();
        switch (command) {
            case "fresh":
                // Only a visible screen reacts, so a hidden instance does not close its activity.
                if (isVisible()) {
                    try {
                        // The payload is re-serialised to JSON to read the lock id "u". Parse
                        // errors are printed and otherwise ignored.
                        JSONObject jsonObject = new JSONObject(NetDataFormat.toJSONString(mqttData.getM()));
                        String u = jsonObject.getString("u"); //锁的唯一标识字符串
                        // TextUtils.equals treats two nulls as equal and a single null as unequal,
                        // so a missing id only matches a lock whose uid is also null.
                        if (TextUtils.equals(u, lockBean.getLock_uid())) {
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Pull-to-refresh handler, only attached in the embedded mode. It reloads the main data and
     * does not touch lockBean.
     */
    private void refreshData() {
        HashMap<String, String> params = new HashMap<>();
        requestHttp(OkHttpUtil.GET, ApiUrls.MAIN_DATA, params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int code, MainData data) {
                // Called on both paths so the refresh header always stops spinning.
                refreshLayout.finishRefresh();
                // A successful reload posts event 10002 with an empty payload for other
                // subscribers.
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                refreshLayout.finishRefresh();
            }
        });
    }
}

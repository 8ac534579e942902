/*
 * Scans for Bluetooth locks and lists each one found, marking whether it is in setting mode,
 * matches a locally stored bound lock, or neither. Tapping a lock in setting mode registers the
 * phone as its admin over Bluetooth. The lock's keys and details are then posted to the LOCKS
 * endpoint, and AddIntellDoorSucssActivity opens with the returned uid. If that post fails, the
 * same parameters are queued in the offline request table for a later send. The devices list is
 * shared by the adapter and the discovery callback, which appends to it and refreshes the view.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.AddLockDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索蓝牙锁
 */
public class AddIntelligenceDoorActivity extends TitleBarActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;
    private CommonAdapter<ExtendedBluetoothDevice> adapter;
    /**
     * Snapshot loaded once in initListener. Locks bound after that point are not reflected in how
     * rows are drawn.
     */
    List<BluetoothLockBean> boundLocks; //已绑定的锁
    DbService_BluetooLock lockDb;
    /**
     * The adapter keeps a reference to this exact list, so discovery must change it in place.
     * Replacing the list would leave the adapter showing a stale one.
     */
    private List<ExtendedBluetoothDevice> devices; //所有检测到的蓝牙锁

    @Override
    public void initView() {
        setContentView(R.layout.activity_addintelligencedoor);
        setTitleText(getString(R.string.add_intelligence_door));
    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_addintelligencedoor);
        emptyView = (LinearLayout) findViewById(R.id.empty_addintelligencedoor);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        lockDb = new DbService_BluetooLock(this);
        // Each row's MAC address is compared against the lock_mac of these entries to decide its
        // appearance.
        boundLocks = lockDb.getBluetoothLockRequestList();

        // Must exist before the adapter is built over it and before discovery starts adding to it.
        devices = new ArrayList<>();
        // ApplicationAdditionActivity stops this scan in its own onDestroy. Leaving this screen
        // therefore does not stop scanning.
        BluetoothLockManager.getBluetoothManager(this).startBTDeviceScan();

        adapter = new CommonAdapter<ExtendedBluetoothDevice>(this, R.layout.item_addintelligencedoor, devices) {

            @Override
            protected void convert(ViewHolder viewHolder, ExtendedBluetoothDevice item, int position) {
                bindDevice(viewHolder, item, position);
            }

            // Draws one of three row states. A lock in setting mode is black and clickable to add.
            // A MAC found in boundLocks is greyed out and gets no click listener here. Anything
            // else is black and opens an AddLockDialog when tapped.
            protected void bindDevice(ViewHolder viewHolder, final ExtendedBluetoothDevice item, final int position) {
                viewHolder.setText(R.id.item_addintdoor_text, item.getName());

                // devices.get(position) is the same element as item, since the adapter was built
                // over devices.
                if (devices.get(position).isSettingMode()) {
                    viewHolder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_333));
                    viewHolder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_add_icon);
                    viewHolder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon);
                    viewHolder.getView(R.id.item_addintdoor).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingDialog.showLoadingWithMessage(AddIntelligenceDoorActivity.this, getStringRes(R.string.add_admin));
                            // Position is captured when the row is bound. The device passed is
                            // whatever sits at that index when the row is tapped.
                            BluetoothLockManager.getBluetoothManager(AddIntelligenceDoorActivity.this).addLockAdmin(AddIntelligenceDoorActivity.this, devices.get(position), new BlueLockMangerCallBack.onaddLockAdminCallBack() {

                                        // Runs after the phone has become the lock's admin. The
                                        // Bluetooth results are turned into the string map that
                                        // the server add request expects.
                                        @Override
                                        public void addLocksucc(ExtendedBluetoothDevice extendedBluetoothDevice, String uid, String login_password, String encode_password, String aes_string, String nblightpwd, String nblightdelpwd, long timestamp, String lockBytesV3, int specialValue, String modelNumber, String hardwareRevision, String firmwareRevision) {
                                            final Map<String, String> params = new HashMap<>();
                                            final String name = extendedBluetoothDevice.getName();
                                            params.put("lock_name", name);
                                            // The alias starts out equal to the advertised name.
                                            // That same name is later passed to the success screen
                                            // as the alias hint.
                                            params.put("lock_alias", name);
                                            // Battery level is always reported as 100 at
                                            // registration, whatever the real level is.
                                            params.put("lock_power", "100");
                                            params.put("lock_mac", extendedBluetoothDevice.getAddress());
                                            params.put("lock_key", encode_password);
                                            params.put("aes_key_str", lockBytesV3);
                                            // The uid argument is expected to be JSON. For
                                            // example, protocolType 5, protocolVersion 3, scene 2,
                                            // groupId 1 and orgId 7 give "5.3.2.1.7". If the parse
                                            // fails or any key is missing, getString throws and
                                            // version stays the raw uid text.
                                            String version = uid;
                                            try {
                                                JSONObject mainObject = new JSONObject(uid);
                                                version = mainObject.getString("protocolType") + "." + mainObject.getString("protocolVersion") + "."
                                                        + mainObject.getString("scene") + "." + mainObject.getString("groupId") + "."
                                                        + mainObject.getString("orgId");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            params.put("lock_version", version);
                                            params.put("lock_admin_pwd", login_password);
                                            params.put("lock_nokey_pwd", aes_string);
                                            params.put("lock_delete_pwd", nblightpwd);
                                            // Both numeric values are sent as decimal strings
                                            // because the map holds only strings.
                                            params.put("timestamp", timestamp + "");
                                            params.put("special_value", "" + specialValue);
                                            params.put("mdoel_num", modelNumber);
                                            params.put("hardware_vision", hardwareRevision);
                                            params.put("firmware_vision", firmwareRevision);

                                            // params is final because onFail reuses and extends
                                            // the same map when queuing the offline request.
                                            requestNetwork(OkHttpUtil.POST, ApiUrls.LOCKS, params, new HttpCallBack() {
                                                @Override
                                                public void onSuccess(Object tag, int type, Object response) {
                                                    handleSuccess(tag, type, (String) response);
                                                }

                                                public void handleSuccess(Object tag, int type, String response) {
                                                    try {
                                                        JSONObject object = new JSONObject(response);
                                                        // This uid comes from the server's response and is a
                                                        // different value from the uid argument of
                                                        // addLocksucc. Hiding the dialog, the toast and the
                                                        // navigation all come after this parse, so they only
                                                        // happen when the response contains a uid.
                                                        String uid = object.getString("uid");

                                                        LoadingDialog.hideLoading();
                                                        showToast(getStringRes(R.string.add_success));
                                                        //跳转成功页面
                                                        Intent in = new Intent(AddIntelligenceDoorActivity.this, AddIntellDoorSucssActivity.class);
                                                        in.putExtra("uid", uid);
                                                        in.putExtra("alias", name);
                                                        startActivity(in);
                                                        // Closing this screen means the success screen takes
                                                        // its place in the back stack.
                                                        finish();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onFail(Object tag, int errorNo, String strMsg) {
                                                    // Switches to the UI thread before touching the
                                                    // dialog, the toast and the database.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.hideLoading();
                                                            showToast(getStringRes(R.string.lock_nonet));
                                                            //处理无网络添加
                                                            DbService_NoNet db = new DbService_NoNet(AddIntelligenceDoorActivity.this);
                                                            // Keeps the id of the last queued request whose URL
                                                            // equals LOCKS. For example, entries with ids 4
                                                            // (LOCKS), 9 (other URL) and 11 (LOCKS) leave
                                                            // nonetId at 11. A null or empty list leaves it at
                                                            // -1.
                                                            List<NoNetRequest> requests = db.getNoNetRequestList();
                                                            long nonetId = -1;
                                                            if (requests != null) {
                                                                for (int i = 0; i < requests.size(); i++) {
                                                                    if (TextUtils.equals(ApiUrls.LOCKS, requests.get(i).getUrl())) {
                                                                        nonetId = requests.get(i).getId();
                                                                    }
                                                                }
                                                            }
                                                            // Seconds since the epoch, added only to the queued
                                                            // copy. The request that failed was sent without it.
                                                            params.put("created_at", new Date().getTime() / 1000 + "");
                                                            // An existing pending add is overwritten under its
                                                            // own id, so repeated failures reuse one row instead
                                                            // of adding another. With no match, a new row is
                                                            // saved. The header is the stored login token, or ""
                                                            // when none is stored.
                                                            if (nonetId > -1) {
                                                                NoNetRequest request = new NoNetRequest();
                                                                request.setId(nonetId);
                                                                request.setHead((String) LSSpUtil.get("login_token", ""));
                                                                request.setMap(NetDataFormat.toJSONString(params).toString());
                                                                request.setUrl(ApiUrls.LOCKS);
                                                                request.setRequesttype("POST");
                                                                db.updateNoNetRequest(request);
                                                            } else {
                                                                NoNetRequest request = new NoNetRequest();
                                                                request.setHead((String) LSSpUtil.get("login_token", ""));
                                                                request.setMap(NetDataFormat.toJSONString(params).toString());
                                                                request.setUrl(ApiUrls.LOCKS);
                                                                request.setRequesttype("POST");
                                                                db.saveNoNetRequest(request);
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                        }

                                        @Override
                                        public void addLockfail(final String error) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.hideLoading();
                                                    showToast(error);
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                } else {
                    //判断是否被绑定
                    String mac = item.getAddress();
                    boolean isBinding = false;
                    // When boundLocks is null or empty, no lookup is done. The else branch gives
                    // the same unbound appearance and dialog as an unmatched MAC.
                    if (boundLocks != null && boundLocks.size() > 0) {
                        for (int i = 0; i < boundLocks.size(); i++) {
                            if (TextUtils.equals(mac, boundLocks.get(i).getLock_mac())) {
                                isBinding = true;
                                break;
                            }
                        }
                        // A bound row gets a grey icon and the state icon that matches a bound
                        // lock.
                        if (isBinding) {
                            viewHolder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_999));
                            viewHolder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_rea_icon);
                            viewHolder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon_gray);
                        } else {
                            viewHolder.getView(R.id.item_addintdoor).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AddLockDialog(AddIntelligenceDoorActivity.this).showAddLock();
                                }
                            });
                            viewHolder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_333));
                            viewHolder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_wenti_icon);
                            viewHolder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon);
                        }
                    } else {
                        viewHolder.getView(R.id.item_addintdoor).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AddLockDialog(AddIntelligenceDoorActivity.this).showAddLock();
                            }
                        });
                        viewHolder.setTextColor(R.id.item_addintdoor_text, getResources().getColor(R.color.black_333));
                        viewHolder.setImageResource(R.id.item_addintdoor_img_state, R.drawable.mensuo_wenti_icon);
                        viewHolder.setImageResource(R.id.item_addintdoor_img, R.drawable.addintelligence_icon);
                    }
                }
            }


        };
        recyclerView.setAdapter(adapter);

        // Discovery results can arrive off the main thread. Each one is moved to the UI thread, so
        // devices is only read and changed there.
        BluetoothLockManager.getBluetoothManager(this).getBluetoothDevice(this, new BlueLockMangerCallBack.onFoundDeviceCallBack() {
            @Override
            public void findDevice(final ExtendedBluetoothDevice extendedBluetoothDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                boolean isFound = false;
                boolean isRefresh = false;
                // Duplicates are found with equals. A known device whose setting-mode flag changed
                // has that flag updated in place instead of being added again.
                for (ExtendedBluetoothDevice d : devices) {  //需要排除已经在列表显示的蓝牙锁
                    if (d.equals(extendedBluetoothDevice)) {
                        isFound = true;
                        if(d.isSettingMode() != extendedBluetoothDevice.isSettingMode()){
                            d.setSettingMode(extendedBluetoothDevice.isSettingMode());
                            isRefresh = true;
                        }
                    }
                }
                if (!isFound) {
                    devices.add(extendedBluetoothDevice);
                    isRefresh = true;
                }
                // The view redraws only when a device was added or its mode flipped, so repeated
                // sightings of an unchanged lock cost nothing.
                if(isRefresh){
                    // This already runs on the UI thread, where runOnUiThread executes the
                    // runnable immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty view is only updated here, after a change. Until the first
                            // device is found, it keeps its layout-defined visibility.
                            if (devices.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

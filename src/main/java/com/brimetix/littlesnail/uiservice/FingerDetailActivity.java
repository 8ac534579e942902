/*
 * Shows one enrolled fingerprint of a lock and lets the user delete it. The lock bean and the
 * finger record arrive as extras. initListener fills in the name and, for type "2" records, the
 * start and end dates, while the red title-bar button opens a confirmation dialog. Deletion runs
 * in order: the finger is removed from the lock over Bluetooth, then a DELETE for the record's uid
 * goes to the server, and on success event 14001 is posted and the screen closes. If the server
 * call fails, the DELETE is saved locally; if the lock refuses, only its message is shown.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uiservice.beans.FingerBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FingerDetailActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView nameText, startText, endText;
    private Switch statusSwitch;
    private LinearLayout effectiveLayout;
    private BluetoothLockBean lockBean;
    private FingerBean.DataBean fingerData;

    BluetoothLockManager lockManager;
    private NameConfirmDialog dialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockdetail);
        setTitleText(getString(R.string.finger_detail));
        lockBean = getIntent().getParcelableExtra("key");
        // The record's lf_data must parse as a long, because deletion sends that value to the
        // lock; the add flow stores the lock's finger id there as a decimal string.
        fingerData = getIntent().getParcelableExtra("bean");
        setRightButtonWithColor(getStringRes(R.string.delete), R.color.red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and reused, and each tap sets its listener again,
                // replacing the earlier one.
                if (dialog == null) {
                    dialog = new NameConfirmDialog(FingerDetailActivity.this);
                }
                dialog.showWithName(getStringRes(R.string.isdeletfinger));
                dialog.setListener(new NameConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        dialog.dismissDialog();
                        LoadingDialog.showLoadingWithMessage(FingerDetailActivity.this, getStringRes(R.string.removethebinding));
                        // The lock deletion comes first, and the server request is sent only from
                        // its success callback, so a lock-side failure leaves the server record in
                        // place. Long.parseLong throws NumberFormatException when lf_data is not a
                        // decimal number, and in that case no callback runs to hide the loading
                        // dialog.
                        lockManager.deletFinger(FingerDetailActivity.this, lockBean, Long.parseLong(fingerData.getLf_data()), new BlueLockMangerCallBack.ondeletFingerCallBack() {
                            @Override
                            public void deletFingersucc() {
                                // The DELETE carries no body fields; the record is identified by
                                // the uid appended to the URL, so uid 57 gives LOCK_FINGER_URL +
                                // "/57".
                                final Map map = new HashMap<>();
                                requestNetwork(OkHttpUtil.DELETE, ApiUrls.LOCK_FINGER_URL + "/" + fingerData.getUid(), map, new HttpCallBack<String>() {
                                    @Override
                                    public void onSuccess(Object o, int method, String message) {
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.deletesucc));
                                        // This is the same code FingerAddSetActivity posts, so any
                                        // subscriber to 14001, such as FingerAddStartActivity,
                                        // reacts to it as well.
                                        EventBus.getDefault().post(new EventBusBean(0, 14001, null));
                                        finish();
                                    }

                                    @Override
                                    public void onFail(Object o, final int method, final String message) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each callback hides the loading dialog before its
                                                // toast, so the screen is not left blocked after a
                                                // lock or server reply.
                                                LoadingDialog.hideLoading();
                                                showToast(getStringRes(R.string.lock_nonet));
                                                // The saved record holds the login token as header,
                                                // the empty map as JSON, the full uid URL and the
                                                // method name DELETE.
                                                NoNetRequest request = new NoNetRequest();
                                                request.setHead((String) LSSpUtil.get("login_token", ""));
                                                request.setMap(NetDataFormat.toJSONString(map).toString());
                                                request.setUrl(ApiUrls.LOCK_FINGER_URL + "/" + fingerData.getUid());
                                                request.setRequesttype("DELETE");
                                                new DbService_NoNet(FingerDetailActivity.this).saveNoNetRequest(request);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void deletFingerfail(final String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.hideLoading();
                                        showToast(message);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        nameText = findViewById(R.id.fingdetail_name);
        statusSwitch = findViewById(R.id.fingdetail_status);
        effectiveLayout = findViewById(R.id.fingdetail_effective_lin);
        startText = findViewById(R.id.fingdetail_effective_tv_start);
        endText = findViewById(R.id.fingdetail_effective_tv_end);
        findViewById(R.id.fingdetail_status_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The manager is fetched and initialized here because the delete handler set up in
        // initView reads this field when it runs.
        lockManager = BluetoothLockManager.getBluetoothManager(this);

        //初始化
        lockManager.initBluetoothLockManager();
        if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!lockManager.isBTDeviceEnabled(FingerDetailActivity.this)) {
                showToast(getStringRes(R.string.open_bluetooth));
            }
        } else {
            PermissionHelper.getInstance().requestLocationPermission(FingerDetailActivity.this);
        }
    }

    @Override
    public void initListener() {
        nameText.setText(fingerData.getLf_name());
        // Any lf_type other than "2", including null, counts as a normal fingerprint: the switch
        // is on and the date row is hidden.
        if ("2".equals(fingerData.getLf_type())) {//有效期
            statusSwitch.setChecked(false);
            effectiveLayout.setVisibility(View.VISIBLE);
            String lf_stime = fingerData.getLf_stime();
            String lf_etime = fingerData.getLf_etime();
            // The stored start and end values are passed to Utils.stampToDate for display.
            startText.setText(Utils.stampToDate(lf_stime));
            endText.setText(Utils.stampToDate(lf_etime));
        } else {//普通
            statusSwitch.setChecked(true);
            effectiveLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
    }
}

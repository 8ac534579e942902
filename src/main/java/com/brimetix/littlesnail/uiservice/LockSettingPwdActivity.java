/*
 * Shows a lock's no-key password and, in a second copy of the same screen opened in edit mode,
 * writes a new one to the lock over Bluetooth and then to the server. The "isedit" extra picks the
 * mode: view mode disables the box and its title button starts this activity again with the same
 * lock and isedit true; edit mode's button runs the save. Saving needs location permission and an
 * enabled adapter, sends the password through BluetoothLockManager, and stores the value the lock
 * returns with a PUT. Success posts event 14003 carrying that value, which the subscribed
 * view-mode copy uses to refresh its field; a failed PUT is saved locally as a NoNetRequest
 * instead.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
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
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockSettingPwdActivity extends TitleBarActivity {
    /**
     * Fetched and initialised anew on each save press rather than once per screen.
     */
    BluetoothLockManager lockManager;
    private EditText pwdEdit;
    private BluetoothLockBean lockBean;
    /**
     * Read from the intent in initView; false means view only, true means this copy was opened to
     * edit and save.
     */
    private boolean isEdit = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_lockset_pwd);
        setTitleText(getString(R.string.lockset_pwd));
        lockBean = getIntent().getParcelableExtra("key");
        isEdit = getIntent().getBooleanExtra("isedit", false);
        if (!isEdit) {
            setRightButtonWithColor(getStringRes(R.string.ser_edit),
                    R.color.black_666, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(LockSettingPwdActivity.this, LockSettingPwdActivity.class);
                            // The same lock bean and isedit true are passed so the new copy starts
                            // in save mode; this copy is not finished and stays underneath.
                            intent.putExtra("key", lockBean);
                            intent.putExtra("isedit", true);
                            startActivity(intent);
                        }
                    });

        } else {
            setRightButtonWithColor(getStringRes(R.string.ser_save),
                    R.color.black_666, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty entry is rejected before the dialog, permission check or
                            // any Bluetooth work.
                            final String pwd = pwdEdit.getText().toString();
                            if (TextUtils.isEmpty(pwd)) {
                                showToast(getStringRes(R.string.input_newadmin_pwd));
                                return;
                            }
                            // The loading dialog is shown before the permission and Bluetooth
                            // checks, and those failure branches hide it again.
                            LoadingDialog.showLoadingWithMessage(LockSettingPwdActivity.this, getStringRes(R.string.pwd_changes));
                            lockManager = BluetoothLockManager.getBluetoothManager(LockSettingPwdActivity.this);
                            lockManager.initBluetoothLockManager();
                            // Two gates come before touching the lock: coarse location permission,
                            // which is requested if missing, and an enabled Bluetooth adapter,
                            // which is only prompted for with a toast.
                            if (ZGPermissionUtil.hasPermissions(LockSettingPwdActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                                if (lockManager.isBTDeviceEnabled(LockSettingPwdActivity.this)) {
                                    // The text is read again here; it is the callback's data, not
                                    // the typed text, that gets stored on the server and posted.
                                    lockManager.setAdminPassword(LockSettingPwdActivity.this, lockBean, pwdEdit.getText().toString(), new BlueLockMangerCallBack.onsetAdminPasswordCallBack() {
                                        @Override
                                        public void addAdminPasswordsucc(final String data) {
                                            final Map<String, String> map = new HashMap<>();
                                            // The server field lock_nokey_pwd gets the value
                                            // returned by the lock; the map is final so the
                                            // failure path can serialise the same body.
                                            map.put("lock_nokey_pwd", data);
                                            requestNetwork(OkHttpUtil.PUT, ApiUrls.LOCK_DETAIL + "/" + lockBean.getLock_uid(), map, new HttpCallBack() {
                                                @Override
                                                public void onSuccess(Object tag, int code, Object result) {
                                                    LoadingDialog.hideLoading();
                                                    showToast(getStringRes(R.string.pwd_changes_succ));
                                                    // Code 14003 with the new value reaches
                                                    // onEventMainThread in every subscribed copy,
                                                    // including the view-mode screen that opened this
                                                    // one, before this copy finishes.
                                                    EventBus.getDefault().post(new EventBusBean<String>(0, 14003, data));
                                                    finish();
                                                }

                                                @Override
                                                public void onFail(Object tag, int code, String msg) {
                                                    // The failure path switches to the UI thread before
                                                    // hiding the dialog, showing a toast and writing to
                                                    // the database.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.hideLoading();
                                                            showToast(getStringRes(R.string.lock_nonet));
                                                            // The lock already holds the new password here, so
                                                            // the same PUT is kept as a NoNetRequest with the
                                                            // stored login token, the JSON body, the URL and the
                                                            // method.
                                                            NoNetRequest request = new NoNetRequest();
                                                            request.setHead((String) LSSpUtil.get("login_token", ""));
                                                            request.setMap(NetDataFormat.toJSONString(map).toString());
                                                            request.setUrl(ApiUrls.LOCK_DETAIL + "/" + lockBean.getLock_uid());
                                                            request.setRequesttype("PUT");
                                                            new DbService_NoNet(LockSettingPwdActivity.this).saveNoNetRequest(request);
                                                        }

                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void addAdminPasswordfail(final String msg) {
                                            // On a Bluetooth failure the manager's message is
                                            // shown on the UI thread and no server request is
                                            // made.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToast(msg);
                                                    LoadingDialog.hideLoading();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    LoadingDialog.hideLoading();
                                    showToast(getStringRes(R.string.open_bluetooth));
                                }
                            } else {
                                LoadingDialog.hideLoading();
                                PermissionHelper.getInstance().requestLocationPermission(LockSettingPwdActivity.this);
                            }
                        }
                    });
        }
    }

    @Override
    public void initData() {
        pwdEdit = (EditText) this.findViewById(R.id.lockset_pwd);
    }

    @Override
    public void initListener() {
        // Both modes start from the bean's stored password; only view mode disables the box, so it
        // cannot be changed until the edit button opens an edit copy.
        pwdEdit.setText(lockBean.getLock_nokey_pwd());
        if (!isEdit) {
            pwdEdit.setEnabled(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // Only code 14003 is handled; a null bean or an empty value leaves both bean and field
        // unchanged, otherwise both take the new password, so a later edit copy receives it
        // through the "key" extra.
        if (eventBusBean.getCode() == 14003) {
            if (lockBean != null) {
                String pwd = (String) eventBusBean.getData();
                if (!TextUtils.isEmpty(pwd)) {
                    lockBean.setLock_nokey_pwd((String) eventBusBean.getData());
                    pwdEdit.setText(pwd);
                }

            }
        }

    }


    @Override
    public boolean usesEventBus() {
        return true;
    }


}

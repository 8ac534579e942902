/*
 * Settings screen for one lock. It shows the lock's alias and name, opens the name and password
 * screens (for managers only), and unbinds the lock from the title-bar text. A manager ("Y")
 * unbind first resets the lock over Bluetooth and then DELETEs the lock on the server. A
 * non-manager unbind only sends the DELETE. A successful unbind sets dataChanged, may clear the
 * local lock table, posts 14004 and closes. onDestroy then posts a refresh event chosen by
 * MainActivity.tabCount. EventBus codes 14005 and 14003 from the child screens update the alias
 * and the no-key password held in lockBean.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nameLayout;
    private RelativeLayout numberLayout;
    private TextView nameView;
    private TextView numberView;
    BluetoothLockManager lockManager;
    private BluetoothLockBean lockBean;
    private NameConfirmDialog dialog;
    private RelativeLayout pwdLayout;
    private TextView rightButton;

    /**
     * Set only after the server confirms the unbind, and read in onDestroy to decide whether to
     * post a refresh event.
     */
    private boolean dataChanged = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_lock_setting);

        rightButton = (TextView) findViewById(R.id.text_bar_right);
		rightButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(dialog == null){
                    dialog = new NameConfirmDialog(LockSettingActivity.this);
                }
                // Managers see a warning text that differs from the one for non-managers, because
                // their unbind also resets the lock itself.
                if("Y".equals(lockBean.getIs_manager())){
                    dialog.showWithName(getStringRes(R.string.lockunbundling1));
                }else{
                    dialog.showWithName(getStringRes(R.string.lockunbundling2));
                }

                dialog.setConfirmText(getStringRes(R.string.lcokunbundling));
                dialog.setListener(new NameConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        dialog.dismissDialog();
                        LoadingDialog.showLoadingWithMessage(LockSettingActivity.this, getStringRes(R.string.removethebinding));
                        // The manager path needs lockManager, which initListener sets. The server
                        // is only asked to unbind after the lock has been reset.
                        if ("Y".equals(lockBean.getIs_manager())) {
                            lockManager.setResetLock(LockSettingActivity.this, lockBean, new BlueLockMangerCallBack.onResetLockCallBack() {
                                @Override
                                public void resetLocksucc() {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    requestNetwork(OkHttpUtil.DELETE, ApiUrls.LOCK_URL + "/" + lockBean.getLock_uid(), map, new HttpCallBack() {
                                        public void onSuccess(Object data, int id, String message) {
                                            LoadingDialog.hideLoading();
                                            showToast(getStringRes(R.string.lcokunbundling_succ));
                                            dataChanged = true;
                                            DbService_BluetooLock dbSevice_blueLock = new DbService_BluetooLock(LockSettingActivity.this);
                                            List<BluetoothLockBean> bluetoothLockRequestList = dbSevice_blueLock.getBluetoothLockRequestList();
                                            // The local lock table is cleared only when it holds
                                            // exactly one lock. With two or more entries, or a
                                            // null list, it is left untouched.
                                            if(bluetoothLockRequestList != null && bluetoothLockRequestList.size() == 1){
                                                dbSevice_blueLock.deleteAllBluetoothLock();
                                            }
                                            // Posts 14004 before finishing; onDestroy then adds
                                            // the tab-specific event because dataChanged is now
                                            // true.
                                            EventBus.getDefault().post(new EventBusBean(0,14004,null));
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess(Object data, int id, Object callback) {
                                            onSuccess(data, id, (String) callback);
                                        }

                                        @Override
                                        public void onFail(Object data, int id, String message) {
                                            // The lock has already been reset at this point, so
                                            // the server DELETE is saved to the offline table. Its
                                            // body is fastjson's rendering of the empty map.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoadingDialog.hideLoading();
                                                    showToast(getStringRes(R.string.lock_nonet));
                                                    NoNetRequest noNetRequest = new NoNetRequest();
                                                    noNetRequest.setHead((String) LSSpUtil.get("login_token", ""));
                                                    noNetRequest.setMap(JSON.toJSON(map).toString());
                                                    noNetRequest.setUrl(ApiUrls.LOCK_URL + "/" + lockBean.getLock_uid());
                                                    noNetRequest.setRequesttype("DELETE");
                                                    DbService_NoNet dbService_noNet = new DbService_NoNet(LockSettingActivity.this);
                                                    dbService_noNet.saveNoNetRequest(noNetRequest);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void resetLockfail(final String errResetmsg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.hideLoading();
                                            showToast(errResetmsg);
                                        }
                                    });
                                }
                            });
                        }else{
                            // A non-manager unbind skips Bluetooth entirely. On failure the server
                            // message is shown, and nothing is saved to the offline table.
                            HashMap<String, Object> map = new HashMap<>();
                            requestNetwork(OkHttpUtil.DELETE, ApiUrls.LOCK_URL + "/" + lockBean.getLock_uid(), map, new HttpCallBack() {
                                public void onSuccess(Object data, int id, String message) {
                                    LoadingDialog.hideLoading();
                                    showToast(getStringRes(R.string.lcokunbundling_succ));
                                    dataChanged = true;
                                    DbService_BluetooLock dbSevice_blueLock = new DbService_BluetooLock(LockSettingActivity.this);
                                    List<BluetoothLockBean> bluetoothLockRequestList = dbSevice_blueLock.getBluetoothLockRequestList();
                                    if(bluetoothLockRequestList != null && bluetoothLockRequestList.size() == 1){
                                        dbSevice_blueLock.deleteAllBluetoothLock();
                                    }
                                    EventBus.getDefault().post(new EventBusBean(0,14004,null));
                                    finish();
                                }
                                @Override
                                public void onSuccess(Object data, int id, Object callback) {
                                    onSuccess(data, id, (String) callback);
                                }

                                @Override
                                public void onFail(Object data, int id, String message) {
                                    LoadingDialog.hideLoading();
                                    showToast(message);
                                }
                            });
                        }
                    }
                });
            }
        });
        // lockBean is assigned after the click listener is registered; that listener only reads it
        // when tapped. initData and initListener dereference it, so the "key" extra is required.
        lockBean = getIntent().getParcelableExtra("key");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts only when an unbind succeeded. With tabCount 3 it sends code 12002 with type 0;
        // with tabCount 2 it sends code 10002 with type 11. Any other count posts nothing.
        if(dataChanged){
            if(MainActivity.tabCount == 3){
                EventBus.getDefault().post(new EventBusBean(0, 12002, ""));
            }else if(MainActivity.tabCount == 2){
                EventBus.getDefault().post(new EventBusBean(11, 10002, ""));
            }
        }
    }

    @Override
    public void initData() {
        nameLayout = (RelativeLayout) findViewById(R.id.lockset_lockname);
        nameLayout.setOnClickListener(this);
        numberLayout = (RelativeLayout) findViewById(R.id.lockset_lockno);
        numberLayout.setOnClickListener(this);
        pwdLayout = (RelativeLayout) findViewById(R.id.lockset_lockpwd);
        pwdLayout.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.lockset_lockname_tv);
        numberView = (TextView) findViewById(R.id.lockset_lockno_tv);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Non-managers lose the name and password rows. The number row stays, but onClick has no
        // case for it, so tapping it does nothing.
        if(!"Y".equals(lockBean.getIs_manager())){
            nameLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {

        // The alias fills the name field and lock_name fills the number field.
        nameView.setText(lockBean.getLock_alias());
        numberView.setText(lockBean.getLock_name());
        // The unbind flow in initView relies on this manager being set before the user confirms.
        lockManager = BluetoothLockManager.getBluetoothManager(this);
        lockManager.initBluetoothLockManager();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both child screens receive the same lockBean through the "key" extra. Their results
            // come back as EventBus events rather than activity results.
            case R.id.lockset_lockname: {
                intent = new Intent(this, LockSettingNameActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
                break;
            }

            case R.id.lockset_lockpwd: {
                intent = new Intent(this, LockSettingPwdActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
                break;
            }

        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean ebBean) {
        switch (ebBean.getCode()) {
        case 14005:
            if(lockBean != null){
                String lock_alias = (String) ebBean.getData();
                // A null or empty alias is ignored, so the shown name never goes blank.
                if(!TextUtils.isEmpty(lock_alias)){
                    lockBean.setLock_alias(lock_alias);
                    nameView.setText(lock_alias);
                }
            }
           break;
        case 14003:
            // Only the no-key password in lockBean is updated; nothing on screen shows it.
            if(lockBean != null && !TextUtils.isEmpty((String)ebBean.getData())){
                lockBean.setLock_nokey_pwd((String)ebBean.getData());
            }
            break;
        }
    }
}

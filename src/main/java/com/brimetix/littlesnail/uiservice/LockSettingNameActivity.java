/*
 * Lets the user rename a lock: the title-bar save button reads the edited name, asks for
 * confirmation in a NameConfirmDialog, then sends a PUT to the lock's detail URL with the new
 * alias. On success it posts the new name over EventBus with code 14005 and closes; on failure it
 * shows the server message and stays open. The lock comes from the "key" parcelable extra read in
 * initView, the edit box is looked up in initData and filled in initListener, so those three must
 * run in that order.
 */
package com.brimetix.littlesnail.uiservice;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LockSettingNameActivity extends TitleBarActivity implements View.OnClickListener {
    private NameConfirmDialog confirmDialog;
    private EditText nameEdit;
    private BluetoothLockBean lockBean;
    /**
     * Set from the edit box each time save is pressed; the confirm and success callbacks read this
     * field, so the name sent and posted is the one read at the latest press.
     */
    private String lockName;


    @Override
    public void initView() {
        setContentView(R.layout.activity_lock_setting_name);
        setTitleText(getString(R.string.lockset_name));
        setRightButtonWithColor(
                getStringRes(R.string.ser_save),
                R.color.btn_blue_click,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockName = nameEdit.getText().toString();
                        // An empty name stops here with a prompt and no dialog; whitespace-only
                        // text is not empty to TextUtils.isEmpty and goes on to the dialog.
                        if (TextUtils.isEmpty(lockName)) {
                            showToast(getStringRes(R.string.lockuser_name_put));
                            return;
                        }
                        // The dialog is created once and reused; its listener is replaced on every
                        // press, so only the latest listener runs on confirm.
                        if (confirmDialog == null) {
                            confirmDialog = new NameConfirmDialog(LockSettingNameActivity.this);
                        }
                        confirmDialog.showWithName(getStringRes(R.string.issave_lockname));
                        confirmDialog.setListener(new NameConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                confirmDialog.dismissDialog();
                                //开始修改锁名 远程
                                Map<String, String> map = new HashMap<String, String>();
                                // Only the alias is sent, under the key lock_alias; the lock
                                // itself is addressed by its uid in the URL path.
                                map.put("lock_alias", lockName);
                                requestNetwork(OkHttpUtil.PUT, ApiUrls.LOCK_DETAIL + "/" + lockBean.getLock_uid(), map, new HttpCallBack() {
                                    @Override
                                    public void onSuccess(Object tag, int code, Object data) {
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.save_succ));
                                        // Posted before finish so subscribers receive code 14005
                                        // with the new name as data.
                                        EventBus.getDefault().post(new EventBusBean<String>(0, 14005, lockName));
                                        finish();
                                    }

                                    @Override
                                    public void onFail(Object tag, int code, String msg) {
                                        LoadingDialog.hideLoading();
                                        showToast(msg);
                                    }
                                });
                            }
                        });
                    }
                });
        lockBean = getIntent().getParcelableExtra("key");
    }

    @Override
    public void initData() {
        nameEdit = (EditText) this.findViewById(R.id.lockset_edit_lockname);
    }

    @Override
    public void initListener() {
        // Needs lockBean from initView and nameEdit from initData; a missing "key" extra would
        // make this call throw.
        nameEdit.setText(lockBean.getLock_alias());

    }

    @Override
    public void onClick(View view) {
    }
}

/*
 * Offers two actions: applying for a door key, or adding a smart door lock. The Bluetooth lock
 * manager is initialised when the screen starts. Before the lock search screen opens, coarse
 * location permission and Bluetooth are checked. The Bluetooth scan is stopped when this screen is
 * destroyed.
 */
package com.brimetix.littlesnail.uimine;

import android.Manifest;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.PermissionHelper;

/**
 * 申请添加
 */
public class ApplicationAdditionActivity extends TitleBarActivity implements View.OnClickListener {

    private LinearLayout keyLayout;
    private LinearLayout doorLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_applica_addtion);
        setTitleText(getString(R.string.applicationaddition));
    }

    @Override
    public void initData() {
        keyLayout = (LinearLayout) findViewById(R.id.relat_key);
        doorLayout = (LinearLayout) findViewById(R.id.relat_door);
        keyLayout.setOnClickListener(this);
        doorLayout.setOnClickListener(this);

    }

    @Override
    public void initListener() {

        // Prepares the lock manager that AddIntelligenceDoorActivity later uses for scanning.
        BluetoothLockManager.getBluetoothManager(this).initBluetoothLockManager();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relat_key:    //申请钥匙
                startTargetActivity(ApplyDoorKeyActivity.class);
                break;

            case R.id.relat_door:    //添加智能门
                BluetoothLockManager mBluetoothLockManager = BluetoothLockManager.getBluetoothManager(this);
                // Asks the manager for its permissions first, then checks coarse location
                // separately.
                mBluetoothLockManager.applicationPermission(this);
                // With the permission granted but Bluetooth off, only a toast is shown. Without
                // the permission, location access is requested and no screen is opened on this
                // tap.
                if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (mBluetoothLockManager.isBTDeviceEnabled(this)) {
                        startTargetActivity(AddIntelligenceDoorActivity.class);
                    } else {
                        showToast(getStringRes(R.string.open_bluetooth));
                    }
                } else {
                    PermissionHelper.getInstance().requestLocationPermission(this);
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also stops the scan started by AddIntelligenceDoorActivity. That scan runs until
        // this screen is destroyed, not when the search screen closes.
        BluetoothLockManager.getBluetoothManager(this).stopBTDeviceScan(this);
    }
}

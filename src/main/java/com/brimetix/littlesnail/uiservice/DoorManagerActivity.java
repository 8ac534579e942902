/*
 * Hosts DoorManagerFragment in the title-bar layout and adds a top-right plus button for adding a
 * smart door lock. Tapping the button sets up the Bluetooth lock manager and asks for Bluetooth
 * permission. It then opens AddIntelligenceDoorActivity only when coarse location permission is
 * held and Bluetooth is on; otherwise it shows a toast or requests location permission, and the
 * user has to tap again.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.AddIntelligenceDoorActivity;

public class DoorManagerActivity extends TitleBarActivity {
    @Override
    public void initView() {
        setContentView(R.layout.activity_doormanager);
        setTitleText(getString(R.string.door_manager));
    }

    @Override
    public void initData() {
        DoorManagerFragment mDoorFragment = new DoorManagerFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the flag main = 1 in its arguments.
        bundle.putInt("main",1);
        mDoorFragment.setArguments(bundle);
        // The transaction's replace and commit put the door fragment into R.id.framelayout.
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelayout,mDoorFragment);
        fragmentTransaction.commit();
        setRightIconButton("",R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager is initialised first, and that same instance is then fetched again
                // for the permission and Bluetooth-state checks.
                BluetoothLockManager.getBluetoothManager(DoorManagerActivity.this).initBluetoothLockManager();//获取蓝牙管理器
                BluetoothLockManager bluetoothLockManager = BluetoothLockManager.getBluetoothManager(DoorManagerActivity.this);
                bluetoothLockManager.applicationPermission(DoorManagerActivity.this);//判断有无蓝牙权限
                if (ZGPermissionUtil.hasPermissions(DoorManagerActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)){//查看是否有位置权限
                    if (bluetoothLockManager.isBTDeviceEnabled(DoorManagerActivity.this)) {//蓝牙开启
                        startTargetActivity(AddIntelligenceDoorActivity.class);
                    } else {
                        showToast(getStringRes(R.string.open_bluetooth));
                    }
                }else{
                    // Location permission is only requested here; the add screen is not opened
                    // once it is granted, so the button has to be tapped again.
                    PermissionHelper.getInstance().requestLocationPermission(DoorManagerActivity.this);//对权限进行处理
                }
            }

        });

    }


    @Override
    public void initListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}

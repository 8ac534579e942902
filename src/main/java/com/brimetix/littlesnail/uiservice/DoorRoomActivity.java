/*
 * Hosts DoorRoomFragment in the shared door layout and passes on the BluetoothLockBean this
 * activity was started with, under the extra "key". The fragment reads it under the same key in
 * its arguments, so a missing extra reaches the fragment as null.
 */
package com.brimetix.littlesnail.uiservice;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;

public class DoorRoomActivity extends BaseActivity {


    @Override
    public void initView() {
        // Reuses the door manager layout for its framelayout container.
        setContentView(R.layout.activity_doormanager);
    }

    @Override
    public void initData() {
        DoorRoomFragment mDoorFragment = new DoorRoomFragment();
        Bundle bundle = new Bundle();
        BluetoothLockBean lock= getIntent().getParcelableExtra("key");
        bundle.putParcelable("key",lock);
        mDoorFragment.setArguments(bundle);
        // The transaction's replace and commit put the room fragment into R.id.framelayout.
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framelayout,mDoorFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

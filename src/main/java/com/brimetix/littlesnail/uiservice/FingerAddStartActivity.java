/*
 * Entry screen for fingerprint enrollment. It shows a start image, and when the button is tapped
 * it checks location permission and Bluetooth before opening FingerAddSetActivity. The lock, name,
 * dates and validity flag are only read from the incoming intent and forwarded unchanged under the
 * same keys. The screen also subscribes to EventBus and closes on event 14001, which
 * FingerAddSetActivity posts after a successful upload, so both enrollment screens go away
 * together.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.PermissionHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FingerAddStartActivity extends TitleBarActivity implements View.OnClickListener {
    private ImageView startImage;
    private Button startButton;
    private BluetoothLockBean lockBean;
    private String startDate, endDate;//入参日期处理
    private Long startTime, endTime;//上传给锁的日期
    private boolean checkDate = false;//是否有效期内有效
    private String lockName;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fingeraddstart);
        setTitleText(getString(R.string.finger_add));
        // These extras mirror the keys FingerAddSetActivity reads, so renaming a key here means
        // renaming it there and in both intent builders below.
        lockBean = getIntent().getParcelableExtra("key");
        checkDate = getIntent().getBooleanExtra("ischeckdate", false);
        startDate = getIntent().getStringExtra("startdate");
        endDate = getIntent().getStringExtra("enddate");
        lockName = getIntent().getStringExtra("name");
        startTime = getIntent().getLongExtra("l_startdate", 0);
        endTime = getIntent().getLongExtra("l_enddate", 0);
    }

    @Override
    public void initData() {
        startImage = findViewById(R.id.fingerstart_img);
        startButton = findViewById(R.id.fingerstart_btn);
        startButton.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        BluetoothLockManager lockManager = BluetoothLockManager.getBluetoothManager(this);
        lockManager.initBluetoothLockManager();
        // Only the start image is loaded here; Bluetooth checks wait until the button is pressed.
        GlideLoader.loadDiskCacheStrategy(R.drawable.finger_start, startImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fingerstart_btn) {
            //权限申请
            BluetoothLockManager lockManager = BluetoothLockManager.getBluetoothManager(this);
            // The lock manager's own permission request runs on every tap. The next screen opens
            // only when location permission is already held and Bluetooth is on.
            lockManager.applicationPermission(this);
            if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (lockManager.isBTDeviceEnabled(this)) {
                    Intent finger = new Intent(FingerAddStartActivity.this, FingerAddSetActivity.class);
                    finger.putExtra("key", lockBean);
                    finger.putExtra("ischeckdate", checkDate);
                    finger.putExtra("startdate", startDate);
                    finger.putExtra("enddate", endDate);
                    finger.putExtra("name", lockName);
                    finger.putExtra("l_startdate", startTime);
                    finger.putExtra("l_enddate", endTime);
                    startActivity(finger);
                } else {
                    showToast(getStringRes(R.string.open_bluetooth));
                }
            } else {
                // Without the permission the helper asks for it, and the grant is handled in
                // onRequestPermissionsResult, which opens the next screen without a second tap.
                PermissionHelper.getInstance().requestLocationPermission(FingerAddStartActivity.this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 12 is acted on. This branch repeats the Bluetooth check and intent
        // building from onClick, so any extra added there must be added here too.
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                if (BluetoothLockManager.getBluetoothManager(this).isBTDeviceEnabled(this)) {
                    Intent finger = new Intent(FingerAddStartActivity.this, FingerAddSetActivity.class);
                    finger.putExtra("key", lockBean);
                    finger.putExtra("ischeckdate", checkDate);
                    finger.putExtra("startdate", startDate);
                    finger.putExtra("enddate", endDate);
                    finger.putExtra("name", lockName);
                    finger.putExtra("l_startdate", startTime);
                    finger.putExtra("l_enddate", endTime);
                    startActivity(finger);
                } else {
                    showToast(getStringRes(R.string.open_bluetooth));
                }
            }
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * Events arrive on the main thread; any code other than 14001 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        switch (bean.getCode()) {
            case 14001:
                finish();
                break;
        }
    }
}

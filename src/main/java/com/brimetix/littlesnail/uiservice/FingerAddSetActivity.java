/*
 * Enrolls a new fingerprint on a Bluetooth lock and then registers it with the server. The lock,
 * the name and the validity-window values arrive as intent extras. initListener starts enrollment,
 * and the lock manager reports progress through a callback whose view work is posted to the UI
 * thread. At steps 1 to 4 the guide image and counter change; at step 4 the finger id from the
 * lock is posted to the finger endpoint. On success, event 14001 is posted after three seconds,
 * which closes this screen and the starting screen, while a failed upload is saved locally as a
 * request record.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FingerAddSetActivity extends TitleBarActivity {
    private ImageView fingerImage;
    private TextView titleText, progressText;
    private BluetoothLockBean lockBean;

    private Handler handler5;
    private String startDate, endDate;//入参日期处理
    private Long startTime, endTime;//上传给锁的日期
    private boolean checkDate = false;//是否有效期内有效
    private String lockName;

    BluetoothLockManager lockManager;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fingerset);
        setTitleText(getString(R.string.finger_set));
        // Every lock operation and the lock_id field come from this bean, so a missing "key" extra
        // leaves it null.
        lockBean = getIntent().getParcelableExtra("key");
        checkDate = getIntent().getBooleanExtra("ischeckdate", false);
        startDate = getIntent().getStringExtra("startdate");
        endDate = getIntent().getStringExtra("enddate");
        lockName = getIntent().getStringExtra("name");
        // Both times default to 0 when the extra is absent, and they reach the lock only when
        // checkDate is true.
        startTime = getIntent().getLongExtra("l_startdate", 0);
        endTime = getIntent().getLongExtra("l_enddate", 0);
    }

    @Override
    public void initData() {
        fingerImage = findViewById(R.id.fingerset_img);
        titleText = findViewById(R.id.fingerset_title);
        progressText = findViewById(R.id.fingerset_tv);
    }

    @Override
    public void initListener() {
        // This Handler is used only to delay closing the screen after a successful upload.
        handler5 = new Handler();
        lockManager = BluetoothLockManager.getBluetoothManager(this);

        //初始化
        lockManager.initBluetoothLockManager();
        // Bluetooth state is checked only when location permission is already held; otherwise the
        // helper asks for the permission and the answer arrives in onRequestPermissionsResult.
        // Enrollment below starts in either branch.
        if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!lockManager.isBTDeviceEnabled(FingerAddSetActivity.this)) {
                showToast(getStringRes(R.string.open_bluetooth));
            }
        } else {
            PermissionHelper.getInstance().requestLocationPermission(FingerAddSetActivity.this);
        }
        // Shows the first-step guide image before the lock reports any progress.
        GlideLoader.loadDiskCacheStrategy(R.drawable.fingerset_1, fingerImage, 0);
        // Progress values 1 to 4 are the capture steps and -1 marks failure; fingerid is read only
        // once progress reaches 4.
        lockManager.addFinger(this, lockBean, new BlueLockMangerCallBack.onaddFingerCallBack() {
            @Override
            public void addFingersucc(final int progress, final long fingerid) {
                // View updates are posted with runOnUiThread so they run on the UI thread
                // whichever thread the lock manager calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != -1) {
                            // For example, progress 3 shows "3/4"; the -1 failure value is kept
                            // out of the counter.
                            progressText.setText(progress + "/4");
                        }
                        if (progress == 1) {
                            try {
                                GlideLoader.loadDiskCacheStrategy(R.drawable.fingerset_1, fingerImage, 1);
                            } catch (Exception e) {
                            }
                        } else if (progress == 2) {
                            try {
                                GlideLoader.loadDiskCacheStrategy(R.drawable.fingerset_2, fingerImage, 1);
                            } catch (Exception e) {
                            }
                        } else if (progress == 3) {
                            try {
                                GlideLoader.loadDiskCacheStrategy(R.drawable.fingerset_3, fingerImage, 1);
                            } catch (Exception e) {
                            }
                        } else if (progress == 4) {
                            try {
                                GlideLoader.loadDiskCacheStrategy(R.drawable.fingerset_4, fingerImage, 1);
                            } catch (Exception e) {
                            }
                            // The map serves as the POST body and, if the upload fails, as the
                            // payload saved locally, so it is final and shared with both
                            // callbacks.
                            final Map map = new HashMap<>();
                            map.put("lock_id", lockBean.getLock_uid());
                            map.put("lf_name", lockName);
                            // The finger id is sent as a decimal string; FingerDetailActivity
                            // parses lf_data back with Long.parseLong when deleting.
                            map.put("lf_data", fingerid + "");
                            // When a validity window is set, the lock first gets the start and end
                            // times through ModifyFinger with no callback, so its result is not
                            // awaited, and the server record gets type "2" plus the date strings.
                            // Otherwise the type is "1" and no dates are sent.
                            if (checkDate) {
                                lockManager.ModifyFinger(FingerAddSetActivity.this, lockBean, fingerid, startTime, endTime, null);
                                map.put("lf_type", "2");
                                map.put("lf_stime", startDate);
                                map.put("lf_etime", endDate);
                            } else {
                                map.put("lf_type", "1");
                            }
                            requestNetwork(OkHttpUtil.POST, ApiUrls.LOCK_FINGER_URL, map, new HttpCallBack<String>() {
                                @Override
                                public void onSuccess(Object o, int method, String message) {
                                    titleText.setText(getStringRes(R.string.complete2));
                                    // After the completion title appears, the screen waits 3000
                                    // ms, posts event 14001, which FingerAddStartActivity finishes
                                    // on, and closes itself.
                                    handler5.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new EventBusBean(0, 14001, ""));
                                            finish();
                                        }
                                    }, 3000);
                                }

                                @Override
                                public void onFail(Object o, final int method, final String message) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored record holds the saved login token as
                                            // header, the same map serialized to JSON, the URL and
                                            // the method name.
                                            showToast(getStringRes(R.string.lock_nonet));
                                            final NoNetRequest request = new NoNetRequest();
                                            request.setHead((String) LSSpUtil.get("login_token", ""));
                                            request.setMap(NetDataFormat.toJSONString(map).toString());
                                            request.setUrl(ApiUrls.LOCK_FINGER_URL);
                                            request.setRequesttype("POST");
                                            new DbService_NoNet(FingerAddSetActivity.this).saveNoNetRequest(request);
                                        }
                                    });
                                }
                            });

                        } else if (progress == -1) {
                            // Progress -1 ends enrollment: the user is told, and the screen closes
                            // without contacting the server.
                            showToast(getStringRes(R.string.inputfingerfail));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void addFingerfail(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 is acted on. Once location permission is granted, the user is
        // reminded to switch Bluetooth on if it is off.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                if (!BluetoothLockManager.getBluetoothManager(this).isBTDeviceEnabled(this)) {
                    showToast(getString(R.string.open_ble));
                }
            }
        }
    }
}

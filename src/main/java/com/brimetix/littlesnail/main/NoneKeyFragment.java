/*
 * Shows the screen used when the user has no door key. It offers two actions: applying for a key,
 * or adding a Bluetooth smart lock once permission and Bluetooth checks pass. Pull-to-refresh
 * posts an EventBus event with code 10002, and the spinner stops only when an event with code
 * 10003 arrives, so finishing depends on a reply from another subscriber. A status-bar spacer is
 * sized from the height cached in MainActivity.statusBarHeight, which is computed here on first
 * use.
 */
package com.brimetix.littlesnail.main;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uimine.AddIntelligenceDoorActivity;
import com.brimetix.littlesnail.uimine.ApplyDoorKeyActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoneKeyFragment extends BaseFragment {
    private View statusBarView;
    private TextView                   applyText;
    private SmartRefreshLayout         refreshLayout;
    private TextView applyLockText ;
    /**
     * Shared instance from getInstance, created once with an empty argument Bundle.
     */
    private static NoneKeyFragment instance ;
    public static final synchronized NoneKeyFragment getInstance(){
        if(null == instance){
            Bundle b = new Bundle();
            instance = new NoneKeyFragment();
            instance.setArguments(b);
        }
        return  instance;
    }
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.none_key_view,container,false);
    }

    @Override
    public void initView(View v) {
        statusBarView = v.findViewById(R.id.status_bar);
        applyText = v.findViewById(R.id.text_apply);
        applyLockText = v.findViewById(R.id.text_apply_lock);
        refreshLayout = v.findViewById(R.id.refresh);
        // The refresh only posts an event; finishing it is left to onEventMainThread2.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(getContext()));
        refreshLayout.setHeaderHeight(60f);

        // -1 marks the shared height as not yet computed; once it is set, later fragments reuse it
        // instead of looking it up again.
        if(MainActivity.statusBarHeight == -1){
            initStatusBarHeight();
        }else{
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params1.height = MainActivity.statusBarHeight;
            statusBarView.setLayoutParams(params1);
        }
    }
    /**
     * Looks up the system status_bar_height dimension, caches it in MainActivity and applies it to
     * the spacer. If the lookup finds nothing, the cache stays -1 and the spacer keeps its layout
     * height, so the next initView tries again.
     */
    private void initStatusBarHeight() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int resId = (getResources().getIdentifier("status_bar_height", "dimen", "android"));
            if (resId > 0) {
                // 根据资源ID获取响应的尺寸值  
                MainActivity.statusBarHeight = getResources().getDimensionPixelSize(resId);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
                params1.height = MainActivity.statusBarHeight;
                statusBarView.setLayoutParams(params1);
            }
        } else {
            // 19及以下版本不设置状态栏高度
            MainActivity.statusBarHeight = 0;
        }
    }
    @Override
    public void initData() {
        applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ApplyDoorKeyActivity.class);
            }
        });
        applyLockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始蓝牙初始化操作
                BluetoothLockManager.getBluetoothManager(getActivity()).initBluetoothLockManager();
                // On each tap the manager is initialized first, then permissions are requested,
                // and only after that is the location permission checked below.
                BluetoothLockManager mBluetoothLockManager = BluetoothLockManager.getBluetoothManager(getActivity());
                mBluetoothLockManager.applicationPermission(getActivity());
                // Opening the add-lock screen needs both coarse location permission and Bluetooth
                // switched on. Without the permission it asks through PermissionHelper, and with
                // Bluetooth off it only shows a toast.
                if (ZGPermissionUtil.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // 检查蓝牙开启状态
                    if (mBluetoothLockManager.isBTDeviceEnabled(getActivity())) {
                        openActivity(AddIntelligenceDoorActivity.class);
                    } else {
                        showToast(getResString(R.string.open_bluetooth));
                    }
                } else {
                    PermissionHelper.getInstance().requestLocationPermission(getActivity());
                }
            }
        });
    }
    /**
     * Only code 10003 is handled; it ends the pull-to-refresh started from initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            case 10003:
                refreshLayout.finishRefresh();
                break;
            default:
                break;
        }
    }


    /**
     * No lazy loading; the click handlers are set in initData.
     */
    @Override
    public void lazyLoad() {

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

}

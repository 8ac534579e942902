/*
 * Shows one lock authorization grant passed in the intent and lets the user delete it. initView
 * reads the lock and grant extras and wires the title-bar delete button to a confirm dialog that
 * sends a DELETE request. initData binds the views and sets up the Bluetooth lock manager and the
 * location permission check. initListener fills the phone label and the validity section from the
 * grant, so it relies on the fields set by initView and initData. A successful delete posts an
 * EventBus event with code 14006 and closes the screen.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uiservice.beans.AuthBean;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 授权详情
 *
 */
public class AuthorizationDetailActivity extends TitleBarActivity implements View.OnClickListener{

	private TextView nameView;

	private Switch statusSwitch;
	private LinearLayout effectiveLayout;
	private TextView startTimeView;
	private TextView endTimeView;
	
	private BluetoothLockBean lockBean;
	/**
	 * The grant being shown, read from the "bean" extra. Its uid builds the delete URL, and its
	 * phone, la_type and times fill the views.
	 */
	private AuthBean.DataBean authData;

	BluetoothLockManager lockManager;

	/**
	 * 确认删除dialog
	 */
	private NameConfirmDialog confirmDialog;

	@Override
	public void initView() {
		setContentView(R.layout.activity_doorlockdetail);
		setTitleText(getString(R.string.authorization_detail));
		Intent intent = getIntent();
		lockBean = intent.getParcelableExtra("key");
		authData = intent.getParcelableExtra("bean");
		
		//设置删除按钮
		setRightButtonWithColor(getStringRes(R.string.delete), R.color.red, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirmDialog==null){
					confirmDialog = new NameConfirmDialog(AuthorizationDetailActivity.this);
				}
				confirmDialog.showWithName(getStringRes(R.string.whetherremoveauthorization));
				// The listener is set again after each show, replacing the previous one, so a
				// confirm acts only once per show.
				confirmDialog.setListener(new NameConfirmDialog.ConfirmListener() {
					
					@Override
					public void confirm() {
						// The confirm dialog is closed before the loading dialog opens, so only
						// the loading dialog is on screen during the request.
						confirmDialog.dismissDialog();

						LoadingDialog.showLoadingWithMessage(AuthorizationDetailActivity.this, getStringRes(R.string.removethebinding));
						HashMap<String, String> params = new HashMap<>();
						// A DELETE with the authorization uid in the path removes this grant;
						// the params map is sent empty.
						requestNetwork(OkHttpUtil.DELETE, ApiUrls.LOCK_AUTHORIZATION+"/"+authData.getUid(), params, new HttpCallBack() {
							@Override
							public void onSuccess(Object data, int callBackTag, Object obj) {
								// The loading dialog is hidden before the toast. The 14006 event
								// lets subscribers react to the removal before this screen
								// finishes.
								LoadingDialog.hideLoading();
								showToast(getStringRes(R.string.deletesucc));
								EventBusBean eventBusBean = new EventBusBean(0, 14006, null);
								EventBus.getDefault().post(eventBusBean);
								finish();
							}

							@Override
							public void onFail(Object data, int code, String message) {
								// On failure the screen stays open and shows the server message,
								// so the user can confirm the delete again.
								LoadingDialog.hideLoading();
								showToast(message);
							}
						});

					}
				});
			}
		});
	}

	@Override
	public void initData() {
		nameView = (TextView) findViewById(R.id.fingdetail_name);

		statusSwitch = (Switch) findViewById(R.id.fingdetail_status);
		effectiveLayout = (LinearLayout) findViewById(R.id.fingdetail_effective_lin);
		startTimeView = (TextView) findViewById(R.id.fingdetail_effective_tv_start);
		endTimeView = (TextView) findViewById(R.id.fingdetail_effective_tv_end);
		//消费状态文字的点击事件
		findViewById(R.id.fingdetail_status_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
		});

		//注册蓝牙
		lockManager = BluetoothLockManager.getBluetoothManager(this);
		lockManager.initBluetoothLockManager();
		//检车蓝牙
		if (ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			if (!lockManager.isBTDeviceEnabled(this))
				showToast(getStringRes(R.string.open_bluetooth));
		}else{
			PermissionHelper.getInstance().requestLocationPermission(this);
		}
	}

	@Override
	public void initListener() {
		if(TextUtils.equals("gxymj", "wistate"))
			nameView.setText("+"+authData.getCountry_code()+"  "+authData.getLa_phone());
		else
			nameView.setText(authData.getLa_phone());

		// An la_type of "2" marks a time-bounded grant: the switch is unchecked and the start and
		// end stamps are shown as dates. Any other value, including null, shows the switch checked
		// and hides the range.
		if("2".equals(authData.getLa_type())){
			statusSwitch.setChecked(false);
			effectiveLayout.setVisibility(View.VISIBLE);
			String startTimeMill = authData.getLa_stime();
			String endTimeMill = authData.getLa_etime();
			startTimeView.setText(Utils.stampToDate_notime(startTimeMill));
			endTimeView.setText(Utils.stampToDate_notime(endTimeMill));
		}else{
			statusSwitch.setChecked(true);
			effectiveLayout.setVisibility(View.GONE);
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

}

/*
 * Shows one IC card that belongs to a lock, and deletes it. The lock comes from the "key" intent
 * extra and the card from the "bean" extra. Confirming the delete first removes the card from the
 * lock over Bluetooth. Only after that succeeds does it send a server DELETE for the card's uid.
 * If that request fails, the same DELETE is saved to the offline request table. A successful
 * delete posts event 14002 and closes the screen. initListener fills in the card's name and, for
 * li_type "2", its start and end times.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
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
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uiservice.beans.ICCardBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ICcardDetailActivity extends TitleBarActivity implements View.OnClickListener{

	BluetoothLockManager lockManager;
	private TextView nameView;
	private Switch statusSwitch;
	private LinearLayout effectiveLayout;
	private TextView startTimeView;
	private TextView endTimeView;
	private BluetoothLockBean lockBean;
	private ICCardBean.DataBean cardBean;
	private NameConfirmDialog dialog;

	@Override
	public void initView() {
		setContentView(R.layout.activity_doorlockdetail);
		setTitleText(getString(R.string.iccard_detail));
		// Callers must pass both extras, because the handlers below dereference lockBean and
		// cardBean directly.
		lockBean = getIntent().getParcelableExtra("key");
		cardBean = getIntent().getParcelableExtra("bean");
		setRightButtonWithColor(getStringRes(R.string.delete),R.color.red , new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is created on the first tap and reused after that, but its confirm
				// listener is replaced on every tap.
				if(dialog == null){
					dialog = new NameConfirmDialog(ICcardDetailActivity.this);
				}
				dialog.showWithName(getStringRes(R.string.isdeleticcard));
				dialog.setListener(new NameConfirmDialog.ConfirmListener() {
					@Override
					public void confirm() {
						dialog.dismissDialog();
						LoadingDialog.showLoadingWithMessage(ICcardDetailActivity.this,getStringRes(R.string.removethebinding));
						// li_card holds the card number as a string; Long.parseLong throws
						// NumberFormatException if it is not a plain decimal. This relies on
						// lockManager having been set by initData before the button is tapped.
						lockManager.deletICcard(ICcardDetailActivity.this, lockBean,Long.parseLong(cardBean.getLi_card()), new BlueLockMangerCallBack.ondeletICCardCallBack() {
							@Override
							public void deletICCardsucc() {
								Map<String, Object> map = new HashMap<String, Object>();
								// The DELETE is sent with an empty body; the card is
								// identified only by the uid in the path.
								requestNetwork(OkHttpUtil.DELETE, ApiUrls.ICCARD_URL + "/" + cardBean.getUid(), map, new HttpCallBack() {
									public void onSuccess(Object data, int id, String message) {
										LoadingDialog.hideLoading();
										showToast(getStringRes(R.string.deletesucc));
										// Code 14002 with null data is the same event code that
										// ICcardSetActivity posts after adding a card.
										EventBus.getDefault().post(new EventBusBean(0,14002,null));
										finish();
									}

									@Override
									public void onSuccess(Object data, int id, Object callback) {
										// The Object overload casts the payload to String and
										// delegates to the overload above, so a non-String payload
										// would throw ClassCastException.
										onSuccess(data, id, (String) callback);
									}

									@Override
									public void onFail(Object data, int id, String message) {
										// Moves to the UI thread before touching the loading
										// dialog and the toast.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.hideLoading();
												showToast(getStringRes(R.string.lock_nonet));
												// At this point the card is already gone from the
												// lock, so only the server record is still pending.
												// The stored entry keeps the login token, the JSON
												// of the empty map, the same URL and the method
												// "DELETE".
												NoNetRequest noNetRequest = new NoNetRequest();
												noNetRequest.setHead((String) LSSpUtil.get("login_token", ""));
												noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
												noNetRequest.setUrl(ApiUrls.ICCARD_URL + "/" + cardBean.getUid());
												noNetRequest.setRequesttype("DELETE");
												DbService_NoNet dbService_noNet = new DbService_NoNet(ICcardDetailActivity.this);
												dbService_noNet.saveNoNetRequest(noNetRequest);
											}
										});
										}
								});
							}

							@Override
							public void deletICCardfail(final String err) {
								runOnUiThread(new Runnable() {
								@Override
								public void run() {
										LoadingDialog.hideLoading();
										showToast(err);
								}
								});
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
		findViewById(R.id.fingdetail_status_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The lock manager is obtained and initialised here, and the delete flow in initView uses
		// it.
		lockManager = BluetoothLockManager.getBluetoothManager(this);
		lockManager.initBluetoothLockManager();
		// Without coarse location permission, it asks through PermissionHelper. With the
		// permission granted, it only warns if Bluetooth is off.
		boolean dangerousPermission = ZGPermissionUtil.hasPermissions(ICcardDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (dangerousPermission) {
			if(lockManager.isBTDeviceEnabled(this)){
			}else {
				showToast(getStringRes(R.string.open_bluetooth));
			}
		} else {
			PermissionHelper.getInstance().requestLocationPermission(ICcardDetailActivity.this);
		}
	}

	@Override
	public void initListener() {
		nameView.setText(cardBean.getLi_name());
		// li_type "2" leaves the switch unchecked and shows the validity row, with stampToDate
		// formatting li_stime and li_etime. Any other value, including null, checks the switch and
		// hides the row.
		if("2".equals(cardBean.getLi_type())){
			statusSwitch.setChecked(false);
			effectiveLayout.setVisibility(View.VISIBLE);
			String startTime = cardBean.getLi_stime();
			String endTime = cardBean.getLi_etime();
			startTimeView.setText(Utils.stampToDate(startTime));
			endTimeView.setText(Utils.stampToDate(endTime));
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

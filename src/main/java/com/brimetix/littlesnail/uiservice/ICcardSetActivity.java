/*
 * Enrolls a new IC card on a lock, then registers it with the server. Intent extras supply the
 * lock, the card name and an optional validity period. The period comes twice: as strings for the
 * server and as longs for the lock. As soon as the screen is set up it asks the lock manager to
 * add a card. When the lock reports status 2 with a card number, it POSTs the card record once, or
 * saves the POST to the offline table if the request fails. On success it shows completion and,
 * two seconds later, posts event 14002 and closes.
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
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ICcardSetActivity extends TitleBarActivity {

	BluetoothLockManager lockManager;
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private BluetoothLockBean lockBean;
	private Handler handler;
	/**
	 * True selects a time-limited card: li_type "2" plus start and end times. False sends li_type
	 * "1" with no times.
	 */
	private boolean checkDate = false;
	private String startDate;
	private String endDate;
	/**
	 * Cleared by the first status 2 callback, so any later status 2 callback does nothing and the
	 * card is not POSTed twice.
	 */
	private boolean addPending = true;
	private Long l_startdate;
	private Long l_enddate;
	private String name;

	@Override
	public void initView() {
		setContentView(R.layout.activity_iccardset);
		setTitleText(getString(R.string.iccard_set));
		lockBean = getIntent().getParcelableExtra("key");
		checkDate = getIntent().getBooleanExtra("ischeckdate",false);
		startDate=getIntent().getStringExtra("startdate");
		endDate=getIntent().getStringExtra("enddate");
		name=getIntent().getStringExtra("name");
		// These longs default to 0 when the extras are absent, and they are only used when
		// checkDate is true.
		l_startdate=getIntent().getLongExtra("l_startdate",0);
		l_enddate=getIntent().getLongExtra("l_enddate",0);
	}

	@Override
	public void initData() {
		iconView = (ImageView) findViewById(R.id.iccardset_img);
		titleView = (TextView) findViewById(R.id.iccardset_title);
		contentView = (TextView) findViewById(R.id.iccardset_tv);
	}

	@Override
	public void initListener() {
		// Used only to delay the closing step after a successful POST.
		handler = new Handler();
		lockManager = BluetoothLockManager.getBluetoothManager(this);
		lockManager.initBluetoothLockManager();
		boolean dangerousPermission = ZGPermissionUtil.hasPermissions(ICcardSetActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (dangerousPermission) {
			if(lockManager.isBTDeviceEnabled(this)){
			}else {
				showToast(getStringRes(R.string.open_bluetooth));
			}
		} else {
			PermissionHelper.getInstance().requestLocationPermission(ICcardSetActivity.this);
		}
		GlideLoader.loadDiskCacheStrategy(R.drawable.iccard_set,iconView);
		// Enrollment starts here whatever the permission and Bluetooth check above found.
		lockManager.addICcard(this, lockBean,new BlueLockMangerCallBack.onaddICcardCallBack() {
			@Override
			public void addICcardsucc(final int status,final long cardnumber) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any status other than 2 is ignored. For example, status 2 with card
						// number 12345678 sends li_card "12345678".
						if (status == 2&&addPending) {
							addPending = false;
							GlideLoader.loadDiskCacheStrategy(R.drawable.iccard_set_right,iconView);
							LoadingDialog.showLoadingWithMessage(ICcardSetActivity.this,getStringRes(R.string.data_updata));
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("lock_id", lockBean.getLock_uid());
							map.put("li_name", name);
							// Appending "" turns the long into a decimal string, which the detail
							// screen reads back with Long.parseLong.
							map.put("li_card", cardnumber+"");
							if(checkDate){
								map.put("li_type", "2");
								map.put("li_stime", startDate);
								map.put("li_etime", endDate);
								// Writes the validity period to the lock with a null callback. The
								// POST below goes out without waiting for this write to finish.
								lockManager.modifyICcard(ICcardSetActivity.this,lockBean,cardnumber,l_startdate,l_enddate,null);
							}else{
								map.put("li_type", "1");
							}
							requestNetwork(OkHttpUtil.POST, ApiUrls.ICCARD_URL, map, new HttpCallBack() {
								public void onSuccess(Object data, int id, String message) {
									LoadingDialog.hideLoading();
									titleView.setText(getStringRes(R.string.complete2));
									// Shows "1/1" as the progress text once the single card is
									// registered.
									contentView.setText("1"+"/"+"1");
									showToast(getStringRes(R.string.add_success));
									// After 2000 ms it posts 14002 with "" as data and closes the
									// screen.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											EventBus.getDefault().post(new EventBusBean(0,14002,""));
											finish();
										}
									},2000);
								}

								@Override
								public void onSuccess(Object data, int id, Object callback) {
									onSuccess(data, id, (String) callback);
								}

								@Override
								public void onFail(Object data, int id, String message) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The card is already stored on the lock. Only the
											// server POST, with the same map as JSON, is saved to
											// be sent later.
											LoadingDialog.hideLoading();
											showToast(getStringRes(R.string.lock_nonet));
												NoNetRequest noNetRequest = new NoNetRequest();
												noNetRequest.setHead((String) LSSpUtil.get("login_token", ""));
												noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
												noNetRequest.setUrl(ApiUrls.ICCARD_URL);
												noNetRequest.setRequesttype("POST");
												DbService_NoNet dbService_noNet = new DbService_NoNet(ICcardSetActivity.this);
												dbService_noNet.saveNoNetRequest(noNetRequest);
										}
									});

								}
							});
						}
					}
				});
				}
			@Override
			public void addICcardfail(String err) {
				showToast(err);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// For request code 4, when the first result grants coarse location, it only checks
			// whether Bluetooth is on. It does not start enrollment again, and empty result arrays
			// fall through to break.
			case 4:
				// the result arrays are empty when the request was interrupted
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
					if(!BluetoothLockManager.getBluetoothManager(this).isBTDeviceEnabled(this)){
						showToast(getStringRes(R.string.open_bluetooth));
					}
				}
				break;
			default:
				break;
		}
	}

}

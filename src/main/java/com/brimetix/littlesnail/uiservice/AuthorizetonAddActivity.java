/*
 * Form for granting a phone number access to the lock passed in the intent. initData binds the
 * views, limits phone input, toggles the date-range section from the switch and records the picked
 * start and end times. submit validates the form and POSTs it to LOCK_AUTHORIZATION. Tapping the
 * country-code label opens CountryCodeActivity, and the picked code comes back through an EventBus
 * event with code 10011, which is why usesEventBus returns true. A failure with code 1095 opens a
 * dialog whose confirm sends the same form again with update_flag "1".
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.TitleMessageDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.views.DateTimeButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加授权界面
 *
 */
public class AuthorizetonAddActivity extends TitleBarActivity implements View.OnClickListener{

	private EditText phoneEdit;
	private Switch statusSwitch;
	private LinearLayout effectiveLayout;
	
	private DateTimeButton startDateButton;
	private DateTimeButton endDateButton;
	private TextView startDateView;
	private TextView endDateView;
	private TextView nameView;
	private Button submitButton;
	private TextView countryCodeView;

	private BluetoothLockBean lockBean;

	/**
	 * Created again on each 1095 failure. After a resubmit succeeds it is dismissed.
	 */
	TitleMessageDialog updateDialog;
	
	 /**
	  * These stay null until a date is picked. submit compares them to check that the start is not
	  * after the end.
	  */
	 private Long startMillis;
	 private Long endMillis;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_doorlockadd);
		setTitleText(getString(R.string.authorization_add));
		Intent intent = getIntent();
		lockBean = intent.getParcelableExtra("key");
	}

	@Override
	public void initData() {
		phoneEdit = (EditText) findViewById(R.id.fingadd_edit);
		// The length filter caps typing at 11 characters, and submit checks the same limit again.
		phoneEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setHint(getStringRes(R.string.phone_input));
		statusSwitch = (Switch) findViewById(R.id.fingadd_status);
		effectiveLayout = (LinearLayout) findViewById(R.id.fingadd_effective_lin);
		
		startDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_start);
		endDateButton = (DateTimeButton) findViewById(R.id.fingadd_effective_date_end);
		startDateView = (TextView) findViewById(R.id.fingadd_effective_tv_start);
		endDateView = (TextView) findViewById(R.id.fingadd_effective_tv_end);
		nameView = (TextView) findViewById(R.id.fingadd_name);
		nameView.setText(getStringRes(R.string.phone));
		countryCodeView = (TextView) findViewById(R.id.tv_country_code);
		countryCodeView.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.fingadd_btn);
		submitButton.setOnClickListener(this);

		// Checked means a permanent grant, so the date range is hidden. submit decides the grant
		// type from the range's visibility, not from the switch itself.
		statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					effectiveLayout.setVisibility(View.GONE);
				}else{
					effectiveLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		startDateButton.setonDateListener(new DateTimeButton.DateListener() {
			@Override
			public void getdate(Calendar calendar) {
				// The millis value is kept only for the order check. The formatted text shown in
				// the view is what submit sends as la_stime.
				startMillis = calendar.getTimeInMillis();
				String date = formatDate(calendar);
			if(!TextUtils.isEmpty(date))
				startDateView.setText(date);
			}
		});
		endDateButton.setonDateListener(new DateTimeButton.DateListener() {
			@Override
			public void getdate(Calendar calendar) {
				endMillis = calendar.getTimeInMillis();
				String date = formatDate(calendar);

			if(!TextUtils.isEmpty(date))
				endDateView.setText(date);
			}
		});
	}

	@Override
	public void initListener() {
		if(TextUtils.equals("gxymj", "wistate"))
		{
			countryCodeView.setText("+60");
			countryCodeView.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Builds a new SimpleDateFormat on each call, using the default locale and time zone. The
	 * "yyyy-MM-dd HH:mm" text it returns is sent to the server unchanged.
	 */
	public static String formatDate(Calendar calendar) {
		Date date = new Date(calendar.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return sdf.format(date);
	}

	@Override
	public boolean usesEventBus() {
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fingadd_btn:
			submit(false);
			break;
		case R.id.tv_country_code:
			//选择国家
			startTargetActivity(CountryCodeActivity.class);
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusBean bean) {
		// The event data must be an Integer for the cast to succeed. The label becomes "+"
		// followed by that number, for example 60 gives "+60".
		if (bean.getCode() == 10011){
			int temporyPassword = (int) bean.getData();
			countryCodeView.setText("+" + temporyPassword);
		}
	}

	/**
	 * update is false on a first submit from the button and true when the 1095 dialog confirms.
	 * Each call reads the current form again.
	 */
	private void submit(final boolean update) {

		// The grant type follows the date range's visibility: 1 when the range is shown, 0 when it
		// is hidden.
		int type_flag;	//0 为永久授权 类型1,1 为时间段授权 类型2
		if(effectiveLayout.getVisibility()==View.VISIBLE){
			if(TextUtils.isEmpty(startDateView.getText().toString())){
				showToast(getStringRes(R.string.choosestartdate));
				return;
			}
			if(TextUtils.isEmpty(endDateView.getText().toString())){
				showToast(getStringRes(R.string.chooseenddate));
				return;
			}
			// Only a start later than the end is rejected. Equal start and end times pass.
			if (startMillis > endMillis) {
				showToast(getStringRes(R.string.startdatebigerenddate));
				return;
			}
			type_flag = 1;
		}else{
			type_flag = 0;

		}
			final String phone  = phoneEdit.getText().toString();
			// An empty number or one longer than 11 characters is rejected. There is no minimum
			// length.
			if(TextUtils.isEmpty(phone) || phone.length() > 11)
			{
				showToast(getStringRes(R.string.phone_number_error));
				return;
			}
			LoadingDialog.showLoadingWithMessage(this,getStringRes(R.string.data_updata));
			Map<String, String> params = new HashMap<>();
			params.put("lock_id", lockBean.getLock_uid());
			params.put("la_phone",phone);

			// Type 1 sends la_type "2" with the displayed date strings. Type 0 sends la_type "1"
			// with fixed date strings in both time fields.
			if(type_flag!=0){
				params.put("la_type", "2");
				params.put("la_stime", startDateView.getText().toString());
				params.put("la_etime", endDateView.getText().toString());

			}else{
				params.put("la_type", "1");
				params.put("la_stime", "2018-1-1");
				params.put("la_etime", "2018-1-1");
			}

			if(!update)
				params.put("update_flag","0");
			else
				params.put("update_flag","1");

			// The "+" is stripped, so "+60" is sent as "60". An empty label sends an empty string.
			params.put("country_code",countryCodeView.getText().toString().replace("+",""));
			requestNetwork(OkHttpUtil.POST, ApiUrls.LOCK_AUTHORIZATION, params, new HttpCallBack() {
				@Override
				public void onSuccess(Object data, int callBackTag, Object obj) {
					// After a resubmit succeeds, the update dialog is dismissed and its callbacks
					// are cleared before the screen finishes.
					if(update && updateDialog!=null)
						updateDialog.dismissAndClearCallbacks();
					LoadingDialog.hideLoading();
					showToast(getStringRes(R.string.add_success));
					EventBusBean eventBusBean = new EventBusBean(0, 14006, "");
					EventBus.getDefault().post(eventBusBean);
					finish();
				}

				@Override
				public void onFail(Object data, int code, String message) {
					LoadingDialog.hideLoading();
					// Code 1095 builds a fresh dialog instead of showing the message. Its confirm
					// calls submit(true), which reposts the form with update_flag "1".
					if (code == 1095) {
						updateDialog = new TitleMessageDialog(AuthorizetonAddActivity.this);
						updateDialog.showTitleMessage();
						updateDialog.setConfirmText(getStringRes(R.string.determine));
						updateDialog.setTitleAndMessage(getStringRes(R.string.updateauthorization), getStringRes(R.string.whetherupdateauthorization));
						updateDialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
							@Override
							public void onConfirm() {
								submit(true);
							}
						});
					} else {
						showToast(message);
					}
				}

			});

	}
}

/*
 * Collects the details for a new access authorization: name, phone with country code, optional ID
 * card, identity (owner family or tenant), an expiry date and an optional face image. The data
 * lives in the on-screen views and two fields, and the commit handler reads them all. Text
 * watchers on name and phone re-check the inputs and enable or disable the commit button. Commit
 * first runs a GET check on the phone, then POSTs the parameters, after a confirmation dialog if
 * the phone is already authorized. The face image URL and the chosen calling code arrive as
 * EventBus events, and the contact picker fills name and phone through onActivityResult.
 */
package com.brimetix.littlesnail.uiservice;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.PermissionDialog;
import com.brimetix.littlesnail.dialog.TitleMessageDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.DateConverter;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthCheckBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Package: com.brimetix.littlesnail.uiservice
 * @Description: 新增授权
 */
public class AuthManageAddActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the contact picker; onActivityResult
     * matches it to know the result holds a contact URI.
     */
    public static int REQUEST_PICK_CONTACT = 12;
    private TextView loreText;
    private TextView dateText;
    private TextView faceNoText;
    private TextView faceHasText;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText idCardEdit;
    private ImageView contactIcon;
    private RelativeLayout loreLayout;
    private RelativeLayout dateLayout;
    private RelativeLayout faceLayout;

    private Button commitButton;
    private TextView countryCodeText;
    /**
     * Identity labels for the picker, filled in initListener in a fixed order (owner family, then
     * tenant), so index 0, the picker's default, is owner family.
     */
    private ArrayList<String> ownerOptions;

    /**
     * Upper limit of the authorization, in seconds since the epoch as a decimal string; every use
     * multiplies it by 1000 to get milliseconds.
     */
    private String expiredTimestamp = "";
    private String contactName;
    private String phoneNumber;
    /**
     * Stays empty until an event with code 16002 sets it; it goes into the request only when
     * non-empty.
     */
    private String faceImageUrl = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_authmanage_add);
        setTitleText(getString(R.string.authmana_add));
        // Takes the expiry limit from the launching intent; initListener and the date picker parse
        // it as a long.
        expiredTimestamp = getIntent().getStringExtra("accredit_expired");
    }

    @Override
    public void initData() {
        // Links the views and registers this activity as click listener for contacts, identity,
        // date, face, country code and commit; the name and phone fields each get their own
        // watcher.
        idCardEdit = findViewById(R.id.authmana_edit_idcard);
        nameEdit = findViewById(R.id.authmana_edit_name);
        nameEdit.addTextChangedListener(new InputWatcher());
        phoneEdit = findViewById(R.id.authmana_edit_phone);
        phoneEdit.addTextChangedListener(new InputWatcher());
        contactIcon = findViewById(R.id.authmana_img_phone);
        contactIcon.setOnClickListener(this);
        loreLayout = findViewById(R.id.authmana_relat_lore_content);
        loreLayout.setOnClickListener(this);
        loreText = findViewById(R.id.authmana_relat_lore_tv);
        dateLayout = findViewById(R.id.authmana_relat_date);
        dateLayout.setOnClickListener(this);
        dateText = findViewById(R.id.aauthmana_tv_date);
        faceLayout = findViewById(R.id.authmana_relat_face);
        faceLayout.setOnClickListener(this);
        faceNoText = findViewById(R.id.authmana_tv_face_no);
        faceHasText = findViewById(R.id.authmana_tv_face_has);
        countryCodeText = findViewById(R.id.tv_country_code);
        countryCodeText.setOnClickListener(this);
        commitButton = findViewById(R.id.authmana_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        if(TextUtils.equals("gxymj", "wistate")){
            countryCodeText.setText("+60");
            countryCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
        }
        // Runs after the views are bound and expiredTimestamp is read, since it uses dateText and
        // that field.
        ownerOptions = new ArrayList<>();
        ownerOptions.add(getStringRes(R.string.owner_family));
        ownerOptions.add(getStringRes(R.string.tenant));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The default expiry is one year from now with hour, minute and second set to zero.
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, endCalendar.get(Calendar.YEAR) + 1);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        // Shows whichever is earlier, a year from today or the allowed expiry. If the expiry is
        // six months away, the comparison fails and the expiry day is shown instead.
        if(endCalendar.getTimeInMillis() / 1000 < Long.parseLong(expiredTimestamp)){
            dateText.setText(simpleDateFormat.format(endCalendar.getTime()));
        }else{
            // SimpleDateFormat.format(Object) accepts a Number as epoch milliseconds, so the
            // seconds value is scaled by 1000 before formatting.
            dateText.setText(simpleDateFormat.format(Long.parseLong(expiredTimestamp) * 1000));
        }
    }

    /**
     * @Description: 选择身份对话框
     */
    private void showIdentityPicker(){
        // The header view holds the dialog's own cancel and OK buttons, wired to the picker before
        // it is shown.
        View view = View.inflate(this, R.layout.apply_key_lore_dialog_head, null);
        final OptionPicker optionPicker = new OptionPicker(this, ownerOptions);
        view.findViewById(R.id.apply_key_add_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionPicker.dismiss();
            }
        });
        view.findViewById(R.id.apply_key_add_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OK copies the selected item into loreText; cancel leaves any earlier
                // choice. The commit handler later maps this text to an identity code.
                loreText.setText(optionPicker.getSelectedItem());
                optionPicker.dismiss();
            }
        });
        optionPicker.setHeaderView(view);
        optionPicker.setCanceledOnTouchOutside(false);
        optionPicker.setDividerVisible(false);
        // Preselects index 0, the owner family entry.
        optionPicker.setSelectedIndex(0);
        optionPicker.setCycleDisable(true);
        optionPicker.setTextSize(16);
        optionPicker.setTextColor(getResources().getColor(R.color.black_333));
        optionPicker.setTopLineColor(getResources().getColor(R.color.gray_e7));
        optionPicker.setHeight(620);
        optionPicker.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.authmana_img_phone:
                // 联系人
                if(ZGPermissionUtil.hasPermissions(this, "android.permission.READ_CONTACTS")){
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_CONTACT);
                }else {
                    PermissionHelper.getInstance().requestReadContactsPermission(this);
                }
                break;
            case R.id.authmana_relat_lore_content:
                // 身份
                showIdentityPicker();
                break;
            case R.id.authmana_relat_date:
                // 日期
                String str = dateText.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = sdf.parse(str);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int y = calendar.get(Calendar.YEAR);
                    int m = calendar.get(Calendar.MONTH);
                    int d = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, y, m, d);
                    DatePicker datePicker = dialog.getDatePicker();
                    // Limits the choice to the range from now to the authorization limit. The
                    // result is written back to dateText by dateSetListener.
                    datePicker.setMinDate(System.currentTimeMillis());
                    datePicker.setMaxDate(Long.parseLong(expiredTimestamp) * 1000);
                    dialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.authmana_relat_face:
                // 人脸识别
                if(ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)){
                    Intent intent = new Intent(this, UpdateFaceCameraActivity.class);
                    intent.putExtra("cameratype", 1);
                    startActivity(intent);
                }else {
                    PermissionHelper.getInstance().requestCameraPhotoPermission(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            Intent intent = new Intent(AuthManageAddActivity.this, UpdateFaceCameraActivity.class);
                            intent.putExtra("cameratype", 1);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.authmana_commit:
                // 提交授权
                LoadingDialog.showLoading(this);
                Map<String, String> params = new HashMap<>();
                // Only the owner family label gives identity 3; tenant, and also a label never
                // picked, give 2.
                if(TextUtils.equals(loreText.getText().toString(), getStringRes(R.string.owner_family))){
                    params.put("identity", "3");
                }else{
                    params.put("identity", "2");
                }
                // The shown date is converted to seconds by DateConverter and read back as a long,
                // so a value that is not numeric throws here, before any request is sent.
                params.put("expired", (Long.parseLong(DateConverter.parseToSeconds(dateText.getText().toString(), "yyyy-MM-dd"))) + "");
                params.put("phone", phoneEdit.getText().toString());
                String idCard = idCardEdit.getText().toString();
                // The ID card and face image keys are sent only when they have a value; an empty
                // string leaves the key out.
                if(!TextUtils.isEmpty(idCard)){
                    params.put("user_id_card", idCard);
                }
                params.put("user_name", nameEdit.getText().toString());
                String countryCode = countryCodeText.getText().toString();
                // An empty code label falls back to 86; otherwise the plus sign is removed, so
                // "+60" is sent as "60".
                if(TextUtils.isEmpty(countryCode)){
                    params.put("country_code", "86");
                } else {
                    params.put("country_code", countryCode.replace("+", ""));
                }
                if(!TextUtils.isEmpty(faceImageUrl)){
                    params.put("face_image", faceImageUrl);
                }
                final Map<String, String> params1 = new HashMap<>();
                // The check sends the phone in the query string with an empty parameter map. The
                // built params are final so the callbacks below can pass them on to submitAuth.
                requestNetwork(OkHttpUtil.GET, ApiUrls.CHECK_AUTH+"?phone="+phoneEdit.getText().toString(), params1, new HttpCallBack<AuthCheckBean>() {
                    @Override
                    public void onSuccess(Object tag, int id, AuthCheckBean responseObject) {
                        LoadingDialog.hideLoading();
                        // A response of "N" submits at once. Any other value asks for confirmation
                        // first, and submitAuth runs only from the confirm button.
                        if(TextUtils.equals("N", responseObject.getIs_oauth())){
                            submitAuth(params);
                        }else{
                            // Stored in the field so that the anonymous callback can reach the
                            // same dialog to dismiss it.
                            confirmDialog = new TitleMessageDialog(AuthManageAddActivity.this);
                            confirmDialog.showTitleMessage();
                            confirmDialog.setConfirmText(getStringRes(R.string.determine));
                            confirmDialog.setTitleAndMessage(getStringRes(R.string.updateauthorization),
                                    getStringRes(R.string.updateauthorization_mes));
                            confirmDialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    confirmDialog.dismissDialog();
                                    submitAuth(params);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Object tag, int id, String responseString) {
                        LoadingDialog.hideLoading();
                        showToast(responseString);
                    }
                });
                break;
            case R.id.tv_country_code:
                // The chosen calling code comes back as event code 10011, handled in
                // onEventMainThread.
                startTargetActivity(CountryCodeActivity.class);
                break;
        }
    }

    TitleMessageDialog confirmDialog;
    /**
     * Posts the parameters. On success it sends event 16001 with an empty payload, shows a toast
     * and closes the screen; on failure the screen stays open with the server message, so the user
     * can retry.
     */
    private void submitAuth(Map<String, String> params) {
        LoadingDialog.showLoading(this);
        requestNetwork(OkHttpUtil.POST, ApiUrls.ADD_AUTH, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int id, String responseObject) {
                LoadingDialog.hideLoading();
                EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
                showToast(getStringRes(R.string.save_succ));
                finish();
            }

            @Override
            public void onFail(Object tag, int id, String responseString) {
                LoadingDialog.hideLoading();
                showToast(responseString);
            }
        });
    }

    /**
     * Computes whether commit may be pressed. The button's background and clickable state change
     * together so the look matches the behaviour.
     */
    private void refreshCommitButton() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.equals("gxymj", "wistate")) {
            if (!TextUtils.isEmpty(dateText.getText().toString()) && !TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(phone) && phone.length() >= 8) {
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            } else {
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            }
        } else {
            // Requires a date, a name and a phone of exactly 11 characters that starts with "1";
            // for example a 10-digit number or one starting with "2" leaves the button disabled.
            if(!TextUtils.isEmpty(dateText.getText().toString()) && !TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(phoneEdit.getText().toString()) && phone.length() == 11 && phone.startsWith("1")){
                commitButton.setBackgroundResource(R.drawable.btn_next);
                commitButton.setClickable(true);
            }else{
                commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                commitButton.setClickable(false);
            }
        }
    }

    @Override
    public boolean usesEventBus() {
        // Returning true registers this activity with EventBus, so onEventMainThread below
        // receives events.
        return true;
    }

    /**
     * Handled on the main thread because each case changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch(event.getCode())
        {
            case 16002:
                // Event 16002 carries the face image URL as its data. A non-empty URL swaps the
                // "no face" label for the "has face" label; an empty one leaves both labels as
                // they were.
                faceImageUrl = (String)event.getData();
                if(!TextUtils.isEmpty(faceImageUrl)){
                    faceNoText.setVisibility(View.GONE);
                    faceHasText.setVisibility(View.VISIBLE);
                }
                break;
            case 16003:
                // Event 16003 shows the camera permission dialog, whose confirm button leads to
                // the system permission settings.
                PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.PermissionType.CAMERA_PHOTO);
                dialog.setListener(new PermissionDialog.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        IntentUtils.gotoPermissionSetting(AuthManageAddActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.showPermission();
                break;
            case 10011:
                // Event 10011 carries the calling code as an int; 60 is shown as "+60", and the
                // commit handler later strips the plus sign.
                int callCode = (int)event.getData();
                countryCodeText.setText("+" + callCode);
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        /**
         * params：view：该事件关联的组件
         * params：myyear：当前选择的年
         * params：monthOfYear：当前选择的月
         * params：dayOfMonth：当前选择的日
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months start at zero, so one is added, and month and day are padded to
            // two digits. Year 2030, month index 2 and day 5 become "2030-03-05", the yyyy-MM-dd
            // form that the commit handler and the date click handler parse.
            int yymouth = monthOfYear + 1;
            String mouth;
            String yymonthofYear;
            if ((yymouth + "").length() == 1) {
                mouth = "0" + yymouth;
            } else {
                mouth = yymouth + "";
            }
            String day;
            if ((dayOfMonth + "").length() == 1) {
                day = "0" + dayOfMonth;
            } else {
                day = dayOfMonth + "";
            }
            yymonthofYear = myyear + "-" + mouth + "-" + day;
            dateText.setText(yymonthofYear);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 101 opens the face camera screen with cameratype 1, whatever resultCode
            // it came back with.
            case 101:
                Intent intent = new Intent(this, UpdateFaceCameraActivity.class);
                intent.putExtra("cameratype", 1);
                startActivity(intent);
                break;
        }
        switch (resultCode) {
            case RESULT_OK:
                if(requestCode == REQUEST_PICK_CONTACT){
                    try {
                        ContentResolver reContentResolverol = getContentResolver();
                        Uri contactData = data.getData();

                        // Reads the picked contact's display name and _ID from the first row, then
                        // queries phone rows whose CONTACT_ID equals that id.
                        Cursor cursor = reContentResolverol.query(contactData,
                                null, null, null, null);
                        cursor.moveToFirst();
                        contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        Cursor phone = reContentResolverol.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " + contactId,
                                null,
                                null);

                        // Each phone number of the contact is handled in turn, so with several
                        // numbers the last one of 11 characters or fewer stays in the phone field.
                        // Spaces and dashes are removed first: "123 4567-8901" becomes
                        // "12345678901", 11 characters, and is accepted.
                        while (phone.moveToNext()) {
                            phoneNumber = phone.getString(phone.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            //去掉空格和横线
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                            phoneNumber = phoneNumber.replaceAll("-", "");
                            // Numbers over 11 characters only show a toast and fill nothing.
                            // Setting the name and phone fields triggers InputWatcher, so the
                            // commit button is rechecked.
                            if (phoneNumber.length() > 11) {
                                ToastUtils.show(getStringRes(R.string.choose11phone));
                            } else {
                                if (!TextUtils.isEmpty(contactName)) {
                                    nameEdit.setText(contactName);
                                }
                                if (!TextUtils.isEmpty(phoneNumber)) {
                                    phoneEdit.setText(phoneNumber);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading the contact, including a missing cursor or
                        // missing data, leads to the contacts permission dialog. Its confirm
                        // button opens the permission settings with code 88.
                        PermissionDialog dia = new PermissionDialog(this, PermissionDialog.PermissionType.CONTACTS_SMS);
                        dia.setListener(new PermissionDialog.PermissionListener() {
                            @Override
                            public void onConfirm() {
                                IntentUtils.gotoPermissionSetting(AuthManageAddActivity.this, 88);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dia.showPermission();
                    }


                }
                break;
        }

    }


    /**
     * Shared by the name and phone fields; only afterTextChanged acts, calling refreshCommitButton
     * on every edit.
     */
    private class InputWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshCommitButton();
        }
    }
}

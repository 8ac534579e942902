/*
 * Edits one existing lock authorization passed in as the "bean" extra: it fills the name, ID card,
 * phone, identity, expiry date and face state from that entry, then saves the changes with a PUT
 * or removes the entry with a DELETE to ApiUrls.AUTH_MANAGE plus the entry's uid. initView reads
 * the intent extras, initData finds and wires the views, and initListener fills those views, so
 * initListener depends on initData having run. Face capture is started from here, and its result
 * comes back as EventBus codes 16002 or 16003. Both a successful save and a successful remove post
 * code 16001 and close the screen.
 */
package com.brimetix.littlesnail.uiservice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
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
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.PermissionDialog;
import com.brimetix.littlesnail.dialog.TitleMessageDialog;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.DateConverter;
import com.brimetix.littlesnail.uimine.FacePhotoActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;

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
 * 授权-管理--编辑界面
 */
public class AuthManageEditActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView rightText;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private ImageView phoneIcon;
    private ImageView phoneHint;
    private RelativeLayout loreLayout;
    private TextView loreText;
    private RelativeLayout dateLayout;
    private TextView dateText;
    private RelativeLayout faceLayout;
    private TextView faceNoText;
    private TextView faceHasText;
    private Button commitButton;
    private TextView countryCodeText;
    private ArrayList<String> identityList;
    private AuthManageBean.ListBean listBean;

    /**
     * Upper limit for the expiry date, in seconds, from the "accredit_expired" extra. The date
     * picker parses it with Long.parseLong and multiplies it by 1000, so it must be a numeric
     * string whenever the date row is tapped.
     */
    private String accreditExpired = "";
    /**
     * 有效期日期选择回调
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based, so 1 is added. Month index 2 becomes 3 and is
            // written as "03", and day 9 is written as "09", so both fields are always two digits.
            monthOfYear = monthOfYear + 1;
            String s = monthOfYear + "";
            if ((s + "").length() == 1) {
                s = "0" + monthOfYear;
            }
            String s1 = dayOfMonth + "";
            if ((s1 + "").length() == 1) {
                s1 = "0" + dayOfMonth;
            }
            dateText.setText(year + "-" + s + "-" + s1);
        }
    };


    @Override
    public void initView() {
        // The layout is shared with the add screen; initData relabels the commit button as save
        // for editing.
        setContentView(R.layout.activity_authmanage_add);
        setTitle(getString(R.string.authmana_add));
        accreditExpired = getIntent().getStringExtra("accredit_expired");
        // The save, remove and face-capture paths read listBean without a null check, so callers
        // are expected to pass this extra.
        listBean = (AuthManageBean.ListBean) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void initData() {
        titleBar = findViewById(R.id.title);
        titleBar.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        rightText = findViewById(R.id.text_bar_right);
        rightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightText.setOnClickListener(this);
        idCardEdit = (EditText) findViewById(R.id.authmana_edit_idcard);
        nameEdit = (EditText) findViewById(R.id.authmana_edit_name);
        // Both watchers re-run updateCommitButton after each edit, so the button state follows the
        // name and phone fields.
        nameEdit.addTextChangedListener(new FormTextWatcher());
        phoneEdit = (EditText) findViewById(R.id.authmana_edit_phone);
        phoneEdit.addTextChangedListener(new FormTextWatcher());
        // The phone number is shown but cannot be edited, so the save always sends the loaded
        // number.
        phoneEdit.setEnabled(false);
        phoneIcon = (ImageView) findViewById(R.id.authmana_img_phone);
        //拿到icon
        phoneHint = (ImageView) findViewById(R.id.authmana_img_phone_img);
        phoneHint.setVisibility(View.GONE);
        phoneIcon.setOnClickListener(this);
        loreLayout = (RelativeLayout) findViewById(R.id.authmana_relat_lore_content);
        loreLayout.setOnClickListener(this);
        loreText = (TextView) findViewById(R.id.authmana_relat_lore_tv);
        // Clears any compound drawables, so the identity row shows only its text.
        loreText.setCompoundDrawables(null, null, null, null);
        dateLayout = (RelativeLayout) findViewById(R.id.authmana_relat_date);
        dateLayout.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.aauthmana_tv_date);
        faceLayout = (RelativeLayout) findViewById(R.id.authmana_relat_face);
        faceLayout.setOnClickListener(this);
        faceNoText = (TextView) findViewById(R.id.authmana_tv_face_no);
        faceHasText = (TextView) findViewById(R.id.authmana_tv_face_has);
        commitButton = (Button) findViewById(R.id.authmana_commit);
        countryCodeText = findViewById(R.id.tv_country_code);
        countryCodeText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        commitButton.setText(getStringRes(R.string.ser_save));
    }

    @Override
    public void initListener() {
        identityList = new ArrayList<>();
        identityList.add(getStringRes(R.string.owner_family));
        identityList.add(getStringRes(R.string.tenant));
        // Fills the form only when an entry was passed. Otherwise every field keeps its layout
        // default.
        if (listBean != null) {
            String user_id_card = listBean.getUser_id_card();
            if (!TextUtils.isEmpty(user_id_card)) {
                idCardEdit.setText(user_id_card);
            }
            // The stored expiry timestamp is turned into date-only text. The date click and the
            // save later parse this text as yyyy-MM-dd.
            dateText.setText(Utils.stampToDate_notime(listBean.getUr_expired()));
            nameEdit.setText(listBean.getUser_name());
            phoneEdit.setText(listBean.getUser_phone());
            // Maps the identity code "3" to the owner-family label and "2" to the tenant label.
            // Any other code leaves the label unchanged. The trailing spaces are removed again by
            // trim() before the comparison at commit time.
            if (TextUtils.equals(listBean.getUr_identity(), "3")) {
                loreText.setText(getStringRes(R.string.owner_family) + "   ");
            } else if (TextUtils.equals(listBean.getUr_identity(), "2")) {
                loreText.setText(getStringRes(R.string.tenant) + "   ");
            }
            // A face counts as collected only when the face object exists and its uid is
            // non-empty. openFaceCapture uses the same test to choose which screen to open.
            if (listBean.getFace() != null && !TextUtils.isEmpty(listBean.getFace().getUid())) {
                faceNoText.setVisibility(View.GONE);
                faceHasText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals("gxymj", "wistate")) {
                countryCodeText.setText("+" + listBean.getCountry_code());
                countryCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eb) {
        // Code 16002 carries the new FaceBean. It flips the face indicator and stores the bean in
        // listBean, so a later tap opens the existing-photo screen instead of the camera. Code
        // 16003 offers to open the permission settings.
        switch (eb.getCode()) {
            case 16002://采集成功
                AuthManageBean.ListBean.FaceBean faceDetailBean = (AuthManageBean.ListBean.FaceBean) eb.getData();
                if (faceDetailBean != null) {
                    faceNoText.setVisibility(View.GONE);
                    faceHasText.setVisibility(View.VISIBLE);
                    listBean.setFace(faceDetailBean);
                }
                break;
            case 16003://采集失败
                PermissionDialog dialog = new PermissionDialog(AuthManageEditActivity.this, PermissionDialog.PermissionType.CAMERA_PHOTO);
                dialog.setListener(new PermissionDialog.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        IntentUtils.gotoPermissionSetting(AuthManageEditActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.showPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authmana_commit:
                LoadingDialog.showLoading(this);
                Map<String, String> params = new HashMap<>();
                // Identity is taken from the trimmed label text: the owner-family label sends "3",
                // and any other text, including an empty label, sends "2".
                if (TextUtils.equals(loreText.getText().toString().trim(), getStringRes(R.string.owner_family))) {
                    params.put("identity", "3");
                } else {
                    params.put("identity", "2");
                }
                // Converts the chosen day to seconds and adds 86399, so the expiry is the last
                // second of that day. If parseToSeconds returns "1000000", the value sent is
                // 1086399.
                long seconds = Long.parseLong(DateConverter.parseToSeconds(dateText.getText().toString(), "yyyy-MM-dd")) + 1 * 60 * 60 * 24 - 1;
                params.put("expired", seconds + "");
                String string = phoneEdit.getText().toString();
                params.put("phone", string);
                String id_card = idCardEdit.getText().toString();
                if (!TextUtils.isEmpty(id_card)) {
                    params.put("user_id_card", id_card);
                }
                params.put("user_name", nameEdit.getText().toString());
                // The displayed code has its "+" removed. If the text is empty, the entry's own
                // country code is sent instead.
                String country_code = countryCodeText.getText().toString();
                if (TextUtils.isEmpty(country_code)) {
                    params.put("country_code", listBean.getCountry_code());
                } else {
                    params.put("country_code", country_code.replace("+", ""));
                }
                // Updates this entry through a PUT to AUTH_MANAGE plus the entry's uid. Only
                // success closes the screen; failure hides the loading dialog and shows the server
                // message.
                requestNetwork(OkHttpUtil.PUT, ApiUrls.AUTH_MANAGE + listBean.getUid(), params, new HttpCallBack() {
                    @Override
                    public void onSuccess(Object originData, int actionId, Object responseData) {
                        handleSuccess(originData, actionId, (String) responseData);
                    }

                    @Override
                    public void onFail(Object originData, int actionId, String message) {
                        LoadingDialog.hideLoading();
                        showToast(message);
                    }

                    public void handleSuccess(Object originData, int actionId, String response) {
                        LoadingDialog.hideLoading();
                        // Posts code 16001 with empty data before finishing, so subscribers can
                        // reload.
                        EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
                        showToast(getStringRes(R.string.save_succ));
                        finish();
                    }
                });

                break;
            case R.id.authmana_relat_date:
                // Seeds the picker with the currently shown date. If that text does not parse as
                // yyyy-MM-dd, the ParseException is caught and no picker is shown.
                String etTimeStr = dateText.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                try {
                    date = sdf.parse(etTimeStr);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
                    DatePicker datePicker = dialog.getDatePicker();
                    //限制年月日
                    datePicker.setMinDate(System.currentTimeMillis());
                    datePicker.setMaxDate(Long.parseLong(accreditExpired) * 1000);
                    dialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.authmana_relat_face://拍照采集跳转
                // Opens capture at once when the camera group is already granted. Otherwise it
                // asks first and opens capture only from the onGranted callback.
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                    openFaceCapture();
                } else {
                    PermissionHelper.getInstance().requestCameraPhotoPermission(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            openFaceCapture();
                        }
                    });
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.text_bar_right://移除授权
                // Kept in a field so the confirm callback and the nested request callbacks below
                // can dismiss it.
                removeDialog = new TitleMessageDialog(this);
                removeDialog.showTitleMessage();
                removeDialog.setConfirmText(getStringRes(R.string.removeauthorization));
                removeDialog.setTitleAndMessage(getStringRes(R.string.removeauthorization), getStringRes(R.string.removeauthorization_mes));
                removeDialog.setCallback(new TitleMessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The dialog is dismissed and its callbacks cleared before the DELETE
                        // starts, so a second confirm tap cannot send another request.
                        removeDialog.dismissAndClearCallbacks();
                        LoadingDialog.showLoading(AuthManageEditActivity.this);
                        Map<String, String> params = new HashMap<>();
                        // Deletes the entry through a DELETE to the same AUTH_MANAGE plus uid path
                        // used by the save. No body parameters are sent.
                        requestNetwork(OkHttpUtil.DELETE, ApiUrls.AUTH_MANAGE + listBean.getUid(), params, new HttpCallBack() {
                            @Override
                            public void onSuccess(Object originData, int actionId, Object responseData) {
                                handleSuccess(originData, actionId, (String) responseData);
                            }

                            @Override
                            public void onFail(Object originData, int actionId, String message) {
                                removeDialog.dismissAndClearCallbacks();
                                LoadingDialog.hideLoading();
                                showToast(message);
                            }

                            public void handleSuccess(Object originData, int actionId, String response) {
                                LoadingDialog.hideLoading();
                                EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
                                showToast(getStringRes(R.string.deletesucc));
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Remove-confirmation dialog, created anew on each tap of the right title text.
     */
    TitleMessageDialog removeDialog;

    /**
     * With a collected face (non-empty face uid), opens FacePhotoActivity with the entry uid,
     * update time, source and image. Otherwise it opens UpdateFaceCameraActivity in camera type 2
     * with the entry uid. Both branches read listBean and its face.
     */
    private void openFaceCapture() {
        if (listBean.getFace() != null && !TextUtils.isEmpty(listBean.getFace().getUid())) {
            Intent intent = new Intent(this, FacePhotoActivity.class);
            intent.putExtra("isauthmangeedit", true);
            AuthManageBean.ListBean.FaceBean faceBean = listBean.getFace();
            intent.putExtra("uid", listBean.getUid());
            intent.putExtra("update_time", faceBean.getUpdate_time());
            intent.putExtra("source", faceBean.getSource());
            intent.putExtra("photo_url", faceBean.getFace_image());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UpdateFaceCameraActivity.class);
            intent.putExtra("cameratype", 2);
            intent.putExtra("uid", listBean.getUid());
            startActivity(intent);
        }
    }

    /**
     * The button becomes clickable only when the date, name and phone are all non-empty; the
     * background changes to match. It runs only from the text watchers, so a date change alone
     * does not re-evaluate it.
     */
    private void updateCommitButton() {
        if (!TextUtils.isEmpty(dateText.getText().toString())
                && !TextUtils.isEmpty(nameEdit.getText().toString())
                && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    private class FormTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen comes back with request code 101, face capture is tried again without
        // checking resultCode.
        if (requestCode == 101)//权限设置返回
            openFaceCapture();
    }

    /**
     * Click listener that dismisses the OptionPicker it was built with.
     */
    static class PickerDismissListener implements View.OnClickListener {

        final OptionPicker picker;

        PickerDismissListener ( OptionPicker picker ) {
            this.picker = picker;
        }

        @Override
        public void onClick ( View v ) {
            picker.dismiss();
        }
    }
}

/*
 * Collects invoice details for an order and posts them to the server. Two tabs switch invoiceType
 * between personal (1) and unit (2) and show the matching layout. A watcher on every field re-runs
 * the validity check for the current type. That check enables the commit button only when every
 * field the type needs, plus the three delivery fields, is non-empty. Submitting builds the
 * parameter map for the chosen type, sends it as a POST to ORDER_INVOICE and closes the screen on
 * success.
 */
package com.brimetix.littlesnail.shoppermall;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderInvoiceActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView personTab;    //个人tab
    private EditText personNameEdit;  //发票抬头
    private LinearLayout personLayout;  //个人布局

    private TextView unitTab;    //单位tab
    private LinearLayout unitLayout;    // 单位布局
    private EditText unitNameEdit;      //单位名称
    private EditText unitPhoneEdit;     //电话号码
    private EditText taxNumberEdit;         //税号
    private EditText unitAddressEdit;       //地址
    private EditText bankNameEdit;          //开户行
    private EditText bankNumberEdit;        //银行账号

    private EditText sendNameEdit;          //送货地址收件人
    private EditText sendPhoneEdit;         //手机号
    private EditText sendAddressEdit;       //送货地址

    private Button commitButton;            //提交按钮

    private LinearLayout rootLayout3;
    /**
     * Decides which layout is visible, which validity check runs and which fields go into the
     * request. It starts at 1, so the personal check applies until the unit tab is pressed.
     */
    private int invoiceType = 1;     //1=个人，2=单位
    private String orderUid;

    @Override
    public void initView() {
        setContentView(R.layout.activity_orderinvoice);
        orderUid=getIntent().getStringExtra("uid");                     //订单id
        setTitleText(getString(R.string.order_invoice));               //标题栏

    }

    @Override
    public void initData() {
        personTab = (TextView) findViewById(R.id.tv_person_check);
        personTab.setOnClickListener(this);

        unitTab = (TextView) findViewById(R.id.tv_unit_check);
        unitTab.setOnClickListener(this);

        personNameEdit = (EditText) findViewById(R.id.edit_person_name);
        // Every field gets its own watcher instance, and all of them call the check for the
        // current invoiceType. Editing a field in the hidden layout therefore still re-evaluates
        // the visible type.
        personNameEdit.addTextChangedListener(new OrderInvoiceWatcher());
        personLayout=(LinearLayout)findViewById(R.id.lin_person);

        unitNameEdit = (EditText) findViewById(R.id.edit_unit_name);
        unitNameEdit.addTextChangedListener(new OrderInvoiceWatcher());
        taxNumberEdit = (EditText) findViewById(R.id.edit_einno);
        taxNumberEdit.addTextChangedListener(new OrderInvoiceWatcher());
        unitPhoneEdit = (EditText) findViewById(R.id.edit_unit_phone);
        unitPhoneEdit.addTextChangedListener(new OrderInvoiceWatcher());
        bankNameEdit = (EditText) findViewById(R.id.edit_unit_bank);
        bankNameEdit.addTextChangedListener(new OrderInvoiceWatcher());

        bankNumberEdit = (EditText) findViewById(R.id.edit_unit_bank_no);
        bankNumberEdit.addTextChangedListener(new OrderInvoiceWatcher());

        unitAddressEdit = (EditText) findViewById(R.id.edit_unit_address);
        unitAddressEdit.addTextChangedListener(new OrderInvoiceWatcher());
        unitLayout=(LinearLayout)findViewById(R.id.lin_unit);

        sendNameEdit = (EditText) findViewById(R.id.edit_send_person_name);
        sendNameEdit.addTextChangedListener(new OrderInvoiceWatcher());
        sendPhoneEdit = (EditText) findViewById(R.id.edit_send_person_phone);
        sendPhoneEdit.addTextChangedListener(new OrderInvoiceWatcher());
        sendAddressEdit = (EditText) findViewById(R.id.edit_send_person_address);
        sendAddressEdit.addTextChangedListener(new OrderInvoiceWatcher());

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the button clickable again; in the reverse
        // order the button would start enabled. Because invoiceType starts at 1, the personal
        // check sets the initial state.
        updatePersonButton();
        rootLayout3 = (LinearLayout) findViewById(R.id.all_lin);
        rootLayout3.setOnClickListener(this);

    }

    @Override
    public void initListener() {

    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_person_check:
                // Switching tabs does not clear the other type's fields; the button is re-checked
                // against the newly selected type's rules only.
                invoiceType=1;
                personLayout.setVisibility(View.VISIBLE);
                unitLayout.setVisibility(View.GONE);
                personTab.setBackgroundResource(R.drawable.orderinvoice_blue_null);
                personTab.setTextColor(getResources().getColor(R.color.btn_blue));
                unitTab.setBackgroundResource(R.drawable.orderinvoice_gray_null);
                unitTab.setTextColor(getResources().getColor(R.color.black_333));
                updatePersonButton();
                break;
            case R.id.tv_unit_check:
                invoiceType=2;
                personLayout.setVisibility(View.GONE);
                unitLayout.setVisibility(View.VISIBLE);
                personTab.setBackgroundResource(R.drawable.orderinvoice_gray_null);
                personTab.setTextColor(getResources().getColor(R.color.black_333));
                unitTab.setBackgroundResource(R.drawable.orderinvoice_blue_null);
                unitTab.setTextColor(getResources().getColor(R.color.btn_blue));
                // Focus moves into the unit name field when the unit tab is chosen.
                unitNameEdit.setFocusableInTouchMode(true);
                unitNameEdit.setFocusable(true);
                unitNameEdit.requestFocus();
                updateUnitButton();
                break;


            case R.id.btn_commit:
                //发票类型 invoice_type：个人 personal，单位 unit
                Map<String, String> params = new HashMap<>();
                // Both types send order_uid and the three delivery fields. Personal adds only
                // invoice_name; unit sends the unit name as invoice_name plus the tax number, bank
                // name and number, phone and address. Example: with invoiceType 1 the map holds
                // order_uid, invoice_name, invoice_type "personal" and the three invoice_user_*
                // values, six entries in all.
                params.put("order_uid", orderUid);
                if (invoiceType == 1) {//个人
                    params.put("invoice_name", personNameEdit.getText().toString());
                    params.put("invoice_type", "personal");
                } else if (invoiceType == 2) {//单位
                    params.put("invoice_name", unitNameEdit.getText().toString());
                    params.put("invoice_tax_num", taxNumberEdit.getText().toString());
                    params.put("invoice_bank_name", bankNameEdit.getText().toString());
                    params.put("invoice_bank_num", bankNumberEdit.getText().toString());
                    params.put("invoice_company_tel", unitPhoneEdit.getText().toString());
                    params.put("invoice_company_address", unitAddressEdit.getText().toString());
                    params.put("invoice_type", "unit");
                }
                params.put("invoice_user_name", sendNameEdit.getText().toString());
                params.put("invoice_user_phone", sendPhoneEdit.getText().toString());
                params.put("invoice_user_address", sendAddressEdit.getText().toString());
                LoadingDialog.showLoading(this);
                // On success it hides the loading dialog, posts an EventBus event with code 15003,
                // shows a toast and closes the screen. On failure the screen stays open and shows
                // the error text.
                requestNetwork(OkHttpUtil.POST, ApiUrls.ORDER_INVOICE, params, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object o, int i, String result) {
                        LoadingDialog.hideLoading();
                        EventBus.getDefault().post(new EventBusBean<String>(0, 15003, ""));
                       showToast(getStringRes(R.string.commit_success));
                        finish();
                    }

                    @Override
                    public void onFail(Object o, int i, String error) {
                        LoadingDialog.hideLoading();
                        showToast(error + "");
                    }
                });
                break;
            case R.id.all_lin:
                //隐藏软键盘
                InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(rootLayout3.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;

        }
    }

    private class OrderInvoiceWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Uses the same type values as onClick, so whichever tab was last pressed decides
            // which rule the edit is checked against.
            if (invoiceType == 1) {//个人
                updatePersonButton();
            } else if (invoiceType == 2) {
                updateUnitButton();
            }
        }
    }

    //=1个人
    private void updatePersonButton() {
        // Personal invoices need the invoice title and the three delivery fields; the unit fields
        // are ignored here.
        if (TextUtils.isEmpty(personNameEdit.getText().toString())
               || TextUtils.isEmpty(sendNameEdit.getText().toString())
                || TextUtils.isEmpty(sendPhoneEdit.getText().toString())
                || TextUtils.isEmpty(sendAddressEdit.getText().toString())){
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        } else {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        }
    }


    //=2单位
    private void updateUnitButton() {
        // Unit invoices need all six unit fields and the three delivery fields; any empty value
        // among these nine keeps the button disabled.
        if (TextUtils.isEmpty(unitNameEdit.getText().toString())
                || TextUtils.isEmpty(taxNumberEdit.getText().toString())
                || TextUtils.isEmpty(unitPhoneEdit.getText().toString())
                || TextUtils.isEmpty(bankNameEdit.getText().toString())
                || TextUtils.isEmpty(bankNumberEdit.getText().toString())
                || TextUtils.isEmpty(unitAddressEdit.getText().toString())
                || TextUtils.isEmpty(sendNameEdit.getText().toString())
                || TextUtils.isEmpty(sendPhoneEdit.getText().toString())
                || TextUtils.isEmpty(sendAddressEdit.getText().toString())){
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        } else {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //按下时通知用户交互
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        // As in the default Activity dispatch, the window's views get the event first, and
        // onTouchEvent runs only when none of them consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}

/*
 * Lets the user rename a lock that was just added. The lock's server uid and current alias arrive
 * as intent extras, and the alias is shown as the field's hint. A typed name is sent as the new
 * alias, while an empty field just closes the screen. Every time the screen is destroyed, it posts
 * event-bus messages chosen by MainActivity.tabCount.
 */
package com.brimetix.littlesnail.uimine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddIntellDoorSucssActivity extends TitleBarActivity {
    private Button saveButton;
    private EditText aliasEdit;

    /**
     * Server id of the lock, used as the last path segment of the update URL.
     * AddIntelligenceDoorActivity fills it from the response to its add request.
     */
    private String uid;
    /**
     * Name the lock was registered under; used only as the hint text.
     */
    private String alias;

    @Override
    public void initView() {
        setContentView(R.layout.activity_addintelldoorsucss);
        setTitleText(getString(R.string.add_success));

        // A missing extra leaves the field null. A null uid would then produce a URL ending in
        // "/null".
        uid = getIntent().getStringExtra("uid");
        alias = getIntent().getStringExtra("alias");
    }

    @Override
    public void initData() {
        aliasEdit = (EditText) findViewById(R.id.addintelsuc_edittext);
        // Setting the hint rather than the text means an untouched field reads as empty. In that
        // case the save button only closes the screen and sends nothing.
        aliasEdit.setHint(alias);
        saveButton = (Button) findViewById(R.id.addintelsuc_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local alias shadows the field and holds whatever the user typed.
                String alias = aliasEdit.getText().toString();
                if (!TextUtils.isEmpty(alias)) {
                    //参数
                    LoadingDialog.showLoadingWithMessage(AddIntellDoorSucssActivity.this,getStringRes(R.string.data_updata));
                    Map<String, Object> map = new HashMap<>();
                    map.put("lock_alias", alias);
                    // A PUT to LOCKS/uid updates only lock_alias; the loading dialog
                    // is hidden on both success and failure.
                    requestNetwork(OkHttpUtil.PUT, ApiUrls.LOCKS + "/" + uid, map, new HttpCallBack() {
                        @Override
                        public void onSuccess(Object tag, int type, Object response) {
                            handleSuccess(tag, type, (String) response);
                        }

                        public void handleSuccess(Object tag, int type, String response) {
                            LoadingDialog.hideLoading();
                            showToast(getStringRes(R.string.commit_success));
                            finish();
                        }

                        @Override
                        public void onFail(Object tag, int errorNo, String strMsg) {
                            LoadingDialog.hideLoading();
                            showToast(strMsg);
                        }
                    });
                } else {
                    finish();
                }

            }
        });

    }

    @Override
    public void initListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tabCount of 3 posts one message with code 12002. A tabCount of 2 posts code 10002 and
        // then 12002, and any other value posts nothing. This runs on every destroy, including
        // after a failed save or a back press.
        if (MainActivity.tabCount == 3) {
            EventBus.getDefault().post(new EventBusBean<String>(0, 12002, ""));
        } else if (MainActivity.tabCount == 2) {
            EventBus.getDefault().post(new EventBusBean<String>(12, 10002, ""));
            EventBus.getDefault().post(new EventBusBean<String>(0, 12002, ""));
        }
    }

}

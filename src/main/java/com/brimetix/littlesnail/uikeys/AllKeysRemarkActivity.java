/*
 * Collects an optional free-text remark about a key record and posts it to the server. The request
 * carries the record, project, building and room identifiers from the launching intent, plus the
 * stored user real name. initView reads the extras and sets the layout, initData binds the views
 * and wires the commit button, and submitRemark builds and sends the request. On success it posts
 * an EventBus event and closes the screen; on failure it shows the server message and stays open
 * so the user can try again.
 */
package com.brimetix.littlesnail.uikeys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AllKeysRemarkActivity extends TitleBarActivity {

    private Button commitButton;
    private EditText remarkEditText;

    private String recordIdentity;
    private String projectId;
    private String buildingId;
    private String roomId;

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_allkey_remark);
        // Any missing extra leaves its field null, and that null is put into the request map as
        // is.
        recordIdentity = getIntent().getStringExtra("record_identity");
        projectId = getIntent().getStringExtra("project_id");
        buildingId = getIntent().getStringExtra("building_id");
        roomId = getIntent().getStringExtra("room_id");
        setTitleText(getStringRes(R.string.remarks));

    }

    @Override
    public void initData() {
        remarkEditText = (EditText) findViewById(R.id.allkey_remark_edittext);
        commitButton = (Button) findViewById(R.id.allkey_remark_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRemark();
            }
        });
    }

    private void submitRemark() {
        String content = remarkEditText.getText().toString();
        // The loading dialog is shown before the request and hidden in both callbacks, so each
        // callback path must keep its hideLoading call.
        LoadingDialog.showLoading(AllKeysRemarkActivity.this);
        Map<String, String> params = new HashMap<>();
        // record_type is always sent as "2" from this screen.
        params.put("record_type", "2");
        params.put("record_identity", recordIdentity);

        // The stored user_realname is read with an empty-string default, so a missing value is
        // sent as an empty string rather than null.
        String userName = (String) LSSpUtil.get("user_realname", "");
        params.put("user_realname", userName);
        params.put("project_id", projectId);
        params.put("building_id", buildingId);
        params.put("room_id", roomId);

        // An empty remark leaves record_remark out of the map entirely. Tapping commit with no
        // text still submits all the other fields.
        if (!TextUtils.isEmpty(content)) {
            params.put("record_remark", content);
        }
        LogUtil.d("param list：" + params.toString());
        requestNetwork(OkHttpUtil.POST, ApiUrls.KEY_RECORD_REMARK, params, new HttpCallBack<BuildingInfo>() {
            @Override
            public void onSuccess(Object tag, int code, BuildingInfo buildingInfo) {
                LogUtil.e("commit onSuccess");
                ToastUtils.show(getStringRes(R.string.commit_success));
                // The bean carries 0, 12000 and an empty string. Any subscriber keyed to these
                // values stops receiving it if they change.
                EventBus.getDefault().post(new EventBusBean<>(0, 12000, ""));
                Intent resIntent = new Intent();
                // The loading dialog is hidden before finish so it does not outlive the activity.
                LoadingDialog.hideLoading();
                finish();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LogUtil.e("commit onFail");
                ToastUtils.show(msg);
                LoadingDialog.hideLoading();
            }
        });
    }
}

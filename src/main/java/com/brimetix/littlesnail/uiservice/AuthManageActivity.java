/*
 * Lists the current user's authorization records fetched from AUTH_MANAGE_LIST, with
 * pull-to-refresh, an add button shown only while the record count is below the allowed number,
 * and taps that open an edit screen for the tapped record. initView sets the layout and title,
 * initData binds views and the refresh listener, and initListener builds the adapter and then
 * starts the first load with a loading dialog. authList backs the adapter and is refilled in
 * place, and accreditExpired from the latest response is forwarded to the add and edit screens. An
 * EventBus event with code 16001 triggers a silent reload.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 权限管理页面
 */

public class AuthManageActivity extends TitleBarActivity {

    private TextView      emptyText;//空数据显示
    private LinearLayout  emptyLayout;//空数据布局
    private RecyclerView  recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<AuthManageBean.ListBean> adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the same reference.
     */
    private List<AuthManageBean.ListBean>          authList =  new ArrayList<>();
    private TextView    firstInstructionsText;
    /**
     * Starts empty and is overwritten by each successful response; it is sent as the
     * "accredit_expired" extra.
     */
    private String      accreditExpired = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.ver_auth_manage));
        setRightButton(false);
    }

    /**
     * With true, installs the add icon that opens AuthManageAddActivity; with false, installs a
     * transparent colour resource and a no-op listener, so the slot stays but shows and does
     * nothing.
     */
    private void setRightButton(boolean b) {

        if (b) {
            setRightIconButton("", R.drawable.home_add_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuthManageActivity.this, AuthManageAddActivity.class);
                    // Read at click time, so the value from the most recent response is passed.
                    intent.putExtra("accredit_expired",accreditExpired);
                    startActivity(intent);
                }
            });
        }else {
            setRightIconButton("", R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void initData() {
        // Needs the layout from initView to have been applied already, since findViewById looks up
        // views in that layout.
        recyclerView        = (RecyclerView) findViewById(R.id.recy_doorlockmanager);
        emptyLayout         = (LinearLayout) findViewById(R.id.empty_doorlockmanager);
        emptyText           = (TextView) findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.authmana_norecord));

        firstInstructionsText = (TextView) findViewById(R.id.first_instructions_tv);
        // Made visible here; its text is only filled in after a successful load.
        firstInstructionsText.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh reloads without the loading dialog; both callbacks then end the
                // refresh animation.
                loadAuthList(false);
            }

        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60f);
    }

    @Override
    public void initListener() {
        // The adapter must exist before loadAuthList runs, because the success callback calls
        // notifyDataSetChanged on it; that is why the first load is started at the end of this
        // method.
        adapter = new CommonAdapter<AuthManageBean.ListBean>(this,R.layout.item_auth_manage,authList) {
            @Override
            protected void convert(ViewHolder holder, AuthManageBean.ListBean item, int position) {
                convertItem(holder,item,position);
            }

            protected void convertItem(ViewHolder holder, AuthManageBean.ListBean listBean, int position) {
                TextView nameText = holder.getView(R.id.item_authmanage_name);
                nameText.setText(listBean.getUser_name());

                TextView identityText = holder.getView(R.id.item_authmanage_type);
                // Only "2" and "3" set a label; any other identity value sets no text on this row.
                if (TextUtils.equals(listBean.getUr_identity(),"2")) {// 租客
                    identityText.setText(getStringRes(R.string.tenant));
                }else if (TextUtils.equals(listBean.getUr_identity(),"3")) {// 家人
                    identityText.setText(getStringRes(R.string.owner_family));
                }

                ImageView stateImage = holder.getView(R.id.item_authmanage_state);

                TextView dateText    = holder.getView(R.id.item_authmanage_date);
                // Shows a range from updated_at to ur_expired, each formatted by Utils.stampToDate
                // and joined by the R.string.to text.
                String   dateStr     = Utils.stampToDate(listBean.getUpdated_at()) + getString(R.string.to) + Utils.stampToDate(listBean.getUr_expired());
                dateText.setText(dateStr);

                // Only exactly "N" counts as active; any other value, including null, greys the
                // row and shows the state icon.
                if (TextUtils.equals(listBean.getIs_expired(),"N")) {// 未过期
                    nameText.setTextColor(getResources().getColor(R.color.black_333));
                    identityText.setTextColor(getResources().getColor(R.color.black_333));
                    dateText.setTextColor(getResources().getColor(R.color.black_333));
                    stateImage.setVisibility(View.GONE);
                }else {// 已过期
                    nameText.setTextColor(getResources().getColor(R.color.black_999));
                    identityText.setTextColor(getResources().getColor(R.color.black_999));
                    dateText.setTextColor(getResources().getColor(R.color.black_999));
                    stateImage.setVisibility(View.VISIBLE);
                }

            }
        };

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(AuthManageActivity.this, AuthManageEditActivity.class);
                intent.putExtra("accredit_expired",accreditExpired);
                // Passes the tapped record by position, cast to Serializable so it can travel as
                // an extra.
                intent.putExtra("bean",(Serializable)authList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

        });

        loadAuthList(true);
    }

    /**
     * isShow is true only for the first load from initListener, which shows a blocking dialog;
     * refresh and event reloads pass false.
     */
    private void loadAuthList(final boolean isShow) {

        if (isShow) {
            LoadingDialog.showLoadingWithMessage(this,"");
        }

        HashMap<String, String> map = new HashMap<>();
        requestNetwork(OkHttpUtil.GET, ApiUrls.AUTH_MANAGE_LIST, map, new HttpCallBack<AuthManageBean>() {
            @Override
            public void onSuccess(Object tag, int code, AuthManageBean authManageBean) {

                // The header text, quota and add button are updated only when a body arrived.
                if (authManageBean != null) {
                    // Builds the heading from the two string resources with accredit_number
                    // between them.
                    firstInstructionsText.setText(getString(R.string.may_authorize)+authManageBean.getAccredit_number()+getString(R.string.instructions_norecord));

                    accreditExpired = authManageBean.getAccredit_expired();
                    // A null list counts as 0; e.g. with accredit_number 3, two records show the
                    // add button and three hide it.
                    int listSize = authManageBean.getList() == null ? 0 : authManageBean.getList().size();
                    if (listSize < authManageBean.getAccredit_number()) {
                        setRightButton(true);
                    }else {
                        setRightButton(false);
                    }
                }

                if (isShow) {
                    LoadingDialog.hideLoading();
                }

                // Replaces the list wholesale; a null body, null list or empty list clears the
                // rows and shows the empty layout.
                if (authManageBean != null && authManageBean.getList() != null && authManageBean.getList().size() > 0) {
                    authList.clear();
                    authList.addAll(authManageBean.getList());
                    emptyLayout.setVisibility(View.GONE);
                }else {
                    authList.clear();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Runs in both modes so a pull-to-refresh always ends, then redraws from the
                // refilled authList.
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int code, String s) {
                // A failed first load shows the empty layout, while a failed refresh only stops
                // the animation and keeps the rows already shown.
                if (isShow) {
                    LoadingDialog.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    refreshLayout.finishRefresh();
                }
                showToast(s);
            }
        });

    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        int code = bean.getCode();
        // Code 16001 reloads without the dialog on the main thread; every other code is ignored.
        if (code == 16001) {
            loadAuthList(false);
        }
    }


}

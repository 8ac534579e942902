/*
 * Shows a pull-to-refresh list of camera groups loaded from the CCTV list endpoint, where each
 * group is a name above a three-column grid of its devices. setupRecyclerView and the network
 * callbacks use the views that initData looks up, so initData must run before initListener.
 * initListener builds the adapter over cctvList and starts the first load with a loading dialog.
 * Later pull-to-refresh loads skip the dialog. The callback refills cctvList in place and notifies
 * the adapter. Tapping a device opens CCTVActivity with that device's guid and name and its
 * group's name.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.main.beans.CCTVData;
import com.brimetix.littlesnail.main.beans.CCTVDevice;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCTVListActivity extends TitleBarActivity {

    private SmartRefreshLayout refreshLayout;

    private TextView emptyView;

    private RecyclerView recyclerView;

    private CommonAdapter<CCTVData> adapter;

    private boolean hasLoaded = false;

    /**
     * The outer adapter wraps this same list object, so it must be cleared and refilled, never
     * reassigned, or the screen stops following the data.
     */
    private List<CCTVData> cctvList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_cctv_list);
        setTitleText("门禁监控");
    }

    @Override
    public void initData() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        emptyView = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull reload passes false because the refresh header already shows progress and
                // no dialog is needed.
                loadCctvList(false);
            }

        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initListener() {
        setupRecyclerView();
        loadCctvList(true);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each outer row is one CCTVData group, and its devices go into a nested RecyclerView
        // inside the row.
        adapter = new CommonAdapter<CCTVData>(this, R.layout.item_all_key_recycler_view, cctvList) {
            @Override
            protected void convert(ViewHolder holder, CCTVData group, final int position) {
                bindGroup(holder, group, position);
            }

            protected void bindGroup(ViewHolder holder, final CCTVData group, int position) {
                holder.setText(R.id.item_group_name, group.getName());
                RecyclerView view = holder.getView(R.id.item_group_recycler);
                // Setup group keys recycler view.
                view.setLayoutManager(new GridLayoutManager(mContext, 3));

                // A new inner adapter is built on every bind over that group's children, so a
                // recycled row never shows the previous group's devices.
                view.setAdapter(new CommonAdapter<CCTVDevice>(mContext, R.layout.item_all_keys, group.getChildren()) {
                    @Override
                    protected void convert(ViewHolder holder, final CCTVDevice device, final int position) {
                        bindDevice(holder, device, position);
                    }

                    protected void bindDevice(ViewHolder holder, final CCTVDevice device, final int position) {
                        holder.setText(R.id.text_name, device.getGate_name());
                        ImageView imgType = holder.getView(R.id.img_key_bg);
                        // Every device tile gets the same background drawable, whatever the device
                        // is.
                        imgType.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));

                        RelativeLayout getView = holder.getView(R.id.item_keys);
                        getView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The group is captured from the enclosing bind, so the tile
                                // passes its own group's name as the community.
                                startCCTVActivity(device.getGate_guid(), device.getGate_name(), group.getName());
                            }
                        });
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * The extra keys are plain string literals, so the receiving screen must read these exact
     * names.
     */
    private void startCCTVActivity(String guid, String name, String community) {
        Intent intent = new Intent(this, CCTVActivity.class);
        intent.putExtra("guid", guid);
        intent.putExtra("community", community);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    private void loadCctvList(final boolean showLoading) {
        if (showLoading) {
            // Only the first load from initListener shows this modal dialog, and the matching hide
            // in each callback is guarded by the same flag.
            LoadingDialog.showLoading(this);
        }
        HashMap<String, String> map = new HashMap<>();

        // No parameters are sent; the GET carries an empty map.
        requestNetwork(OkHttpUtil.GET, ApiUrls.CCTV_LIST, map, new HttpCallBack<List<CCTVData>>() {
            @Override
            public void onSuccess(Object url, int tag, List<CCTVData> cctvData) {
                handleCctvList(url, tag, cctvData);
            }

            public void handleCctvList(Object url, int tag, List<CCTVData> data) {
                // The list is cleared before the check, so a null or empty response removes the
                // old rows rather than keeping them.
                cctvList.clear();
                if (data != null && data.size() > 0) {
                    cctvList.addAll(data);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getStringRes(R.string.no_keys));
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                    // The adapter is also notified on the empty path so that rows removed by clear
                    // disappear from the screen.
                    adapter.notifyDataSetChanged();
                }
                // The refresh is finished in both branches, but the dialog is hidden only when
                // this call showed it.
                if (showLoading) {
                    LoadingDialog.hideLoading();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFail(Object url, int tag, String errMsg) {
                // A failure leaves cctvList and the adapter untouched, and the empty view appears
                // only while hasLoaded is false.
                if (!hasLoaded) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getStringRes(R.string.no_keys));
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                if (showLoading) {
                    LoadingDialog.hideLoading();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }
}

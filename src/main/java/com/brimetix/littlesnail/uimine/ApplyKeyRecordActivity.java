/*
 * Shows the user's key-application records as a paged list of 10 per page, with pull-to-refresh
 * and load-more. The records list is owned by the adapter and changed in place: a refresh or the
 * first load clears it, and a load-more appends to it. nextPage and totalPages decide whether
 * load-more sends another request or ends with no more data. Only the first load, started at the
 * end of initListener, shows a loading dialog and the empty view. Refresh and load-more failures
 * show a toast instead.
 */
package com.brimetix.littlesnail.uimine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uimine.beans.RecordInfo;
import com.brimetix.littlesnail.uimine.beans.RecordItemInfo;
import com.brimetix.littlesnail.uimine.camera.SpaceItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请钥匙记录的Activity
 */
public class ApplyKeyRecordActivity extends TitleBarActivity {

    private RecyclerView recordList;
    private SmartRefreshLayout refreshLayout;
    private TextView text_empty;

    /**
     * This is the same list instance the adapter reads. Replacing it would disconnect the adapter,
     * so it is only cleared and appended to.
     */
    private List<RecordItemInfo> records;
    private CommonAdapter<RecordItemInfo> adapter;

    /**
     * Total page count from the server, set by every answer.
     */
    private int totalPages = 1; // 数据总页数
    /**
     * The next page to load: incremented on every successful load-more and reset to 2 after a
     * refresh.
     */
    private int nextPage = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_record);
        setTitleText(getString(R.string.apply_key_record));
    }

    @Override
    public void initData() {
        refreshLayout = findViewById(R.id.refresh);
        recordList = findViewById(R.id.apply_key_record_xrecy);
        text_empty = findViewById(R.id.text_empty);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always asks for page 1, without the loading dialog.
                loadRecords(false, true, 1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // For example, with totalPages 3 the pages requested after a refresh are 2 and
                // then 3. After that nextPage is 4, so the footer is closed after 1000 ms as
                // successful with no more data.
                if (totalPages >= nextPage) {
                    loadRecords(false, false, nextPage);
                } else {
                    refreshLayout.finishLoadMore(1000, true, true);
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60f);
    }

    @Override
    public void initListener() {
        // initListener needs recordList and refreshLayout from initData. It builds the adapter
        // before the first request so the response has a list to fill.
        records = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        recordList.addItemDecoration(new SpaceItemDecoration());

        adapter = new CommonAdapter<RecordItemInfo>(ApplyKeyRecordActivity.this, R.layout.item_record, records) {
            @Override
            protected void convert(ViewHolder holder, RecordItemInfo info, int position) {
                bindItem(holder, info, position);
            }

            // Status "1" gets the waiting icon and "2" the passed icon, and both hide the remark
            // line. Status "3" gets the not-passed icon and shows the audit remark, prefixed by
            // "*", only when it is non-empty. Other values change neither the icon nor the remark
            // view.
            protected void bindItem(ViewHolder holder, RecordItemInfo item, int position) {

                TextView state = holder.getView(R.id.record_item_status);
                TextView unpass = holder.getView(R.id.record_item_unpass);
                String status = item.getRecord_status();
                if ("1".equals(status)) {
                    unpass.setVisibility(View.GONE);
                    state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_wait_icon, 0, 0, 0);

                } else if ("2".equals(status)) {
                    unpass.setVisibility(View.GONE);
                    state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_tongguo_icon, 0, 0, 0);

                } else if ("3".equals(status)) {
                    state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_weitongguo_icon, 0, 0, 0);
                    if (!TextUtils.isEmpty(item.getAudit_remark())) {
                        unpass.setVisibility(View.VISIBLE);
                        unpass.setText("*" + item.getAudit_remark());
                    } else {
                        unpass.setVisibility(View.GONE);
                    }
                }
                state.setText(item.getRecord_status_txt());
                // created_at is in seconds; appending "000" makes it milliseconds, so "123"
                // becomes "123000". A non-numeric value makes formatTime throw
                // NumberFormatException.
                holder.setText(R.id.record_item_time, formatTime(item.getCreated_at() + "000"));
                holder.setText(R.id.record_item_room_number, item.getProject() + " " + item.getBuilding() + " " + item
                        .getRoom());
                holder.setText(R.id.record_item_name_and_type, item.getUser_realname() + "[" + item
                        .getRecord_identity_txt() + "]");
                String remark = item.getRecord_remark();
                // An empty or null remark shows the note_empty text.
                holder.setText(R.id.record_item_remarks, TextUtils.isEmpty(remark) ? getString(R.string.note_empty) :
                        remark);
            }
        };

        recordList.setAdapter(adapter);

        loadRecords(true, true, 1);
    }

    private void showEmpty() {
        text_empty.setVisibility(View.VISIBLE);
        text_empty.setText(getStringRes(R.string.no_record));
        text_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    /**
     * showLoading marks the first load, which uses a dialog and the empty view. refresh decides
     * whether the list is replaced or appended to. page goes into the query with a fixed size of
     * 10.
     */
    public void loadRecords(final boolean showLoading, final boolean refresh, int page) {
        if (showLoading) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }
        requestNetwork(OkHttpUtil.GET, ApiUrls.APPLY_KEY_RECORDS + "?page=" + page + "&size=" + 10, null,
                new HttpCallBack<RecordInfo>() {
                    @Override
                    public void onSuccess(Object tag, int type, RecordInfo recordInfo) {
                        LogUtil.e("onSuccess", String.valueOf(recordInfo));
                        nextPage = refresh ? 2 : nextPage + 1;
                        if (recordInfo != null) {
                            // A null response keeps the previous totalPages; nextPage still
                            // advances.
                            totalPages = recordInfo.getLast_page();
                        }
                        if (showLoading) {
                            LoadingDialog.hideLoading();
                        }
                        if (refresh) {
                            // Clearing only on refresh makes a refresh replace the list while
                            // load-more appends.
                            records.clear();
                        }

                        if (recordInfo != null && recordInfo.getData() != null && recordInfo.getData().size() > 0 ) {
                            records.addAll(recordInfo.getData());
                            text_empty.setVisibility(View.GONE);
                        } else {
                            // An empty page shows the empty view only on the first load. An empty
                            // refresh leaves a cleared list without it.
                            if (showLoading) {
                                showEmpty();
                            }
                        }
                        // Both indicators are finished on every success, whichever gesture started
                        // the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(Object tag, int errorNo, String strMsg) {
                        LogUtil.e("onFail");
                        // On failure nextPage is not advanced, so the next load-more retries the
                        // same page.
                        if (showLoading) {
                            LoadingDialog.hideLoading();
                            showEmpty();
                        } else {
                            showToast(getStringRes(R.string.load_more_fail));
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    private String formatTime(String milliseconds) {
        // The pattern starts with a space, and the time is formatted in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm");
        return sdf.format(new Long(milliseconds));
    }
}

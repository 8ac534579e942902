/*
 * Lists a lock's fingerprints in pages of ten inside a pull-to-refresh list. initData sets up the
 * views and the refresh callbacks. initListener attaches the adapter and starts the first load.
 * Every load goes through loadFingers, which appends to or replaces fingerList and then redraws.
 * currentPage, fingerList and the refresh layout's no-more-data flag are shared by pull refresh,
 * load more and the 14001 handler, and the lock from the intent is passed on unchanged to the add
 * and detail screens.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uiservice.beans.FingerBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指纹管理列表: the fingerprints of the lock passed as the "key" extra; "+" adds one, a row opens
 * its detail. Event 14001 (a fingerprint added or deleted) reloads the list.
 */
public class FingerManagerActivity extends TitleBarActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<FingerBean.DataBean> adapter;
    /**
     * Read from the "key" extra; it must be present, because every request uses its lock uid.
     */
    private BluetoothLockBean lockBean;

    /**
     * The next page to request; back to 1 on refresh and after a change.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * The same list instance the adapter is built with, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FingerBean.DataBean> fingerList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.finger_manager));
        lockBean = getIntent().getParcelableExtra("key");
        setRightIconButton("", R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerManagerActivity.this, FingerAddActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        emptyText = findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.finger_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Restarts at page 1 and clears the no-more-data state left by an earlier short
                // page, so load more works again after a refresh.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadFingers(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // No dialog and no clearing: the next page is appended after the rows already
                // shown.
                loadFingers(false, false, currentPage);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initListener() {
        // Built over fingerList, so notifyDataSetChanged after a load is enough to redraw.
        adapter = new CommonAdapter<FingerBean.DataBean>(this, R.layout.item_door_room, fingerList) {
            @Override
            protected void convert(ViewHolder holder, FingerBean.DataBean bean, int position) {
                bindItem(holder, bean);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(FingerManagerActivity.this, FingerDetailActivity.class);
                intent.putExtra("key", lockBean);
                // putExtra needs a Parcelable here, so FingerBean.DataBean must implement it for
                // this cast to succeed.
                intent.putExtra("bean", (Parcelable) fingerList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The first load starts only after the adapter is attached, because onSuccess calls
        // adapter.notifyDataSetChanged. It also needs recyclerView, emptyLayout and refreshLayout
        // from initData.
        loadFingers(true, true, currentPage);
    }

    /**
     * Type "2" is a fingerprint with a validity period (stamps in seconds); it is marked before
     * its start and after its end. Any other type is permanent.
     */
    private void bindItem(ViewHolder holder, FingerBean.DataBean bean) {
        TextView name = holder.getView(R.id.item_doorroom_name);
        name.setText(bean.getLf_name());
        TextView state = holder.getView(R.id.item_doorroom_state);
        TextView date = holder.getView(R.id.item_doorroom_date);
        if ("2".equals(bean.getLf_type())) {
            String stime = bean.getLf_stime();
            String etime = bean.getLf_etime();
            date.setText(Utils.stampToDate_noseconds(stime) + getStringRes(R.string.todate) + Utils.stampToDate_noseconds(etime));
            // Parsed as a long to compare with the stored stamps, so stampToNow must give the same
            // unit as lf_stime and lf_etime. Long.parseLong throws NumberFormatException on null
            // or non-digit text.
            long current = Long.parseLong(Utils.stampToNow());
            // Both bounds count as active. With stime 100 and etime 200, a now of 99 shows the
            // to-be-effective badge, 100 to 200 show no badge, and 201 shows expired.
            if (current < Long.parseLong(stime)) {
                name.setTextColor(getResources().getColor(R.color.black_999));
                state.setVisibility(View.VISIBLE);
                state.setBackgroundResource(R.drawable.doorroom_gray);
                state.setText(getStringRes(R.string.tobeeffective));
                state.setTextColor(getResources().getColor(R.color.white));
            } else if (current > Long.parseLong(etime)) {
                name.setTextColor(getResources().getColor(R.color.black_999));
                state.setVisibility(View.VISIBLE);
                state.setBackgroundResource(R.drawable.doorroom_gray_null);
                state.setText(getStringRes(R.string.expired));
                state.setTextColor(getResources().getColor(R.color.black_999));
            } else {
                // Every branch sets the name colour and the badge visibility, because row views
                // are reused and would otherwise keep the previous fingerprint's look.
                name.setTextColor(getResources().getColor(R.color.black_333));
                state.setVisibility(View.GONE);
            }
        } else {
            name.setTextColor(getResources().getColor(R.color.black_333));
            date.setText(getStringRes(R.string.permanentalways));
            state.setVisibility(View.GONE);
        }
    }

    /**
     * A page shorter than PAGE_SIZE is the last one.
     */
    private void loadFingers(final boolean showloading, final boolean isClean, int page) {
        // Only the first open and the 14001 reload pass showloading; pull gestures have their own
        // indicators.
        if (showloading) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }
        Map<String, String> params = new HashMap<>();
        // Page and size are sent as text; the first call after a reset asks for page "1" with size
        // "10".
        params.put("page", page + "");
        params.put("size", PAGE_SIZE + "");
        // The lock uid is appended as a path segment after LOCK_FINGER_URL and a slash.
        requestNetwork(OkHttpUtil.GET, ApiUrls.LOCK_FINGER_URL + "/" + lockBean.getLock_uid(), params, new HttpCallBack<FingerBean>() {
            @Override
            public void onSuccess(Object tag, int code, FingerBean response) {
                // Advanced on every success, even for an empty page, but not on failure, so a
                // retried load asks for the same page again. Example: page 1 returns 10 rows and
                // page 2 returns 4, which leaves currentPage at 3 and 14 rows shown.
                currentPage++;
                if (showloading) {
                    LoadingDialog.hideLoading();
                }
                // Clearing waits for the answer, so the old rows stay on screen during a refresh
                // and are kept if it fails.
                if (isClean) {
                    fingerList.clear();
                }
                // A null body or null data adds nothing, but it still counts as the last page
                // below.
                List<FingerBean.DataBean> data = response == null ? null : response.getData();
                if (data != null) {
                    fingerList.addAll(data);
                }
                // The empty view follows the whole list, not this page, so an empty later page
                // does not hide rows already loaded.
                emptyLayout.setVisibility(fingerList.isEmpty() ? View.VISIBLE : View.GONE);
                // Ends the refresh indicator whichever gesture started the load.
                refreshLayout.finishRefresh();
                // With exactly 10 rows the footer stays ready for another page. With 0 to 9 rows
                // or null data it switches to no more data until the next reset.
                if (data == null || data.size() < PAGE_SIZE) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int code, String message) {
                // Loads started with the dialog show the empty view in place of a toast. Pull
                // loads keep the list, show a toast and stop both indicators.
                if (showloading) {//首次加载失败
                    LoadingDialog.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(getStringRes(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eb) {
        switch (eb.getCode()) {
            case 14001://指纹添加或删除后刷新
                // Same reset as a pull refresh, but with the dialog and a clean reload, so the
                // list matches the lock after a change made on another screen.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadFingers(true, true, currentPage);
                break;
        }
    }
}

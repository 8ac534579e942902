/*
 * Shows the paged list of authorizations for one lock, taken from the "key" extra, inside a
 * pull-to-refresh layout that also loads more pages. Refresh, load-more and EventBus code 14006
 * all go through loadAuthList. That method fetches 10 items per page, appends them to dataList,
 * which the adapter reads, and advances currentPage. Each row shows the phone number and either a
 * timed window marked as not yet effective or expired, or a permanent label. Tapping a row opens
 * AuthorizationDetailActivity, and the title icon opens AuthorizetonAddActivity; both receive the
 * lock.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.brimetix.littlesnail.uiservice.beans.AuthBean;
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
 * 授权管理列表
 */
public class AuthorizationActivity extends TitleBarActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<AuthBean.DataBean> adapter;
    private BluetoothLockBean lockBean;

    /**
     * Last page number reported by the server. It is updated only when a response has items.
     */
    private int lastPage = 1;
    /**
     * Next page to request, increased after every successful response. With lastPage 3, pages 1, 2
     * and 3 load. currentPage then becomes 4, and load-more reports no more data.
     */
    private int currentPage = 1;
    /**
     * The adapter renders from this list, so it must be changed only together with
     * notifyDataSetChanged, as handleSuccess does.
     */
    private List<AuthBean.DataBean> dataList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.authorization_manager));
        // Its lock uid forms the list URL, so the list request needs this extra.
        lockBean = getIntent().getParcelableExtra("key");
        setRightIconButton("", R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizationActivity.this, AuthorizetonAddActivity.class);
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
        emptyText.setText(getString(R.string.authorization_empty));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Starts again from page 1 and clears the no-more-data flag, so load-more works
                // again after a refresh.
                currentPage = 1;
                AuthorizationActivity.this.refreshLayout.setNoMoreData(false);
                loadAuthList(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the next page while it does not exceed the last known page. Otherwise
                // the footer ends with no more data.
                if (lastPage >= currentPage) {
                    loadAuthList(false, false, currentPage);
                } else {
                    AuthorizationActivity.this.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initListener() {
        // Rows use item_door_room and are bound from dataList by bindItem.
        adapter = new CommonAdapter<AuthBean.DataBean>(this, R.layout.item_door_room, dataList) {
            @Override
            protected void convert(ViewHolder holder, AuthBean.DataBean bean, int position) {
                bindItem(holder, bean, position);
            }

            protected void bindItem(ViewHolder holder, AuthBean.DataBean bean, int position) {
                TextView name = holder.getView(R.id.item_doorroom_name);
                name.setText(bean.getLa_phone() + "");
                TextView state = holder.getView(R.id.item_doorroom_state);
                TextView date = holder.getView(R.id.item_doorroom_date);
                String la_stime = bean.getLa_stime();
                String la_etime = bean.getLa_etime();
                String la_type = bean.getLa_type();
                // Type "2" is a time window shown as start "to" end. Any other type is shown as
                // permanent with an icon and no state badge.
                if ("2".equals(la_type)) {
                    date.setText(Utils.stampToDate_noseconds(la_stime) + getStringRes(R.string.todate) + Utils.stampToDate_noseconds(la_etime));
                    date.setCompoundDrawables(null, null, null, null);
                    // Now, start and end are parsed as numbers, so all three timestamp strings
                    // must be numeric. Before start shows the not-yet-effective badge, after end
                    // shows the expired badge, and the bounds themselves count as active.
                    long current = Long.parseLong(Utils.stampToNow());
                    long start = Long.parseLong(la_stime);
                    long end = Long.parseLong(la_etime);
                    if (current < start) {
                        name.setTextColor(getResources().getColor(R.color.black_999));
                        state.setVisibility(View.VISIBLE);
                        state.setBackgroundResource(R.drawable.doorroom_gray);
                        state.setText(getStringRes(R.string.tobeeffective));
                        state.setTextColor(getResources().getColor(R.color.white));
                    } else if (current > end) {
                        name.setTextColor(getResources().getColor(R.color.black_999));
                        state.setVisibility(View.VISIBLE);
                        state.setBackgroundResource(R.drawable.doorroom_gray_null);
                        state.setText(getStringRes(R.string.expired));
                        state.setTextColor(getResources().getColor(R.color.black_999));
                    } else {
                        name.setTextColor(getResources().getColor(R.color.black_333));
                        state.setVisibility(View.GONE);
                    }
                } else {
                    name.setTextColor(getResources().getColor(R.color.black_333));
                    Drawable drawable = getResources().getDrawable(R.drawable.zhuren_icon);
                    // setCompoundDrawables draws with the drawable's own bounds, so bounds of
                    // 25x25 are set first.
                    drawable.setBounds(0, 0, 25, 25);
                    date.setCompoundDrawables(drawable, null, null, null);
                    date.setText(getStringRes(R.string.permanentalways));
                    state.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(AuthorizationActivity.this, AuthorizationDetailActivity.class);
                intent.putExtra("key", lockBean);
                // The row bean is cast to Parcelable, so AuthBean.DataBean must implement it or
                // this tap throws.
                intent.putExtra("bean", (Parcelable) dataList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // First load: shows the loading dialog and clears the list, starting at page 1.
        loadAuthList(true, true, currentPage);
    }


    /**
     * showloading selects the first-load behaviour (loading dialog, empty view on failure or empty
     * data). isClean clears dataList before adding the response.
     */
    private void loadAuthList(final boolean showloading, final boolean isClean, int current) {
        if (showloading) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", current + "");
        // Fixed page size of 10 items per request.
        params.put("size", "10");
        requestNetwork(OkHttpUtil.GET, ApiUrls.LOCK_AUTH_LIST + "/" + lockBean.getLock_uid(), params, new HttpCallBack<AuthBean>() {
            @Override
            public void onSuccess(Object originData, int actionId, AuthBean responseData) {
                handleSuccess(originData, actionId, responseData);
            }

            @Override
            public void onFail(Object originData, int actionId, String message) {
                // A failure during a first or 14006 load shows the empty view. A failure during
                // refresh or load-more only shows a toast and stops both animations, leaving the
                // list unchanged.
                if (showloading) {//首次加载失败
                    LoadingDialog.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(getStringRes(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            public void handleSuccess(Object originData, int actionId, AuthBean response) {
                // The page number advances even when the response is empty.
                currentPage++;
                if (showloading) {
                    LoadingDialog.hideLoading();
                }
                // On refresh, the list is cleared before the data check, so an empty refresh
                // leaves the list empty.
                if (isClean) {
                    dataList.clear();
                }
                // The empty view appears only on loads with showloading. An empty refresh or
                // load-more shows no empty view, and lastPage keeps its old value.
                if (response == null || response.getData() == null || response.getData().size() <= 0) {
                    if (showloading) {//第一次加载无列表
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lastPage = response.getLast_page();
                    emptyLayout.setVisibility(View.GONE);
                    dataList.addAll(response.getData());
                }
                // Both animations are stopped whichever action started the request, then the list
                // is redrawn.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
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
        switch (eb.getCode()) {
            case 14006://授权变更后刷新
                // Code 14006 reloads from page 1 with the loading dialog, resetting the
                // no-more-data flag as a manual refresh does.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadAuthList(true, true, currentPage);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}

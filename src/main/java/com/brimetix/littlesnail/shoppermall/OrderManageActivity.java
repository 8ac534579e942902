/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more, and sends each order
 * on to the payment, data-input or detail screen. loadOrders fetches one page of ten orders. Its
 * callback shares currentPage, lastPage and the orders list with the listeners and the adapter. A
 * pull-down or a 15001 bus event resets currentPage to 1 and replaces the list, while load-more
 * appends the next page until currentPage passes lastPage. Each row's labels, buttons and trial
 * countdown depend on the order's status string.
 */
package com.brimetix.littlesnail.shoppermall;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
import com.brimetix.littlesnail.shoppermall.beans.OrderBean;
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
 * 订单管理
 */

public class OrderManageActivity extends TitleBarActivity {
    private RecyclerView orderRecycler;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<OrderBean.DataBean> adapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Last page number reported by the server; it is updated only when a response carries at least
     * one order.
     */
    private int lastPage = 1;
    /**
     * Next page to request. It starts at 1 and each successful response increments it, so after
     * page 1 loads it is 2.
     */
    private int currentPage = 1;
    /**
     * Passed to the adapter and read by position in the click listeners; the load callback clears
     * or appends to it and then calls notifyDataSetChanged.
     */
    private List<OrderBean.DataBean> orders = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_ordermanager);
        setTitleText(getString(R.string.order_detail));
    }

    @Override
    public void initData() {
        orderRecycler = (RecyclerView) findViewById(R.id.recy_ordermanage);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_ordermanage);
        emptyText = (TextView) findViewById(R.id.empty_ordermanage_tv);
        layoutManager = new LinearLayoutManager(OrderManageActivity.this);
        orderRecycler.setLayoutManager(layoutManager);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down restarts from page 1 and clears the no-more-data state that
                // load-more may have set, so the footer can load again; refresh=true makes the
                // callback replace the list instead of appending.
                currentPage = 1;
                OrderManageActivity.this.refreshLayout.setNoMoreData(false);
                loadOrders(false, true, currentPage);
            }
        });
        // Example with lastPage 3: after page 1 loads currentPage is 2, so pages 2 and 3 load,
        // then currentPage is 4 and the footer switches to no-more-data without a request.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 当前页不超过最后一页时请求接口
                if (lastPage >= currentPage) {
                    loadOrders(false, false, currentPage);
                } else {
                    OrderManageActivity.this.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(OrderManageActivity.this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(OrderManageActivity.this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initListener() {
        // convert only delegates to bindItem, which fills one row from the order at the given
        // position.
        adapter = new CommonAdapter<OrderBean.DataBean>(this, R.layout.item_ordermanage, orders) {
            @Override
            protected void convert(ViewHolder holder, OrderBean.DataBean dataBean, int position) {
                bindItem(holder, dataBean, position);
            }

            protected void bindItem(ViewHolder holder, OrderBean.DataBean bean, int positions) {
                TextView date = holder.getView(R.id.item_ordermanag_date);
                date.setText(Utils.stampToDate_notime(bean.getCreated_at()));
                TextView state = holder.getView(R.id.item_ordermanag_state);
                // 该加载什么图片
                ImageView imgView = holder.getView(R.id.item_ordermanag_img);
                String locktype = bean.getGoods_lock_type();
                String lockColour = bean.getGoods_colour();
                imgView.setBackgroundResource(ShopLockHelper.getLockImageRes(locktype, lockColour));

                holder.setText(R.id.item_ordermanag_name, bean.getGoods_name());
                // Both amounts are the server strings shown as they are after a ¥ sign, with no
                // number formatting.
                holder.setText(R.id.item_ordermanag_price, "¥" + bean.getOrder_price());
                holder.setText(R.id.item_ordermanag_pay, "¥" + bean.getOrder_sum());
                LinearLayout linTry = holder.getView(R.id.item_ordermanag_lin);
                TextView contentTry = holder.getView(R.id.item_ordermanag_try);
                LinearLayout linTimeout = holder.getView(R.id.item_ordermanag_lin_timeout);
                TextView tvTimeout = holder.getView(R.id.item_ordermanag_tv_timeout);
                Button inputdata = holder.getView(R.id.item_ordermanag_inputdata);
                Button gopay = holder.getView(R.id.item_ordermanag_gopay);

                // Status is compared as a string, so null or any value not listed below matches no
                // branch and no view visibility is changed for that row.
                String status = bean.getOrder_status();
                if (TextUtils.equals(status, "0")) {
                    state.setText(getStringRes(R.string.lockstate_tobeinstalled));
                    contentTry.setVisibility(View.VISIBLE);
                    linTimeout.setVisibility(View.GONE);
                    gopay.setVisibility(View.GONE);

                    // 如果有锁图片，就不显示输入按钮
                    String lockImg = bean.getGoods_lock_image();
                    if (TextUtils.isEmpty(lockImg)) {
                        linTry.setVisibility(View.VISIBLE);
                        inputdata.setVisibility(View.VISIBLE);
                    } else {
                        linTry.setVisibility(View.GONE);
                        inputdata.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(status, "1")) {
                    state.setText(getStringRes(R.string.lockstate_inthetrial));
                    contentTry.setVisibility(View.VISIBLE);
                    linTry.setVisibility(View.VISIBLE);
                    linTimeout.setVisibility(View.VISIBLE);
                    inputdata.setVisibility(View.GONE);
                    gopay.setVisibility(View.VISIBLE);
                    // 试用天数按15天计算
                    long tryEnd = Long.parseLong(bean.getUpdated_at()) + 60 * 60 * 24 * 15;


                    long currentTimeSec = System.currentTimeMillis() / 1000;
                    // Integer division truncates: updated_at 1,000,000 gives tryEnd 2,296,000, and
                    // at now 2,000,000 the 296,000 seconds left show as 3 days. After the end the
                    // result is negative and is clamped to 0.
                    long days = (tryEnd - currentTimeSec) / 60 / 60 / 24;
                    if (days < 0) {
                        days = 0;
                    }
                    tvTimeout.setText((int) days + "");
                } else if (TextUtils.equals(status, "2")
                        || TextUtils.equals(status, "3")
                        || TextUtils.equals(status, "4")
                        || TextUtils.equals(status, "5")
                        || TextUtils.equals(status, "7")
                        || TextUtils.equals(status, "8")
                        || TextUtils.equals(status, "10")
                ) {
                    // These statuses take their label from ShopLockHelper and hide only the trial
                    // text and its row.
                    state.setText(ShopLockHelper.getLockStateText(OrderManageActivity.this, status));
                    contentTry.setVisibility(View.GONE);
                    linTry.setVisibility(View.GONE);
                } else if (TextUtils.equals(status, "6")) {
                    state.setText(getStringRes(R.string.lockstate_payinstallation));
                    contentTry.setVisibility(View.GONE);
                    linTimeout.setVisibility(View.GONE);
                    gopay.setVisibility(View.GONE);
                    String lockImg = bean.getGoods_lock_image();
                    // 如果有锁图片，就不显示输入按钮
                    if (TextUtils.isEmpty(lockImg)) {
                        linTry.setVisibility(View.VISIBLE);
                        inputdata.setVisibility(View.VISIBLE);
                    } else {
                        linTry.setVisibility(View.GONE);
                        inputdata.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(status, "9")) {
                    state.setText(getStringRes(R.string.lockstate_payment));
                    linTry.setVisibility(View.VISIBLE);
                    linTimeout.setVisibility(View.GONE);
                    contentTry.setVisibility(View.GONE);
                    String lockImg = bean.getGoods_lock_image();
                    // 如果有锁图片，就不显示输入按钮
                    if (TextUtils.isEmpty(lockImg)) {
                        inputdata.setVisibility(View.VISIBLE);
                    } else {
                        inputdata.setVisibility(View.GONE);
                    }
                    gopay.setVisibility(View.VISIBLE);
                }

                // 去支付
                gopay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // positions is the index captured when this row was bound. money is the
                        // order price, not the order sum shown in the row; PayOrderActivity reads
                        // these extras by the same keys.
                        Intent intentPay = new Intent(OrderManageActivity.this, PayOrderActivity.class);
                        OrderBean.DataBean data = orders.get(positions);

                        intentPay.putExtra("uid", data.getUid());
                        intentPay.putExtra("money", data.getOrder_price());
                        intentPay.putExtra("created_at", data.getCreated_at());
                        intentPay.putExtra("locktype", data.getGoods_lock_type());
                        intentPay.putExtra("status", data.getOrder_status());
                        intentPay.putExtra("openwxpay", data.getOpen_wxpay());
                        startActivity(intentPay);
                    }
                });

                // 输入数据
                inputdata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens data entry for this order, identified by its uid and lock type.
                        Intent intentInput = new Intent(OrderManageActivity.this, OrderInputAllActivity.class);
                        intentInput.putExtra("uid", orders.get(positions).getUid());
                        intentInput.putExtra("locktype", orders.get(positions).getGoods_lock_type());
                        startActivity(intentInput);
                    }
                });
            }
        };
        // Tapping a row opens the detail screen for that order's uid; long clicks return false so
        // they are not consumed.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder v, int i) {
                Intent intent = new Intent(OrderManageActivity.this, OrderDetailActivity.class);
                intent.putExtra("uid", orders.get(i).getUid());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder v, int i) {
                return false;
            }
        });
        orderRecycler.setAdapter(adapter);
        // First load: shows the loading dialog and replaces the list; the same flag decides
        // whether an empty result shows the empty view.
        loadOrders(true, true, currentPage);
    }

    /**
     * Requests one page of orders. showDialog marks the first load and refresh chooses replace
     * over append; the callback updates paging state, the list and the refresh widgets.
     */
    private void loadOrders(final boolean showDialog, final boolean refresh, int page) {
        if (showDialog) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("size", "10");
        requestNetwork(OkHttpUtil.GET, ApiUrls.ORDER_LIST, params, new HttpCallBack<OrderBean>() {
            @Override
            public void onSuccess(Object tag, int id, final OrderBean t) {
                handleOrderPage(tag, id, t);
            }

            public void handleOrderPage(Object tag, int id, OrderBean t) {
                // Incremented before the body is checked, so an empty page still advances the page
                // number; a failed request leaves it unchanged, so the next load-more asks for the
                // same page.
                currentPage++;
                if (refresh)
                    orders.clear();
                if (t != null && t.getData() != null && t.getData().size() > 0) {
                    lastPage = t.getLast_page();
                    emptyLayout.setVisibility(View.GONE);
                    orders.addAll(t.getData());
                } else {
                    // Only the first load shows the empty view; an empty refresh or load-more
                    // leaves its visibility as it was.
                    if (showDialog)
                        emptyLayout.setVisibility(View.VISIBLE);
                }

                if (showDialog)
                    LoadingDialog.hideLoading();
                // Both finish calls run whichever gesture started the request, so whichever of the
                // header or footer is active stops.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object tag, int id, String data) {
                // A failure on the initial load shows the empty view. Otherwise a toast is shown
                // and the refresh header and load-more footer are closed.
                if (showDialog) {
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean message) {
        switch (message.getCode()) {
            // Reloads from page 1 as a pull-down does, but without the loading dialog.
            case 15001: // 支付成功，重新加载订单
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadOrders(false, true, currentPage);
                break;
        }
    }
}

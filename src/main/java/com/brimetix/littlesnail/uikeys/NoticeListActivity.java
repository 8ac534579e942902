package com.brimetix.littlesnail.uikeys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uikeys.beans.NoticeItem;
import com.brimetix.littlesnail.views.swipe.SwipeItemLayout;
import com.brimetix.littlesnail.views.swipe.SwipeMenuRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Paged list of notices with pull-to-refresh, load-more, swipe-to-delete and an unread dot per
 * item.
 */
public class NoticeListActivity extends TitleBarActivity {

    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    private SwipeMenuRecyclerView recyclerView;
    private CommonAdapter<NoticeItem> adapter;

    /**
     * Pages are 1-based. Refresh and delete reset this to 1, and load-more increments it before
     * requesting.
     */
    private int page = 1;

    private List<NoticeItem> notices = new ArrayList<>();


    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadNotices(true,30);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number moves ahead before the request is sent, so the request asks for
                // the next page.
                page ++;
                loadNotices(false,30);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);

        adapter = new CommonAdapter<NoticeItem>(this, R.layout.item_notice_announcement, notices) {

            @Override
            protected void convert(ViewHolder holder, NoticeItem noticeItem, int position) {
                bindNotice(holder, noticeItem, position);
            }

            /**
             * 绑定公告数据
             * @param holder
             * @param item
             * @param position
             */
            protected void bindNotice(final ViewHolder holder, final NoticeItem item, final int position){

                holder.setText(R.id.tv_notice_title,item.getNotice_title());
                // created_at is in seconds and Date needs milliseconds. For example, 1500000000
                // becomes 1500000000000.
                holder.setText(R.id.tv_notice_time,formatTimestamp(item.getCreated_at()*1000L));
                holder.setText(R.id.tv_notice_from,formatSource(item.getNotice_source(),item.getProject_name()));
                holder.setText(R.id.tv_notice_msg,item.getNotice_body());

                // Status 0 is unread and shows the dot. Any other value hides it.
                if (item.getStatus() == 0){
                    holder.setVisible(R.id.img_dot,true);
                }else {
                   holder.setVisible(R.id.img_dot,false);
                }

                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) holder.getView(R.id.delete_swipe);
                // Row views are recycled, so the swipe menu is closed on every bind. Otherwise a
                // reused row could appear already open.
                swipeItemLayout.close();

                swipeItemLayout.addSwipeListener(new SwipeItemLayout.SwipeListener() {
                    @Override
                    public void onSwipeStartMove(SwipeItemLayout swipeItemLayout) {
                        // While the row is swiped, the time is swapped for the right-side message
                        // view. The swap is undone on close.
                        holder.setVisible(R.id.tv_notice_time,false);
                        holder.setVisible(R.id.tv_notice_msg_right,true);
                    }

                    @Override
                    public void onSwipeOpen(SwipeItemLayout swipeItemLayout) {

                    }

                    @Override
                    public void onSwipeClose(SwipeItemLayout swipeItemLayout) {
                        holder.setVisible(R.id.tv_notice_time,true);
                        holder.setVisible(R.id.tv_notice_msg_right,false);
                    }
                });

                holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteNotice(item.getUid());
                    }
                });

                // Tapping the row opens the detail and marks the item read locally. This hides the
                // dot without reloading the list.
                holder.setOnClickListener(R.id.delete_swipe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNotice(item.getUid(),item.getNotice_source(),item.getStatus());
                        item.setStatus(1);
                        holder.setVisible(R.id.img_dot,false);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

        // The first load is a refresh of page 1 with 30 items per page.
        LoadingDialog.showLoading(NoticeListActivity.this);
        loadNotices(true,30);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_notice_list);
        setTitleText(getStringRes(R.string.notice_announcement));
    }

    @Override
    public void initData() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recy_notice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private String formatSource(String notice_source,String name){
        // The source and project name are joined with the name in brackets. For example, "Office"
        // and "A" give "Office 【A】".
        String result = String.format("%1$s 【%2$s】",notice_source,name);
        return result;
    }

    private void openNotice(String uid,String title,int status){
        // An unread notice posts read event 10010 here before the detail screen opens.
        if (status == 0){
            postReadEvent(uid);
        }
        Intent intent = new Intent(NoticeListActivity.this,NoticeActivity.class);
        intent.putExtra("notice_uid",uid);
        intent.putExtra("title",title);
        intent.putExtra("status",status);
        startActivity(intent);
    }

    private void postReadEvent(String uid){
        EventBus.getDefault().post(new EventBusBean<>(0, 10010, uid));
    }


    private void deleteNotice(String uid) {

        LoadingDialog.showLoading(NoticeListActivity.this);
        Map<String,String> params = new HashMap<>();
        // The uid is appended to the notice path and the params are empty. After a successful
        // delete the list reloads from page 1.
        requestNetwork(OkHttpUtil.DELETE, ApiUrls.NOTICE+ "/" + uid, params, new HttpCallBack<List<NoticeItem>>() {
            @Override
            public void onSuccess(Object tag, int code, List<NoticeItem> list) {
                page = 1;
                loadNotices(true,30);
                showToast(getStringRes(R.string.deletesucc));
                LoadingDialog.hideLoading();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingDialog.hideLoading();
                showToast(msg);

            }
        });
    }

    private void loadNotices(final boolean isRefresh, int pageSize){

        Map<String,String> params = new HashMap<>();
        params.put("page",page+"");
        params.put("size",pageSize+"");
        requestNetwork(OkHttpUtil.GET,ApiUrls.NOTICE,params, new HttpCallBack<List<NoticeItem>>() {
            @Override
            public void onSuccess(Object tag, int code, List<NoticeItem> list) {
                // A refresh replaces the list, while load-more appends to it. A null or empty page
                // adds nothing.
                if (isRefresh){
                    notices.clear();
                }
                if (list != null && list.size() > 0){
                    notices.addAll(list);
                    emptyText.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // Both indicators are finished because the same callback serves refresh and
                // load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                LoadingDialog.hideLoading();
                // When no notices remain, the empty view appears and load-more is switched off.
                if (notices.size() == 0){
                    showEmptyView();
                }
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingDialog.hideLoading();
                // A failed refresh shows the empty view. A failed load-more keeps the rows already
                // shown.
                if (isRefresh){
                    showEmptyView();
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
        });
    }

    private void showEmptyView(){
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringRes(R.string.no_announcement));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        refreshLayout.setEnableLoadMore(false);
    }

    public static  String formatDay(long publishTime){
        Date date  = new Date(publishTime);
        DateFormat format3 = new SimpleDateFormat("dd");
        return format3.format(date);
    }

    public static  String formatTime(long publishTime){
        Date date  = new Date(publishTime);
        DateFormat format3 = new SimpleDateFormat("HH:mm");
        return format3.format(date);
    }

    /**
     * Today and yesterday are found from the day-of-month difference, guarded by a same-month
     * check. Example: published on the 31st and viewed on the 1st of the next month gives -30,
     * which is not the same month, so the full format is used.
     */
    public  String formatTimestamp(long publishTime){
        String result;
        String d1 = formatDay(publishTime);
        String d2 = formatDay(System.currentTimeMillis());
        int day1 = Integer.valueOf(d1);
        int day2 = Integer.valueOf(d2);
        int d = day2 - day1;
        // the day-of-month difference only means today/yesterday within the same month
        DateFormat monthFormat = new SimpleDateFormat("yyyyMM");
        boolean sameMonth = monthFormat.format(new Date(publishTime)).equals(monthFormat.format(new Date()));
        if (sameMonth && d == 0){
            result = getStringRes(R.string.today)+" "+formatTime(publishTime);
        }else if (sameMonth && d == 1){
            result = getStringRes(R.string.yesterday)+" "+formatTime(publishTime);
        }else {
            Date date  = new Date(publishTime);
            DateFormat format3 = new SimpleDateFormat(getStringRes(R.string.time_type1));
            result = format3.format(date);
        }
        return result;
    }
}

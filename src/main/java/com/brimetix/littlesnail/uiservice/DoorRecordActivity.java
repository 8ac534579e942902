/*
 * Shows a paged list of door-opening records for the stored default room, one month at a time,
 * with pull-to-refresh and load-more. loadRecords sends the room uid, page, size and selected
 * month to the record endpoint. On success it replaces or appends rows, then marks each row that
 * starts a new day so the adapter shows a date label above it. A popup opened from the title bar
 * lists three recent months; picking one stores tabIndex, resets paging and reloads page 1. Each
 * row shows the time and capture type plus a Glide thumbnail, and tapping the thumbnail opens the
 * full photo in PhotoActivity.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.RecentMonths;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uiservice.beans.DoorRecordInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 门禁记录
 */
public class DoorRecordActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private PopupWindow popupWindow;
    private TextView emptyText;
    private RelativeLayout popupRoot;
    private TextView popupText1;
    private TextView popupText2;
    private TextView popupText3;
    private ImageView popupImage1;
    private ImageView popupImage2;
    private ImageView popupImage3;
    private SmartRefreshLayout refreshLayout;
    private View rootView;

    /**
     * Page last requested; load-more raises it before sending, and an empty or failed load-more
     * lowers it back.
     */
    private int pageIndex = 1;
    private int lastPage = 1;
    /**
     * Day-of-month string of the previous row while head flags are being computed; it is reset to
     * empty before each pass, so the first row is always a head.
     */
    private String lastDay = "";
    /**
     * Months for the picker; the month filter, the bar text and the popup labels are used only
     * when exactly three months come back.
     */
    private List<RecentMonths.MonthItem> monthTabs = new ArrayList<>();
    /**
     * Index into monthTabs of the selected month, from 0 to 2, set by the popup items.
     */
    private int tabIndex = 0;
    private CommonAdapter<DoorRecordInfo.DataBean> adapter;
    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<DoorRecordInfo.DataBean> records;
    private int popupOffset = 0;


    @Override
    public void initView() {
        setContentView(R.layout.activity_door_record);
    }

    @Override
    public void initData() {
        emptyText = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recy_door_record);
        rootView = findViewById(R.id.door_record_root_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.text_title);
        titleText.setText(getStringRes(R.string.ver_open_record));
        rightText = (TextView) findViewById(R.id.text_bar_right);
        rightText.setOnClickListener(this);
    }

    @Override
    public void initListener() {
        // 设置最近展示的月份
        monthTabs.addAll(RecentMonths.getRecentMonths());
        if (monthTabs.size() == 3) {
            rightText.setText(monthTabs.get(0).nameRes);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and replaces the list instead of appending to it.
                lastDay = "";
                pageIndex = 1;
                loadRecords(1, 30, true);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex++;
                loadRecords(pageIndex, 30, false);
            }
        });
        //设置下拉刷新样式
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
        records = new ArrayList<>();
        adapter = new CommonAdapter<DoorRecordInfo.DataBean>(
                this, R.layout.item_door_record, records) {

            @Override
            protected void convert(ViewHolder holder, DoorRecordInfo.DataBean dataBean, int position) {
                bindItem(holder, dataBean, position);
            }

            protected void bindItem(ViewHolder holder, final DoorRecordInfo.DataBean record, int position) {
                // Only rows flagged as the first of their day show the date label; visibility is
                // set in both branches because rows are recycled.
                if (!record.isHead()) {
                    holder.setVisible(R.id.text_time, false);
                } else {
                    holder.setVisible(R.id.text_time, true);
                    // created_at is in seconds and is multiplied by 1000 for the millisecond Date
                    // APIs; the 1000L keeps the product a long.
                    holder.setText(R.id.text_time, formatDate(record.getCreated_at() * 1000L));//设置时间
                }
                String hourFromTime = formatHour(record.getCreated_at() * 1000L);
                LogUtil.e("hourFromTime: "+hourFromTime+"  getCreated_at: "+record.getCreated_at() * 1000L);
                holder.setText(R.id.text_msg, hourFromTime + " " + record.getCapture_type_txt());//时间
                holder.setVisible(R.id.text_not_open, false);//未开锁图标
                holder.setText(R.id.text_door, getStringRes(R.string.ser_open) + record.getGate_name());//开锁操作
                // The thumbnail and its tap handler are set when a small thumbnail exists, and
                // cleared when it doesn't, so a recycled row shows nothing of its last record.
                if (record.getSmall_thumb() != null) {
                    ImageView photoView = (ImageView) holder.getView(R.id.img_photo);
                    //设置缩略图
                    GlideLoader.load(record.getSmall_thumb(), photoView);//小缩略图
                    //点击查看大图
                    holder.setOnClickListener(R.id.img_photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPhoto(record.getOrigin_thumb());//大缩略图
                        }
                    });
                } else {
                    Glide.clear((View) holder.getView(R.id.img_photo));
                    holder.setOnClickListener(R.id.img_photo, null);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // The loading dialog is shown only here and on month changes, while pull-to-refresh and
        // load-more use the refresh layout's own indicators; every callback path hides the dialog.
        LoadingDialog.showLoading(this);

        loadRecords(1, 30, true);
    }

    private void openPhoto(String photoUrl) {
        // Rows without an original image do nothing on tap.
        if (photoUrl != null) {
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("imgUrl", photoUrl);
            startActivity(intent);
        }
    }

    /**
     * pageIndex here is the parameter, which shadows the field, so the callbacks reach the field
     * through DoorRecordActivity.this.
     */
    private void loadRecords(int pageIndex, int pageSize, final boolean refresh) {
        // The room uid comes from preferences and is sent as it is.
        String roomUid = (String) LSSpUtil.get("def_room_uid", "");
        Map<String, String> params = new HashMap<>();
        params.put("uid", roomUid);
        params.put("page", pageIndex + "");
        params.put("size", pageSize + "");
        if (monthTabs.size() == 3) {
            params.put("month", monthTabs.get(tabIndex).yearMonth);
        }
        requestNetwork(OkHttpUtil.GET, ApiUrls.DOOR_RECORD_URL, params, new HttpCallBack<DoorRecordInfo>() {
            @Override
            public void onSuccess(Object url, int code, DoorRecordInfo doorRecordInfo) {
                // An empty or missing page on a refresh clears the list and shows the empty
                // state; on load-more it leaves the list and asks for the same page next time.
                if (doorRecordInfo.getData() != null && doorRecordInfo.getData().size() > 0) {
                    if (refresh) {
                        records.clear();
                        records.addAll(doorRecordInfo.getData());
                    } else {
                        records.addAll(doorRecordInfo.getData());
                    }
                    //设置records中每一条数据是否是 头
                    if (records != null && records.size() > 0) {
                        lastDay = "";
                        for (int i = 0; i < records.size(); i++) {
                            String dayTemp = formatDay(records.get(i).getCreated_at() * 1000L);
                            LogUtil.e("dayTemp: "+dayTemp+"  day: "+lastDay+"  position: "+i);
                            if (!TextUtils.equals(dayTemp,lastDay)) {
                                records.get(i).setHead(true);
                            }
                            lastDay = dayTemp;
                        }
                    }

                    lastPage = doorRecordInfo.getLast_page();
                    adapter.notifyDataSetChanged();
                    // Both finish calls run because one callback serves refresh and load-more, and
                    // only one of them is in progress.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    emptyText.setVisibility(View.GONE);
                } else {
                    if (refresh) {
                        records.clear();
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_record);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                    } else {
                        DoorRecordActivity.this.pageIndex--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                LoadingDialog.hideLoading();
            }

            @Override
            public void onFail(Object url, int error, String msg) {
                LoadingDialog.hideLoading();
                // A failed request is handled like an empty page: refresh shows the empty state,
                // and load-more restores the page counter.
                if (refresh) {
                    records.clear();
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_record);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                } else {
                    DoorRecordActivity.this.pageIndex--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 将时间转换为天 比如：10
     */

    public static String formatDay(long time) {
        // Returns the two-digit day of month, such as "05", in the default time zone; it is used
        // only to compare neighbouring records.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(date);
    }

    /**
     * 将时间转换为时间 比如：10：00
     */

    public static String formatHour(long time) {
        // Uses a 24-hour clock, so a record at one in the afternoon shows as 13:05, not 1:05.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * 根据时间判断是显示月日还是今昨
     */
    public String formatDate(long date) {
        String timeString = "";
        long delta = System.currentTimeMillis() - date;
        // 259200000 ms is 3 × 86400000, so three days; older records use the date pattern from the
        // time_type1 string resource.
        if (delta > 259200000L) {//三天以前显示正常日期
            Date date2 = new Date(date);
            SimpleDateFormat sdf = new SimpleDateFormat(getStringRes(R.string.time_type1));
            timeString = sdf.format(date2);
        } else {//三天内显示今天、昨天或日期
            // Within three days, "today" and "yesterday" come from the difference in local
            // calendar days, so the last day of a month is "yesterday" on the 1st.
            long now = System.currentTimeMillis();
            TimeZone zone = TimeZone.getDefault();
            // Adding the zone offset before dividing by 86400000 turns UTC milliseconds into local
            // day numbers; at 00:30 local time, a record from 23:50 the night before is 40 minutes
            // old but one local day earlier, so temp is 1.
            long temp = (now + zone.getOffset(now)) / 86400000L - (date + zone.getOffset(date)) / 86400000L;
            if (temp == 0) {//今天
                timeString = getStringRes(R.string.today);
            } else if (temp == 1) {//昨天
                timeString = getStringRes(R.string.yesterday);
            } else {
                // A record two local days back still falls inside the three-day window and gets
                // the dated format here.
                Date date2 = new Date(date);
                SimpleDateFormat sdf = new SimpleDateFormat(getStringRes(R.string.time_type1));
                timeString = sdf.format(date2);
            }
        }
        return timeString;
    }

    private void togglePopup() {
        // A non-null popupWindow means the popup is open; every dismiss sets it back to null, so
        // the next tap builds a fresh popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            createPopup();
            popupWindow.showAtLocation(rightText, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void createPopup() {
        // Inflated with no parent, so the popup's full-screen size comes from the PopupWindow
        // constructor; the true argument makes the popup focusable.
        popupRoot = (RelativeLayout) getLayoutInflater().inflate(R.layout.popu_view, null, false);
        popupWindow = new PopupWindow(popupRoot,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root dismisses the popup, and returning false leaves
                // the event unconsumed.
                if (popupRoot != null && popupRoot.isShown()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        popupText1 = (TextView) popupRoot.findViewById(R.id.popu_view1);
        popupText2 = (TextView) popupRoot.findViewById(R.id.popu_view2);
        popupText3 = (TextView) popupRoot.findViewById(R.id.popu_view3);
        popupImage1 = (ImageView) popupRoot.findViewById(R.id.popu_view1_img);
        popupImage2 = (ImageView) popupRoot.findViewById(R.id.popu_view2_img);
        popupImage3 = (ImageView) popupRoot.findViewById(R.id.popu_view3_img);
        if (monthTabs.size() == 3) {
            popupText1.setText(monthTabs.get(0).nameRes);
            popupText2.setText(monthTabs.get(1).nameRes);
            popupText3.setText(monthTabs.get(2).nameRes);
        }
        // Passing false only moves the check mark to the current month, without reloading.
        selectTab(tabIndex, false);
        popupText1.setOnClickListener(this);
        popupText2.setOnClickListener(this);
        popupText3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.popu_view1:
                tabIndex = 0;
                selectTab(tabIndex, true);
                break;
            case R.id.popu_view2:
                tabIndex = 1;
                selectTab(tabIndex, true);
                break;
            case R.id.popu_view3:
                tabIndex = 2;
                selectTab(tabIndex, true);
                break;
            case R.id.text_bar_right:
                // The 70 dp offset is converted to pixels once and then kept.
                if(popupOffset==0){
                    popupOffset = AppUtils.dp2px(DoorRecordActivity.this,70);
                }
                togglePopup();
                break;
        }
    }

    /**
     * With post true, the bar text, paging reset and reload run before the popup closes; with post
     * false, only the check icons change. The icon switch needs the popup views, so it can only
     * run after createPopup has found them.
     */
    private void selectTab(int index, boolean post) {
        if (post) {
            if (monthTabs.size() == 3) {
                rightText.setText(monthTabs.get(index).nameRes);
            }
            lastDay = "";
            pageIndex = 1;
            LoadingDialog.showLoading(this);
            loadRecords(1, 30, true);
            if (popupRoot != null && popupRoot.isShown()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        switch (index) {
            case 0:
                popupImage1.setVisibility(View.VISIBLE);
                popupImage2.setVisibility(View.GONE);
                popupImage3.setVisibility(View.GONE);
                break;

            case 1:
                popupImage1.setVisibility(View.GONE);
                popupImage2.setVisibility(View.VISIBLE);
                popupImage3.setVisibility(View.GONE);
                break;

            case 2:
                popupImage1.setVisibility(View.GONE);
                popupImage2.setVisibility(View.GONE);
                popupImage3.setVisibility(View.VISIBLE);
                break;
        }
    }
}

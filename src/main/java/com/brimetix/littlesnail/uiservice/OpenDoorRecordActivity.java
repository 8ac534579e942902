/*
 * Lists a lock's open-door records from the server page by page, after first pushing the lock's
 * own log entries up to the server. loadLockLogs, started from initListener, reads the lock log
 * over Bluetooth, posts each entry of a known kind as a new record, counts outstanding uploads,
 * and when they all settle, or nothing was read, or the read failed, sends message 1 to
 * refreshHandler, which reloads page one. loadRecords fetches ten records per page into the shared
 * records list; pull-to-refresh clears it and restarts at page one, and load-more appends the next
 * page while currentPage does not exceed lastPage. The adapter binds each record with its type,
 * remark, hour, and a date header only where the date changes.
 */
package com.brimetix.littlesnail.uiservice;

import android.os.Handler;
import android.os.Message;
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
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uiservice.beans.LockLogBean;
import com.brimetix.littlesnail.uiservice.beans.OpenDoorRecordBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenDoorRecordActivity extends TitleBarActivity {
    private RecyclerView recyclerView;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<OpenDoorRecordBean.DataBean> adapter;

    private BluetoothLockBean lockBean;
    private BluetoothLockManager lockManager;
    /**
     * Last page number reported by the server, updated only from non-empty responses; starts at 1.
     */
    private int lastPage = 1;
    /**
     * Next page to request: each successful load increments it, so after page 1 arrives it is 2,
     * and a refresh resets it to 1.
     */
    private int currentPage = 1;

    private List<OpenDoorRecordBean.DataBean> records = new ArrayList<>();
    /**
     * Created as a field on the main thread with its looper, so message 1 sent from Bluetooth or
     * upload callbacks runs the reload there; the reload does the same as pull-to-refresh.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    currentPage = 1;
                    refreshLayout.setNoMoreData(false);
                    loadRecords(false, true, currentPage);
                    break;
            }
        }
    };
    /**
     * Number of uploads still waiting for a reply; it rises once per posted entry and falls in
     * both the success and failure callbacks.
     */
    private int upLockLogSize = 0;
    /**
     * Default remark is the user's phone; a password entry uses its password as its own remark
     * instead, and later entries keep the phone.
     */
    private String remark = (String) LSSpUtil.get("user_phone", "");

    @Override
    public void initView() {
        setContentView(R.layout.activity_opendoorrecord);
        setTitleText(getString(R.string.lockopendoor_record));
    }

    @Override
    public void initData() {
        // Every request URL uses this lock's uid, so the "key" extra must be present.
        lockBean = (BluetoothLockBean) getIntent().getParcelableExtra("key");

        recyclerView = (RecyclerView) findViewById(R.id.recy_doorlockmanager);

        //empty
        emptyLayout = (LinearLayout) findViewById(R.id.empty_doorlockmanager);
        emptyText = (TextView) findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.lockopendoor_empty));


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRecords(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with lastPage 3 and currentPage 3 after two loads, page 3 is requested;
                // once it succeeds currentPage is 4 and the next pull ends with no more data.
                if (lastPage >= currentPage) {
                    loadRecords(false, false, currentPage);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60f);

        // getList
        loadRecords(true, true, 1);

    }

    /**
     * showLoading marks the first load, where an empty or failed result shows the empty view;
     * clearData replaces the list instead of appending. The reply is parsed into
     * OpenDoorRecordBean and the adapter built in initListener is notified, so that adapter must
     * exist by the time a reply arrives.
     */
    public void loadRecords(final boolean showLoading, final boolean clearData, int page) {
        requestNetwork(OkHttpUtil.GET, ApiUrls.LOCK_RECORD + "/" + lockBean.getLock_uid() + "?page=" + page + "&size=10", null, new HttpCallBack<OpenDoorRecordBean>() {
            @Override
            public void onSuccess(Object tag, int code, OpenDoorRecordBean recordBean) {
                // Incremented even for an empty page, so a further load-more asks for the page
                // after it.
                currentPage++;
                if (clearData) {
                    records.clear();
                }
                // An empty page keeps the previous lastPage; on an empty refresh the list is
                // cleared but the empty view is left as it was, since it is only shown on the
                // first load.
                if (recordBean != null && recordBean.getData() != null && recordBean.getData().size() > 0) {
                    lastPage = recordBean.getLast_page();

                    hideEmpty();
                    records.addAll(recordBean.getData());
                } else {
                    if (showLoading) {
                        showEmpty();
                    }
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LogUtil.e("onFail");
                // On the first load only the empty view is shown; later failures show a toast and
                // stop the refresh or load-more indicator.
                if (showLoading) {
                    showEmpty();

                } else {
                    showToast(getStringRes(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // Initialised here before loadLockLogs asks for the log; loadLockLogs looks the manager up
        // again with the same call.
        lockManager = BluetoothLockManager.getBluetoothManager(this);
        lockManager.initBluetoothLockManager();

        //上传锁端数据
        loadLockLogs();

        // The adapter is given the records list itself, so changes made in loadRecords appear
        // after notifyDataSetChanged.
        adapter = new CommonAdapter<OpenDoorRecordBean.DataBean>(this, R.layout.item_opendoor_record, records) {
            @Override
            protected void convert(ViewHolder holder, final OpenDoorRecordBean.DataBean object, final int position) {
                bindRecord(holder, object, position);
            }

            protected void bindRecord(ViewHolder holder, final OpenDoorRecordBean.DataBean object, final int position) {
                TextView textMsg = holder.getView(R.id.text_msg);
                TextView textName = holder.getView(R.id.text_name);
                TextView textTime = holder.getView(R.id.text_time);
                // created_at is parsed as a number; a non-numeric value throws here.
                String time = Utils.stampTofromatDatemes(Long.parseLong(object.getCreated_at()));
                // The date header shows only when this record's formatted date differs from the
                // one before it: of two neighbours with equal strings the first shows it and the
                // second hides it; position 0 always shows it.
                if (position > 0) {
                    OpenDoorRecordBean.DataBean data = records.get(position - 1);
                    String timeP = Utils.stampTofromatDatemes(Long.parseLong(data.getCreated_at()));
                    if (time.equals(timeP)) {
                        textTime.setVisibility(View.GONE);
                    } else {
                        textTime.setVisibility(View.VISIBLE);
                        textTime.setText(time);
                    }
                } else {
                    textTime.setVisibility(View.VISIBLE);
                    textTime.setText(time);
                }


                textName.setText(object.getLr_remark());
                int lr_type = object.getLr_type();
                // Any lr_type outside 1 to 4 falls back to the app-unlock text, the same as 1.
                String type = getStringRes(R.string.openlock_app);
                if (lr_type == 1) {
                    type = getStringRes(R.string.openlock_app);
                } else if (lr_type == 2) {
                    type = getStringRes(R.string.openlock_pwd);

                } else if (lr_type == 3) {
                    type = getStringRes(R.string.openlock_iccard);
                } else if (lr_type == 4) {
                    type = getStringRes(R.string.openlock_finger);
                }
                // The hour helper receives created_at multiplied by 1000, while the date helper
                // above receives it unchanged.
                textMsg.setText(Utils.getHourFromTime(Long.parseLong(object.getCreated_at()) * 1000) + " " + type);
            }


        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * 从锁端获取锁端数据
     */
    private void loadLockLogs() {
        // Reset so the count reflects only this run's uploads.
        upLockLogSize = 0;
        final BluetoothLockManager lockManager = BluetoothLockManager.getBluetoothManager(this);
        lockManager.getLockLog(OpenDoorRecordActivity.this, lockBean, new BlueLockMangerCallBack.onGetLockLogCallBack() {
            @Override
            public void getLockLogesucc(String data) {
                //解析锁端数据
                List<LockLogBean> logs = NetDataFormat.getDataByT(data, new HttpDataType<List<LockLogBean>>() {
                });
                // A null or empty log skips uploading and goes straight to the reload.
                if (logs == null || logs.size() == 0) {
                    refreshHandler.sendEmptyMessage(1);
                    return;
                }

                for (int i = 0; i < logs.size(); i++) {

                    LockLogBean logBean = logs.get(i);
                    // 开门类型	（1：app开锁； 2：密码开锁；3:发卡开锁；4:录指纹开锁）
                    String lr_type = null;
                    String logRemark = remark;
                    // Only record types 4, 17 and 20 are uploaded, as lr_type 2, 3 and 4; any
                    // other type is skipped by continue and neither counted nor posted. For type 4
                    // the entry's password becomes its remark.
                    switch (logBean.getRecordType()) {
                        case 4:
                            lr_type = "2";
                            logRemark = logBean.getPassword();
                            break;
                        case 17:
                            lr_type = "3";
                            break;
                        case 20:
                            lr_type = "4";
                            break;
                        default:
                            continue;

                    }


                    // Counted before the POST starts, so a reply cannot bring the count down for
                    // an entry that was not yet added.
                    upLockLogSize++;
                    Map<String, String> map = new HashMap<>();
                    map.put("lock_id", lockBean.getLock_uid());
                    map.put("lr_type", lr_type);
                    // operateDate is divided by 1000 and passed as text to Utils.stampToDate; for
                    // example 5000123 becomes "5000".
                    map.put("created_at", Utils.stampToDate((logBean.getOperateDate() / 1000) + ""));
                    map.put("lr_remark", logRemark);
                    requestNetwork(OkHttpUtil.POST, ApiUrls.LOCK_RECORD, map, new HttpCallBack() {
                        @Override
                        public void onSuccess(Object tag, int code, Object data) {
                            // Success and failure are treated alike: whichever outstanding upload
                            // replies last, in any order, triggers one reload.
                            upLockLogSize--;
                            if (upLockLogSize == 0) {
                                refreshHandler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onFail(Object tag, int code, String msg) {
                            upLockLogSize--;
                            if (upLockLogSize == 0) {
                                refreshHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                }
            }

            @Override
            public void getLockLogfail(String msg) {
                // A failed Bluetooth read still reloads the server list, so the page-one load is
                // repeated without any uploads.
                refreshHandler.sendEmptyMessage(1);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

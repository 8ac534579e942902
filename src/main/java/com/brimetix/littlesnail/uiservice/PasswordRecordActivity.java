/*
 * Lists the passwords recorded on the server for the lock passed as "key", ten per page, with
 * pull-to-refresh, load-more and deletion by long press. loadPasswordRecords fetches a page,
 * appends it to passwordRecords (clearing first on a refresh) and notifies the adapter, which
 * shares that list. currentPage, advanced after every successful load, and lastPage, taken from
 * the server, decide when load-more stops. Deleting removes the password from the lock over
 * Bluetooth first, then sends an HTTP DELETE for the record's uid and reloads from page 1; a
 * failed DELETE is stored as a NoNetRequest through DbService_NoNet.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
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
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.NameConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.uiservice.beans.PasswordRecordInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙密码记录的页面
 */
public class PasswordRecordActivity extends TitleBarActivity {

    private RecyclerView recyclerView;
    BluetoothLockManager bluetoothManager;
    private CommonAdapter<PasswordRecordInfo.DataBean> adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private NameConfirmDialog dialog;
    private BluetoothLockBean lockBean;
    private SmartRefreshLayout refreshLayout;
    /**
     * Updated only from a non-empty response, so it keeps its last value when a page comes back
     * empty.
     */
    private int lastPage = 1;//最后一页的页码
    /**
     * The next page to request: it starts at 1, is reset to 1 before each reload and is
     * incremented on every successful load.
     */
    private int currentPage = 1;//记录当前页

    /**
     * 存储数据集合
     */
    private List<PasswordRecordInfo.DataBean> passwordRecords = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.password_record));
        lockBean = getIntent().getParcelableExtra("key");
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        emptyText = findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.password_empty));
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets paging and clears any no-more-data flag from an earlier load-more, then
                // reloads page 1 without the loading dialog; the list itself is cleared only when
                // the response arrives.
                currentPage = 1;//当前的页数,一开始设置成1
                refreshLayout.setNoMoreData(false);
                loadPasswordRecords(false, true,currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // With lastPage 3, after pages 1, 2 and 3 have loaded currentPage is 4, so the
                // next load-more finishes with no more data instead of requesting page 4.
                if (lastPage >= currentPage) {
                    loadPasswordRecords(false, false,currentPage);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        ZGHLHeader refreshHeader = new ZGHLHeader(this);
        refreshLayout.setRefreshHeader(refreshHeader);
        ClassicsFooter refreshFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    public void initListener() {
        // The first load shows the loading dialog and, if the page is empty or fails, the empty
        // layout.
        loadPasswordRecords(true, true,currentPage);
        bluetoothManager = BluetoothLockManager.getBluetoothManager(this);
        bluetoothManager.initBluetoothLockManager();

        /**
         * 设置的适配并显示出来
         */
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<PasswordRecordInfo.DataBean>(this, R.layout.item_password_record, passwordRecords) {
            @Override
            protected void convert(ViewHolder holder, PasswordRecordInfo.DataBean dataBean, int position) {
                bindView(holder, dataBean, position);
            }

            // Each row shows the password, a range from created_at to lp_expired (each passed as a
            // string to Utils.stampToDate_noseconds and joined by the R.string.to text), and a
            // badge chosen by lp_type; other lp_type values set no badge background.
            protected void bindView(final ViewHolder holder, final PasswordRecordInfo.DataBean dataBean, final int position) {
                holder.setText(R.id.item_passwordrecord_pwd, dataBean.getLp_password());
                holder.setText(R.id.item_passwordrecord_date, Utils.stampToDate_noseconds(dataBean.getCreated_at() + "") + getStringRes(R.string.to) + Utils.stampToDate_noseconds(dataBean.getLp_expired() + ""));

                if (dataBean.getLp_type() == 1) {//限时密码
                    holder.setBackgroundRes(R.id.item_passwordrecord_type, R.drawable.pwd_record_limit);
                } else if (dataBean.getLp_type() == 2) {//单次密码
                    holder.setBackgroundRes(R.id.item_passwordrecord_type, R.drawable.pwd_record_single);
                }

                //长点击删除密码的操作
                holder.getView(R.id.item_passwordrecord_relat).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // One dialog is created lazily and reused; its listener is replaced on
                        // every long press, so confirm acts on the row pressed last.
                        if (dialog == null) {
                            dialog = new NameConfirmDialog(PasswordRecordActivity.this);
                        }
                        dialog.showWithName(getStringRes(R.string.delet_pwd));
                        dialog.setListener(new NameConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                                dialog.dismissDialog();
                                // The record is read back from passwordRecords by the row's bound
                                // position, and its password and uid are passed to deletePassword.
                                PasswordRecordInfo.DataBean bean = passwordRecords.get(position);
                                String password = bean.getLp_password();
                                deletePassword(password, bean.getUid());
                            }
                        });
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * 删除密码
     */
    private void deletePassword(String password, final String uid) {
        //判断蓝牙是否打开
        bluetoothManager.applicationPermission(this);
        // Deletion needs location permission and Bluetooth on; without permission it only requests
        // it, and with Bluetooth off it only shows a toast, so the user must long-press again
        // afterwards.
        final boolean ispermission = ZGPermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);//ACCESS_COARSE_LOCATION权限
        if(ispermission){
            if (bluetoothManager.isBTDeviceEnabled(this)) {
                LoadingDialog.showLoadingWithMessage(this, getStringRes(R.string.data_updata));
                // The lock is changed first; the server record is deleted only from
                // deletpasswordsucc, while a lock failure just hides the dialog and shows a fixed
                // failure toast without using message.
                bluetoothManager.deletpassword(this, lockBean, password, new BlueLockMangerCallBack.onDeletPasswordCallBack() {
                    @Override
                    public void deletpasswordsucc() {
                        PasswordRecordActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                final Map map = new HashMap();
                                // The record's uid is appended to the lock password URL, and the
                                // empty map is sent as parameters.
                                requestNetwork(OkHttpUtil.DELETE, ApiUrls.LOCK_PASSWORD_URL + "/" + uid, map, new HttpCallBack<String>() {
                                    @Override
                                    public void onSuccess(Object requestCode, int state, String object) {
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.deletesucc));

                                        // After a successful delete the list is reloaded from page
                                        // 1 with the loading dialog, as on first open.
                                        currentPage = 1;
                                        refreshLayout.setNoMoreData(false);
                                        loadPasswordRecords(true, true,currentPage);
                                    }

                                    @Override
                                    public void onFail(Object requestCode, int stateCode, String errInfo) {
                                        LoadingDialog.hideLoading();
                                        showToast(getStringRes(R.string.lock_nonet));
                                        // The stored request carries the saved login token, the
                                        // empty map as JSON, the password-delete URL with the uid
                                        // appended, and the DELETE method.
                                        NoNetRequest noNetRequest = new NoNetRequest();
                                        String head = (String) LSSpUtil.get("login_token", "");
                                        noNetRequest.setHead(head);
                                        noNetRequest.setMap(NetDataFormat.toJSONString(map).toString());
                                        noNetRequest.setUrl(ApiUrls.PASSWORD_DELETE_URL + "/" + uid);
                                        noNetRequest.setRequesttype("DELETE");
                                        DbService_NoNet dbService_noNet = new DbService_NoNet(PasswordRecordActivity.this);
                                        dbService_noNet.saveNoNetRequest(noNetRequest);
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void deletpasswordfail(String message) {
                        PasswordRecordActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.hideLoading();
                                showToast(getStringRes(R.string.deletefail));
                            }
                        });
                    }
                });
            } else {
                showToast(getStringRes(R.string.open_bluetooth));
            }
        }else{
            PermissionHelper.getInstance().requestLocationPermission(PasswordRecordActivity.this);// 检测是否有获取权限
        }
    }

    /**
     * 网络请求，显示密码记录
     *
     * @param isshowloading 是否显示圆圈
     * @param isrefresh     如果是下拉刷新,清空数据集合,后面,不清空
     */
    private void loadPasswordRecords(final boolean isshowloading, final boolean isrefresh, int page) {
        // isshowloading also decides whether an empty or failed result shows the empty layout;
        // isrefresh decides whether the list is cleared before the page is added.
        if (isshowloading) {
            LoadingDialog.showLoadingWithMessage(this, "");
        }

        Map map = new HashMap();
        map.put("page", page + "");//当前的页数
        // Page size is fixed at 10 and sent as a string along with the page number.
        map.put("size", "10");//设置多少条数据

        //请求密码记录
        requestNetwork(OkHttpUtil.GET, ApiUrls.LOCK_PASSWORD_URL + "/" + lockBean.getLock_uid(), map, new HttpCallBack<PasswordRecordInfo>() {
            @Override
            public void onSuccess(Object requestCode, int state, PasswordRecordInfo object) {
                // Incremented before the data is checked, so an empty page also advances the
                // counter.
                currentPage++;//下一次请求的页数
                if (isshowloading) {
                    LoadingDialog.hideLoading();
                }
                // Clearing happens only when the new page arrives, so old rows stay visible while
                // a pull-to-refresh is running.
                if (isrefresh) {
                    passwordRecords.clear();
                }
                if (object != null && object.getData() != null && object.getData().size()>0) {
                    lastPage = object.getLast_page();

                    emptyLayout.setVisibility(View.GONE);
                    //把一页的数据添加到总的存储的集合中
                    passwordRecords.addAll(object.getData());
                } else {
                    // Without the loading dialog, as in pull-to-refresh or load-more, an empty
                    // page leaves the empty layout as it was.
                    if (isshowloading) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Both finish calls run after every successful load, whichever of refresh or
                // load-more started it; the adapter is then told the whole list changed.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object requestCode, final int stateCode, String errInfo) {

                // On a failed load-more, both the refresh state and the load-more state are
                // finished.
                if (isshowloading) {
                    // A failed first load or post-delete reload only hides the dialog and shows
                    // the empty layout; the rows already in passwordRecords are not cleared.
                    LoadingDialog.hideLoading();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Paging state is unchanged, so a later load-more requests the same page
                    // again.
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
}

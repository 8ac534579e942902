/*
 * Shows the user's door locks in a pull-to-refresh list and keeps a copy of them in a local lock
 * database. The list comes from the lock-list endpoint. initView finds the views and sets up the
 * refresh listener, and initData builds the adapter and starts the first load with a loading
 * dialog. loadLockList refills the shared lockList in place, turns dotted version strings into
 * JSON and rewrites the database; if the first load fails, it shows the cached rows instead.
 * Pull-to-refresh and some EventBus codes reload the list without a dialog, and tapping a row
 * opens DoorRoomActivity for that lock.
 */
package com.brimetix.littlesnail.uiservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.dao.DbService_BluetooLock;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DoorManagerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<BluetoothLockBean> adapter;
    DbService_BluetooLock dbService;
    /**
     * The adapter is built on this same list, so every load clears or appends to it in place and
     * then calls notifyDataSetChanged; replacing the reference would leave the adapter showing the
     * old list.
     */
    private List<BluetoothLockBean> lockList = new ArrayList<>();
    /**
     * One static instance is shared by every getInstance caller, so the fragment and its fields
     * outlive a single screen.
     */
    private static DoorManagerFragment instance;
    private View statusBarView;
    private TextView statusBarText;
    private LinearLayout emptyView;

    /**
     * Synchronized, so callers racing on the first call still get the same object.
     */
    public final static synchronized DoorManagerFragment getInstance() {
        if (instance == null) {
            instance = new DoorManagerFragment();
        }
        return instance;
    }

    /**
     * Kept empty because the first load is started from initData.
     */
    @Override
    public void lazyLoad() {

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doormanager, container, false);
    }

    @Override
    public void initView(View mContainerView) {
        // Stays 0 when there are no arguments or no "main" key, and 0 is the case that shows this
        // fragment's own status-bar spacer and title text.
        int main = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            main = bundle.getInt("main");
        }
        emptyView = (LinearLayout) mContainerView.findViewById(R.id.empty_doorlockmanager);
        statusBarView = (View) mContainerView.findViewById(R.id.status_bar);
        statusBarText = (TextView) mContainerView.findViewById(R.id.status_bar_tv);
        if (main == 0) {
            statusBarView.setVisibility(View.VISIBLE);
            // -1 means the height has not been measured yet; the first fragment to get here
            // measures it and stores it on MainActivity, and later ones just apply the stored
            // value.
            if (MainActivity.statusBarHeight == -1) {
                initStatusBar();
            } else {
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
                mLayoutParams.height = MainActivity.statusBarHeight;
                statusBarView.setLayoutParams(mLayoutParams);
            }
            statusBarText.setVisibility(View.VISIBLE);
        }


        recyclerView = (RecyclerView) mContainerView.findViewById(R.id.recy_doormanager);
        emptyView = (LinearLayout) mContainerView.findViewById(R.id.empty_doorlockmanager);
        refreshLayout = (SmartRefreshLayout) mContainerView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With exactly two tabs, a pull first checks the user's room info through
                // checkRoomAndLoad; otherwise it reloads the list directly with no loading dialog.
                if (MainActivity.tabCount == 2) {
                    checkRoomAndLoad();
                } else {
                    loadLockList(false);
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(getActivity()));
        refreshLayout.setHeaderHeight(60);
    }

    private void initStatusBar() {
        // Above KitKat the height comes from the system "status_bar_height" dimension; if that
        // resource id is 0 nothing is stored, so the value stays -1 and the next fragment tries
        // again. On KitKat and below the stored height is 0, but this spacer's layout params are
        // not changed here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                MainActivity.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
                mLayoutParams.height = MainActivity.statusBarHeight;
                statusBarView.setLayoutParams(mLayoutParams);
            }
        } else {
            MainActivity.statusBarHeight = 0;
        }
    }

    @Override
    public void initData() {
        dbService = new DbService_BluetooLock(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row binds one BluetoothLockBean into item_door_manager through bindLock.
        adapter = new CommonAdapter<BluetoothLockBean>(getActivity(),
                R.layout.item_door_manager, lockList) {
            @Override
            protected void convert(ViewHolder holder, BluetoothLockBean model, int pos) {
                bindLock(holder, model, pos);
            }

            protected void bindLock(ViewHolder holder, BluetoothLockBean model, int pos) {
                // The title uses the alias and falls back to the lock name when the alias is
                // empty. When is_manager is "Y", a coloured suffix is added as HTML, so the text
                // goes through Html.fromHtml instead of setText.
                String room_alias = model.getLock_alias();
                if (TextUtils.isEmpty(room_alias)) {
                    room_alias = model.getLock_name();
                }
                if ("Y".equals(model.getIs_manager())) {
                    String title = room_alias + "<font color='#618eff'>(管理员)</font>";
                    TextView tvTitle = (TextView) holder.getView(R.id.item_doormang_title);
                    tvTitle.setText(Html.fromHtml(title));
                } else {
                    holder.setText(R.id.item_doormang_title, room_alias);
                }
                // A ul_type of "1" shows the item_doormang_everdate view and hides the date. Any
                // other value shows a range built from ul_stime and ul_etime, formatted by
                // Utils.stampToDate_notime and joined with R.string.todate.
                if (TextUtils.equals("1", model.getUl_type())) {
                    holder.setVisible(R.id.item_doormang_everdate, true);
                    holder.setVisible(R.id.item_doormang_date, false);
                } else {
                    holder.setVisible(R.id.item_doormang_everdate, false);
                    holder.setVisible(R.id.item_doormang_date, true);
                    holder.setText(R.id.item_doormang_date, Utils.stampToDate_notime(model.getUl_stime()) + getResString(R.string.todate) + Utils.stampToDate_notime(model.getUl_etime()));
                }
                String power = model.getLock_power();
                // An empty power string leaves the battery views untouched. Otherwise the value is
                // shown as a percentage, and 20 or below picks the red icons: "15" shows "15%" in
                // red, while "21" shows "21%" in blue.
                if (!TextUtils.isEmpty(power)) {
                    int pow = Integer.parseInt(power);
                    holder.setText(R.id.item_doormang_battery_tv, pow + "%");
                    if (pow <= 20) {
                        // 电池电量
                        holder.setBackgroundRes(R.id.item_doormang_img, R.drawable.mensuo_red_icon);
                        holder.setBackgroundRes(R.id.item_doormang_battery, R.drawable.battery_red_icon);
                    } else {
                        holder.setBackgroundRes(R.id.item_doormang_img, R.drawable.mensuo_blue_icon);
                        holder.setBackgroundRes(R.id.item_doormang_battery, R.drawable.battery_blue_icon);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(getActivity(), DoorRoomActivity.class);
                // The cast needs BluetoothLockBean to be Parcelable, since the clicked lock goes
                // to DoorRoomActivity as the "key" extra.
                intent.putExtra("key", (Parcelable) lockList.get(position));
                getActivity().startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int poisition) {
                return false;
            }
        });
        // Passing true shows the dialog, and on failure it also picks the branch that falls back
        // to the database cache.
        loadLockList(true);
    }

    /**
     * Requests page 1 with up to 100 locks. showLoading controls the dialog and also chooses
     * between the cache fallback and a toast when the request fails.
     */
    public void loadLockList(final boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showLoadingWithMessage(getActivity(), "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "100");
        requestHttp(OkHttpUtil.GET, ApiUrls.LOCK_LIST, params, new HttpCallBack<String>() {
            public void onSuccess(Object tag, int statusCode, String t) {
                if (showLoading) {
                    LoadingDialog.hideLoading();
                }
                // The list is cleared before parsing, so if the response fails to parse the list
                // ends up empty, and the refresh is still finished and the adapter still notified
                // below.
                lockList.clear();
                try {
                    JSONObject json = new JSONObject(t);
                    String str = json.getJSONArray("data").toString();
                    List<BluetoothLockBean> list = (List<BluetoothLockBean>) NetDataFormat.getDataByT(str, new HttpDataType<List<BluetoothLockBean>>() {
                    });
                    for (int j = 0; j < list.size(); j++) {
                        String version = list.get(j).getLock_version();
                        try {
                            // Turn a dotted version string into its JSON form
                            if (version.contains(".")) {
                                // Five dot-separated parts become JSON fields in order:
                                // "1.2.3.4.5" gives protocolType "1", protocolVersion "2", scene
                                // "3", groupId "4" and orgId "5". With fewer than five parts or a
                                // null version, an exception is thrown and swallowed before
                                // setLock_version, so that lock keeps its original string.
                                String[] arrVersion = version.split("\\.");
                                JSONObject object = new JSONObject();
                                object.put("protocolType", arrVersion[0]);
                                object.put("protocolVersion", arrVersion[1]);
                                object.put("scene", arrVersion[2]);
                                object.put("groupId", arrVersion[3]);
                                object.put("orgId", arrVersion[4]);
                                list.get(j).setLock_version(object.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A non-empty result replaces the whole cache: all stored locks are deleted
                    // and then the new list is saved. An empty result leaves the cache as it was
                    // and only shows the empty view.
                    if (list != null && list.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        lockList.addAll(list);
                        dbService.deleteAllBluetoothLock();
                        if (lockList != null && lockList.size() > 0) {

                            dbService.saveBluetoothLockBeanList(lockList);
                        }
                    }
                    if (lockList != null && lockList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run after the try block on every success path, so the pull indicator stops
                // even when parsing failed.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            // On a first load, the empty view is shown and then hidden again if the database holds
            // locks, which are appended to lockList. On a refresh, the current rows stay and only
            // a toast is shown.
            public void onFail(Object tag, int errorCode, String errorMsg) {
                if (showLoading) {
                    LoadingDialog.hideLoading();
                    emptyView.setVisibility(View.VISIBLE);
                    List<BluetoothLockBean> dataList = dbService.getBluetoothLockRequestList();
                    if (dataList != null && dataList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        lockList.addAll(dataList);
                        adapter.notifyDataSetChanged();
                        // setNoMoreData(true) is only undone by the reset in onEventMainThread, so
                        // later pulls keep this state until one of those events arrives.
                        refreshLayout.setNoMoreData(true);//有数据不显示
                    }
                } else {

                    showToast(getResString(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {

        // Codes 12002, 14003, 14004 and 14005 all do the same thing: reset the no-more-data flag
        // and reload silently. Any other code is ignored.
        switch (event.getCode()) {
            case 12002:
                refreshLayout.setNoMoreData(false);//恢复没有更多数据的原始状态
                loadLockList(false);
                break;
            case 14003:
                refreshLayout.setNoMoreData(false);//恢复没有更多数据的原始状态
                loadLockList(false);
                break;
            case 14004:
                refreshLayout.setNoMoreData(false);//恢复没有更多数据的原始状态
                loadLockList(false);
                break;
            case 14005:
                refreshLayout.setNoMoreData(false);//恢复没有更多数据的原始状态
                loadLockList(false);
                break;
        }
    }

    /**
     * Asks for the user's room info with no parameters. The list is reloaded only when the room
     * uid is empty and more than one lock is counted: an empty uid with 2 locks reloads, but an
     * empty uid with 1 lock posts the event instead.
     */
    private void checkRoomAndLoad() {

        Map<String, String> params = new HashMap<>();
        requestHttp(OkHttpUtil.GET, ApiUrls.USER_ROOM_INFO,
                params, new HttpCallBack<MainData>() {
                    public void onSuccess(Object tag, int statusCode, MainData mainData) {
                        String roomId = mainData.getRoom().getUid();
                        int lockNum = mainData.getLock();
                        if (TextUtils.isEmpty(roomId) && lockNum > 1) {
                            loadLockList(false);
                        } else {
                            // This class has no case for code 10002, so this branch does not
                            // reload the list here; the event is left to other subscribers.
                            EventBus.getDefault().post(new EventBusBean(0, 10002, ""));
                        }
                    }

                    public void onFail(Object tag, int errorCode, String errorMsg) {

                        // A failed room check still reloads the list, so a pull always leads to a
                        // list request.
                        loadLockList(false);
                    }
                });
    }

}

/*
 * Lets the user turn do-not-disturb on or off for each room in the list passed in the "alarm"
 * intent extra, or for all of them at once. dndStates maps each room uid to its "Y"/"N" flag, and
 * the list rows read that map to draw their toggles, while allSilent records whether every room is
 * "Y" and decides what the header toggle sends. saveSingleAlarm and setAllAlarm fill the shared
 * alarms list and hand off to requestAlarmUpdate, which posts it as JSON. Local state changes only
 * after the server succeeds, and an event with code 12000 is then posted. initListener reads
 * allAlarmText, so initData must have run before it.
 */
package com.brimetix.littlesnail.uiservice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.TimeRangeDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uiservice.beans.RoomAlarm;
import com.brimetix.littlesnail.uiservice.beans.RoomInfo2T;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改房屋提醒单独修改
 */
public class ChangeRoomAlarmSingleActivity extends TitleBarActivity {

    /**
     * Replaced in initListener by the list from the intent; the adapter is built on that
     * replacement, so changes to its elements show in the rows.
     */
    private List<RoomInfo2T> rooms = new ArrayList<>();
    private RecyclerView recyclerView;
    private CommonAdapter<RoomInfo2T> adapter;
    private TextView allAlarmText;
    /**
     * Keyed by room uid, so a uid that appears twice keeps only the flag of its last occurrence;
     * "Y" means silenced.
     */
    private TreeMap<String, String> dndStates;
    /**
     * Starts true and is cleared only when some room is "N", so an empty room list leaves the
     * header shown as all silenced.
     */
    private boolean allSilent = true;
    /**
     * Request payload shared by both save paths; each path clears it first so a previous request's
     * entries are not resent.
     */
    private List<RoomAlarm> alarms = new ArrayList<>();
    /**
     * Counts bound rows that show "Y"; rebinding adds again until a successful save resets it to
     * 0, and it is only logged.
     */
    private int silentCount;
    private TimeRangeDialog verifyDialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_room_alarm);
        setTitleText(getStringRes(R.string.ser_notice_setting));
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.change_room_recyc);
        allAlarmText = findViewById(R.id.text_all_alarm);
        allAlarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header toggle inverts the current state: when every room is silenced, all
                // are set to "N", otherwise all to "Y".
                if (allSilent) {
                    // 当前是全部静音
                    setAllAlarm("N");
                } else {
                    setAllAlarm("Y");
                }
            }
        });

    }

    @Override
    public void initListener() {
        dndStates = new TreeMap<>();
        // getParcelableArrayListExtra returns null when the extra is absent, and the loop below
        // would then throw.
        rooms = getIntent().getParcelableArrayListExtra("alarm");
        for (int i = 0; i < rooms.size(); i++) {
            RoomInfo2T room = rooms.get(i);
            dndStates.put(room.getUid(), room.getUr_dnd());
            if (TextUtils.equals("N", room.getUr_dnd())) {
                allSilent = false;
            }
        }
        if (allSilent) {
            allAlarmText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_1_icon, 0, 0, 0);
        } else {
            allAlarmText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_0_icon_, 0, 0, 0);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<RoomInfo2T>(this, R.layout.item_change_room_alarm, rooms) {
            @Override
            protected void convert(ViewHolder holder, RoomInfo2T room, int position) {
                bindItem(holder, room, position);
            }

            // The toggle state comes from dndStates, not from room.getUr_dnd(), because a
            // single-room save updates only the map.
            protected void bindItem(ViewHolder holder, final RoomInfo2T room, final int position) {
                holder.setText(R.id.project_name, room.getProject_name() + "（" + room.getUr_identity_txt() + "）");
                holder.setText(R.id.building_and_room, room.getBuilding_name() + room.getRoom_name());
                // 显示勿扰时间
                if (!TextUtils.isEmpty(room.getUr_dnd_time())) {
                    holder.setText(R.id.silent_time, getStringRes(R.string.not_disturb_period) + " " + room.getUr_dnd_time());
                } else {
                    holder.setText(R.id.silent_time, "");
                }
                if ("Y".equals(dndStates.get(room.getUid()))) {
                    holder.setImageResource(R.id.set_silent, R.drawable.select_select_1_icon);
                    silentCount++;
                } else {
                    holder.setImageResource(R.id.set_silent, R.drawable.select_select_0_icon_);
                }
                LogUtil.e("count", silentCount + "");
                holder.setOnClickListener(R.id.set_silent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 如果当前是设置静音需要显示时间选择
                        if ("Y".equals(dndStates.get(room.getUid()))) {
                            saveSingleAlarm(position, room.getUid(), "N", "");
                        } else {
                            verifyDialog = new TimeRangeDialog(ChangeRoomAlarmSingleActivity.this);
                            verifyDialog.showTimeRange();
                            verifyDialog.setCallback(new TimeRangeDialog.TimeRangeCallback() {
                                @Override
                                public void onTimeRangeSelected(String time) {
                                    saveSingleAlarm(position, room.getUid(), "Y", time);
                                }
                            });
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a one-entry payload; dnd_time is set only for a non-empty time, so turning silence
     * off sends no period.
     */
    private void saveSingleAlarm(final int position, final String uid, final String dnd, final String time) {
        alarms.clear();
        RoomAlarm roomAlarm = new RoomAlarm(uid, dnd);
        if (!TextUtils.isEmpty(time)) {
            roomAlarm.setDnd_time(time);
        }
        alarms.add(roomAlarm);
        requestAlarmUpdate(false, dnd, uid, position, time);
    }

    private void setAllAlarm(final String dnd) {
        alarms.clear();
        for (int i = 0; i < rooms.size(); i++) {
            RoomAlarm alarm = new RoomAlarm(rooms.get(i).getUid(), dnd);
            alarms.add(alarm);
        }
        // The empty uid and position 0 are ignored on the isAll path.
        requestAlarmUpdate(true, dnd, "", 0, "");
    }

    private void requestAlarmUpdate(final boolean isAll, final String dnd, final String uid, final int position, final String time) {
        LoadingDialog.showLoading(this);
        // alarms is serialized now, so it can be refilled after this line without changing this
        // request's "dnds" parameter.
        String result = NetDataFormat.toJSONString(alarms);
        LogUtil.e("json", result);
        Map<String, String> params = new HashMap<>();
        params.put("dnds", result);
        requestNetwork(OkHttpUtil.POST, ApiUrls.ROOM_DND, params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object call, int code, String str) {
                silentCount = 0;
                // An all-rooms change writes the flag into both the map and each room model and
                // redraws the whole list.
                if (isAll) {
                    for (int i = 0; i < rooms.size(); i++) {
                        dndStates.put(rooms.get(i).getUid(), dnd);
                        rooms.get(i).setUr_dnd(dnd);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A single change stores the new period on the model so the row text updates,
                    // records the flag in the map only, and redraws just that row.
                    if (!TextUtils.isEmpty(time)) {
                        rooms.get(position).setUr_dnd_time(time);
                    }
                    dndStates.put(uid, dnd);
                    adapter.notifyItemChanged(position);
                }

                // Rechecks every room; with flags Y, Y, N the loop stops at the third room, so the
                // header shows unselected and the next header tap sends "Y".
                boolean flag = true;
                for (int i = 0; i < rooms.size(); i++) {
                    if (!"Y".equals(dndStates.get(rooms.get(i).getUid()))) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    allAlarmText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_1_icon, 0, 0, 0);
                    allSilent = true;
                } else {
                    allAlarmText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_select_0_icon_, 0, 0, 0);
                    allSilent = false;
                }
                // ChangeRoomAndRenewActivity reloads its room list when it receives code 12000.
                EventBus.getDefault().post(new EventBusBean<String>(0, 12000, ""));
                LoadingDialog.hideLoading();
            }

            @Override
            public void onFail(Object call, int code, String str) {
                LoadingDialog.hideLoading();
                showToast(str);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rooms = null;
        adapter = null;
        dndStates = null;
        allSilent = false;
        silentCount = 0;
    }

}

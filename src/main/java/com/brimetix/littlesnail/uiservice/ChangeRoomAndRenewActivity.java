/*
 * Fetches the user's rooms and shows them in one swipeable list: rooms that are still valid come
 * first, then a header row, then expired rooms. showRooms rebuilds the adapter's backing list
 * after each load and stores the room flagged as default through LSSpUtil, posting an event with
 * code 12001. Row taps can remove a non-default room with a PUT, open the records page to apply
 * for renewal, or, after confirmation, send a DELETE to the renewal endpoint. Each of these that
 * succeeds calls loadRooms again, and loadRooms hides the loading dialog. The alarm screen posts
 * an event with code 12000, which also triggers a reload.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.ConfirmDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uikeys.AllKeysRemarkActivity;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uiservice.beans.ChangeRoomInfo;
import com.brimetix.littlesnail.uiservice.beans.RoomInfo2T;
import com.brimetix.littlesnail.views.swipe.SwipeItemLayout;
import com.brimetix.littlesnail.views.swipe.SwipeMenuRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 切换房屋及续租界面
 */
public class ChangeRoomAndRenewActivity extends TitleBarActivity {

    private SwipeMenuRecyclerView recyclerView;
    private CommonAdapter<RoomInfo2T> adapter;
    /**
     * Adapter's backing list; after showRooms it holds the valid rooms, then the header row, then
     * the expired rooms.
     */
    public ArrayList<RoomInfo2T> expiredRooms = new ArrayList<>();
    /**
     * Also passed to ChangeRoomAlarmSingleActivity under the "alarm" extra.
     */
    public ArrayList<RoomInfo2T> validRooms = new ArrayList<>();
    private TextView emptyText;
    private ConfirmDialog dialog;
    /**
     * Nothing in this class changes it, so every request asks for page 1 with up to 30 rooms.
     */
    private int pageIndex = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_room);
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.change_room_recyc);
        emptyText = findViewById(R.id.text_empty);
    }

    @Override
    public void initListener() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CommonAdapter<RoomInfo2T>(this, R.layout.item_change_room2, expiredRooms) {
            @Override
            protected void convert(ViewHolder holder, RoomInfo2T room, int position) {
                bindItem(holder, room, position);
            }

            protected void bindItem(ViewHolder holder, final RoomInfo2T room, final int position) {
                // The header row that showRooms inserts has type 0 and shows only the type_00
                // layout; every other type gets a full room row.
                if (room.getType() == 0) {
                    holder.setVisible(R.id.type_00, true);
                    holder.setVisible(R.id.type_01, false);
                } else {
                    holder.setVisible(R.id.type_00, false);
                    holder.setVisible(R.id.type_01, true);
                    holder.setText(R.id.project_name, room.getProject_name() + "（" + room.getUr_identity_txt() + "）");
                    holder.setText(R.id.building_and_room, room.getBuilding_name() + room.getRoom_name());

                    // Default-room flag; the click listeners below capture it so that tapping the
                    // default room never removes it.
                    final boolean equals = "Y".equals(room.getUr_default_room());
                    if (equals) {
                        ((ImageView) holder.getView(R.id.select_room_iv)).setPadding(0, 0, 10, 0);
                        holder.setImageResource(R.id.select_room_iv, R.drawable.service_select_icon);
                    } else {
                        // 清除 padding
                        ((ImageView) holder.getView(R.id.select_room_iv)).setPadding(0, 0, 0, 0);
                        holder.setImageResource(R.id.select_room_iv, 0);
                    }
                    // An expired room gets a greyed name, and its delete button opens the
                    // confirmation that cancels the renewal application.
                    if (room.getIs_expired() == 1) { // 到期
                        holder.setVisible(R.id.set_silent, false);
                        holder.setTextColor(R.id.project_name, Color.parseColor("#999999"));
                        holder.setVisible(R.id.time_out_text, true);
                        holder.setVisible(R.id.text_applyrenewal, false);
                        holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmRenewal(room);
                            }
                        });

                        // State 0 offers the apply-for-renewal button; states 1 to 3 show waiting,
                        // approved or rejected text, and other values show neither.
                        if (room.getState() == 0) {
                            holder.setVisible(R.id.text_applyrenewal, true);
                            holder.setOnClickListener(R.id.text_applyrenewal, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openRecordPage(room);
                                }
                            });
                        } else if (room.getState() == 1) { //待审核
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.black_999));
                            holder.setText(R.id.text_state, getResources().getString(R.string.wait_renewal));
                        } else if (room.getState() == 2) { //已通过
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.black_999));
                            holder.setText(R.id.text_state, getResources().getString(R.string.rennwal_pass));
                        } else if (room.getState() == 3) { //未通过
                            holder.setVisible(R.id.text_state, true);
                            holder.setTextColor(R.id.text_state, getResources().getColor(R.color.pink_fc8));
                            holder.setText(R.id.text_state, getResources().getString(R.string.renewal_not_pass));
                        }

                    } else {
                        holder.setVisible(R.id.text_applyrenewal, false);
                        holder.setTextColor(R.id.project_name, Color.parseColor("#333333"));
                        // 计算当前时间与过期时间间隔
                        long currTime = new Date().getTime() / 1000;
                        long expiredTime = 0;
                        try {
                            expiredTime = Long.parseLong(room.getUr_expired());
                        } catch (Exception e) {
                        }
                        // The threshold is 2,592,000 seconds; a room expiring in 40 days
                        // (3,456,000 seconds away) takes this branch, and one expiring in 10 days
                        // takes the swipe branch.
                        if (expiredTime - currTime > 30 * 24 * 3600) { // 30天以上过期的
                            // 隐藏已过期状态
                            holder.setVisible(R.id.time_out_text, false);
                            // 根据免打扰设置显示静音闹钟
                            if ("Y".equals(room.getUr_dnd())) {
                                holder.setVisible(R.id.set_silent, true);
                            } else {
                                holder.setVisible(R.id.set_silent, false);
                            }
                            // A tap removes the room unless it is the default one.
                            holder.setOnClickListener(R.id.layout_item_record, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!equals) {
                                        removeRoom(room.getUid());
                                    }
                                }
                            });
                        } else { // 临近到期的房间
                            // 隐藏免打扰状态
                            holder.setVisible(R.id.set_silent, false);
                            // 根据免打扰设置显示静音闹钟
                            if ("Y".equals(room.getUr_dnd())) {
                                holder.setVisible(R.id.set_silent_swipe, true);
                            } else {
                                holder.setVisible(R.id.set_silent_swipe, false);
                            }
                            // 续租按钮重置背景颜色
                            TextView deleteBtn = holder.getView(R.id.text_delete);
                            deleteBtn.setBackgroundResource(R.color.btn_blue);
                            deleteBtn.setText(R.string.renewal);

                            holder.setVisible(R.id.text_state, true);

                            SwipeItemLayout swipeLayout = holder.getView(R.id.time_out_text);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap removes the room only while the swipe menu is closed
                                    // and the room is not the default.
                                    if (!((SwipeItemLayout) v).isOpen() && !equals) {
                                        removeRoom(room.getUid());
                                    }
                                }
                            });
                            deleteBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openRecordPage(room);
                                }
                            });
                        }
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        LoadingDialog.showLoading(this);
        loadRooms();
    }

    /**
     * The loading dialog stays open until loadRooms finishes, and loadRooms hides it.
     */
    private void removeRoom(String uid) {
        LoadingDialog.showLoadingWithMessage(this, "");
        // A PUT to UPDATE_ROOM plus the uid; the loading dialog stays until
        // loadRooms finishes, which hides it.
        requestNetwork(OkHttpUtil.PUT, ApiUrls.UPDATE_ROOM + uid, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object call, int code, String str) {
                loadRooms();
            }

            @Override
            public void onFail(Object call, int code, String str) {
                LoadingDialog.hideLoading();
                showToast(getStringRes(R.string.ser_edit_fail));
            }
        });
    }

    /**
     * Writes the default room's fields under fixed keys; when the room has no face config, the
     * four face keys are removed so values from an earlier default room are not left behind.
     */
    private void saveDefaultRoom(RoomInfo2T room) {
        LSSpUtil.put("def_room_uid", room.getUid()); // 默认房间
        LSSpUtil.put("def_room_dnd", room.getUr_dnd()); // 设置的默认房屋勿扰状态
        LSSpUtil.put("def_room_name", room.getProject_name()); // 默认的房屋名称
        LSSpUtil.put("def_room_ur_id", room.getUr_identity()); // 默认房屋的 ur_identity
        LSSpUtil.put("def_room_transfer_phone", room.getUr_transfer_phone()); //默认房屋的转接电话
        LSSpUtil.put("def_room_accredit", room.getApp_accredit()); //默认房屋是否可授权
        LSSpUtil.put("def_room_project_id", room.getP_id()); //默认房屋的project_id

        // 保存当前默认房屋的 model
        LSSpUtil.put("def_room", NetDataFormat.toJSONString(room));
        // 保存当前默认房屋人脸控制配置
        if (room.getFace_config() != null) {
            LSSpUtil.put("def_room_face_config", NetDataFormat.toJSONString(room.getFace_config()));
            LSSpUtil.put("def_room_face_mode", room.getFace_config().getCharge_mode()); // 收费模式
            LSSpUtil.put("def_room_face_video_url", room.getFace_config().getFace_video_url()); // 视频
            LSSpUtil.put("def_room_face_expire_time", room.getFace_config().getExpire_time()); // 截至时间
        } else {
            LSSpUtil.remove("def_room_face_config");
            LSSpUtil.remove("def_room_face_mode");
            LSSpUtil.remove("def_room_face_video_url");
            LSSpUtil.remove("def_room_face_expire_time");
        }
        // Other screens learn of the new default room through code 12001.
        EventBus.getDefault().post(new EventBusBean<String>(0, 12001, ""));
    }

    public void loadRooms() {
        // Hides the loading dialog on both success and failure; a null or empty result shows the
        // empty state.
        requestNetwork(OkHttpUtil.GET, ApiUrls.ROOM_LIST + "?page=" + pageIndex + "&size=30", null, new HttpCallBack<ChangeRoomInfo>() {
            @Override
            public void onSuccess(Object call, int code, ChangeRoomInfo changeRoomInfo) {
                LogUtil.e("onSuccess", String.valueOf(changeRoomInfo));
                LoadingDialog.hideLoading();
                if (changeRoomInfo == null) {
                    showEmptyState();
                    return;
                }
                if (changeRoomInfo.getData() == null || changeRoomInfo.getData().size() == 0) {
                    showEmptyState();
                } else {
                    showRooms(changeRoomInfo.getData());
                }
            }

            @Override
            public void onFail(Object call, int code, String str) {
                LogUtil.e("onFail");
                LoadingDialog.hideLoading();
                showEmptyState();
            }
        });
    }

    /**
     * Example: valid rooms A and B with expired room C give the list A, B, header, C. If several
     * rooms are flagged default, each is saved in turn and the last one saved stays stored.
     */
    public void showRooms(List<RoomInfo2T> rooms) {
        expiredRooms.clear();
        validRooms.clear();
        for (int i = 0; i < rooms.size(); i++) {
            RoomInfo2T roomInfo2T = rooms.get(i);

            if ("Y".equals(roomInfo2T.getUr_default_room())) {
                saveDefaultRoom(roomInfo2T);
            }
            if (roomInfo2T.getIs_expired() == 0) {
                validRooms.add(roomInfo2T);
            } else {
                expiredRooms.add(roomInfo2T);
            }
        }

        // The header is inserted only when at least one room has expired, and always at index 0 of
        // the expired part.
        if (expiredRooms.size() > 0) {
            RoomInfo2T tempRoom = new RoomInfo2T();
            tempRoom.setType(0);
            expiredRooms.add(0, tempRoom);
        }
        // The alarm-settings button appears only when valid rooms exist; otherwise it gets an
        // empty label and a click handler that does nothing.
        if (validRooms.size() > 0) {
            setRightButton(getStringRes(R.string.ser_notice_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChangeRoomAndRenewActivity.this, ChangeRoomAlarmSingleActivity.class);
                    intent.putParcelableArrayListExtra("alarm", validRooms);
                    startActivity(intent);
                }
            });
        } else {
            setRightButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Prepends the valid rooms so they come before the header.
        expiredRooms.addAll(0, validRooms);

        adapter.notifyDataSetChanged();

    }

    //展示空白图
    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringRes(R.string.no_record));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    // 打开记录界面
    public void openRecordPage(RoomInfo2T room) {
        // Identity "0" is passed to the records page as "1"; every other value is passed
        // unchanged.
        String identity = room.getUr_identity();
        if (TextUtils.equals("0", identity)) {
            identity = "1";
        }
        Intent intent = new Intent(ChangeRoomAndRenewActivity.this, AllKeysRemarkActivity.class);
        // 当前角色ID
        intent.putExtra("record_identity", "" + identity);
        // 当前项目ID
        intent.putExtra("project_id", room.getProject_id());
        // 当前房间楼栋ID
        intent.putExtra("building_id", room.getBuilding_id());
        // 当前房间ID
        intent.putExtra("room_id", room.getRoom_id());
        startActivity(intent);
    }

    // 确认续租
    public void confirmRenewal(final RoomInfo2T roomInfo2T) {
        // The dialog is created once and reused; setListener is called on each use, so confirm
        // acts on the room most recently tapped.
        if (dialog == null) {
            dialog = new ConfirmDialog(ChangeRoomAndRenewActivity.this);
        }
        dialog.showConfirm();

        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                dialog.dismissDialog();
                LoadingDialog.showLoading(ChangeRoomAndRenewActivity.this);
                // On success the list is reloaded and loadRooms hides the loading dialog; on
                // failure the dialog is hidden here.
                requestNetwork(OkHttpUtil.DELETE, ApiUrls.APPLY_RENEWAL + "/" + roomInfo2T.getUid(), null, new HttpCallBack<BuildingInfo>() {
                    @Override
                    public void onSuccess(Object call, int code, BuildingInfo buildingInfo) {
                        LogUtil.e("commit onSuccess");
                        loadRooms();
                        ToastUtils.show(getStringRes(R.string.commit_success));
                    }

                    @Override
                    public void onFail(Object call, int code, String str) {
                        LogUtil.e("commit onFail");
                        ToastUtils.show(str);
                        LoadingDialog.hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * 订阅方法：当界面需要更新时，接收广播并修改界面显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean busBean) {
        // Only code 12000 triggers a reload; every other code is ignored.
        switch (busBean.getCode()) {
            case 12000:
                loadRooms();
                break;
            default:
                break;
        }
    }
}

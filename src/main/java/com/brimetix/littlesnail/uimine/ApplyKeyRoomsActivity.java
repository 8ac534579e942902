/*
 * Lists the rooms of the building held in the SelectedInfo passed by the intent, sorted by the
 * pinyin of their names, with a side bar of first letters for quick scrolling. loadRooms fetches
 * the rooms once, and showRooms computes pinyin, sorts, fills the adapter list and builds the
 * index letters in sorted order. Tapping a room asks the server to check it. On success, or after
 * the user confirms the contact dialog shown for error 1113, chooseRoom stores the room in
 * selectedInfo and opens ApplyKeyAddMsgActivity. This screen stays open until an EventBus event
 * with code 10005 closes it.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.PinyinUtils;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.ContactPropertyDialog;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.RoomsInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 申请房门获取当前房间的Activity
 */
public class ApplyKeyRoomsActivity extends TitleBarActivity {

    private RecyclerView roomList;
    private WaveSideBar sideBar;
    private TextView emptyText;
    private TextView selectedText;

    private List<RoomsInfo> rooms;
    private CommonAdapter<RoomsInfo> adapter;
    private CityPinyinComparator comparator;

    private LinearLayoutManager layoutManager;

    /**
     * Uppercase first pinyin letters, without duplicates, in the order of the sorted rooms; they
     * become the side bar items.
     */
    List<String> indexLetters = new ArrayList<>();

    /**
     * This comes from the intent and must hold city, aera and building, because showSelectedPath
     * and loadRooms read them without null checks. Its phone is used by the contact dialog.
     */
    private SelectedInfo selectedInfo;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_rooms);
        setTitleText(getStringRes(R.string.room));
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");

    }

    @Override
    public void initData() {
        roomList = findViewById(R.id.recy_area);
        sideBar = findViewById(R.id.rooms_side_bar);
        emptyText = findViewById(R.id.text_empty);
        selectedText = findViewById(R.id.rooms_selected_text);
        layoutManager = new LinearLayoutManager(ApplyKeyRoomsActivity.this);
        roomList.setLayoutManager(layoutManager);
        sideBar.setLazyRespond(true);
        comparator = new CityPinyinComparator();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // The handler finds the first room whose first pinyin equals the chosen letter in
                // lowercase. If none matches, position stays 0 and the list goes to the top. This
                // works because the letters were built by uppercasing the same value.
                int position = 0;
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                        position = i;
                        break;
                    }
                }

                scrollToIndex(position);
            }
        });
    }

    @Override
    public void initListener() {
        // The path text needs selectedText from initData, so initData must run before this.
        showSelectedPath();

        rooms = new ArrayList<>();
        adapter = new CommonAdapter<RoomsInfo>(this, R.layout.item_contact_property, rooms) {
            @Override
            protected void convert(ViewHolder holder, RoomsInfo info, int position) {
                bindItem(holder, info, position);

            }

            protected void bindItem(ViewHolder holder, RoomsInfo info, int position) {
                holder.setText(R.id.text_name, info.getRoom_name());
                holder.setVisible(R.id.img_tag, false);
            }
        };

        roomList.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // position is captured as final because it is used later in the asynchronous
                // callbacks to pick the room.
                LoadingDialog.showLoadingWithMessage(ApplyKeyRoomsActivity.this, "");
                String url = ApiUrls.CHECK_ROOM + "/" + rooms.get(position).getUid();
                requestNetwork(OkHttpUtil.GET, url, null, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object tag, int type, String job) {
                        LogUtil.e("onSuccess", "" + job);
                        LoadingDialog.hideLoading();
                        chooseRoom(position);
                    }

                    @Override
                    public void onFail(Object tag, int errorNo, String strMsg) {
                        LogUtil.e("onFail");
                        LoadingDialog.hideLoading();
                        // Error 1113 shows a dialog with the property phone, or an empty string
                        // when there is none. Confirming it still goes on with the same room. Any
                        // other error shows the server message.
                        if (errorNo == 1113) {
                            ContactPropertyDialog dialog = new ContactPropertyDialog(ApplyKeyRoomsActivity.this);

                            String phone = selectedInfo.getPhone();
                            dialog.showWithPhone(TextUtils.isEmpty(phone) ? "" : phone);
                            dialog.setListener(new ContactPropertyDialog.ContactListener() {
                                @Override
                                public void confirm() {
                                    chooseRoom(position);
                                }
                            });
                        } else {
                            showToast(strMsg);
                        }
                    }
                });

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        loadRooms();

    }

    private void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringRes(R.string.no_record));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    private void chooseRoom(int position) {
        // The room is written into the shared selectedInfo, which is passed on to the next screen.
        // This activity is not finished here.
        selectedInfo.setRooms(rooms.get(position));

        Intent intent = new Intent(ApplyKeyRoomsActivity.this, ApplyKeyAddMsgActivity.class);
        intent.putExtra("selectedInfo", selectedInfo);
        startActivity(intent);
    }

    private void showSelectedPath() {
        CityInfo city = selectedInfo.getCity();
        AeraInfo aera = selectedInfo.getAera();
        BuildingInfo building = selectedInfo.getBuilding();
        selectedText.setText(city.getRegion_name() + " " + aera.getProject_name() + " " + building.getBuilding_name());
    }

    private void loadRooms() {
        LoadingDialog.showLoadingWithMessage(ApplyKeyRoomsActivity.this, "");
        BuildingInfo building = selectedInfo.getBuilding();
        // The rooms are requested for the selected building's uid; the loading dialog is hidden in
        // both callbacks.
        requestNetwork(OkHttpUtil.GET, ApiUrls.ROOMS + "?building_id=" + building.getUid(), null, new
                HttpCallBack<List<RoomsInfo>>() {
                    @Override
                    public void onSuccess(Object tag, int type, List<RoomsInfo> roomsInfos) {
                        LogUtil.e("onSuccess", "" + (roomsInfos == null ? 0 : roomsInfos.size()));
                        LoadingDialog.hideLoading();
                        // A null or empty list shows the same empty view as a failed request.
                        if (roomsInfos != null && roomsInfos.size() != 0) {
                            showRooms(roomsInfos);
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onFail(Object tag, int errorNo, String strMsg) {
                        LogUtil.e("onFail");
                        LoadingDialog.hideLoading();
                        showEmpty();

                    }
                });
    }

    private void showRooms(List<RoomsInfo> roomList) {

        // Each room's pinyin must be set before sorting, because the comparator compares those
        // values.
        for (int i = 0; i < roomList.size(); i++) {
            roomList.get(i).setCityPinyin(PinyinUtils.ccs2Pinyin(roomList.get(i).getRoom_name()));
        }

        // The list is sorted before it is appended, so adapter positions, the letter search and
        // indexLetters all follow pinyin order.
        Collections.sort(roomList, comparator);

        // 数据增加与更新
        rooms.addAll(roomList);
        adapter.notifyDataSetChanged();

        // For sorted pinyin such as "a1", "a2", "b3", this collects ["A", "B"].
        for (int i = 0; i < roomList.size(); i++) {
            String index = roomList.get(i).getFirstPinYin().toUpperCase();
            if (!indexLetters.contains(index)) {
                indexLetters.add(index);
            }
        }

        String[] indexItems = new String[indexLetters.size()];
        indexItems = indexLetters.toArray(indexItems);

        sideBar.setIndexItems(indexItems);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bean) {
        // Only code 10005 is handled; it closes this screen.
        if (bean.getCode() == 10005) { // 关闭指定Activity
            finish();
        }
    }

    /**
     * 滚动到指定项
     *
     * @param position
     */
    private void scrollToIndex(int position) {
        // A target at or above the first visible row is scrolled to directly. A visible target is
        // scrolled by its child's top offset so it lands at the top; for example, with rows 3 to
        // 10 visible, position 6 uses child 3. A target below the visible rows goes through
        // scrollToPosition.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            roomList.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = roomList.getChildAt(position - firstItem).getTop();
            roomList.scrollBy(0, top);
        } else {
            roomList.scrollToPosition(position);
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * The comparator orders rooms by String.compareTo on their stored pinyin, which is
     * case-sensitive and by character code. Every compared room needs its pinyin set first, as
     * showRooms does.
     */
    public class CityPinyinComparator implements Comparator<RoomsInfo> {

        @Override
        public int compare(RoomsInfo o1, RoomsInfo o2) {

            return compareByPinyin(o1, o2);
        }

        public int compareByPinyin(RoomsInfo o1, RoomsInfo o2) {
            String py1 = o1.getCityPinyin();
            String py2 = o2.getCityPinyin();
            return py1.compareTo(py2);
        }
    }

}

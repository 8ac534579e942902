/*
 * Lists the buildings of the area chosen earlier and lets the user pick one before choosing a
 * room. The selected city and area arrive in the "selectedInfo" extra, and the building list is
 * fetched by the area's uid. When the list arrives, each building gets a pinyin form of its name,
 * and the first two characters of each building number become the side bar index, with a leading
 * zero hidden. Choosing an index scrolls to the first building with that prefix. Tapping a
 * building stores it in selectedInfo and passes that on to the rooms screen.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.PinyinUtils;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.brimetix.littlesnail.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钥匙管理 - 申请钥匙 - 选择楼栋
 * 选择索要申请的楼栋名称
 */
public class ApplyKeyBuildingActivity extends TitleBarActivity {
    private RecyclerView buildingRecycler;
    private WaveSideBar sideBar;
    private TextView emptyText;
    private TextView selectedText;
    private LinearLayoutManager layoutManager;
    /**
     * Compares buildings by the cityPinyin value that showBuildings fills in.
     */
    private PinyinComparator comparator;
    /**
     * Backs the adapter; showBuildings appends to it, and the side bar search and openRooms index
     * into it.
     */
    private List<BuildingInfo> buildings;
    private CommonAdapter<BuildingInfo> buildingAdapter;
    /**
     * Carries the choices from earlier screens; this screen adds the building before passing it
     * on.
     */
    private SelectedInfo selectedInfo;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_building);
        setTitleText(getString(R.string.apply_key_building));
        selectedInfo = (SelectedInfo) getIntent().getParcelableExtra("selectedInfo");

    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void initData() {
        buildingRecycler = (RecyclerView) findViewById(R.id.recy_area);
        sideBar = (WaveSideBar) findViewById(R.id.building_side_bar);
        emptyText = (TextView) findViewById(R.id.text_empty);
        selectedText = (TextView) findViewById(R.id.building_selected_text);

        layoutManager = new LinearLayoutManager(this);
        buildingRecycler.setLayoutManager(layoutManager);
        sideBar.setLazyRespond(true);
        comparator = new PinyinComparator();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Index labels are shown without a leading zero, so a single character is padded
                // back; for example "5" becomes "05" and matches numbers starting with "05".
                if (index.length() == 1) {
                    index = "0" + index;
                }
                // If no building matches, the list scrolls to the first item.
                int selected = 0;
                for (int i = 0; i < buildings.size(); i++) {
                    if (buildings.get(i).getBuilding_number().substring(0, 2).equals(index.toLowerCase())) {
                        selected = i;
                        break;
                    }
                }
                scrollToIndex(selected);
            }
        });
    }

    @Override
    public void initListener() {
        //获取上个级别选择的城市和 小区
        CityInfo cityInfo = selectedInfo.getCity();
        // Both city and area must already be set in selectedInfo; they label the header and, for
        // the area, also feed the list request.
        AeraInfo aeraInfo = selectedInfo.getAera();
        selectedText.setText(cityInfo.getRegion_name() + " " + aeraInfo.getProject_name());
        //加载楼栋列表
        buildings = new ArrayList<>();
        // The adapter holds the same list object that showBuildings fills, so adding to buildings
        // and notifying is enough to refresh the list.
        buildingAdapter = new CommonAdapter<BuildingInfo>(this, R.layout.item_contact_property, buildings) {
            @Override
            protected void convert(ViewHolder holder, BuildingInfo building, int position) {
                bindBuilding(holder, building, position);
            }

            protected void bindBuilding(ViewHolder holder, BuildingInfo building, int position) {
                holder.setText(R.id.text_name, building.getBuilding_name());
                holder.setVisible(R.id.img_tag, false);
            }
        };
        buildingRecycler.setAdapter(buildingAdapter);
        buildingAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The click position indexes buildings directly, since the adapter shows that list
                // without filtering.
                openRooms(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        loadBuildings();
    }

    private void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringRes(R.string.no_record));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    /**
     * selectedInfo is updated before it is put in the intent, so the rooms screen receives the
     * building along with the city and area.
     */
    private void openRooms(int position) {
        //数据保存
        selectedInfo.setBuilding(buildings.get(position));
        //启动选择房间界面
        Intent intent = new Intent(this, ApplyKeyRoomsActivity.class);
        intent.putExtra("building", buildings.get(position).getUid());
        intent.putExtra("selectedInfo", selectedInfo);
        startActivity(intent);
    }

    private void loadBuildings() {
        // The spinner is hidden in both callbacks, and an empty or failed response shows the empty
        // view.
        LoadingDialog.showLoadingWithMessage(this, "");
        AeraInfo aeraInfo = selectedInfo.getAera();
        String url = ApiUrls.BUILDING_LIST + "?project_id=" + aeraInfo.getUid() ;
        requestNetwork(OkHttpUtil.GET, url, null, new HttpCallBack<List<BuildingInfo>>() {
            @Override
            public void onSuccess(Object obj, int code, List<BuildingInfo> buildingInfos) {
                LogUtil.e("onSuccess", (buildingInfos == null ? 0 : buildingInfos.size()) + "");
                LoadingDialog.hideLoading();
                if (buildingInfos == null || buildingInfos.size() == 0) {
                    showEmpty();
                } else {
                    showBuildings(buildingInfos);
                }
            }

            @Override
            public void onFail(Object obj, int code, String msg) {
                LogUtil.e("onFail");
                LoadingDialog.hideLoading();
                showEmpty();
            }
        });
    }

    /**
     * Distinct two-character prefixes of building numbers, kept in first-seen order and used as
     * the side bar labels.
     */
    List<String> indexLetters = new ArrayList<>();

    private void showBuildings(List<BuildingInfo> buildingInfos) {
        for (int i = 0; i < buildingInfos.size(); i++) {
            // Pinyin of the building name is stored for PinyinComparator.
            buildingInfos.get(i).setCityPinyin(PinyinUtils.ccs2Pinyin(buildingInfos.get(i).getBuilding_name()));
        }
        buildings.addAll(buildingInfos);
        buildingAdapter.notifyDataSetChanged();
        //刷新索引的
        for (int i = 0; i < buildingInfos.size(); i++) {
            String scope = buildingInfos.get(i).getBuilding_number();
            // Only numbers longer than two characters add a prefix; for example "0312" adds "03",
            // while "03" adds nothing.
            if (scope.length() > 2) {
                scope = scope.substring(0, 2);
                if (!indexLetters.contains(scope)) {
                    indexLetters.add(scope);
                }
            }
        }
        String[] indexItems = new String[indexLetters.size()];
        indexItems = indexLetters.toArray(indexItems);
        for (int i = 0; i < indexItems.length; i++) {
            String index = indexItems[i];
            // A leading "0" is dropped from the displayed label, so "03" shows as "3"; the
            // selection listener pads it back.
            if (index.substring(0, 1).equals("0")) {
                indexItems[i] = index.substring(1, index.length());
            }
        }

        sideBar.setIndexItems(indexItems);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {
        if (bus.getCode() == 10005) {
            ApplyKeyBuildingActivity.this.finish();
        }
    }

    /**
     * 中文和英文的比较器
     */
    public class PinyinComparator implements Comparator {
        /**
         * Uses raw Object types, so both arguments must be BuildingInfo or the cast throws
         * ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return comparePinyin((BuildingInfo) o1, (BuildingInfo) o2);
        }

        public int comparePinyin(BuildingInfo commuCityInfo, BuildingInfo commuCityInfo2) {
            return commuCityInfo.getCityPinyin().compareTo(commuCityInfo2.getCityPinyin());
        }
    }

    /**
     * A target at or above the first visible row, or below the last visible one, is brought into
     * view with scrollToPosition. A visible target is scrolled by its child's top offset so it
     * lands at the top; for example, with first visible 4 and target 6, child 2's top is used.
     */
    private void scrollToIndex(int index) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (index <= firstItem) {
            buildingRecycler.scrollToPosition(index);
        } else if (index <= lastItem) {
            int top = buildingRecycler.getChildAt(index - firstItem).getTop();
            buildingRecycler.scrollBy(0, top);
        } else {
            buildingRecycler.scrollToPosition(index);
        }
    }
}

/*
 * Shows the user's profile screen. It has a header with the nickname or a masked phone, the
 * default room, a face-photo status line and an environment banner, plus a three-column grid of
 * menu tiles. initView binds the views and click targets. initData then reads cached values
 * through LSSpUtil (the main-data JSON, nickname, phone, default room and face count) and builds
 * the tile list, so it relies on the views found in initView. Each tile is identified by its icon
 * resource ID, which handleItemClick uses to choose the screen to open. EventBus events and
 * onHiddenChanged re-read the same cached values to refresh the room name, photo line, coupon dot
 * and config.
 */
package com.brimetix.littlesnail.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.main.beans.AppConfigBean;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.main.beans.MainItemInfo;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.GridDividerDecoration;
import com.brimetix.littlesnail.shoppermall.OrderManageActivity;
import com.brimetix.littlesnail.uikeys.NoticeListActivity;
import com.brimetix.littlesnail.uimine.ApplicationAdditionActivity;
import com.brimetix.littlesnail.uimine.ApplyDoorKeyActivity;
import com.brimetix.littlesnail.uimine.MineMessageActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uimine.SettingActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    /**
     * Shared fragment handed out by getInstance; it is created on the first request and reused
     * afterwards.
     */
    private static MineFragment          instance;
    private RecyclerView                 menuRecycler;
    private List<MainItemInfo>           items;
    private CommonAdapter                adapter;
    private TextView  roomText;
    private ImageView messageIcon;
    private TextView                     envInfoText;
    /**
     * Number of coupons taken from the cached main data; while it is above zero the coupon tile
     * shows a red dot, and a coupon tile click resets it to 0.
     */
    private int                          couponCount = 0;
    /**
     * Its coupon, activity and FAQ strings decide which optional tiles exist and which URL each
     * one opens; it is null when the cached data holds no config.
     */
    private AppConfigBean                appConfig;
    private TextView     userNameText;
    private ImageView    backgroundImage;
    private TextView photoText;

    /**
     * Synchronized lazy creation, so concurrent callers receive the same fragment.
     */
    public static final synchronized MineFragment getInstance(){
        if(null == instance){
            instance = new MineFragment();
        }
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }

    @Override
    public void initView(View v) {
        backgroundImage = v.findViewById(R.id.img_bg_mine);
        userNameText = v.findViewById(R.id.text_user);
        menuRecycler = v.findViewById(R.id.recy_mine);
        roomText = v.findViewById(R.id.top_mine_room_tv);
        roomLayout = v.findViewById(R.id.top_mine_room_relat);
        envInfoText = v.findViewById(R.id.test_info);
        photoText = v.findViewById(R.id.text_updatephoto);
        messageIcon = v.findViewById(R.id.text_mess);
        // Called before any data is loaded, because the banner depends only on the base URL and
        // the app version.
        showEnvInfo();
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(NoticeListActivity.class);
            }
        });
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChangeRoomAndRenewActivity.class);
            }
        });
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MineMessageActivity.class);
            }
        });
        // Adds only the grid dividers; the layout manager and adapter are set later in initData.
        menuRecycler.addItemDecoration(new GridDividerDecoration(getActivity()));
    }

    @Override
    public void initData() {
        updatePhotoState();
        // Cached main-data JSON; when it is empty or does not parse, couponCount and appConfig
        // keep their previous values.
        String mainData = (String) LSSpUtil.get("key_normal_blue", "");
        if (!TextUtils.isEmpty(mainData)) {
            MainData data = NetDataFormat.parseObject(mainData, MainData.class);
            if (null != data) {
                couponCount = data.getCouponCount();
                appConfig = data.getAppConfig();
            }
        }
        String user_name = (String) LSSpUtil.get("user_nickname", "");
        if(TextUtils.isEmpty(user_name)){
            String user_phone = (String) LSSpUtil.get("user_phone", "");
            // Falls back to the phone number, keeping its first three characters, then four
            // asterisks, then everything from index 7 on: 13812345678 becomes 138****5678. With no
            // phone, or one shorter than four characters, the fixed text is shown.
            if(!TextUtils.isEmpty(user_phone) && user_phone.length() >= 4){
                user_name = user_phone.substring(0,3)+"****"+user_phone.substring(7,user_phone.length());
            }else{
                user_name = "unknow";
            }
        }
        userNameText.setText(user_name);
        showRoomName();
        // Three columns, so tiles flow left to right, three per row.
        menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        items = new ArrayList<>();
        items.add(new MainItemInfo(getResString(R.string.applicationaddition), R.drawable.personal_kay_icon));
        if(TextUtils.equals("gxymj","wistate") || TextUtils.equals("gxymj","gxymj")){

        }else{
            items.add(new MainItemInfo(getResString(R.string.order_management), R.drawable.personal_dingdan_icon));
        }
        // Coupon, activity and help tiles are added only for non-empty config strings, and only if
        // a config was present when this list was built; handleItemClick reads the same strings as
        // URLs.
        if (null != appConfig) {
            if (!TextUtils.isEmpty(appConfig.getCoupon_ad())) {
                items.add(new MainItemInfo(getResString(R.string.coupons), R.drawable.personal_youhuiquan));
            }
            if (!TextUtils.isEmpty(appConfig.getActivity())) {
                items.add(new MainItemInfo(getResString(R.string.activity), R.drawable.personal_huodon_icon));
            }
            if (!TextUtils.isEmpty(appConfig.getFaq())) {
                items.add(new MainItemInfo(getResString(R.string.lockuser_help), R.drawable.personal_bangzhu_icon));
            }
        }
        // Settings is always appended last.
        items.add(new MainItemInfo(getResString(R.string.setting), R.drawable.personal_site_icon));
        adapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_mine, items) {
            @Override
            protected void convert(ViewHolder holder, MainItemInfo mainItemInfo, int position) {
                holder.setText(R.id.text_name, mainItemInfo.getName());
                holder.setBackgroundRes(R.id.img_item, mainItemInfo.getImgID());
                // The dot is tied to the coupon icon rather than a fixed position, so it follows
                // that tile wherever the optional tiles place it.
                if (items.get(position).getImgID() == R.drawable.personal_youhuiquan && couponCount > 0) {
                    holder.setVisible(R.id.red_dot, true);
                } else {
                    holder.setVisible(R.id.red_dot, false);
                }
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon resource ID is the action key, so two tiles sharing an icon
                        // would open the same screen.
                        handleItemClick(mainItemInfo.getImgID());
                    }
                });
            }
        };
        menuRecycler.setAdapter(adapter);
    }

    /**
     * Assigned in initView and used only for its click listener.
     */
    private RelativeLayout roomLayout;

    /**
     * Reads the cached default room and shows the project, building and room names joined with no
     * separator; for example, A + B + 101 gives AB101. If any part is empty or nothing parses, the
     * previous text stays.
     */
    private void showRoomName() {
        RoomBean room = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""), RoomBean.class);
        if (null != room && !TextUtils.isEmpty(room.project_name) && !TextUtils.isEmpty(room.building_name) && !TextUtils
                .isEmpty(room.room_name)) {
            String roomName = room.project_name + room.building_name + room.room_name;
            roomText.setText(roomName);
        }
    }

    /**
     * Maps a tile's icon ID to its target screen; web tiles pass the matching appConfig string as
     * the url extra. IDs that are not listed do nothing.
     */
    private void handleItemClick(int imgId) {
        switch (imgId) {
            case R.drawable.personal_kay_icon:
                if(TextUtils.equals("gxymj","gxymj")){
                    openActivity(ApplyDoorKeyActivity.class);
                }else{
                    openActivity(ApplicationAdditionActivity.class);
                }
                break;
            case R.drawable.personal_site_icon:
                openActivity(SettingActivity.class);
                break;
            case R.drawable.personal_dingdan_icon:// 跳转订单
                openActivity(OrderManageActivity.class);
                break;
            case R.drawable.personal_huodon_icon:
                openActivityWithExtra(MineWebActivity.class, "url", appConfig.getActivity());
                break;
            case R.drawable.personal_youhuiquan:
                // Clearing the count before opening hides the red dot at once and stores zero
                // under coupon_num.
                if (couponCount > 0) {
                    couponCount = 0;
                    LSSpUtil.put("coupon_num", 0);
                    adapter.notifyDataSetChanged();
                }
                openActivityWithExtra(MineWebActivity.class, "url", appConfig.getCoupon_ad());
                break;
            case R.drawable.personal_bangzhu_icon:
                openActivityWithExtra(MineWebActivity.class, "url", appConfig.getFaq());
                break;
            default:
                break;
        }
    }

    /**
     * A stored face count above zero shows the has-photo text and icon; zero or a missing value
     * (default -1) shows the upload prompt.
     */
    private void updatePhotoState(){
        int faceNum = (int) LSSpUtil.get("face_num", -1);
        if(faceNum > 0 ){
            photoText.setText(getResString(R.string.minemes_hasphoto));
            Drawable drawable = getResources().getDrawable(R.drawable.updatephoto_right);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // intrinsic size first; without this step the icon would not show.
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            photoText.setCompoundDrawables(drawable,null,null,null);
        }else{
            photoText.setText(getResString(R.string.minemes_updatephoto));
            Drawable drawable = getResources().getDrawable(R.drawable.updatephoto_add);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            photoText.setCompoundDrawables(drawable,null,null,null);
        }
    }

    /**
     * Runs on the main thread because both branches change views. Codes 10003 and 12001 re-read
     * the room, and 15004 re-reads the photo state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            case 10003:
            case 12001:
                showRoomName();
                break;
            case 15004:
                updatePhotoState();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Compares the base URL exactly against three fixed addresses and labels each one with its
     * environment plus the version name and code; any other URL hides the line.
     */
    private void showEnvInfo() {
        if (TextUtils.equals(ApiUrls.BASE_URL, "http://alpha.example")) {
            envInfoText.setText("*****开发环境*****\nVersion: " + AppUtils.getAppVersionName() + "\nCode:" + AppUtils.getAppVersionCode());
        } else if (TextUtils.equals(ApiUrls.BASE_URL, "http://beta.example")) {
            envInfoText.setText("*****测试环境*****\nVersion: " + AppUtils.getAppVersionName() + "\nCode: " + AppUtils.getAppVersionCode());
        } else if (TextUtils.equals(ApiUrls.BASE_URL, "http://gamma.example")) {
            envInfoText.setText("*****预发布环境*****\nVersion: " + AppUtils.getAppVersionName() + "\nCode: " + AppUtils.getAppVersionCode());
        } else {
            envInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * When the fragment becomes visible again, it re-reads the cached main data and redraws the
     * grid only if the coupon count changed, so the red dot matches the stored value.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            int cNum = 0;
            AppConfigBean aBean = null;
            String mainData = (String) LSSpUtil.get("key_normal_blue", "");
            if (!TextUtils.isEmpty(mainData)) {
                MainData data = NetDataFormat.parseObject(mainData, MainData.class);
                if (null != data) {
                    cNum = data.getCouponCount();
                    aBean = data.getAppConfig();
                }
            }
            if(couponCount != cNum){
                couponCount = cNum;
                adapter.notifyDataSetChanged();
            }
            // This reacts only to appConfig switching from null to non-null. A missing config
            // keeps the current one, and a different non-null config does not trigger a redraw.
            if(null == appConfig && null != aBean){
                appConfig = aBean;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is loaded lazily; all data is read in initData.
     */
    @Override
    public void lazyLoad() {

    }
}

/*
 * Builds the service tab: a header with the current room name and an add button, a three-column
 * grid of built-in service shortcuts, and a second grid of third-party services fetched from the
 * server. setupAdapters rebuilds the built-in list from cached preferences and the static
 * lockType. updateAuthManageItem and then updateFaceItem insert or remove optional entries at
 * fixed indexes, so both depend on the list that setupAdapters just built. Third-party services
 * load on the first resume and again whenever an event asks for a refresh. EventBus codes trigger
 * re-reading the room, refetching main data or rebuilding the lists, and taps on built-in items
 * are routed by their icon resource id.
 */
package com.brimetix.littlesnail.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.main.beans.MainItemInfo;
import com.brimetix.littlesnail.main.beans.ThirdPartBean;
import com.brimetix.littlesnail.others.AddMenuPopup;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.AddIntelligenceDoorActivity;
import com.brimetix.littlesnail.uimine.ApplyDoorKeyActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.AuthManageActivity;
import com.brimetix.littlesnail.uiservice.CallTransferActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.brimetix.littlesnail.uiservice.ContactPropertyActivity;
import com.brimetix.littlesnail.uiservice.DoorManagerActivity;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;
import com.brimetix.littlesnail.uiservice.DoorRoomActivity;
import com.brimetix.littlesnail.uiservice.EyeLockPasswordActivity;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.uiservice.PwdOpenDoorActivity;
import com.brimetix.littlesnail.uiservice.VisitorPassCodeActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class ServiceFragment extends BaseFragment {

    /**
     * Single shared fragment, created lazily by getInstance; the method is synchronized so two
     * threads cannot both see null and create separate instances.
     */
    private static ServiceFragment instance;

    public static final synchronized ServiceFragment getInstance() {
        if (instance == null) {
            instance = new ServiceFragment();
        }
        return instance;
    }

    private View statusBar;

    private TextView roomNameText;
    private ImageView addButton;

    private RecyclerView serviceList;
    private RecyclerView thirdPartList;
    private TextView thirdPartTitle;

    private List<MainItemInfo> serviceItems = new ArrayList<>();
    private CommonAdapter<MainItemInfo> serviceAdapter;

    private List<ThirdPartBean> thirdPartItems = new ArrayList<>();
    private CommonAdapter<ThirdPartBean> thirdPartAdapter;

    /**
     * Face-entry expiry in milliseconds, converted from the seconds value cached under
     * def_room_face_expire_time; bindItem compares it with the current clock.
     */
    private long faceExpireTime;

    private AddMenuPopup menuHelper;
    private PopupWindow menuPopup;

    /**
     * Pixel height of one third-party grid row, and also a load flag: 0 means the list still has
     * to be requested, and any other value makes fetchThirdPartServices return early.
     */
    private int thirdPartItemHeight = 0;

    public ServiceFragment() {
    }

    /**
     * Inflates the service layout without attaching it, leaving that step to the fragment
     * machinery.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }


    /**
     * Looks up the views, wires the header clicks and sizes the status-bar spacer, reusing the
     * height cached in MainActivity.statusBarHeight when it has already been measured (-1 means it
     * has not).
     */
    @Override
    public void initView(View view) {
        statusBar = view.findViewById(R.id.status_bar);

        roomNameText = (TextView) view.findViewById(R.id.text_name);
        addButton = (ImageView) view.findViewById(R.id.img_add);
        serviceList = (RecyclerView) view.findViewById(R.id.recy_service);
        thirdPartTitle = (TextView) view.findViewById(R.id.tv_third_service);
        thirdPartList = (RecyclerView) view.findViewById(R.id.recy_third_service);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals("gxymj", "gxymj")) {
                    menuHelper = new AddMenuPopup();
                    menuPopup = menuHelper.createPopup(getActivity());
                    menuPopup.showAsDropDown(addButton);
                    menuHelper.setOnMenuClickListener(new AddMenuPopup.OnMenuClickListener() {
                        @Override
                        public void onMenuClick(int type) {
                            switch (type) {
                                case 1: {
                                    openActivity(ApplyDoorKeyActivity.class);
                                    break;
                                }
                                default: {
                                    BluetoothLockManager bluetoothLockManager = BluetoothLockManager.getBluetoothManager(getActivity());
                                    bluetoothLockManager.initBluetoothLockManager();
                                    BluetoothLockManager bluetoothManager = BluetoothLockManager.getBluetoothManager(getActivity());
                                    bluetoothManager.applicationPermission(getActivity());
                                    if (ZGPermissionUtil.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                        if (bluetoothManager.isBTDeviceEnabled(getActivity())) {
                                            openActivity(AddIntelligenceDoorActivity.class);
                                        } else {
                                            showToast(getResString(R.string.open_bluetooth));
                                        }
                                    } else {
                                        PermissionHelper.getInstance().requestLocationPermission(getActivity());
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // Opens the door-key application screen directly when the add button is
                    // tapped.
                    openActivity(ApplyDoorKeyActivity.class);
                }
            }
        });
        // Tapping the room name opens the screen for switching or renewing rooms.
        roomNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChangeRoomAndRenewActivity.class);
            }
        });
        if (MainActivity.statusBarHeight == -1) {
            initStatusBar();
        } else {
            // Reuses the cached height so that only the first fragment to run initStatusBar
            // queries the system resources.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            layoutParams.height = MainActivity.statusBarHeight;
            statusBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Measures the system status bar and caches the result in MainActivity.statusBarHeight for
     * later fragments.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Reads the platform dimension named status_bar_height; a result of 0 means it was not
            // found, which leaves the cache at -1 so the next initView tries again.
            int id = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (id > 0) {
                MainActivity.statusBarHeight = getResources().getDimensionPixelSize(id);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
                layoutParams.height = MainActivity.statusBarHeight;
                statusBar.setLayoutParams(layoutParams);
            }
        } else {
            // On KitKat and older the cache is set to 0 and the spacer keeps the height from its
            // layout.
            MainActivity.statusBarHeight = 0;
        }
    }


    /**
     * Fills the header and builds both grids; refreshRoomName and setupAdapters need the views
     * that initView has already found.
     */
    @Override
    public void initData() {
        refreshRoomName();
        setupAdapters();
    }

    @Override
    public void lazyLoad() {
    }

    /**
     * Fetches third-party services without forcing a refresh, so only the first resume sends the
     * request and later resumes return at once while thirdPartItemHeight is nonzero.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchThirdPartServices(false);
    }

    /**
     * Rebuilds the built-in list from scratch, creates both adapters and then applies the optional
     * authorisation and face entries.
     */
    private void setupAdapters() {
        // Clearing first lets repeated calls from events and fetchMainData rebuild the list
        // without duplicate entries.
        serviceItems.clear();
        serviceList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        thirdPartList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        serviceList.setHasFixedSize(true);
        // Nested scrolling is off so the grids move with the enclosing scroll view and do not
        // scroll on their own.
        serviceList.setNestedScrollingEnabled(false);
        thirdPartList.setHasFixedSize(true);
        thirdPartList.setNestedScrollingEnabled(false);

        // Base order is password, visitor, record, call transfer, contact property, which puts
        // contact property at index 4; updateAuthManageItem and updateFaceItem rely on these fixed
        // positions.
        serviceItems.add(new MainItemInfo(getResString(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceItems.add(new MainItemInfo(getResString(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceItems.add(new MainItemInfo(getResString(R.string.ver_open_record), R.drawable.service_jilu_icon));
        if (!TextUtils.equals("gxymj", "wistate")) {
            serviceItems.add(new MainItemInfo(getResString(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        }
        serviceItems.add(new MainItemInfo(getResString(R.string.ver_contact_property), R.drawable.service_recording_icon));
        // The door-manager entry appears only when lockType is positive, so with the default of 0
        // it stays hidden until fetchMainData reports a lock.
        if (lockType > 0) {
            serviceItems.add(new MainItemInfo(getResString(R.string.ver_door_manager), R.drawable.service_mensuo_icon));
        }
        // The eye-lock entry depends on a cached Boolean flag and is appended after the
        // door-manager entry.
        if ((Boolean) LSSpUtil.get("show_eyelock", false)) {
            serviceItems.add(new MainItemInfo(getResString(R.string.ver_door_eye), R.drawable.service_eyelock_icon));
        }

        serviceAdapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_service, serviceItems) {
            @Override
            protected void convert(ViewHolder holder, MainItemInfo item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, MainItemInfo item, int position) {
                holder.setText(R.id.text_name, item.getName());
                holder.setBackgroundRes(R.id.img_item, item.getImgID());
                // Only the face-unlock entry can show the badge, and it shows once the current
                // time passes faceExpireTime; a cached expiry of 1,700,000,000 seconds becomes
                // 1,700,000,000,000 ms before the comparison.
                if (TextUtils.equals(item.getName(), getResString(R.string.ver_face_open))) {
                    if (System.currentTimeMillis() > faceExpireTime) {
                        holder.setVisible(R.id.tv_logo_msg, true);
                        holder.setText(R.id.tv_logo_msg, getResString(R.string.ver_face_open_tag));
                        holder.setVisible(R.id.img_logo, true);
                    } else {
                        holder.setVisible(R.id.tv_logo_msg, false);
                        holder.setVisible(R.id.img_logo, false);
                    }
                } else {
                    // Recycled holders may have shown the badge for the face entry, so every other
                    // item hides it explicitly.
                    holder.setVisible(R.id.tv_logo_msg, false);
                    holder.setVisible(R.id.img_logo, false);
                }
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon resource id doubles as the item key, so a new built-in entry
                        // needs a matching case in openServiceByIcon to respond to taps.
                        openServiceByIcon(item.getImgID());
                    }
                });
            }
        };

        thirdPartAdapter = new CommonAdapter<ThirdPartBean>(getActivity(), R.layout.item_main_service, thirdPartItems) {
            @Override
            protected void convert(ViewHolder holder, ThirdPartBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, ThirdPartBean item, int position) {
                holder.setText(R.id.text_name, item.getService_name());
                ImageView imageView = (ImageView) holder.getView(R.id.img_item);
                // The same default icon serves as both the loading placeholder and the error image
                // when the remote icon cannot be loaded.
                GlideLoader.loadPlaceholder(item.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, imageView);
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items with an empty or null URL ignore taps; the others open the web
                        // screen with the URL passed under the extra key "url".
                        if (!TextUtils.isEmpty(item.getService_url())) {
                            openActivityWithExtra(MineWebActivity.class, "url", item.getService_url());
                        }
                    }
                });
            }
        };

        serviceList.setAdapter(serviceAdapter);
        thirdPartList.setAdapter(thirdPartAdapter);
        // Authorisation must be resolved before the face entry, because the face entry's index
        // depends on whether the authorisation item was inserted.
        boolean hasAuth = updateAuthManageItem();
        updateFaceItem(hasAuth);
    }


    /**
     * Shows the cached room name; only the do-not-disturb value "N" leaves off the left mute icon,
     * so any other value, including the empty default, shows it.
     */
    private void refreshRoomName() {
        String roomName = (String) LSSpUtil.get("def_room_name", "");
        roomNameText.setText(roomName);
        String dndFlag = (String) LSSpUtil.get("def_room_dnd", "");
        if (TextUtils.equals(dndFlag, "N")) {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0, R.drawable.home_switch_icon, 0);
        }
    }

    /**
     * Maps an icon resource id to its screen; ids with no case, and the door-manager icon while
     * lockType is 0, do nothing.
     */
    private void openServiceByIcon(int id) {
        switch (id) {
            case R.drawable.service_mensuo_icon: {
                // A lockType of 1 opens the single-room door screen and any larger value opens the
                // door manager.
                if (lockType == 1) {
                    openActivity(DoorRoomActivity.class);
                } else if (lockType > 1) {
                    openActivity(DoorManagerActivity.class);
                }
                break;
            }
            case R.drawable.service_eyelock_icon: {
                openActivity(EyeLockPasswordActivity.class);
                break;
            }
            case R.drawable.service_guests_icon: {
                openActivity(VisitorPassCodeActivity.class);
                break;
            }
            case R.drawable.service_jilu_icon: {
                openActivity(DoorRecordActivity.class);
                break;
            }
            case R.drawable.service_password_icon: {
                openActivity(PwdOpenDoorActivity.class);
                break;
            }
            case R.drawable.service_recording_icon: {
                openActivity(ContactPropertyActivity.class);
                break;
            }
            case R.drawable.service_shouquan_icon: {
                openActivity(AuthManageActivity.class);
                break;
            }
            case R.drawable.service_transfer_icon_: {
                openActivity(CallTransferActivity.class);
                break;
            }
            case R.drawable.fuwu_renliankaimen: {
                openActivity(FacePhotoPayActivity.class);
                break;
            }
        }
    }

    //EventBus事件响应方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        // Code 12001 re-reads room-dependent state and forces a third-party refresh; 12002
        // refetches main data and rebuilds only if the lock type changed; 17001 rebuilds the
        // grids; 10003 carries a boolean and acts only when it is true; 10008 refetches and always
        // rebuilds.
        switch (eventBusBean.getCode()) {
            case 12001: {
                // Patches the existing list in place instead of rebuilding it; removing the
                // authorisation item shifts a face entry from index 5 to 4, which matches the
                // index updateFaceItem checks when isAuth is false.
                refreshRoomName();
                boolean hasAuth = updateAuthManageItem();
                updateFaceItem(hasAuth);
                fetchThirdPartServices(true);
                break;
            }
            case 12002: {
                fetchMainData(true);
                break;
            }
            case 17001: {
                setupAdapters();
                break;
            }
            case 10003: {
                // The payload is cast and unboxed to boolean, so the event must carry a non-null
                // Boolean.
                boolean isOk = (boolean) eventBusBean.getData();
                if (!isOk) {
                    return;
                }
                fetchThirdPartServices(true);
                setupAdapters();
                break;
            }
            case 10008: {
                fetchMainData(false);
                break;
            }
        }
    }


    /**
     * Lock type from the main-data response, static and therefore shared by every instance; 0
     * hides the door-manager entry, 1 selects the room screen, and larger values select the
     * manager screen.
     */
    public static int lockType = 0;

    /**
     * Requests the main data, caches it as JSON under key_normal_blue and rebuilds the grids:
     * always when the lock type changes, otherwise only when refreshList is false; failures are
     * ignored.
     */
    private void fetchMainData(final boolean refreshList) {
        final HashMap<String, String> params = new HashMap<>();
        requestHttp(OkHttpUtil.GET, ApiUrls.MAIN_DATA, params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int webCode, MainData mainData) {
                LSSpUtil.put("key_normal_blue", NetDataFormat.toJSONString(mainData));
                if (lockType != mainData.getLock()) {
                    lockType = mainData.getLock();
                    setupAdapters();
                } else {
                    if (!refreshList) {
                        setupAdapters();
                    }
                }
            }

            @Override
            public void onFail(Object tag, int webCode, String message) {
            }
        });
    }

    /**
     * Keeps the authorisation entry at index 4 in step with the cached def_room_accredit flag and
     * returns whether the entry is present afterwards. The list must hold at least five items, as
     * setupAdapters guarantees; with the flag "Y" the list becomes password, visitor, record,
     * transfer, authorisation, contact property.
     */
    private boolean updateAuthManageItem() {
        boolean isFind = false;
        int position = 4;
        String hasAccredit = (String) LSSpUtil.get("def_room_accredit", "");
        if (TextUtils.equals("gxymj", "wistate")) {
            position--;
        }
        // The name check at the index makes the method idempotent: a present entry is removed when
        // the flag is not "Y" and kept when it is, and a missing entry is inserted only when the
        // flag is "Y".
        if (TextUtils.equals(serviceItems.get(position).getName(), getResString(R.string.ver_auth_manage))) {
            if (!TextUtils.equals(hasAccredit, "Y")) {
                serviceItems.remove(position);
            } else {
                isFind = true;
            }
        } else {
            if (TextUtils.equals(hasAccredit, "Y")) {
                MainItemInfo mainItem = new MainItemInfo(getResString(R.string.ver_auth_manage), R.drawable.service_shouquan_icon);
                serviceItems.add(position, mainItem);
                isFind = true;
            }
        }
        serviceAdapter.notifyDataSetChanged();
        return isFind;
    }

    /**
     * Caches the face expiry and keeps the face-unlock entry in step with the cached mode, which
     * shows it only when the mode is 2. The entry goes at index 5 after an authorisation item or
     * at index 4 without one, in both cases just before contact property.
     */
    private void updateFaceItem(boolean isAuth) {
        long faceExpire = (long) LSSpUtil.get("def_room_face_expire_time", 0L);
        // The stored value is in seconds and the badge check compares milliseconds, so it is
        // scaled by 1000 here.
        faceExpireTime = faceExpire * 1000;
        int faceStatus = (int) LSSpUtil.get("def_room_face_mode", 0);
        int position = 5;
        if (TextUtils.equals("gxymj", "wistate")) {
            position--;
        }
        if (!isAuth) {
            position--;
        }
        if (TextUtils.equals(serviceItems.get(position).getName(), getResString(R.string.ver_face_open))) {
            if (faceStatus != 2) {
                serviceItems.remove(position);
            }
        } else {
            if (faceStatus == 2) {
                MainItemInfo mainItem = new MainItemInfo(getResString(R.string.ver_face_open), R.drawable.fuwu_renliankaimen);
                serviceItems.add(position, mainItem);
            }
        }
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Row height for the third-party grid, converted from 127 dp to pixels.
     */
    private void setDefaultItemHeight() {
        thirdPartItemHeight = AppUtils.dp2px(127);
    }

    //获取三方服务
    private void fetchThirdPartServices(boolean isRefresh) {

        // A forced refresh clears the flag so the request runs even after an earlier load.
        if (isRefresh) {
            thirdPartItemHeight = 0;
        }
        if (thirdPartItemHeight != 0) {
            return;
        }
        // Setting the height before the request marks the list as loading, so a resume while the
        // call is still running does not send a second request.
        setDefaultItemHeight();

        requestHttp(OkHttpUtil.GET, ApiUrls.THIRD_PART_SERVICES, null, new HttpCallBack<List<ThirdPartBean>>() {
            @Override
            public void onSuccess(Object tag, int webCode, List<ThirdPartBean> thirdParts) {
                thirdPartItems.clear();
                if (thirdParts != null && thirdParts.size() > 0) {
                    thirdPartTitle.setVisibility(View.VISIBLE);
                    thirdPartItems.addAll(thirdParts);
                    thirdPartAdapter.notifyDataSetChanged();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdPartList.getLayoutParams();
                    int itemCount = thirdPartAdapter.getItemCount();
                    // Rows are the item count divided by 3, rounded up: 6 items give 2 rows and 7
                    // give 7/3 + 1 = 3, so 7 items make the grid three row heights tall.
                    if (itemCount % 3 == 0) {
                        layoutParams.height = thirdPartItemHeight * (itemCount / 3);
                    } else {
                        layoutParams.height = thirdPartItemHeight * (itemCount / 3 + 1);
                    }
                    thirdPartList.setLayoutParams(layoutParams);
                } else {
                    // A null or empty response hides the section title and collapses the grid to
                    // zero height.
                    thirdPartTitle.setVisibility(View.GONE);
                    thirdPartAdapter.notifyDataSetChanged();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdPartList.getLayoutParams();
                    layoutParams.height = 0;
                    thirdPartList.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onFail(Object tag, int webCode, String message) {
                // On failure the section is hidden and collapsed, and the nonzero row height means
                // later resumes will not retry until an event forces a refresh.
                thirdPartTitle.setVisibility(View.GONE);
                thirdPartAdapter.notifyDataSetChanged();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdPartList.getLayoutParams();
                layoutParams.height = 0;
                thirdPartList.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * Returns true to tell the base class that this fragment takes part in event delivery, which
     * onEventMainThread2 depends on.
     */
    @Override
    public boolean useEventBus() {
        return true;
    }
}

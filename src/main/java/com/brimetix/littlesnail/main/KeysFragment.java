/*
 * Drives the home screen: door keys, an eight-character door code, an ad banner and a strip for
 * unread notices. Gate keys are opened by a server request, and lock keys through the Bluetooth
 * lock manager. Each key tap disables the key, plays an animation and starts a countdown timer.
 * The Bluetooth callbacks, the MqttData "openDoorSuccess" event and the timer's expiry all end in
 * onOpenResult, which uses the per-position view slots and then clears them. Pull-to-refresh posts
 * event 10002 and waits for event 10003 before reloading the code, keys, ads and notices. Unread
 * notices are stored as JSON in preferences under "unread_notice_list" and are read again whenever
 * they are needed.
 */
package com.brimetix.littlesnail.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.permission.Permission;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.core.base.BaseFragment;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.TOTP;
import com.fenlanor.core.utils.VibratorUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.AdDialog;
import com.brimetix.littlesnail.dialog.OpenLockFailDialog;
import com.brimetix.littlesnail.main.beans.AdInfo;
import com.brimetix.littlesnail.main.beans.KeyAndBlueToothInfo;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.AdDialogManager;
import com.brimetix.littlesnail.others.ZGHLHeader;
import com.brimetix.littlesnail.others.anim.NoticeAnim;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uikeys.AllKeysActivity;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uikeys.NoticeListActivity;
import com.brimetix.littlesnail.uikeys.QRCodeActivity;
import com.brimetix.littlesnail.uikeys.anim.KeyAnimations;
import com.brimetix.littlesnail.uikeys.beans.NoticeItem;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.PwdOpenDoorActivity;
import com.brimetix.littlesnail.uiservice.VisitorPassCodeActivity;
import com.brimetix.littlesnail.views.CustomCircleProgressBar;
import com.brimetix.littlesnail.views.ImageSliderView;
import com.brimetix.littlesnail.views.MyTransformer;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页功能页面
 */
@SuppressLint("ValidFragment")
public class KeysFragment extends BaseFragment implements View.OnClickListener {


    private SmartRefreshLayout refreshLayout;
    private TextView allKeysText;
    private TextView noKeyText;
    private TextView tagText;
    private RecyclerView keysRecycler;
    private TextView tagText2;
    private ImageView codeHelpImage;
    private RecyclerView numberRecycler;
    private TextView createCodeText;
    private RelativeLayout openCodeLayout;
    private LinearLayout createCodeLayout;
    private ScrollView scrollView;
    private ImageView qrImage;
    private SliderLayout sliderLayout;

    private LinearLayout noticeAllLayout;
    private RelativeLayout noticeDetailLayout;
    private RelativeLayout noticeListLayout;
    private LinearLayout widthLayout;

    private TextView noticeTitleText;
    private TextView noticeMsgText;
    private ImageView redDot;

    /**
     * Holds only the most recently started open timer. Message 5 on messageHandler cancels this
     * one timer, not the others in openTimers.
     */
    private CountDownTimer countDownTimer;
    /**
     * Collects every open timer that has been started, so onDestroy can cancel any still running.
     * A timer removes itself from this list in onFinish.
     */
    private final List<CountDownTimer> openTimers = new ArrayList<>();
    private TextView cctvText;

    /**
     * Has three slots, created in initData and indexed by adapter position. The position written
     * must therefore be 0, 1 or 2. A slot is filled when a key is tapped and set back to null once
     * its result animation has reset.
     */
    private CustomCircleProgressBar[] keyProgressBars;

    private ImageView[] keyImages;
    /**
     * Counts the open attempts whose timers have not yet ended. Pull-to-refresh is enabled again
     * only when this count returns to zero.
     */
    private int openingCount;
    private AlertDialog openFailDialog;//开门失败之后弹出的dialog
    private static KeysFragment instance;
    /**
     * Measured in expandNoticeAnim and reused by collapseNoticeAnim. If a collapse runs before any
     * expand, this is still 0, so both halves animate to 0 / 2 = 0.
     */
    private int fullWidth;
    private NoticeAnim allKeysAnim;
    private NoticeAnim noticeAllAnim;
    private NoticeAnim noticeDetailAnim;
    private String phoneSuffix;  //手机号码的尾数
    private CommonAdapter<KeyAndBlueToothInfo> keysAdapter;
    /**
     * Built by showTotpCode and split into single characters for the number grid, so it must be at
     * least eight characters long.
     */
    private String totpCode;

    /**
     * Lazily creates one shared instance under the class lock. Nothing shown here sets it back to
     * null, so later calls get the same fragment object.
     */
    public static final synchronized KeysFragment getInstance() {
        if (instance == null) {
            instance = new KeysFragment();
        }
        return instance;
    }

    /**
     * When showKeys receives null, this field refers to the same list object as
     * MainActivity.keyBlueToothInfos. In that case the clear and addAll in loadKeys change that
     * shared list too.
     */
    private ArrayList<KeyAndBlueToothInfo> keys = new ArrayList<>();

    /**
     * Holds only the ads whose play window contains the time they were filtered, in the order the
     * server returned them.
     */
    private List<AdInfo> adList = new ArrayList<>();

    private ImageView adImage;

    private Timer adTimer;
    /**
     * Seconds left for the current banner ad. AdTimerTask counts it down once a second, and
     * messageHandler case 1 reloads it from the next slider's bundle.
     */
    private int adPlayTime = 0;
    /**
     * Passed to KeyAnimations to schedule the delayed resets of key views. onDestroy removes its
     * what-0 messages.
     */
    private Handler handler4;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false, because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_key2, container, false);
        LogUtil.e("-->checkfragment:", getClass().getSimpleName() + " setRootView");
        return view;
    }

    /**
     * Makes sure the first resume fetches notices with the expand animation, and later resumes do
     * not. onDestroy resets it, so a recreated view fetches again.
     */
    protected boolean firstResumed = false;

    @Override
    public void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh);
        scrollView = rootView.findViewById(R.id.scroll_view);
        qrImage = rootView.findViewById(R.id.img_qr);
        cctvText = rootView.findViewById(R.id.text_cctv);
        allKeysText = rootView.findViewById(R.id.text_all_keys);

        noticeAllLayout = rootView.findViewById(R.id.layout_notice_all);
        noticeListLayout = rootView.findViewById(R.id.layout_to_notice_list);
        redDot = rootView.findViewById(R.id.red_dot);
        widthLayout = rootView.findViewById(R.id.layout_width);
        noticeDetailLayout = rootView.findViewById(R.id.layout_notice_detail);
        noticeTitleText = rootView.findViewById(R.id.tv_notice_title);
        noticeMsgText = rootView.findViewById(R.id.tv_notice_msg);

        tagText = (TextView) rootView.findViewById(R.id.text_tag);
        keysRecycler = rootView.findViewById(R.id.recy_keys);
        tagText2 = rootView.findViewById(R.id.text_tag2);
        noKeyText = rootView.findViewById(R.id.text_no_key);
        codeHelpImage = rootView.findViewById(R.id.img_code_help);
        numberRecycler = rootView.findViewById(R.id.recy_number);
        createCodeText = rootView.findViewById(R.id.text_create_code);
        openCodeLayout = rootView.findViewById(R.id.layout_open_code);
        createCodeLayout = rootView.findViewById(R.id.layout_create_code);

        adImage = rootView.findViewById(R.id.img_ad);

        //获取状态栏高度，修正二维码的topMargin值
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrImage.getLayoutParams();
        // Pushes the QR icon below the status bar. With a 24 px status bar and 10 dp converted to
        // 30 px, for example, topMargin becomes 54 px.
        params.topMargin = getStatusBarHeight() + AppUtils.dp2px(10);
        qrImage.setLayoutParams(params);

        createCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        qrImage.setOnClickListener(this);
        allKeysText.setOnClickListener(this);

        noticeListLayout.setOnClickListener(this);
        noticeDetailLayout.setOnClickListener(this);

        createCodeLayout.setOnClickListener(this);
        openCodeLayout.setOnClickListener(this);

        cctvText.setOnClickListener(this);
        // The CCTV entry keeps its click handler but starts hidden, and nothing in this class
        // shows it again.
        cctvText.setVisibility(View.GONE);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Posts refresh code 10002 with an empty payload. The spinner keeps running until
                // an event with code 10003 reaches onEventMainThread2, which calls finishRefresh.
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(getContext()));
        refreshLayout.setHeaderHeight(60);

        sliderLayout = rootView.findViewById(R.id.imageslider);

        sliderLayout.setPagerTransformer(true, new MyTransformer());
        sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
        sliderLayout.setPresetTransformer(0);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.getPagerIndicator().setDefaultIndicatorColor(0xFFA1C8FB, 0xFFE4EFFE);

        //非轮播状态
        sliderLayout.stopAutoCycle();
        initNoticeAnims();
    }

    /**
     * Reads the platform's "status_bar_height" dimension by name. It returns 0 on KitKat and
     * older, or when the resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    @Override
    public void initData() {
        // Created here, on the thread that runs initData, so the key-reset callbacks posted
        // through it run on that thread.
        handler4 = new Handler();
        keyImages = new ImageView[3];
        keyProgressBars = new CustomCircleProgressBar[3];
        BluetoothLockManager.getBluetoothManager(getActivity()).initBluetoothLockManager();
        // A null argument makes showKeys take the key list already loaded into MainActivity,
        // instead of making a request.
        showKeys(null);
        loadAds();
        AdDialogManager.getInstance().getPlayableAdFile();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the lock manager's static timeout flag each time the fragment resumes.
        BluetoothLockManager.istimeoutstart = false;
        // The door code is rebuilt on every resume, as it is in onHiddenChanged and before the
        // failure dialog, so the shown digits are not left stale.
        showTotpCode();

        if (!firstResumed) {
            fetchNotices(true, 10);
            firstResumed = true;
        }
    }

    /**
     * Requests ads through AdDialogManager. On failure the slider and adList are emptied, but the
     * placeholder image keeps whatever state it had.
     */
    public void loadAds() {
        AdDialogManager.getInstance().requestAds(new HttpCallBack<List<AdInfo>>() {
            @Override
            public void onSuccess(Object tag, int requestCode, List<AdInfo> object) {
                handleAdList(tag, requestCode, object);
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                sliderLayout.removeAllSliders();
                adList.clear();
            }
        });
    }

    /**
     * Rebuilds the banner from scratch, keeping only ads whose start and end times, in epoch
     * seconds, strictly surround the current time. For example, with start 100 and end 200, the ad
     * is kept at 150 and dropped at 200. Each slider carries a bundle with the URL and play times,
     * which messageHandler reads later. Any exception, such as a null list, ends the work
     * silently, with the slider already cleared.
     */
    public void handleAdList(Object tag, int requestCode, List<AdInfo> object) {
        sliderLayout.removeAllSliders();
        adList.clear();

        try {
            for (int i = 0; i < object.size(); i++) {
                long currentime = new Date().getTime() / 1000;
                AdInfo ad = object.get(i);
                if (ad.getAd_play_etime() > currentime && ad.getAd_play_stime() < currentime) {
                    adList.add(ad);
                }
            }

            for (int index = 0; index < adList.size(); index++) {
                AdInfo adInfo = adList.get(index);

                if (index == 0) {
                    // The first kept ad seeds the countdown. Later ads load their own play time
                    // from their bundles when the slider moves to them.
                    adPlayTime = adInfo.getAd_play_time();
                }
                ImageSliderView imageSliderView = new ImageSliderView(activity);
                imageSliderView.image(adInfo.getAd_file_url()).error(R.drawable.banner_bg).empty(R.drawable.banner_bg).setScaleType(BaseSliderView.ScaleType.Fit);

                Bundle bundle = new Bundle();
                bundle.putString("url", adInfo.getAd_url());
                bundle.putInt("ad_play_time", adInfo.getAd_play_time());
                bundle.putLong("ad_play_stime", adInfo.getAd_play_stime());
                bundle.putLong("ad_play_etime", adInfo.getAd_play_etime());
                imageSliderView.bundle(bundle);

                imageSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {

                        Bundle bundle = slider.getBundle();

                        String url = bundle.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            openActivityWithExtra(MineWebActivity.class, "url", url);
                        }
                    }
                });

                sliderLayout.addSlider(imageSliderView);

            }

            // Both branches leave exactly one timer ticking every 1000 ms after a 1000 ms delay.
            // Cancelling the old timer first keeps two tasks from both decrementing adPlayTime.
            if (adTimer == null) {
                adTimer = new Timer();
                adTimer.schedule(new AdTimerTask(), 1000, 1000);
            } else {
                adTimer.cancel();
                adTimer = new Timer();
                adTimer.schedule(new AdTimerTask(), 1000, 1000);
            }

            // With one ad, the placeholder image stays in place but turns transparent after one
            // second (message 4) and opens that ad's URL on tap. With zero or several ads, message
            // 2 hides the placeholder instead.
            if (adList.size() == 1) {
                messageHandler.sendEmptyMessageDelayed(4, 1000);

                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adList.size() > 0) {
                            String url = adList.get(0).getAd_url();
                            if (!TextUtils.isEmpty(url)) {
                                openActivityWithExtra(MineWebActivity.class, "url", url);
                            }
                        }

                    }
                });
            } else {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
            }
        } catch (Exception e) {

        }
    }

    //展示钥匙
    private void showKeys(ArrayList<KeyAndBlueToothInfo> objects) {
        // A null argument means the MainActivity list is used directly, not copied. If that list
        // is also null, an empty list is used. A non-null argument replaces the field.
        if (objects == null) {
            keys = MainActivity.keyBlueToothInfos;
            if (keys == null) {
                keys = new ArrayList<>();
            }
        } else {
            keys = objects;
        }

        if (keys != null && keys.size() > 0) {

            final int size = keys.size();
            // The span count equals the number of keys, so every key sits in a single row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), size);

            keysRecycler.setLayoutManager(gridLayoutManager);
            keysAdapter = new CommonAdapter<KeyAndBlueToothInfo>(getActivity(), R.layout.item_main_keys, keys) {
                @Override
                protected void convert(final ViewHolder holder, final KeyAndBlueToothInfo keyInfo, final int position) {
                    holder.setVisible(R.id.text_area_name, true);
                    // The key type decides the card. For "gate", names come from the gate and
                    // project, and gate type "1" or "2" picks the background. For "lock", a
                    // Bluetooth card is shown. Any other type gets no text or click handler.
                    if (TextUtils.equals("gate", keyInfo.getKey_type())) {

                        holder.setText(R.id.text_name, keyInfo.getGate_name());
                        holder.setText(R.id.text_area_name, keyInfo.getProject_name());
                        if (TextUtils.equals(keyInfo.getGate_type(), "1")) {
                            holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_1);
                        } else if (TextUtils.equals(keyInfo.getGate_type(), "2")) {
                            holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_2);
                        }

                        holder.setOnClickListener(R.id.img_key_bg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped views are saved into this position's slot and the key
                                // is disabled, so repeated taps are blocked until onOpenResult
                                // resets the key. A gate type other than "1" or "2" plays no
                                // animation, but the timer and the request still run.
                                keyImages[position] = holder.getView(R.id.img_key_bg);
                                keyImages[position].setEnabled(false);
                                keyProgressBars[position] = holder.getView(R.id.img_key_progress);
                                if (TextUtils.equals(keyInfo.getGate_type(), "1")) {
                                    playOpenAnim(v, keyProgressBars[position], 1);
                                } else if (TextUtils.equals(keyInfo.getGate_type(), "2")) {
                                    playOpenAnim(v, keyProgressBars[position], 2);
                                }

                                // Marks the attempt as pending. Only the MqttData success event
                                // sets this gate key's flag back to true, which makes the timer
                                // stop instead of reporting failure after 6 seconds.
                                keyInfo.setOpen(false);//根据是否开门成功将此设为true
                                startOpenTimer(position, 6, false);

                                reportOpenDoor(keyInfo.getGuid(), position);
                            }
                        });
                    } else if (TextUtils.equals("lock", keyInfo.getKey_type())) {
                        // The lock alias is preferred over the lock name. If both are empty, the
                        // recycled name text stays unchanged.
                        holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_3);
                        String name = keyInfo.getLock_alias();
                        if (TextUtils.isEmpty(name)) {
                            name = keyInfo.getLock_name();
                        }

                        if (!TextUtils.isEmpty(name)) {
                            holder.setText(R.id.text_name, name);
                        }
                        holder.setText(R.id.text_area_name, getResString(R.string.bluetooth_lock_name));

                        holder.setOnClickListener(R.id.img_key_bg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                keyInfo.setOpen(false);//根据是否开门成功将此设为true
                                // The 12-second timer starts before the permission and Bluetooth
                                // checks. If either check fails, this position's slot is never
                                // filled, so the timeout reaches onOpenResult and returns without
                                // any dialog or animation.
                                startOpenTimer(position, 12, true);

                                final BluetoothLockManager bluetoothLockManager = BluetoothLockManager.getBluetoothManager(getActivity());
                                bluetoothLockManager.initBluetoothLockManager();
                                bluetoothLockManager.applicationPermission(getActivity());

                                if (ZGPermissionUtil.hasPermissions(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    if (bluetoothLockManager.isBTDeviceEnabled(getActivity())) {
                                        keyImages[position] = holder.getView(R.id.img_key_bg);
                                        keyImages[position].setEnabled(false);
                                        keyProgressBars[position] = holder.getView(R.id.img_key_progress);
                                        playOpenAnim(view, keyProgressBars[position], 3);

                                        String lockVersion = Utils.fromatLockVersion(keyInfo.getLock_version());
                                        // The lock version is reformatted by Utils before it is
                                        // passed along with the lock's credentials and MAC. The
                                        // result arrives through the callback below.
                                        bluetoothLockManager.opendoor_notbean(getActivity(), lockVersion, keyInfo.getLock_admin_pwd(), keyInfo.getLock_key(), keyInfo.getAes_key_str(), keyInfo.getLock_mac(), new BlueLockMangerCallBack.onOpenDoorCallBack() {
                                            @Override
                                            public void opendoorsucc() {
                                                // The callback can arrive on another thread, so the
                                                // UI work is posted to the activity's UI thread. It
                                                // is skipped entirely if the fragment is no longer
                                                // attached.
                                                final Activity hostActivity = getActivity();
                                                if (hostActivity == null) {
                                                    return;
                                                }
                                                hostActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The flag is set before onOpenResult, so the
                                                        // running timer's next tick sees the key as open,
                                                        // cancels itself and lowers openingCount.
                                                        keyInfo.setOpen(true);
                                                        onOpenResult(position, true, 5, true, "");
                                                        refreshLayout.setEnableRefresh(true);

                                                        //开锁成功后，上传记录
                                                        Map<String, String> xMap = new HashMap<>();
                                                        // The lock record is sent with the lock uid, record
                                                        // type "1" and the stored phone number as the
                                                        // remark. Both callbacks are empty, so a failed
                                                        // upload goes unnoticed.
                                                        xMap.put("lock_id", keyInfo.getLock_uid());
                                                        xMap.put("lr_type", "1");
                                                        String phone = (String) LSSpUtil.get("user_phone", "");
                                                        xMap.put("lr_remark", phone);
                                                        requestHttp(OkHttpUtil.POST, ApiUrls.LOCK_RECORD_ADD, xMap, new HttpCallBack() {
                                                            @Override
                                                            public void onSuccess(Object tag, int requestCode, Object object) {
                                                            }

                                                            @Override
                                                            public void onFail(Object tag, int requestCode, String errorMsg) {

                                                            }
                                                        });
                                                    }
                                                });
                                            }

                                            @Override
                                            public void opendoorfail(final String msg) {
                                                try {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // needTip is true, so the lock's own failure message
                                                            // is shown in OpenLockFailDialog, not the door-code
                                                            // dialog. The try block absorbs a null activity.
                                                            onOpenResult(position, false, 1, true, msg);
                                                            refreshLayout.setEnableRefresh(true);
                                                        }
                                                    });
                                                } catch (Exception e) {

                                                }
                                            }

                                        });

                                    } else {
                                        showToast(getResString(R.string.open_bluetooth));
                                    }

                                } else {
                                    PermissionHelper.getInstance().requestLocationPermission(getActivity());
                                }
                            }
                        });
                    }


                }
            };
            keysRecycler.setAdapter(keysAdapter);
            // INVISIBLE rather than GONE keeps the space reserved, so the layout does not jump
            // when keys appear or disappear.
            noKeyText.setVisibility(View.INVISIBLE);
            keysRecycler.setVisibility(View.VISIBLE);

        } else {
            noKeyText.setVisibility(View.VISIBLE);
            keysRecycler.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Posts the gate's guid. Both callbacks are empty, so this request alone never marks a key as
     * opened. Success is known only from the MqttData event, and failure only from the timeout.
     */
    private void reportOpenDoor(String guid, int position) {
        Map<String, String> fMap = new HashMap<>();
        fMap.put("guid", guid);
        requestHttp(OkHttpUtil.POST, ApiUrls.OPEN_DOOR, fMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object tag, int requestCode, Object object) {
            }

            @Override
            public void onFail(Object tag, int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * The code is the last four digits of the stored phone number followed by the TOTP value for
     * that phone. For example, a phone ending 5678 with TOTP "1234" gives "56781234". A phone that
     * is missing or shorter than four characters gives "00000000".
     */
    private void showTotpCode() {
        String phone = (String) LSSpUtil.get("user_phone", "");
        if (phone != null && phone.length() >= 4) {
            phoneSuffix = phone.substring(phone.length() - 4, phone.length()); // 截取电话后四位
            totpCode = TOTP.getTotpPsd(phone);
            totpCode = phoneSuffix + totpCode ;
        }else {
            totpCode = "00000000";
        }


        // Stored for showOpenFailDialog, which shows this code in its dialog.
        LSSpUtil.put("user_totp",totpCode);
        //显示开门密码

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);

        numberRecycler.setLayoutManager(gridLayoutManager);

        List<String> codes = new ArrayList<>();
        //展示8位
        for (int i = 0; i < 8; i++) {
            // Only the first eight characters are shown. A longer code is cut off, and a shorter
            // one makes substring throw.
            String totpChar = totpCode.substring(i, i + 1);
            codes.add(totpChar);
        }

        CommonAdapter<String> numberAdapter = new CommonAdapter<String>(getActivity(), R.layout.item_main_number, codes) {
            @Override
            protected void convert(ViewHolder holder, final String s, final int position) {
                holder.setText(R.id.text_code, s);
                // Cells 4 to 7, the part after the phone suffix, get the outlined background.
                // Cells 0 to 3 keep the default.
                if (position > 3) {
                    holder.setBackgroundRes(R.id.text_code, R.drawable.main_code_bg_rect_line);
                }

                holder.setOnClickListener(R.id.text_code, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any digit acts like a tap on the open-code layout, which opens
                        // PwdOpenDoorActivity.
                        openCodeLayout.performClick();
                    }
                });
            }
        };

        numberRecycler.setAdapter(numberAdapter);


    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTotpCode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_to_notice_list:
                openActivity(NoticeListActivity.class);
                break;
            case R.id.layout_notice_detail:
                openNoticeDetail();
                break;
            case R.id.img_qr:
                // The QR scanner opens only when the camera permission group is already granted.
                // Otherwise only the permission request is made, and the user must tap again
                // afterwards.
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                    openActivity(QRCodeActivity.class);
                } else {
                    PermissionHelper.getInstance().requestCameraPermission(getActivity());
                }
                break;
            case R.id.layout_create_code:
                openActivity(VisitorPassCodeActivity.class);
                break;

            case R.id.text_cctv:
                openActivity(CCTVListActivity.class);
                break;

            case R.id.layout_open_code:
                openActivity(PwdOpenDoorActivity.class);
                break;

            case R.id.text_all_keys:
                if (keys.size() == 0) {
                    showToast(getResString(R.string.no_keys));
                } else {
                    Intent keysIntent = new Intent(getActivity(), AllKeysActivity.class);

                    // The current key list is passed as a Parcelable list under the extra name
                    // "nomalkeys", which the receiving activity must read with the same name.
                    keysIntent.putParcelableArrayListExtra("nomalkeys", keys);
                    startActivity(keysIntent);
                }
                break;
        }

    }

    //接收mqtt消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData mqttData) {
        // Events are dropped while the fragment is not resumed. Success is handled only while it
        // is visible, so a success event that arrives in the background changes no key state.
        if (!isResumed()) {
            return;
        }
        switch (mqttData.getC()) {
            case "openDoorSuccess":
                if (isVisible()) {
                    String poxi_guid = mqttData.getF();
                    // Only the first key whose guid matches the event's field is marked open. The
                    // success dialog appears even when no key matches.
                    for (int i = 0; i < keys.size(); i++) {
                        if (TextUtils.equals(poxi_guid, keys.get(i).getGuid())) {
                            keys.get(i).setOpen(true);
                            onOpenResult(i, true, 5, false, "");
                            break;
                        }
                    }
                    showOpenSuccessDialog();
                }
                break;
        }
    }

    private void showOpenSuccessDialog() {
        new AdDialog(getActivity()).showAd();
    }

    //开门结果反馈：成功时震动并播放结果动画，失败时弹出提示，之后重置钥匙
    private synchronized void onOpenResult(final int position, boolean isSuccess, int animationType, boolean needTip, String msg) {
        if (keyImages == null || keyImages.length <= 0) {
            return;
        }

        if (keyImages[position] == null) {
            return;
        }


        if (isSuccess) {
            VibratorUtil.vibrate(activity, 200);
            KeyAnimations.showResultThenReset(getContext(), null, keyImages[position], keyProgressBars[position], handler4, animationType, new KeyAnimations.SuccessCallback() {
                @Override
                public void succ() {
                    // Clearing the slot after the reset means a later timeout or event for this
                    // position returns early, instead of animating views that have already been
                    // reset.
                    keyImages[position] = null;
                    keyProgressBars[position] = null;
                }
            });
        } else {

            if (!getActivity().isFinishing()) {
                if (needTip) {
                    new OpenLockFailDialog(getActivity(), msg).showOpenLockFail();
                } else {
                    showOpenFailDialog();
                }
            }

            KeyAnimations.resetKeyAfterDelay(null, keyImages[position], keyProgressBars[position], handler4, animationType, new KeyAnimations.OnResetListener() {
                @Override
                public void onReset() {
                    keyImages[position] = null;
                    keyProgressBars[position] = null;
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        // Code 10003 ends the pull-to-refresh spinner, and its payload must be a Boolean. Code
        // 10009 refetches notices, 10006 and 12002 reload keys, 12001 reloads ads, and 10010
        // removes one notice by uid.
        switch (eventBusBean.getCode()) {
            //下拉刷新结束后执行
            case 10003:
                refreshLayout.finishRefresh();

                boolean fetchSucc=(boolean)eventBusBean.getData();

                if(!fetchSucc){
                    return;
                }
                showTotpCode();
                showKeys(null);

                adImage.setVisibility(View.VISIBLE);
                adImage.setBackgroundResource(R.drawable.banner_bg);
                loadAds();

                // When unread notices are already cached, the strip is taken to be expanded, so
                // the fetch does not expand it again and collapses it if none remain. With nothing
                // cached, new notices expand it.
                if (getUnreadNotices().size() > 0) {
                    fetchNotices(false, 10);
                } else {
                    fetchNotices(true, 10);
                }


                break;
            case 10009:
                if (getUnreadNotices().size() > 0) {
                    fetchNotices(false, 10);
                } else {
                    fetchNotices(true, 10);
                }
                break;

            case 10006:
            case 12002://重新加载钥匙列表
                loadKeys();
                break;

            case 12001:
                adImage.setVisibility(View.VISIBLE);
                adImage.setBackgroundResource(R.drawable.banner_bg);
                loadAds();
                break;

            case 10010:
                if (getUnreadNotices().size() > 0) {
                    // The payload must be the notice uid as a String. Each removal is written back
                    // to preferences and the strip is redrawn. If that leaves nothing unread,
                    // showNotice triggers a fetch that may collapse the strip.
                    String clearUid = (String) eventBusBean.getData();
                    for (int i = 0; i < unreadNotices.size(); i++) {
                        if (TextUtils.equals(unreadNotices.get(i).getUid(), clearUid)) {
                            unreadNotices.remove(i);
                            LSSpUtil.put("unread_notice_list", NetDataFormat.toJSONString(unreadNotices));
                            showNotice(false);
                        }
                    }
                }
                break;
        }
    }

    //播放钥匙开门动画，并在开门过程中禁用下拉刷新
    private void playOpenAnim(View view, CustomCircleProgressBar progressBar, int actionType) {
        // Pull-to-refresh is disabled while a key is opening. It is enabled again when
        // openingCount reaches zero or when a Bluetooth callback returns.
        if (view == null) {
            return;
        }
        refreshLayout.setEnableRefresh(false);
        KeyAnimations.playSmallScaleAnimation(getContext(), view, progressBar, 1, actionType);
    }

    /**
     * 开门超时计时，超时未开门则提示失败
     *
     * @param position
     */
    private void startOpenTimer(final int position, int timeout, final boolean isLock) {

        openingCount++;
        countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (keys.get(position) == null) {
                    return;
                }

                if (keys.get(position).isOpen()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From Lollipop on, the timer cancels itself directly. On older versions,
                        // message 5 cancels whatever timer countDownTimer holds by then.
                        cancel();
                    } else {
                        messageHandler.sendEmptyMessage(5);
                    }

                    openingCount--;
                }

                if (openingCount == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }

            @Override
            public void onFinish() {
                LogUtil.e("timer", "onFinish");
                // The timer removes itself before the early return, so a finished timer never
                // stays in the list.
                openTimers.remove(this);
                if (keys.get(position) == null) {
                    return;
                }

                if (!keys.get(position).isOpen()) {
                    if (isLock) {
                        onOpenResult(position, false, 1, true, getResString(R.string.opendoor_near));
                    } else {
                        onOpenResult(position, false, 1, false, "");
                    }

                }
                openingCount--;

                if (openingCount == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }
        };
        countDownTimer.start();
        openTimers.add(countDownTimer);
    }

    /**
     * Fetches the main data, caches the whole response as JSON under "key_normal_blue", and
     * replaces the contents of keys in place before rebuilding the adapter. A failed request
     * leaves the current keys unchanged.
     */
    private void loadKeys() {
        requestHttp(OkHttpUtil.GET, ApiUrls.MAIN_DATA, new HashMap<String, String>(), new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int requestCode, MainData data) {

                LSSpUtil.put("key_normal_blue", NetDataFormat.toJSONString(data));

                keys.clear();
                keys.addAll(data.getKeyNormal());

                showKeys(keys);//更新数据
            }

            @Override
            public void onFail(Object tag, int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * Runs on the Timer's background thread once a second and only posts to messageHandler for UI
     * work. With a play time of 5, the sixth tick drops the count to -1 and sends message 1.
     * Message 1 then loads the next play time.
     */
    class AdTimerTask extends TimerTask {

        @Override
        public void run() {
            adPlayTime--;

            if (adPlayTime < 0) {
                if (adList.size() > 1) {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Case 1 advances the banner or drops an expired ad, case 2 hides the placeholder image, case
     * 4 makes it transparent, and case 5 cancels the latest open timer.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //切换到下一条广告，已过期的广告移除
                    try {
                        BaseSliderView slider = sliderLayout.getCurrentSlider();
                        Bundle bundle = slider.getBundle();
                        long currentTime = new Date().getTime() / 1000;

                        // An ad whose end time has passed is removed, and the removed ad's own
                        // play time becomes the next countdown. Otherwise the slider moves on, and
                        // the new current ad's play time is used. Any failure, such as an empty
                        // slider, is ignored.
                        if (bundle.getLong("ad_play_etime") <= currentTime) {
                            adPlayTime = bundle.getInt("ad_play_time");
                            sliderLayout.removeSliderAt(sliderLayout.getCurrentPosition());
                        } else {
                            sliderLayout.moveNextPosition();
                            BaseSliderView slider1 = sliderLayout.getCurrentSlider();
                            Bundle bundle1 = slider1.getBundle();
                            adPlayTime = bundle1.getInt("ad_play_time");

                        }
                    } catch (Exception e) {

                    }


                    break;
                case 2:
                    adImage.setVisibility(View.GONE);

                    break;

                case 4:
                    adImage.setBackgroundResource(R.color.transparent);
                    break;

                case 5:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    break;
            }
        }
    };

    /**
     * The code is recomputed first, so the stored "user_totp" value is current. The dialog is
     * built once and reused, and outside touches do not close it. Later calls only update the text
     * and show it again if it is hidden.
     */
    public void showOpenFailDialog() {
        showTotpCode();
        if (openFailDialog == null) {
            AlertDialog.Builder failBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialogStyle);
            View failView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_open_fail, null);
            failBuilder.setView(failView);

            openFailDialog = failBuilder.create();
            openFailDialog.setCanceledOnTouchOutside(false);
            TextView msg_text = failView.findViewById(R.id.text_msg);
            // The code is recomputed and stored before each show, and the text is updated on
            // later calls too.
            msg_text.setText((String) LSSpUtil.get("user_totp", ""));

            View cancel_btn = failView.findViewById(R.id.text_btn);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openFailDialog != null) {
                        openFailDialog.dismiss();
                    }
                }
            });

            openFailDialog.show();
        } else {

            ((TextView) openFailDialog.findViewById(R.id.text_msg)).setText((String) LSSpUtil.get("user_totp", ""));
            if (!openFailDialog.isShowing()) {
                try {
                    openFailDialog.show();
                } catch (Exception error) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (openFailDialog != null && openFailDialog.isShowing())
            openFailDialog.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        for (CountDownTimer timer : openTimers) {
            timer.cancel();
        }
        openTimers.clear();
        if (adTimer != null) {
            adTimer.cancel();
        }

        if (allKeysAnim != null) {
            allKeysAnim.cancel();
        }
        if (noticeAllAnim != null) {
            noticeAllAnim.cancel();
        }
        if (noticeDetailAnim != null) {
            noticeDetailAnim.cancel();
        }

        // Resetting this flag makes the next onResume after recreation fetch notices with the
        // expand animation again.
        firstResumed = false;
        handler4.removeMessages(0);
    }

    /**
     * Must run after initView has bound the three views, since each animation is tied to one of
     * them.
     */
    private void initNoticeAnims() {
        allKeysAnim = new NoticeAnim(activity, allKeysText);
        noticeAllAnim = new NoticeAnim(activity, noticeAllLayout);
        noticeDetailAnim = new NoticeAnim(activity, noticeDetailLayout);
    }

    /**
     * With fullWidth 900, the all-keys text grows to 300, the notice area to 600, and the detail
     * area from 0 to 600 / 7 * 4 = 85 * 4 = 340, because integer division drops the fraction. The
     * red dot is shown.
     */
    private void expandNoticeAnim() {
        fullWidth = widthLayout.getWidth();
        allKeysAnim.setChangeWidthAnim(allKeysText.getWidth(), fullWidth / 3, 80);
        allKeysAnim.start();
        noticeAllAnim.setChangeWidthAnim(noticeAllLayout.getWidth(), fullWidth / 3 * 2, 80);
        noticeAllAnim.start();
        noticeDetailAnim.setChangeWidthAnim(0, (fullWidth / 3 * 2) / 7 * 4, 80);
        noticeDetailAnim.start();
        redDot.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the width equally. With fullWidth 900, both the all-keys text and the notice area
     * become 450, and the detail area shrinks to 0 while the red dot hides.
     */
    private void collapseNoticeAnim() {
        allKeysAnim.setChangeWidthAnim(allKeysText.getWidth(), fullWidth / 2, 80);
        allKeysAnim.start();
        noticeAllAnim.setChangeWidthAnim(noticeAllLayout.getWidth(), fullWidth / 2, 80);
        noticeAllAnim.start();
        noticeDetailAnim.setChangeWidthAnim(noticeDetailLayout.getWidth(), 0, 80);
        noticeDetailAnim.start();
        redDot.setVisibility(View.GONE);
    }

    /**
     * An in-memory copy that getUnreadNotices refills from preferences on each call. Any change to
     * it must be written back to "unread_notice_list", or the next read undoes it.
     */
    private List<NoticeItem> unreadNotices = new ArrayList<>();

    /**
     * Asks for up to pagesize unread notices and replaces the stored list with the response. A
     * non-empty result is shown, expanding the strip if asked. An empty or null result, or a
     * failure, collapses the strip only when isExpandNotice is false.
     */
    private void fetchNotices(final boolean isExpandNotice, int pagesize) {
        final Map<String, String> noticeParams = new HashMap<>();
        noticeParams.put("num", pagesize + "");
        requestHttp(OkHttpUtil.GET, ApiUrls.UNREAD_NOTICES, noticeParams, new HttpCallBack<List<NoticeItem>>() {
            @Override
            public void onSuccess(Object tag, int requestCode, List<NoticeItem> notices) {
                if (notices != null) {
                    LSSpUtil.put("unread_notice_list", NetDataFormat.toJSONString(notices));
                    if (notices.size() > 0) {
                        showNotice(isExpandNotice);
                    } else {
                        if (!isExpandNotice) {
                            collapseNoticeAnim();
                        }
                    }
                } else {
                    if (!isExpandNotice) {
                        collapseNoticeAnim();
                    }
                }
            }

            @Override
            public void onFail(Object tag, int requestCode, String errorMsg) {
                if (!isExpandNotice) {
                    collapseNoticeAnim();
                }
            }
        });
    }

    /**
     * Shows the first unread notice. With none cached, it fetches without expanding, which
     * collapses the strip if the server also has none.
     */
    private void showNotice(boolean isExpandNotice) {
        if (getUnreadNotices().size() > 0) {
            NoticeItem item = unreadNotices.get(0);
            noticeTitleText.setText(item.getNotice_title());
            noticeMsgText.setText(item.getNotice_body());
        } else {
            fetchNotices(false, 10);
        }

        if (isExpandNotice) {
            expandNoticeAnim();
        }
    }

    /**
     * Clears and refills the shared list from preferences, falling back to "[]" when nothing is
     * stored. It returns the same list object as the unreadNotices field.
     */
    private List<NoticeItem> getUnreadNotices() {
        unreadNotices.clear();

        String notices = (String) LSSpUtil.get("unread_notice_list", "[]");
        unreadNotices.addAll(NetDataFormat.getDataByT(new HttpDataType<List<NoticeItem>>() {
        }, notices));
        return unreadNotices;
    }

    /**
     * 打开开门消息详情界面
     */
    private void openNoticeDetail() {
        if (getUnreadNotices().size() > 0) {
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("notice_uid", unreadNotices.get(0).getUid());
            intent.putExtra("title", unreadNotices.get(0).getNotice_source());
            intent.putExtra("status", 0);

            unreadNotices.remove(0);
            LSSpUtil.put("unread_notice_list", NetDataFormat.toJSONString(unreadNotices));
            startActivityForResult(intent, 137);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 137:
                // Only a result code of 137 redraws the strip, and it does so without expanding.
                // Any other result leaves the strip as it was.
                if (resultCode == 137) {
                    showNotice(false);
                }
                break;
        }
    }
}

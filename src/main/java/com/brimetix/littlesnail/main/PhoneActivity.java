/*
 * Runs the door-station video intercom screen: it shows an incoming visitor call over the lock
 * screen and lets the user answer, refuse, hang up, toggle hands-free and ask for the door to
 * open. initData reads the call parameters from the intent and from stored preferences, then
 * starts the SIP phone service. Its listener registers the account and reacts to call states; the
 * Connected state attaches the video fragment, starts the 56-second auto-hang-up timer and reports
 * "answer_lin" over MQTT. MQTT messages arrive through EventBus and can end the screen or confirm
 * a door opening, while a 6-second timer treats a missing confirmation as failure. onDestroy
 * cancels the timers, dismisses the dialogs and sends "lin_out".
 */
package com.brimetix.littlesnail.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenlanor.core.widget.LoadingDialog;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.VibratorUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.mqtt.MqttManager;
import com.brimetix.littlesnail.mqtt.beans.MQT;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.others.BgMusicPlayer;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.Reason;
import org.linphone.zgphone.CallVideoFragment;
import org.linphone.zgphone.ZGPhoneListener;
import org.linphone.zgphone.ZGPhoneManager2;
import org.linphone.zgphone.ui.AddressText;
import org.linphone.zgphone.utils.LinphoneManager;
import org.linphone.zgphone.utils.LinphonePreferences;
import org.linphone.zgphone.utils.LinphoneUtils;

/**
 * 可视对讲接听页面
 * 56秒后自动挂断
 */

public class PhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PhoneActivity";

    private TextView doorNameText;
    private TextView areaNameText;
    private LinearLayout videoSurface;
    private ImageView photoImage;
    private TextView photoHintText;
    private TextView stateText;
    private TextView leftButton;
    private TextView rightButton;
    private RelativeLayout openDoorLayout;
    private ImageView shakeImage;
    private RelativeLayout videoLayout;

    private Handler handler;
    private AddressText addressText;

    private String username;
    private String sipIp;

    /**
     * Static reference set in initContentView; delayed runnables and timer callbacks check that it
     * is not finishing before they touch the UI or finish the screen.
     */
    private static PhoneActivity activeInstance;

    private String sipPort;
    private ZGPhoneListener phoneListener;

    private String guid;
    private String pythonId;
    private String pythonTime;
    Activity activity;
    private String sipPassword;
    private String doorName;
    private String communityName;
    private String imageUrl;
    /**
     * Created on Connected and cancelled by a manual hang-up or onDestroy; its onFinish hangs up
     * by itself.
     */
    private CountDownTimer autoHangUpTimer;
    /**
     * Starts false and is set true when the call connects, because the speaker is switched on
     * then; each onSpeakerToggle flips it.
     */
    private boolean speakerOn = false;
    /**
     * Set by onCallStart. It switches the left and right buttons from refuse/answer to
     * hang-up/hands-free, stops the ring music on resume and selects which door-failure dialog
     * appears.
     */
    private boolean callConnected;
    /**
     * Set only when SIP registration reports RegistrationOk; the answer button dials only when it
     * is true.
     */
    private boolean registrationOk;
    /**
     * Doubles as a guard: while it is non-null, showCallErrorDialog ignores later end or error
     * events, so only the first one shows a dialog.
     */
    private AlertDialog hangUpDialog;

    private AlertDialog openDoorDialog;
    private CountDownTimer openDoorTimer;
    private Context context;
    /**
     * Appended to the photo URL as "_t" and renewed on each failed load, so every retry requests a
     * different URL.
     */
    private long imageLoadStartTime;
    private long imageTimestamp;
    /**
     * Counts photo-countdown ticks. loadPhotoImage stops retrying once it reaches 11, and the
     * Connected callback jumps it straight to 11.
     */
    private int photoWaitTicks;
    private CountDownTimer photoCountdownTimer;
    /**
     * True from the open-door tap until an MQTT success arrives; a success with no pending request
     * is ignored.
     */
    private boolean openDoorPending;
    /**
     * Written by the MQTT success handler and read by openDoorTimer to decide between cancelling
     * and reporting failure.
     */
    private boolean openDoorSucceeded;

    @Override
    public void initContentView() {

        // Window flags let the call screen appear over the keyguard, wake the display and keep it
        // on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_phone);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activity = this;
        activeInstance = this;
        context = this;
        handler = new Handler();
    }

    @Override
    public boolean isCustomWindow() {
        return true;
    }

    @Override
    public void initView() {
        doorNameText = (TextView) findViewById(R.id.text_door_name);
        areaNameText = (TextView) findViewById(R.id.text_area_name);
        videoSurface = (LinearLayout) findViewById(R.id.video_surface);
        photoImage = (ImageView) findViewById(R.id.img_photo);
        photoHintText = (TextView) findViewById(R.id.text_photo_hint);
        stateText = (TextView) findViewById(R.id.text_state);
        leftButton = (TextView) findViewById(R.id.text_left);
        rightButton = (TextView) findViewById(R.id.text_right);
        openDoorLayout = (RelativeLayout) findViewById(R.id.layout_open_door);
        shakeImage = (ImageView) findViewById(R.id.img_shake);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);

        // Holds the SIP address that newOutgoingCall dials. readIntentExtras fills it from the
        // "callphone" extra, so it must exist before that runs.
        addressText = new AddressText(this);

        leftButton.setOnClickListener(this);
        openDoorLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        doorNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void initData() {

        // Both variables take the width in pixels, so the video area becomes three quarters of the
        // screen width; for 1080 px, 1080 / 4 = 270 and 270 * 3 = 810 px tall.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.widthPixels;
        int screenWidth = dm.widthPixels;
        LogUtil.e("mLayoutVideo size", screenWidth + "    " + screenHeight / 4 * 3);
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        lp.height = screenHeight / 4 * 3;
        videoLayout.setLayoutParams(lp);
        // Must run before the texts below are set, because it fills doorName and communityName and
        // may start the photo load.
        readIntentExtras();

        doorNameText.setText(doorName);
        areaNameText.setText(communityName);
        registerEventBus();

        // Drives the call. Service ready leads to account setup, registration leads to
        // registrationOk or an error dialog, and call states move the UI through answered,
        // streaming, error and end.
        phoneListener = new ZGPhoneListener() {

            @Override
            public void onServiceReady() {
                LogUtil.e(TAG, "onServiceReady: ");

                //关闭debug日志
                LinphonePreferences.instance().setDebugEnabled(false);

                // The server address is the stored IP and port joined with a colon; the final
                // argument is passed as true.
                ZGPhoneManager2.getInstance().setUserInfo(username, sipPassword, sipIp + ":" + sipPort, true);

            }

            @Override
            public void registrationState(LinphoneCore.RegistrationState state) {
                super.registrationState(state);
                LogUtil.e(TAG, "registrationState: " + state);
                String accountUsername =
                        LinphonePreferences.instance().getAccountUsername(0);
                LogUtil.e(TAG, "linphone userName: " + accountUsername);

                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                boolean accountConnected = (lc != null && lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().isRegistered());

                LogUtil.e(TAG, "linphone accountConnected: " + accountConnected);

                // Posted through runOnUiThread so the dialog is built on the main thread.
                if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCallErrorDialog(getStringRes(R.string.call_error), getStringRes(R.string.call_cannot_online_regis_fail));
                        }
                    });
                } else if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                    registrationOk = true;
                }
            }


            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state,
                                  String message) {

                LogUtil.e(TAG, "callState: " + state);
                if (LinphoneCall.State.Connected == state) {
                    // Raising the tick count to the retry limit stops any pending photo retries
                    // once the call is connected.
                    photoWaitTicks = 11;
                    onCallAnswered();
                    LoadingDialog.hideLoading();
                } else if (state == LinphoneCall.State.StreamsRunning) {
                    // The still photo and its hint cover the video area until media flows, so they
                    // are hidden when streams start running.
                    photoHintText.setVisibility(View.INVISIBLE);
                    photoImage.setVisibility(View.INVISIBLE);
                    LoadingDialog.hideLoading();
                } else if (state == LinphoneCall.State.Error) {
                    LoadingDialog.hideLoading();
                    LogUtil.e(TAG, "callState: " + state.toString() + "   " + call.getErrorInfo().getReason());
                    Reason reason = call.getErrorInfo().getReason();
                    // A Busy reason is shown with the same "answered" message that the MQTT
                    // "answered" event uses; any other reason shows the cannot-connect message.
                    if (reason == Reason.Busy) {
                        showCallErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_answered));
                    } else {
                        showCallErrorDialog(getStringRes(R.string.call_error), getStringRes(R.string.call_cannot_online));
                    }
                } else if (state == LinphoneCall.State.CallEnd) {
                    LoadingDialog.hideLoading();
                    // CallEnd closes the screen after a 500 ms delay; a manual hang-up also ends
                    // here instead of calling finish directly.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void configuringStatus(
                    LinphoneCore.RemoteProvisioningState state) {
                LogUtil.e(TAG, "configuringStatus: " + state);
            }
        };
        ZGPhoneManager2.getInstance().startPhoneService(this, phoneListener);

    }

    private void registerEventBus() {
        // The subscriber is sticky, so EventBus delivers the most recent posted MqttData as soon
        // as registration happens, not only later posts.
        EventBus.getDefault().register(this);

    }


    /**
     * 从intent及本地配置中读取参数
     */
    private void readIntentExtras() {
        // Stored values default to an empty string when absent and are cast to String.
        sipPassword = (String) LSSpUtil.get("sip_password", "");
        sipPort = (String) LSSpUtil.get("sip_port", "");
        sipIp = (String) LSSpUtil.get("sip_ip", "");
        guid = getIntent().getStringExtra("guid");
        username = getIntent().getStringExtra("username");
        imageUrl = getIntent().getStringExtra("image");
        String callphone = getIntent().getStringExtra("callphone");
        pythonId = getIntent().getStringExtra("python");
        pythonTime = getIntent().getStringExtra("python_time");

        addressText.setText(callphone);

        doorName = getIntent().getStringExtra("name");
        communityName = getIntent().getStringExtra("community");


        LogUtil.e(TAG, "username: " + username + "   ip:" + sipIp + "   callphone:" + callphone + "   port:" + sipPort);

        // The photo is loaded only when the "image" extra is non-empty. Both timestamps start at
        // the same instant, and the countdown that limits retries starts here.
        if (!TextUtils.isEmpty(imageUrl)) {
            LogUtil.e("image", imageUrl);
            imageLoadStartTime = System.currentTimeMillis();
            imageTimestamp = imageLoadStartTime;
            loadPhotoImage(imageUrl);
            startPhotoCountdown();
        }

    }

    /**
     * 加载门口机照片，失败时重新加载
     *
     * @param imageUrl 图片地址
     */
    private void loadPhotoImage(String imageUrl) {
        // Retries happen recursively from the failure listener until photoWaitTicks reaches 11,
        // which is about 11 seconds after the countdown starts or as soon as the call connects.
        // They also stop once the screen is finishing.
        if (photoWaitTicks >= 11) {
            return;
        }
        if (photoImage == null || activeInstance.isFinishing()) {
            return;
        }
        // The URL comes from the imageUrl field plus "&_t=" and the current imageLoadStartTime;
        // for a start time of 12345 the suffix is "&_t=12345".
        GlideLoader.loadWithListener(this.imageUrl + "&_t=" + imageLoadStartTime, photoImage, new GlideLoader.OnLoadFailListener() {
            @Override
            public void onLoadFailed() {
                imageLoadStartTime = System.currentTimeMillis();
                loadPhotoImage(PhoneActivity.this.imageUrl);
            }
        });
    }

    /**
     * 开始倒计时加载照片
     */
    private void startPhotoCountdown() {
        // Runs for 12 seconds and ticks roughly once a second; it only advances photoWaitTicks, so
        // it sets the time window for photo retries.
        photoCountdownTimer = new CountDownTimer(1000 * 12, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                photoWaitTicks++;
            }

            @Override
            public void onFinish() {

            }
        };
        photoCountdownTimer.start();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData message) {
        LogUtil.e("phone", message.getC());
        String c = message.getC();
        switch (c) {
            case "answered":
                showCallErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_answered));
                break;
            case "hangUp":
                showCallErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_suspended));
                break;
            case "openDoorSuccess":
                // Clearing the pending flag and cancelling openDoorTimer here keeps the 6-second
                // timer from reporting a failure after a success was already shown.
                if (!openDoorPending) {
                    return;
                }
                openDoorSucceeded = true;
                VibratorUtil.vibrate(context, 200);
                showOpenDoorResult(true);
                if (openDoorTimer != null) {
                    openDoorTimer.cancel();
                }
                openDoorPending = false;
                onActionFinished();
                break;
        }

    }

    /**
     * Called from the Connected call state. It flips the buttons, starts the auto-hang-up
     * countdown and routes audio to the speaker. It then attaches CallVideoFragment with the
     * intent extras and tells the MQTT peer the call was answered.
     */
    public void onCallAnswered() {
        speakerOn = true;

        onCallStart();
        startAutoHangUpTimer();
        if (findViewById(R.id.video_surface) != null) {
            LinphoneManager.getInstance().changeStatusToOnThePhone();
            LinphoneManager.getInstance().routeAudioToSpeaker();
            ZGPhoneManager2.getInstance().setSpeakerEnabled(true);
            Fragment callVideoFragment;
            callVideoFragment = new CallVideoFragment();
            callVideoFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss avoids an exception if the activity state was already saved
            // when the connection arrives.
            getFragmentManager().beginTransaction().add(R.id.video_surface, callVideoFragment).commitAllowingStateLoss();
        }
        ZGPhoneManager2.getInstance().initSpeakerEnabled();

        MqttManager.getInstance().sendMessage(pythonId, "answer_lin", new MQT(pythonTime));

    }

    /**
     * 56秒后自动挂断
     */
    private void startAutoHangUpTimer() {
        stateText.setVisibility(View.VISIBLE);
        // Ticks show elapsed time while more than 10 seconds remain, then a countdown. At 55,999
        // ms left the seconds are 55 and the text is "00:01"; at 44 left it is "00:12"; at 10 left
        // it shows "10" followed by the auto-hang-up text.
        autoHangUpTimer = new CountDownTimer(56 * 1000, 1000) {
            long secondsInFuture;

            @Override
            public void onTick(long millisUntilFinished) {
                secondsInFuture = millisUntilFinished / 1000;
                if (secondsInFuture > 10) {
                    String zero = 56 - secondsInFuture < 10 ? "00:0" : "00:";
                    stateText.setText(zero + (56 - secondsInFuture));
                } else {
                    stateText.setText(secondsInFuture + getStringRes(R.string.call_auto_hangup));
                }
            }

            @Override
            public void onFinish() {
                // The timer can fire after the screen started closing, in which case no hang-up or
                // MQTT message is sent.
                if (activeInstance == null || activeInstance.isFinishing()) {
                    return;
                }
                ZGPhoneManager2.getInstance().hangUp();
                MqttManager.getInstance().sendMessage(pythonId, "hang_up", new MQT(pythonTime));
                finish();
            }
        };
        autoHangUpTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_left:
                // When connected, the countdown is cancelled and the SIP call hung up, and the
                // CallEnd state then finishes the screen. Before connecting, "refuse" goes to both
                // guid and pythonId and the screen closes at once.
                if (callConnected) {
                    if (autoHangUpTimer != null) {
                        autoHangUpTimer.cancel();
                    }
                    ZGPhoneManager2.getInstance().hangUp();
                    MqttManager.getInstance().sendMessage(pythonId, "hang_up", new MQT(pythonTime));

                } else {
                    MqttManager.getInstance().sendMessage(guid, "refuse", "");
                    MqttManager.getInstance().sendMessage(pythonId, "refuse", new MQT(pythonTime));
                    finish();
                }
                break;
            case R.id.text_right:
                if (callConnected) {
                    onSpeakerToggle();
                    //免提按钮
                } else {
                    MobclickAgent.onEvent(context,"Accesscalls","answer");
                    // Disabling the answer button blocks a second dial; onCallStart enables it
                    // again once the call connects.
                    rightButton.setEnabled(false);
                    LoadingDialog.showLoading(this);
                    //接听按钮
                    LogUtil.e("STATE", "registrationOk " + registrationOk);
                    // Without registration no call is placed, and the error dialog closes the
                    // screen after 3 seconds; the ring music stops either way.
                    if (registrationOk) {
                        LinphoneManager.getInstance().newOutgoingCall(addressText);

                    } else {
                        showCallErrorDialog(getStringRes(R.string.call_error), getStringRes(R.string.call_cannot_online_regis_fail));
                    }
                    BgMusicPlayer.stopBgMusic(activeInstance);
                }
                break;
            case R.id.layout_open_door:
                MobclickAgent.onEvent(context,"Accesscalls","opendoor");
                // The HTTP request, the pending flag and the 6-second watchdog start together. The
                // button stays disabled for 5 seconds to throttle repeat taps, and the icon spins
                // until a result clears the animation.
                requestOpenDoor(guid);
                openDoorPending = true;
                startOpenDoorTimer();
                openDoorLayout.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openDoorLayout != null) {
                            openDoorLayout.setEnabled(true);
                        }
                    }
                }, 5000);
                startRotateAnimation(shakeImage);
                break;
        }
    }

    /**
     * Posts the guid to the open-door endpoint. Both callbacks only log, so the outcome shown to
     * the user comes from the MQTT "openDoorSuccess" event or from the timer.
     */
    private void requestOpenDoor(String guid) {
        Map<String, String> map = new HashMap<>();
        map.put("guid", guid);
        requestNetwork(OkHttpUtil.POST, ApiUrls.OPEN_DOOR, map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String result) {
                LogUtil.e("openDoor", "onSuccess");
            }

            @Override
            public void onFail(Object tag, int code, String errorMsg) {
                LogUtil.e("openDoor", "onFail");
            }
        });
    }


    /**
     * Checked uses the _0 icon and unchecked the _1 icon; onCallStart sets _0 to match speakerOn
     * being true after connecting.
     */
    public void updateSpeakerIcon(boolean isSpeakerChecked) {
        if (isSpeakerChecked) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_0_icon, 0, 0);
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_1_icon, 0, 0);
        }
    }

    /**
     * The button texts and icons change 100 ms later, but callConnected is set at once, so button
     * clicks switch to call mode immediately.
     */
    private void onCallStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftButton.setText(getResources().getText(R.string.hang_up));
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_0_icon, 0, 0);
                rightButton.setText(getStringRes(R.string.call_hands_free));

                rightButton.setEnabled(true);
            }
        }, 100);
        callConnected = true;

    }

    /**
     * Flips the local flag first, then applies it to the phone manager and the icon, so all three
     * stay in step.
     */
    protected void onSpeakerToggle() {
        LogUtil.e("isSpeaker", speakerOn + "");
        speakerOn = !speakerOn;
        ZGPhoneManager2.getInstance().toggleSpeaker(speakerOn);
        updateSpeakerIcon(speakerOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZGPhoneManager2.getInstance().onResume();
        LogUtil.e("tag", callConnected + "");
        // The ring music plays only while the call is unanswered; onPause stops it so it never
        // plays in the background.
        if (!callConnected) {
            BgMusicPlayer.playBgMusic(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        BgMusicPlayer.stopBgMusic(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoHangUpTimer != null) {
            autoHangUpTimer.cancel();
        }
        ZGPhoneManager2.getInstance().onDestroy();

        BgMusicPlayer.stopBgMusic(this);
        handler.removeMessages(0);
        if (openDoorTimer != null) {
            openDoorTimer.cancel();
        }
        if (photoCountdownTimer != null) {
            photoCountdownTimer.cancel();
        }
        if (hangUpDialog != null && hangUpDialog.isShowing()) {
            hangUpDialog.dismiss();
        }
        if (openDoorDialog != null && openDoorDialog.isShowing()) {
            openDoorDialog.dismiss();
        }
        if (openFailDialog != null && openFailDialog.isShowing()) {
            openFailDialog.dismiss();
        }
        if (phoneListener != null) {
            phoneListener.remove = true;
            phoneListener = null;
        }
        // Tells the MQTT peer this screen is gone, whether the call was answered, refused or timed
        // out.
        MqttManager.getInstance().sendMessage(pythonId, "lin_out", new MQT(pythonTime));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys and the helper's back handling get the first chance to consume the event. A
        // plain back press finishes the screen only once, because activity is cleared afterwards,
        // and it is always consumed.
        if (LinphoneUtils.onKeyVolumeAdjust(keyCode))
            return true;

        if (LinphoneUtils.onKeyBackGoHome(this, keyCode, event))
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出错误提示框
     *
     * @param well 提示内容
     */
    private void showCallErrorDialog(String title, String well) {
        if (hangUpDialog != null) {
            LogUtil.e("STATE", "hangUpDialog != null ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_phone_cannot, null);
        hangUpDialog = builder.setView(dialogView).create();
        hangUpDialog.setCanceledOnTouchOutside(false);
        TextView stateText = (TextView) dialogView.findViewById(R.id.text_title);
        stateText.setText(well);
        hangUpDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeInstance == null || activeInstance.isFinishing()) {
                    return;
                }
                if (hangUpDialog != null && hangUpDialog.isShowing()) {
                    hangUpDialog.dismiss();
                    hangUpDialog = null;
                    finish();
                }

            }
        }, 3000);

    }

    /**
     * 开门倒计时,防止开不开
     */
    private void startOpenDoorTimer() {
        // The success flag is reset at each start so an earlier success cannot satisfy a new
        // request. Cancelling in onTick after a success means onFinish never runs for that
        // attempt.
        openDoorSucceeded = false;
        openDoorTimer = new CountDownTimer(1000 * 6, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.e("startOpenDoorTimer", (millisUntilFinished / 1000) + "");

                if (openDoorSucceeded) {
                    if (openDoorTimer != null) {
                        openDoorTimer.cancel();
                        openDoorSucceeded = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                LogUtil.e("startOpenDoorTimer onFinish", openDoorSucceeded + "   " + callConnected);
                // With no success after 6 seconds, a connected call gets the failure dialog that
                // shows the stored code, and an unanswered one gets the short failure result.
                if (!openDoorSucceeded) {
                    if (callConnected) {
                        onOpenDoorFailed();
                    } else {
                        showOpenDoorResult(false);
                    }
                }
                openDoorSucceeded = false;
            }
        };
        openDoorTimer.start();
    }

    /**
     * 开门失败
     */
    private void onOpenDoorFailed() {
        // Stopping the animation here ends the spinning started by the open-door tap.
        showOpenFailDialog();
        shakeImage.clearAnimation();
    }

    /**
     * Builds a new dialog on each call and replaces openDoorDialog, then closes it after 2
     * seconds. On success the door icon switches to a success image and returns to the normal
     * button image after 5 seconds.
     */
    private void showOpenDoorResult(boolean isSuccessful) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_phone_open_door, null);
        openDoorDialog = builder.setView(dialogView).create();
        openDoorDialog.setCanceledOnTouchOutside(false);
        TextView stateText = (TextView) dialogView.findViewById(R.id.text_state);
        ImageView stateImg = (ImageView) dialogView.findViewById(R.id.img_state);
        if (isSuccessful) {
            stateText.setText(getStringRes(R.string.open_succ));
            stateImg.setImageResource(R.drawable.kaomen_ok_icon);
            shakeImage.setImageResource(R.drawable.video_chenggon_icon_0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activeInstance == null || activeInstance.isFinishing()) {
                        return;
                    }
                    if (shakeImage != null) {
                        shakeImage.setImageResource(R.drawable.zgp_btn_open);
                    }
                }
            }, 5000);
        } else {
            stateText.setText(getStringRes(R.string.open_fail));
            stateImg.setImageResource(R.drawable.kaomen_no_icon);
        }
        openDoorDialog.show();
        shakeImage.clearAnimation();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeInstance == null || activeInstance.isFinishing()) {
                    return;
                }
                if (openDoorDialog != null) {
                    openDoorDialog.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * 旋转
     *
     * @param animView 执行动画的view
     */

    private void startRotateAnimation(View animView) {
        // A null view is ignored; otherwise the rotate animation runs until clearAnimation is
        // called on a result.
        if (animView == null) {
            return;
        }
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animView.startAnimation(hyperspaceJumpAnimation);
    }

    /**
     * Built lazily on first use and reused afterwards, so repeated failures show the same dialog
     * instance.
     */
    private AlertDialog openFailDialog;

    /**
     * The stored "user_totp" text is read only when the dialog is first built; later calls just
     * show it again if it is hidden. Its button only dismisses it.
     */
    public void showOpenFailDialog() {
        if (openFailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_open_fail, null);
            openFailDialog = builder.setView(dialogView).create();
            openFailDialog.setCanceledOnTouchOutside(false);
            TextView totp = (TextView) dialogView.findViewById(R.id.text_msg);
            totp.setText((String) LSSpUtil.get("user_totp", ""));
            dialogView.findViewById(R.id.text_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (openFailDialog != null) {
                        openFailDialog.dismiss();
                    }
                }
            });
            openFailDialog.show();
        } else if (!openFailDialog.isShowing()) {
            openFailDialog.show();
        }
    }

}

/*
 * Runs a door-intercom video call screen. initData reads door details from the launching intent
 * and SIP settings from shared preferences, then fetches the gate's SIP number over HTTP and
 * starts the phone service; the service's listener reports registration and call states. A
 * connected call swaps the buttons to hang-up and hands-free, attaches a video fragment and starts
 * a 56-second auto hang-up countdown. Tapping the open-door area sends a request and starts a
 * 6-second timer. A sticky EventBus "openDoorSuccess" message ends the timer early; otherwise a
 * failure result is shown. Timers, dialogs and the listener are released in onDestroy.
 */
package com.brimetix.littlesnail.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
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
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.VibratorUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.main.beans.MySip;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.others.ApiUrls;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.Reason;
import org.linphone.zgphone.CallVideoFragment;
import org.linphone.zgphone.ZGPhoneListener;
import org.linphone.zgphone.ZGPhoneManager2;
import org.linphone.zgphone.utils.LinphoneManager;
import org.linphone.zgphone.utils.LinphonePreferences;
import org.linphone.zgphone.utils.LinphoneUtils;

/**
 * 通话控制界面
 * 页面UI显示，主要方法为showConnectedUi() 和toggleSpeaker2()
 * 广播（主要是mqtt）处理，主要方法为onEventMainThread()
 * 通话状态监听在startPhoneService2()中
 */
public class CCTVActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the same object as this; onKeyDown nulls it after finishing, so later back presses are
     * consumed without calling finish again.
     */
    Activity activity;
    private ImageView photoView;
    private TextView photoHintText;
    private TextView stateText;
    private TextView leftButtonText;
    private TextView rightButtonText;
    private RelativeLayout openDoorLayout;
    private ImageView shakeImage;
    private RelativeLayout buttonsLayout;
    private LinearLayout videoSurface;
    private RelativeLayout videoLayout;
    private TextView doorNameText;
    private TextView areaNameText;
    private Handler handler2;
    private CountDownTimer hangUpTimer;
    /**
     * Tracks the hands-free state. onCallConnected sets it to true when it enables the speaker, so
     * the first toggleSpeaker2 call turns hands-free off.
     */
    private boolean speakerOn = false;
    /**
     * Set by showConnectedUi. It decides whether incoming calls are declined as busy, whether the
     * left button hangs up or only finishes, and which open-door timeout path runs.
     */
    private boolean inCall;
    /**
     * Acts as the guard for showErrorDialog: while it is non-null no second error dialog is built.
     * Only the delayed dismiss resets it to null.
     */
    private AlertDialog cannotDialog;
    private AlertDialog openDoorDialog;
    private ZGPhoneListener phoneListener;
    private CountDownTimer openDoorTimer;
    /**
     * True from an open-door tap until a success message is handled; success messages that arrive
     * while it is false are ignored.
     */
    private boolean openingDoor;
    /**
     * Set when a success message arrives, and read by the open-door timer's tick and finish so the
     * failure path is skipped.
     */
    private boolean doorOpened;
    /**
     * Becomes true once registration reports RegistrationOk.
     */
    private boolean registered;
    /**
     * Static reference to the latest instance. Delayed runnables and the hang-up timer check it
     * together with isFinishing before they touch the UI or finish.
     */
    private static CCTVActivity sInstance;
    private Context context;
    /**
     * Starts as the intent extra and is replaced by the number from the server response. Password,
     * IP and port come only from shared preferences.
     */
    private String sipNumber;
    private String sipPassword;
    private String sipIp;
    private String sipPort;
    private String doorName;
    private String communityName;
    private String doorGuid;
    private AlertDialog openFailDialog;

    @Override
    public void initContentView() {
        // Keep-screen-on and show-when-locked are added before the layout is set, and
        // dismiss-keyguard and turn-screen-on after it, so the call screen can appear over the
        // lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_phone);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        activity = this;
        sInstance = this;
        context = this;
        // All delayed UI work goes through this handler: the button switch, dialog dismissals,
        // re-enabling the door button, restoring the icon and the delayed finish.
        handler2 = new Handler();
    }

    @Override
    public void initView() {
        buttonsLayout = (RelativeLayout) findViewById(R.id.layout_btns);
        doorNameText = (TextView) findViewById(R.id.text_door_name);
        areaNameText = (TextView) findViewById(R.id.text_area_name);
        videoSurface = (LinearLayout) findViewById(R.id.video_surface);
        photoView = (ImageView) findViewById(R.id.img_photo);
        photoHintText = (TextView) findViewById(R.id.text_photo_hint);
        stateText = (TextView) findViewById(R.id.text_state);
        leftButtonText = (TextView) findViewById(R.id.text_left);
        rightButtonText = (TextView) findViewById(R.id.text_right);
        openDoorLayout = (RelativeLayout) findViewById(R.id.layout_open_door);
        shakeImage = (ImageView) findViewById(R.id.img_shake);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);

        // Both text buttons and the open-door area are routed to onClick, which branches on the
        // view id.
        leftButtonText.setOnClickListener(this);
        openDoorLayout.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);
        // Taps on the door name are consumed by an empty listener and do nothing.
        doorNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The buttons stay hidden until showConnectedUi makes them visible after the call
        // connects.
        buttonsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        // initData relies on views found in initView, so initView has to run first.
        DisplayMetrics d = getResources().getDisplayMetrics();
        LogUtil.e("mLayoutVideo size", "" + d.widthPixels + "    " + d.widthPixels / 4 * 3);
        //设置视频大小
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        // Gives a 4:3 video area by integer math, dividing first: a 1080-pixel-wide screen gives
        // 1080 / 4 = 270, times 3 = 810 pixels. A 1081-pixel width also gives 810.
        layoutParams.height = d.widthPixels / 4 * 3;
        videoLayout.setLayoutParams(layoutParams);
        // Has to run before the texts are set and the request is sent, because it fills doorName,
        // communityName and doorGuid.
        loadConfig();
        doorNameText.setText(doorName);
        areaNameText.setText(communityName);
        // The subscriber is sticky, so a previously posted MqttData is delivered as soon as
        // registration happens.
        registerEventBus();//打开事件总线
        fetchSipAccount(doorGuid);
    }

    private void startPhoneService2() {
        // The registration-failure branch shows its dialog through runOnUiThread. The call-state
        // branches hide the loading dialog on Connected, StreamsRunning, Error and CallEnd.
        phoneListener = new ZGPhoneListener() {
            @Override
            public void registrationState(org.linphone.core.LinphoneCore.RegistrationState state) {
                super.registrationState(state);
                LogUtil.e("PhoneActivity", "registrationState: " + state);
                LogUtil.e("PhoneActivity", "linphone userName: " + LinphonePreferences.instance().getAccountUsername(0));
                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                // The null checks let the log line run even when the manager has already been
                // destroyed.
                LogUtil.e("PhoneActivity", "linphone accountConnected: " + (lc != null && lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().isRegistered()));

                // A failed registration shows the cannot-connect dialog, which closes the screen
                // after three seconds.
                if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getStringRes(R.string.call_error), getStringRes(R.string.call_cannot_online_regis_fail));
                        }
                    });
                } else if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                    registered = true;
                }
            }

            @Override
            public void callState(final LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State state, String s) {
                LogUtil.e("PhoneActivity", "callState: " + state);
                // An incoming call is declined as busy while a connected call is active; otherwise
                // it is answered automatically.
                if (LinphoneCall.State.IncomingReceived == state) {
                    if (lc != null && inCall) {
                        lc.declineCall(call, Reason.Busy);
                    } else {
                        try {
                            lc.acceptCall(call);
                        } catch (LinphoneCoreException e) {
                            e.printStackTrace();
                        }
                    }
                    //呼出接通状态
                } else if (LinphoneCall.State.Connected == state) {
                    // Sets up the buttons, the countdown, the speaker and the video.
                    onCallConnected();
                    LoadingDialog.hideLoading();
                } else if (state == LinphoneCall.State.StreamsRunning) {
                    // Once media is flowing, the placeholder photo and its hint are hidden so the
                    // video surface shows through.
                    photoHintText.setVisibility(View.INVISIBLE);
                    photoView.setVisibility(View.INVISIBLE);
                    LoadingDialog.hideLoading();
                } else if (state == LinphoneCall.State.Error) {
                    LoadingDialog.hideLoading();
                    LogUtil.e("PhoneActivity", "callState: " + state.toString() + "   " + call.getErrorInfo().getReason());
                    // A Busy reason is reported with the "answered" message, and any other error
                    // with the cannot-connect message. Both go through showErrorDialog, which
                    // finishes the activity three seconds later.
                    if (call.getErrorInfo().getReason() == Reason.Busy)
                        showErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_answered));
                    else
                        showErrorDialog(getStringRes(R.string.call_error), getStringRes(R.string.call_cannot_online));
                    //通话结束
                } else if (state == LinphoneCall.State.CallEnd) {
                    LoadingDialog.hideLoading();
                    //延迟关闭页面
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void configuringStatus(LinphoneCore.RemoteProvisioningState state) {
                LogUtil.e("PhoneActivity", "configuringStatus: " + state);
            }

            @Override
            public void onServiceReady() {
                LogUtil.e("PhoneActivity", "onServiceReady: ");
                LinphonePreferences.instance().setDebugEnabled(false);
                ZGPhoneManager2.getInstance().setUserInfo(sipNumber, sipPassword, sipIp + ":" + sipPort, true);
            }
        };
        // Nothing on the call side happens before this call; fetchSipAccount reaches it only after
        // a non-null SIP response.
        ZGPhoneManager2.getInstance().startPhoneService(this, phoneListener);
    }

    /**
     * 请求拿到sipnumber并且初始化sip，打开监听，访问网络。
     */
    private void fetchSipAccount(String guid) {
        // This loading dialog stays up until a call state, a null response or a network failure
        // hides it.
        LoadingDialog.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("gate_guid", guid);
        requestNetwork(OkHttpUtil.GET, ApiUrls.GET_GATE_SIP, params, new HttpCallBack<MySip>() {
            @Override
            public void onSuccess(Object tag, int requestCode, MySip object) {
                handleSipResponse(tag, requestCode, object);
            }

            // Only the SIP number is taken from the response, and it overwrites the value
            // loadConfig read from the intent.
            public void handleSipResponse(Object tag, int requestCode, MySip mySip) {
                if (mySip != null) {
                    sipNumber = mySip.getSip_number();
                    showToast("正在连接门禁机...");
                    // The phone service is started only after a SIP account is obtained. On a null
                    // result or a network failure no call is set up, and the loading dialog shown
                    // earlier is hidden.
                    startPhoneService2();
                } else {
                    LoadingDialog.hideLoading();
                    showToast("未获取到Sip账号");
                }
            }

            @Override
            public void onFail(Object tag, int requestCode, String error) {
                // A network failure leaves the screen open with no call attempt; the user leaves
                // through the left button or back.
                LoadingDialog.hideLoading();
                showToast("网络错误，未获取到Sip账号");
            }
        });

    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    //读取sip配置和页面参数
    private void loadConfig() {
        // The SIP password, port and IP are read from shared preferences, with an empty string as
        // the default.
        sipPassword = (String) LSSpUtil.get("sip_password", "");
        sipPort = (String) LSSpUtil.get("sip_port", "");
        sipIp = (String) LSSpUtil.get("sip_ip", "");
        doorGuid = getIntent().getStringExtra("guid");
        sipNumber = getIntent().getStringExtra("mysip");
        // callPhone is read only for the log line below.
        String callPhone = getIntent().getStringExtra("callphone");
        doorName = getIntent().getStringExtra("name");
        communityName = getIntent().getStringExtra("community");
        LogUtil.e("PhoneActivity", "username: " + sipNumber + "   ip:" + sipIp +
                "   callphone:" + callPhone + "   port:" + sipPort);
    }

    /**
     * Dispatches on the command string, and commands not listed are ignored. "openDoorSuccess"
     * counts only during an open-door attempt: it vibrates for 200 ms, shows the success dialog
     * and stops the timer. "hangUp" and "answered" show the error dialog, which closes the screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData data) {
        LogUtil.e("phone", data.getC());
        switch (data.getC()) {
            case "openDoorSuccess":
                if (!openingDoor) return;
                doorOpened = true;
                VibratorUtil.vibrate(context, 200);
                showOpenDoorResult(true);
                // Cancelling here stops the timer before its finish could report a failure for a
                // door that already opened.
                if (openDoorTimer != null) {
                    openDoorTimer.cancel();
                }
                openingDoor = false;
                onActionFinished();
                break;
            case "hangUp":
                showErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_suspended));
                break;
            case "answered":
                showErrorDialog(getStringRes(R.string.call_end), getStringRes(R.string.call_answered));
                break;
        }
    }

    //状态改变开始计时器挂断
    //开启主动挂断计时器
    public void onCallConnected() {
        speakerOn = true;
        showConnectedUi();
        //开始结束时间监听
        startHangUpTimer();
        //外放
        if (findViewById(R.id.video_surface) != null) {
            // Only when the layout has a video surface is the call marked as on-the-phone, audio
            // routed to the speaker and the video fragment added. commitAllowingStateLoss lets the
            // add go through even after state has been saved.
            LinphoneManager.getInstance().changeStatusToOnThePhone();
            LinphoneManager.getInstance().routeAudioToSpeaker();
            ZGPhoneManager2.getInstance().setSpeakerEnabled(true);
            Fragment videoFragment = new CallVideoFragment();
            // The fragment gets the same intent extras this activity was launched with.
            videoFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.video_surface, videoFragment)
                    .commitAllowingStateLoss();
        }
        ZGPhoneManager2.getInstance().initSpeakerEnabled();
    }

    //自动挂断倒计时
    private void startHangUpTimer() {
        stateText.setVisibility(View.VISIBLE);
        // Counts down 56 seconds with 1-second ticks. While more than 10 seconds remain it shows
        // the elapsed time, for example 50,000 ms left gives secondsLeft 50 and "00:06". Elapsed
        // time never exceeds 45 there, so the "00:" minute prefix stays correct. From 10 seconds
        // left it shows the remaining seconds with the auto-hangup text.
        hangUpTimer = new CountDownTimer(56000, 1000) {
            private long secondsLeft;

            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = millisUntilFinished / 1000;
                if (secondsLeft > 10) {
                    String s = 56 - secondsLeft < 10 ? "00:0" : "00:";
                    stateText.setText(s + (56 - secondsLeft));
                } else {
                    stateText.setText(secondsLeft + getStringRes(R.string.call_auto_hangup));
                }
            }

            @Override
            public void onFinish() {
                // Skips the hang-up if the screen is already closing, so a finished activity does
                // not hang up or finish twice.
                if (sInstance == null || sInstance.isFinishing()) return;
                ZGPhoneManager2.getInstance().hangUp();
                finish();
            }
        };
        hangUpTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_open_door:
                MobclickAgent.onEvent(context, "Accesscalls", "opendoor");
                // openingDoor is set right after the request is sent. Both steps run on the main
                // thread, where success messages are also delivered, so no message is handled in
                // between.
                requestOpenDoor(doorGuid);
                openingDoor = true;
                startOpenDoorTimer();
                // The button is disabled for 5 seconds to block repeated requests; the runnable
                // checks for null before re-enabling it.
                openDoorLayout.setEnabled(false);
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openDoorLayout != null) openDoorLayout.setEnabled(true);
                    }
                }, 5000);
                // The rotation keeps playing until a success or failure result clears the
                // animation.
                rotateView(shakeImage);
                break;
            case R.id.text_left:
                if (inCall) {
                    // The countdown is cancelled first so it cannot fire its own hang-up. The
                    // screen then closes when the call reaches CallEnd.
                    if (hangUpTimer != null) hangUpTimer.cancel();
                    ZGPhoneManager2.getInstance().hangUp();
                } else {
                    finish();
                }
                break;
            case R.id.text_right:
                // Before a call connects, the right button does nothing.
                if (inCall) {
                    toggleSpeaker2();
                }
                break;
        }
    }

    /**
     * 调用后台接口发送开门请求
     *
     * @param guid 通过guid开门
     */
    private void requestOpenDoor(String guid) {
        Map<String, String> params = new HashMap<>();
        params.put("guid", guid);
        // Both callbacks only log. The door result reaches the screen only through the MQTT
        // success message or the open-door timer.
        requestNetwork(OkHttpUtil.POST, ApiUrls.OPEN_DOOR, params, new HttpCallBack() {
            @Override
            public void onSuccess(Object tag, int requestCode, Object object) {
                handleOpenDoorResponse(tag, requestCode, (String) object);
            }

            public void handleOpenDoorResponse(Object tag, int requestCode, String response) {
                LogUtil.e("openDoor", "onSuccess");
            }

            @Override
            public void onFail(Object tag, int requestCode, String error) {
                LogUtil.e("openDoor", "onFail");
            }
        });
    }

    /**
     * true selects the _0 icon, the same one showConnectedUi sets while hands-free is on.
     */
    public void setMuteIcon(boolean isOn) {
        if (isOn) {
            rightButtonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_0_icon, 0, 0);
        } else {
            rightButtonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_1_icon, 0, 0);
        }
    }

    //延迟切换为通话中的按钮
    private void showConnectedUi() {
        // The button switch waits 100 ms, but inCall below is set at once, so call logic treats
        // the call as active before the buttons change.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftButtonText.setText(getResources().getText(R.string.hang_up));


                rightButtonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_mianti_0_icon, 0, 0);
                rightButtonText.setText(getStringRes(R.string.call_hands_free));
                rightButtonText.setEnabled(true);

                buttonsLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
        inCall = true;
    }

    protected void toggleSpeaker2() {

        LogUtil.e("isSpeaker", "" + speakerOn);
        // The flag is flipped first, and the new value drives both the speaker and the icon.
        speakerOn = !speakerOn;
        ZGPhoneManager2.getInstance().toggleSpeaker(speakerOn);
        setMuteIcon(speakerOn);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume event on to the phone manager.
        ZGPhoneManager2.getInstance().onResume();
        LogUtil.e("tag", "" + inCall);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so its finish cannot hang up or finish after the activity is
        // destroyed.
        if (hangUpTimer != null) hangUpTimer.cancel();
        ZGPhoneManager2.getInstance().onDestroy();
        handler2.removeMessages(0);
        if (openDoorTimer != null) openDoorTimer.cancel();
        // Each of the three dialogs is dismissed here if still showing, so none outlives the
        // activity.
        if (cannotDialog != null && cannotDialog.isShowing()) {
            cannotDialog.dismiss();
        }
        if (openDoorDialog != null && openDoorDialog.isShowing()) {
            openDoorDialog.dismiss();
        }
        if (openFailDialog != null && openFailDialog.isShowing()) {
            openFailDialog.dismiss();
        }
        // The listener is flagged for removal and the field cleared, so later service callbacks go
        // unanswered.
        if (phoneListener != null) {
            phoneListener.remove = true;//去除监听
            phoneListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume helper and the back-go-home helper get the key first; if either handles it,
        // the key is consumed.
        if (LinphoneUtils.onKeyVolumeAdjust(keyCode)) return true;
        if (LinphoneUtils.onKeyBackGoHome(this, keyCode, event)) return true;
        // Back finishes only on the first press; after that activity is null, and the key is still
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the first call builds a dialog, and later calls return while cannotDialog is non-null.
     * Outside touches cannot dismiss it. After 3 seconds, if the activity is not finishing and the
     * dialog is still showing, it is dismissed, cleared and the activity finishes.
     */
    private void showErrorDialog(String title, String msg) {
        if (cannotDialog != null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_phone_cannot, null);
        cannotDialog = builder.setView(view).create();
        cannotDialog.setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(R.id.text_title)).setText(msg);
        cannotDialog.show();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !sInstance.isFinishing()) {
                    if (cannotDialog != null && cannotDialog.isShowing()) {
                        cannotDialog.dismiss();
                        cannotDialog = null;
                        finish();
                    }
                }
            }
        }, 3000);
    }

    /**
     * A 6-second window with 1-second ticks. If a tap at t = 0 gets no success message by 6
     * seconds, onFinish runs with doorOpened false. During a call that opens the fail dialog;
     * otherwise a failure result is shown.
     */
    private void startOpenDoorTimer() {
        doorOpened = false;
        openDoorTimer = new CountDownTimer(6000L, 1000L) {
            @Override
            public void onTick(long l) {
                LogUtil.e("startOpenDoorTimer", "" + l / 1000);
                // A success message that arrives mid-window also cancels the timer here, and
                // clears the flag so the next attempt starts fresh.
                if (doorOpened && openDoorTimer != null) {
                    openDoorTimer.cancel();
                    doorOpened = false;
                }
            }

            @Override
            public void onFinish() {
                LogUtil.e("startOpenDoorTimer onFinish", "" + doorOpened + "   " + inCall);
                if (!doorOpened) {
                    if (inCall) {
                        onOpenDoorTimeout();
                    } else {
                        showOpenDoorResult(false);
                    }
                }
                // The flag is cleared whatever the outcome, so the next tap starts from false.
                doorOpened = false;
            }
        };
        openDoorTimer.start();
    }

    /**
     * A timeout during a call shows the reusable fail dialog and stops the rotation; it does not
     * show the result dialog.
     */
    private void onOpenDoorTimeout() {
        showOpenFailDialog();
        shakeImage.clearAnimation();
    }

    /**
     * Each call builds a new dialog into openDoorDialog and stops the rotation. On success the
     * door icon shows the success image and is restored after 5 seconds. The dialog is dismissed
     * after 2 seconds if the activity is not finishing.
     */
    private void showOpenDoorResult(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_phone_open_door, null);
        openDoorDialog = builder.setView(view).create();
        openDoorDialog.setCanceledOnTouchOutside(false);
        TextView text_state = (TextView) view.findViewById(R.id.text_state);
        ImageView img_state = (ImageView) view.findViewById(R.id.img_state);
        if (success) {
            text_state.setText(getStringRes(R.string.open_succ));
            img_state.setImageResource(R.drawable.kaomen_ok_icon);
            shakeImage.setImageResource(R.drawable.video_chenggon_icon_0);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sInstance != null && !sInstance.isFinishing()) {
                        if (shakeImage != null) {
                            shakeImage.setImageResource(R.drawable.zgp_btn_open);
                        }
                    }
                }
            }, 5000);
        } else {
            text_state.setText(getStringRes(R.string.open_fail));
            img_state.setImageResource(R.drawable.kaomen_no_icon);
        }
        openDoorDialog.show();
        shakeImage.clearAnimation();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sInstance != null && !sInstance.isFinishing()) {
                    if (openDoorDialog != null) {
                        openDoorDialog.dismiss();
                    }
                }
            }
        }, 2000);
    }

    /**
     * The rotation is loaded from the anim resource each time and started on the given view; a
     * null view is ignored.
     */
    private void rotateView(View v) {
        if (v == null) return;
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.rotate);//加载动画资源文件
        v.startAnimation(shake); //给组件播放动画效果
    }

    /**
     * The dialog is built once and then only re-shown if hidden. Its message is the preference
     * stored under user_totp, read when the dialog is first built. The button dismisses the dialog
     * but keeps the instance for later timeouts.
     */
    public void showOpenFailDialog() {
        if (openFailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_open_fail, null);
            openFailDialog = builder.setView(contentView).create();
            openFailDialog.setCanceledOnTouchOutside(false);
            ((TextView) contentView.findViewById(R.id.text_msg)).setText((String) LSSpUtil.get("user_totp", ""));
            contentView.findViewById(R.id.text_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

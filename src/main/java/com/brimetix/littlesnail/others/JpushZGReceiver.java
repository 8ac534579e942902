/*
 * Handles push-service broadcasts and turns tapped notifications into screen navigation. onReceive
 * dispatches on the intent action: registration, custom messages, rich-push callbacks and
 * connection changes are only logged. A received notification goes to refreshOnNotification and an
 * opened one to handleOpenedNotification. Both helpers do nothing unless the stored login flag is
 * true and the notification carries non-empty extras. Every screen they open is stacked above
 * SplashActivity with startActivities, and any exception thrown while handling is caught and
 * dropped in onReceive.
 */
package com.brimetix.littlesnail.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.MqttServiceLauncher;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uikeys.beans.NoticePush;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class JpushZGReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras returns null when the intent has no extras; the bundle reads below would
            // then throw and end in the catch.
            Bundle bundle = intent.getExtras();
            LogUtil.d("JIGUANG", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.d("JIGUANG", "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG", "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.d("JIGUANG", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                refreshOnNotification(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG", "[MyReceiver] 用户点击打开了通知");
                handleOpenedNotification(context, bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d("JIGUANG", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.e("JIGUANG", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

            } else {
                LogUtil.d("JIGUANG", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }


    // Log输出格式化
    private static String formatExtras(Bundle bundle) {
        // Ignores the bundle and always returns the same fixed text, so the extras are never
        // written to the log here.
        String log = "DEBUG false";
        return log;
    }


    private void refreshOnNotification(Context context, Bundle bundle) {
        // The login flag is read from LSSpUtil with false as the default, so a missing flag counts
        // as logged out.
        if (!((boolean) LSSpUtil.get("sp_islogin", false))) {
            return;
        }
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        LogUtil.e("JIGUANG", extras);
        // Only bare JSON objects that do not contain the text push are read as notices; call
        // pushes are left to the opened-notification path.
        if (!extras.contains("push") && extras.startsWith("{") && extras.endsWith("}")) {
            NoticePush push = NetDataFormat.parseObject(extras, NoticePush.class);
            if (push != null) {
                if (push.getType() == 1) {
                    // A type 1 notice posts event 10009 for the home page to refresh; other types
                    // are ignored here.
                    EventBus.getDefault().post(new EventBusBean<>(0, 10009, ""));
                    LogUtil.e("JIGUANG", "通知主页刷新推送 ");
                }
            }
        }
    }

    private void handleOpenedNotification(Context context, Bundle bundle) {
        if (!((boolean) LSSpUtil.get("sp_islogin", false))) {
            return;
        }
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        LogUtil.e("JIGUANG", extras);
        // SplashActivity comes first in every startActivities array, so it sits under the target
        // screen in the back stack.
        Intent mainIntent = new Intent(context, SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any extras containing the text push are read as a call message: their push field holds a
        // serialized MqttData whose c decides between hang-up and call-up.
        if (extras.contains("push")) {
            String push = NetDataFormat.parseObject(extras).getString("push");
            if (TextUtils.isEmpty(push)) {
                return;
            }
            // Defaulting to now keeps d near zero for commands other than callUp. For commands
            // other than hangUp and callUp, mqFromPY also stays null, so neither screen is opened.
            long callUpTime = System.currentTimeMillis();
            boolean isHangUp = false;
            LogUtil.e("push", "push. " + push);
            MqttData mqttData = NetDataFormat.parseObject(push, MqttData.class);
            MQFromPY mqFromPY = null;
            switch (mqttData.getC()) {
                case "hangUp":
                    isHangUp = true;
                    break;
                case "callUp":
                    String json = NetDataFormat.toJSONString(mqttData.getM());
                    LogUtil.e("push", "json   " + json + "   ");
                    mqFromPY = NetDataFormat.parseObject(json, MQFromPY.class);
                    // The first ten characters of t are taken as Unix seconds and then multiplied
                    // by 1000. For example, t = 1600000000500 gives the substring 1600000000 and a
                    // callUpTime of 1600000000000 ms.
                    String substring = mqFromPY.getTimestamp().substring(0, 10);
                    long aLong = Long.parseLong(substring);
                    callUpTime = aLong * 1000;

                    LogUtil.e("push", "callUpTime   " + callUpTime + "  " + callUpTime);
                    break;
                default:
                    break;
            }
            long c = System.currentTimeMillis();
            // d is the milliseconds between the call timestamp and the tap. A callUp tapped 15000
            // ms later gives 15000, which is within the 20000 ms limit below and opens
            // PhoneActivity. A tap at 25000 ms, or any hangUp, opens DoorRecordActivity.
            long d = c - callUpTime;
            LogUtil.e("push", "callUpTime   " + callUpTime + "  " + c + "   " + d);
            LogUtil.e("push", "isHangUp   " + isHangUp + "  time  " + (d - 20000));
            // 20秒内未挂断的呼叫打开通话界面，否则打开开门记录
            if (!isHangUp && d <= 20000) {
                // mqFromPY is set only in the callUp branch, so another command within the limit
                // opens no screen.
                if (mqFromPY != null) {
                    Intent subIntent = new Intent(context, PhoneActivity.class);
                    // The call details travel as string extras, along with the envelope's sender f
                    // under the key python.
                    subIntent.putExtra("callphone", mqFromPY.getSip());
                    subIntent.putExtra("image", mqFromPY.getUrl());
                    subIntent.putExtra("guid", mqFromPY.getGuid());
                    subIntent.putExtra("username", mqFromPY.getMySip());
                    subIntent.putExtra("community", mqFromPY.getComm());
                    subIntent.putExtra("name", mqFromPY.getName());
                    subIntent.putExtra("python", mqttData.getF());
                    subIntent.putExtra("python_time", mqFromPY.getTimestamp());
                    subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivities(new Intent[]{mainIntent, subIntent});
                    LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");
                    MqttServiceLauncher.startMqttService();
                }
            } else {
                Intent subIntent = new Intent(context, DoorRecordActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivities(new Intent[]{mainIntent, subIntent});
            }
        } else if (extras.startsWith("{") && extras.endsWith("}")) {
            // Extras without push that form a JSON object are read as a notice: type 1 opens
            // NoticeActivity for that uid and type 2 opens DoorRecordActivity.
            NoticePush push = NetDataFormat.parseObject(extras, NoticePush.class);
            if (push != null) {
                Intent subIntent = null;
                if (push.getType() == 1) {
                    subIntent = new Intent(context, NoticeActivity.class);
                    subIntent.putExtra("notice_uid", push.getUid());
                    subIntent.putExtra("title", push.getNotice_source());
                    subIntent.putExtra("status", 0);
                } else if (push.getType() == 2) {
                    subIntent = new Intent(context, DoorRecordActivity.class);
                }
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivities(new Intent[]{mainIntent, subIntent});
            }
        }
    }
}

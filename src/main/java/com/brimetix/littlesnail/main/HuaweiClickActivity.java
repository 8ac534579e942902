/*
 * Handles a tap on a system push notification whose payload arrives as JSON in the launch intent's
 * data URI. It reports the open to JPush with the message id and a byte channel type, then routes
 * the n_extras string. A payload containing "push" carries a call message that opens either the
 * incoming-call screen or the door record list. A plain JSON notice opens the notice screen or the
 * door record list. The target is started above SplashActivity in one startActivities call, and
 * nothing is launched unless the stored login flag is true.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.text.TextUtils;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.mqtt.MqttServiceLauncher;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;
import com.brimetix.littlesnail.mqtt.beans.MqttData;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uikeys.beans.NoticePush;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiClickActivity extends BaseActivity {

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        handleClickIntent();
    }

    /**
     * 这里实现点击跳转
     */
    private void handleClickIntent() {
        LogUtil.d("HuaweiClickActivity","用户点击打开了通知");

        // This path returns without calling finish, so the activity stays open.
        if(getIntent().getData() == null){
            return;
        }

        String sysMessageContent = getIntent().getData().toString();
        LogUtil.e("HuaweiClickActivity","msg content is " + sysMessageContent);
        if (TextUtils.isEmpty(sysMessageContent)) {
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject(sysMessageContent);
            int romType = jsonObject.optInt("rom_type");
            // The byte cast keeps only the low eight bits, which is the width
            // reportNotificationOpened accepts.
            romType = (byte)romType;
            String msgId = jsonObject.optString("msg_id");
            String extras = jsonObject.optString("n_extras");
            // 将消息 id 与通道类型交给推送 SDK
            cn.jpush.android.api.JPushInterface.reportNotificationOpened(HuaweiClickActivity.this, msgId, (byte) romType);
            // optString returns an empty string for a missing key, so a notification without
            // n_extras stops at the emptiness check in launchFromPush.
            launchFromPush(String.valueOf(extras));
            // finish runs only after a successful parse, so a JSONException leaves this activity
            // open.
            finish();
        }catch (JSONException e){
            LogUtil.e("HuaweiClickActivity","parse notification error");
        }
    }

    /**
     * 根据消息类型跳转
     * @param json 推送附加数据
     */
    private void launchFromPush(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The flag defaults to false when it is unset.
        if (!(boolean) LSSpUtil.get("sp_islogin", false)) {
            return;
        }

        LogUtil.e("HuaweiClickActivity", json);
        // Because it comes first in the startActivities array, the splash screen sits below the
        // target screen in the back stack.
        Intent toSplash = new Intent(HuaweiClickActivity.this, SplashActivity.class);
        toSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent toActivity = null;
        //获取各字段的内容
        if (json.contains("push")) {
            String push = NetDataFormat.parseObject(json).getString("push");
            if (TextUtils.isEmpty(push)) {
                return;
            }
            // The default of now makes sub near zero for messages that are not callUp, so only
            // hangUp or a late callUp takes the door record path.
            long callUpTime = System.currentTimeMillis();

            LogUtil.e("push", "push. " + push);
            MQFromPY mqFromPY = null;
            MqttData mqttData = NetDataFormat.parseObject(push, MqttData.class);
            boolean hangUP = false;
            // Only "callUp" fills mqFromPY. Any command other than hangUp leaves it null, and then
            // nothing is started.
            switch (mqttData.getC()) {
                case "callUp":
                    String m = NetDataFormat.toJSONString(mqttData.getM());
                    LogUtil.e("push", "json   " + m + "   ");
                    mqFromPY = NetDataFormat.parseObject(m, MQFromPY.class);
                    // The first ten characters are read as seconds and multiplied by 1000, so
                    // "1234567890123" becomes 1234567890000 ms.
                    callUpTime = Long.parseLong(mqFromPY.getTimestamp().substring(0, 10)) * 1000;
                    LogUtil.e("push", "callUpTime   " + callUpTime + "  " + callUpTime);
                    break;
                case "hangUp":
                    hangUP = true;
                    break;
            }

            long timeNow = System.currentTimeMillis();
            long sub = timeNow - callUpTime;
            LogUtil.e("push", "callUpTime   " + callUpTime + "  " + timeNow + "   " + sub);
            // If the call was sent 25000 ms ago, sub exceeds the 20000 ms window and the door
            // record list opens instead of the call screen. A hangUp always goes there.
            if (hangUP || sub > 20000) {
                toActivity = new Intent(HuaweiClickActivity.this, DoorRecordActivity.class);
                toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivities(new Intent[]{toSplash, toActivity});
            } else {

                if (mqFromPY != null) {
                    toActivity = new Intent(HuaweiClickActivity.this, PhoneActivity.class);

                    //传递数据
                    toActivity.putExtra("callphone", mqFromPY.getSip());
                    toActivity.putExtra("image", mqFromPY.getUrl());
                    toActivity.putExtra("guid", mqFromPY.getGuid());
                    toActivity.putExtra("username", mqFromPY.getMySip());
                    toActivity.putExtra("community", mqFromPY.getComm());
                    toActivity.putExtra("name", mqFromPY.getName());
                    toActivity.putExtra("python", mqttData.getF());
                    toActivity.putExtra("python_time", mqFromPY.getTimestamp());
                    toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivities(new Intent[]{toSplash, toActivity});

                    LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");
                    // The MQTT service is started only on the live-call path, after the call
                    // screen is launched.
                    MqttServiceLauncher.startMqttService();
                }
            }
            return;
        }


        // The brace check is a cheap guard so that text that is not a JSON object skips parsing.
        if (json.startsWith("{") && json.endsWith("}")) {
            NoticePush data = NetDataFormat.parseObject(json, NoticePush.class);
            if (data != null) {
                // Type 1 opens the notice with status 0, type 2 opens door records, and any other
                // type starts nothing.
                if (data.getType() == 1) {
                    toActivity = new Intent(HuaweiClickActivity.this, NoticeActivity.class);
                    toActivity.putExtra("notice_uid", data.getUid());
                    toActivity.putExtra("title", data.getNotice_source());
                    toActivity.putExtra("status", 0);
                } else if (data.getType() == 2) {
                    toActivity = new Intent(HuaweiClickActivity.this, DoorRecordActivity.class);
                }
                if (toActivity != null) {
                    toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivities(new Intent[]{toSplash, toActivity});
                }
            }
            return;
        }
    }
}

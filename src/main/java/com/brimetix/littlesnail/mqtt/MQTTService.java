/*
 * Keeps an MQTT connection alive from an Android service and routes incoming messages by command.
 * onCreate registers the service as MqttManager's message listener, connects, and schedules a
 * check that reconnects whenever the shared isMqttConnected flag is false. On Android 8.0 and
 * above, onStartCommand also makes the service a foreground service with a notification. onMessage
 * sends "answer" replies for "callUp" and "hangUp" and opens PhoneActivity for "callUp"; "hangUp"
 * and every unmatched command are posted on EventBus. The static isServiceRunning flag is read by
 * MqttServiceLauncher.
 */
package com.brimetix.littlesnail.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.beans.MQBackPY;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;
import com.brimetix.littlesnail.mqtt.beans.MqttData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MQTTService extends Service implements MqttManager.MqttMessageListener {
    public static final String TAG = "MQTTService";

    /**
     * Set in onCreate to the service the system created, so getInstance hands out the running
     * service.
     */
    private static MQTTService instance;
    /**
     * A single thread, so the periodic reconnect checks run off the main thread one at a time.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * True from onCreate until onDestroy; the launcher uses it to choose between starting the
     * service and only reconnecting.
     */
    public static boolean isServiceRunning = false;

    private String notificationChannelId = "";
    private String notificationChannelName = "";


    /**
     * Returns the instance stored by onCreate when there is one; otherwise it constructs and
     * caches a new object.
     */
    public static final synchronized MQTTService getInstance() {
        if (instance == null) {
            instance = new MQTTService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("",getClass().getSimpleName()+" Service onCreate");
        instance = this;
        // Registered before the first connect, so messages published once the link is up reach
        // onMessage.
        MqttManager.getInstance().setMessageListener(this);
        connectMqtt2();
        isServiceRunning = true;
        // First check after 1 s, then every 30 s; connectMqtt2 returns at once while connected, so
        // a tick only calls connect when the link is down.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "" + MqttManager.getInstance().isMqttConnected);
                connectMqtt2();
            }
        }, 1 * 1000, 30 * 1000, TimeUnit.MILLISECONDS);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request also tries to connect, which does nothing while already connected.
        connectMqtt2();
        // Android 8.0及以上，设置service为前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent1 = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent1, flags);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
            Notification notification = builder
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("\u901a\u4fe1\u670d\u52a1\u6b63\u5728\u8fd0\u884c")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setPriority(3)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();
            // A service started with startForegroundService must call startForeground, so this
            // runs on every start on 8.0+, with startId used as the notification id.
            startForeground(startId, notification);
            // START_STICKY asks the system to recreate the service after it is killed.
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; callers reach the service through start intents and
        // getInstance.
        return null;
    }

    @Override
    public void onMessage(MqttData mqttData) {
        // getC() carries the command; it must be non-null, because a switch on a null String
        // throws NullPointerException.
        switch (mqttData.getC()) {
            case "callUp":
                launchPhoneActivity(mqttData);
                break;
            case "'sipOnline'":
                // Sends the received payload back to the sender topic getF() under the same
                // command.
                MqttManager.getInstance().sendMessage(mqttData.getF(), "'sipOnline'", mqttData.getM());
                break;
            case "hangUp":
                // getM() is serialised to JSON and parsed again to turn the generic parsed value
                // into MQFromPY.
                MQFromPY mqFromPY = NetDataFormat.parseObject(NetDataFormat.toJSONString(mqttData.getM()), MQFromPY.class);
                MQBackPY mqBackPY = new MQBackPY("", mqFromPY.getTimestamp());
                MqttManager.getInstance().sendMessage(mqttData.getF(), "answer", mqBackPY);
                // After the reply, the hang-up is also handed to any EventBus subscriber.
                EventBus.getDefault().post(mqttData);
                break;

            default:
                // Any other command is forwarded unchanged to EventBus subscribers.
                EventBus.getDefault().post(mqttData);
                break;
        }
    }


    /**
     * Only the shared connected flag is checked here; MqttManager.connect also checks the network,
     * an attempt already in progress and the stored settings.
     */
    public void connectMqtt2() {
        if (MqttManager.getInstance().isMqttConnected) {
            return;
        }
        LogUtil.e("",getClass().getSimpleName()+" connectMqtt "+MqttManager.getInstance().isMqttConnected);
        MqttManager.getInstance().connect();
    }

    private void launchPhoneActivity(MqttData mqttData) {
        // The same "answer" reply as for hangUp, sent before the call screen opens.
        MQFromPY mqFromPY = NetDataFormat.parseObject(NetDataFormat.toJSONString(mqttData.getM()), MQFromPY.class);
        MQBackPY mqBackPY = new MQBackPY("", mqFromPY.getTimestamp());
        MqttManager.getInstance().sendMessage(mqttData.getF(), "answer", mqBackPY);
        Intent intent = new Intent(this, PhoneActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callphone", mqFromPY.getSip());
        intent.putExtra("image", mqFromPY.getUrl());
        intent.putExtra("guid", mqFromPY.getGuid());
        intent.putExtra("username", mqFromPY.getMySip());
        intent.putExtra("community", mqFromPY.getComm());
        intent.putExtra("name", mqFromPY.getName());
        // The sender topic and request timestamp are passed along with the call details.
        intent.putExtra("python", mqttData.getF());
        intent.putExtra("python_time", mqFromPY.getTimestamp());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isServiceRunning = false;
        // Stops the periodic reconnect checks.
        scheduler.shutdown();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // false keeps the notification shown while leaving the foreground state.
            stopForeground(false);
        }
    }

}

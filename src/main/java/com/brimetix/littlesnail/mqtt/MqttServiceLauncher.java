/*
 * Starts MQTTService when its running flag is false, using startForegroundService on Android 8.0+
 * so that the service promotes itself in onStartCommand, and startService on older versions. If
 * the service is already running, it only asks the running instance to reconnect. stopMqttService
 * sends a stop request.
 */
package com.brimetix.littlesnail.mqtt;

import android.content.Intent;
import android.os.Build;

import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.init.Application;

public class MqttServiceLauncher {

    public static void startMqttService() {
        if (!MQTTService.isServiceRunning) {
            LogUtil.e("", " try startService " + MQTTService.isServiceRunning);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Application.getInstance().startForegroundService(new Intent(Application.getInstance(), MQTTService.class));
            } else {
                Application.getInstance().startService(new Intent(Application.getInstance(), MQTTService.class));
            }
        }else{
            LogUtil.e("", "" + MqttManager.getInstance().isMqttConnected);
            // connectMqtt2 does nothing while the connection is up.
            MQTTService.getInstance().connectMqtt2();
        }
    }

    public static void stopMqttService(){
        Application.getInstance().stopService(new Intent(Application.getInstance(), MQTTService.class));
    }
}

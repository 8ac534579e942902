/*
 * Owns a single MQTT callback connection for the app and the flags that describe it. connect
 * checks the network, serialises on the class lock, reloads settings, tears down any old
 * connection, then builds a fresh client and connects. The shared listener subscribes once
 * connected, reconnects after a disconnect that was not requested, and passes JSON messages
 * addressed to this phone to the registered MqttMessageListener. sendMessage wraps a payload in
 * MqttData and publishes it; every failure is posted on EventBus as the command name followed by
 * "fail". isMqttConnected, connecting and manualDisconnect are written from the MQTT callbacks and
 * read by MQTTService.
 */
package com.brimetix.littlesnail.mqtt;

import android.os.Build;
import android.text.TextUtils;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.mqtt.beans.MqttData;

import java.net.URISyntaxException;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.greenrobot.eventbus.EventBus;

public class MqttManager {
    public static final String TAG = "";

    private static MqttManager instance;
    /**
     * On connect each prefix is subscribed as prefix + "/" + phone, and the first prefix is put
     * before every outgoing topic.
     */
    public static final String[] topicPrefixes = new String[]{""};
    public boolean isMqttConnected = false;
    /**
     * Set by disconnect; onDisconnected reconnects only while it is false.
     */
    public boolean manualDisconnect = false;
    private String brokerUri = "";
    private String host;//服务器
    private String port;//端口号
    private String phone;//电话号码
    private String username = "";
    private String clientId = "";
    private String password = "";
    private MQTT mqttClient;
    private CallbackConnection connection = null;
    private MqttMessageListener messageListener;
    /**
     * True from the start of connect until any callback or disconnect clears it; a connect call
     * made while it is true returns without doing anything.
     */
    private boolean connecting = false;

    private Callback<Void> connectCallback;

    private Listener listener;


    /**
     * Created once and attached to every new connection, so its state outlives a single
     * connection.
     */
    private Listener getListener() {
        if (listener == null) {
            listener = new Listener() {
                private String payload;

                @Override
                public void onConnected() {
                    LogUtil.e(TAG,"");
                    connecting = false;
                    // Subscribes to every prefix before the connection is marked as usable.
                    for (int i = 0; i < topicPrefixes.length; i++) {
                        subscribe(topicPrefixes[i]);
                    }
                    isMqttConnected = true;
                }

                @Override
                public void onDisconnected() {
                    LogUtil.e(TAG,"");
                    connecting = false;
                    isMqttConnected = false;
                    // An unplanned drop triggers an immediate reconnect, which still stops early
                    // when the network is down.
                    if (!manualDisconnect) {
                        connect();
                    }
                }

                @Override
                public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                    connecting = false;
                    if (topic == null) return;
                    if (body != null && body.length > 0) {
                        payload = body.utf8().toString();
                        LogUtil.e(TAG, "" + payload);
                        // Only text that starts with "{" and ends with "}" is parsed; anything
                        // else is ignored but still acknowledged.
                        if (payload.startsWith("{") && payload.endsWith("}")) {
                            MqttData mqttData = NetDataFormat.parseObject(payload, MqttData.class);
                            // 只处理发给本机号码的消息
                            if (mqttData != null && TextUtils.equals(phone, mqttData.getT()) && messageListener != null) {
                                messageListener.onMessage(mqttData);
                            }
                        }
                    }
                    // Acknowledges every message with a topic, including empty or filtered ones; a
                    // null topic returns before this point without an acknowledgement.
                    ack.run();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtil.e(TAG,  "" + throwable.getMessage());
                    connecting = false;
                    isMqttConnected = false;
                    // Tears the connection down with manual set to false.
                    disconnect(false);
                }
            };
        }
        return listener;
    }


    /**
     * Created once and reused by every connect; both outcomes clear connecting so that another
     * attempt can start.
     */
    private Callback<Void> getConnectCallback() {
        if (connectCallback == null) {
            connectCallback = new Callback<Void>() {

                @Override
                public void onSuccess(Void value) {
                    LogUtil.e(TAG, "");
                    isMqttConnected = true;
                    connecting = false;
                }

                @Override
                public void onFailure(Throwable value) {
                    LogUtil.e(TAG, "" );
                    isMqttConnected = false;
                    connecting = false;
                }

            };
        }
        return connectCallback;
    }


    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static final synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }


    public void setMessageListener(MqttMessageListener listener) {
        this.messageListener = listener;
    }


    public void loadConfig() {
        host = (String) LSSpUtil.get("mqtt_ip", "");
        port = (String) LSSpUtil.get("mqtt_port", "");
        phone = (String) LSSpUtil.get("user_phone", "");
        username = (String) LSSpUtil.get("mqtt_username", "");
        password = (String) LSSpUtil.get("mqtt_password", "");
        brokerUri = "tcp://" + host + ":" + port;
        clientId = Build.SERIAL.toLowerCase();
    }


    public void connect() {
        try {
            // Returns when the check reports no network; if the check itself throws, the exception
            // is ignored and the connect goes ahead.
            if (!ZghlUtil.isConnected()) {
                LogUtil.e(TAG, "");
                return;
            }
        } catch (Exception e) {

        }
        // The class lock serialises callers such as the scheduler thread, service starts and the
        // reconnecting listener.
        synchronized (MqttManager.class) {
            LogUtil.d(TAG, "MQTT connectMqtt() Connecting status : " + connecting);
            if (connecting) return;
            loadConfig();
            LogUtil.e(TAG, "" + brokerUri + "     username :  " + username + "    phone:  " + phone + "    isMqttConnected : " + isMqttConnected);
            // If any required setting is empty, the method returns without connecting and without
            // reporting it.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                return;


            // disconnect(true) marks the teardown as requested so the old link's disconnect does
            // not reconnect; the flag is cleared before the new link opens.
            disconnect(true);
            manualDisconnect = false;
            connecting = true;
            createClient();
            // The listener is attached before connect so that onConnected and incoming messages
            // are delivered for this connection.
            connection = mqttClient.callbackConnection();
            connection.listener(getListener());
            LogUtil.e(TAG, "" );
            connection.connect(getConnectCallback());
        }
    }

    private void createClient() {
        mqttClient = new MQTT();
        // Appending the current milliseconds gives each connection its own client id, for example
        // serial "abc123" followed by the millisecond count.
        mqttClient.setClientId(clientId + System.currentTimeMillis());//序列号后加系统时间

        // keepAlive  每隔多少秒，会向服务器发送一个 ping 信号
        mqttClient.setKeepAlive((short) 30);
        // 2097152 bytes is 2 MiB, the same size as the receive buffer (1024 * 1024 * 2).
        mqttClient.setSendBufferSize(2097152);           // 发送缓存
        mqttClient.setReceiveBufferSize(1024 * 1024 * 2);  //接受缓存
        // One connect attempt and one reconnect attempt inside the client; later recovery comes
        // from onDisconnected and the service's 30 s check.
        mqttClient.setConnectAttemptsMax(1);
        mqttClient.setReconnectAttemptsMax(1);

        try {
            // A malformed URI throws URISyntaxException, which is only printed before connect
            // continues.
            mqttClient.setHost(brokerUri);
            if (!TextUtils.isEmpty(username)) {
                mqttClient.setUserName(username);
            }

            if (!TextUtils.isEmpty(password)) {
                mqttClient.setPassword(password);
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }


    public void subscribe(final String prefix) {
        // One topic, prefix + "/" + phone, subscribed with at-most-once delivery.
        Topic[] topics = {new Topic(prefix + "/"  + phone, QoS.AT_MOST_ONCE)};
        connection.subscribe(topics, new Callback<byte[]>() {

            public void onSuccess(byte[] qoses) {
                LogUtil.e(TAG, prefix + "/" + phone + "");
            }

            public void onFailure(Throwable value) {
                LogUtil.e(TAG, prefix + "/" + phone + "");
            }
        });
    }

    public void unsubscribe() {
        UTF8Buffer[] topics = {new UTF8Buffer("" + phone)};
        // Called by disconnect before the connection is closed; the result is only logged.
        connection.unsubscribe(topics, new Callback<Void>() {
            public void onSuccess(Void value) {
                LogUtil.e(TAG, "" + phone + "   \u53d6\u6d88\u8ba2\u9605\u6210\u529f");
            }

            public void onFailure(Throwable value) {
                LogUtil.e(TAG, "" + phone + "");
            }
        });
    }


    /**
     * 手机端向python发消息
     */
    public synchronized void sendMessage(String topic, String command, Object message) {
        // The sender field is this device's phone, and the topic argument is both the target field
        // and the publish topic.
        MqttData mqttData = new MqttData(phone, topic, command, message);
        String json = NetDataFormat.toJSONString(mqttData);
        LogUtil.e("MQTTsendMessage ",json);
        // The command doubles as the label of the failure event; getBytes uses the platform
        // default charset, which is UTF-8 on Android.
        publish(topicPrefixes[0] +  topic, command, new Buffer(json.getBytes()));
    }


    /**
     * Publish message.
     */

    public synchronized void publish(String topic, final String fallBack, Buffer buffer) {
        // When offline, nothing is sent and the failure event is posted at once, e.g. sendMessage
        // with "answer" posts "answerfail".
        if (isMqttConnected && connection != null && buffer != null) {

            connection.publish(UTF8Buffer.utf8(topic), buffer, QoS.AT_MOST_ONCE, false, new Callback<Void>() {
                public void onSuccess(Void value) {
                    LogUtil.e(TAG, "" + fallBack);
                }

                public void onFailure(Throwable value) {
                    LogUtil.e(TAG, "" + value.getMessage());
                    // An asynchronous send failure posts the same "<command>fail" event.
                    EventBus.getDefault().post(fallBack + "fail");
                }
            });

        } else {
            LogUtil.e(TAG, "MQTT \u672a\u8fde\u63a5 \u6216\u8005 connection == null    isMqttConnected : " + isMqttConnected );
            EventBus.getDefault().post(fallBack + "fail");
        }
    }


    public void disconnect(boolean manual) {
        // Stored before the teardown so that the listener's onDisconnected sees whether this close
        // was requested.
        this.manualDisconnect = manual;
        try {
            if (connection != null) {
                unsubscribe();
                connection.disconnect(null);
                // Dropping both references makes the next connect build a new client and
                // connection.
                connection = null;
                mqttClient = null;
                LogUtil.e(TAG, "");
            } else {
                LogUtil.e(TAG, "Not Connect");
            }

            // Both flags are cleared even when there was no connection, so a later connect is not
            // blocked.
            isMqttConnected = false;
            connecting = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface MqttMessageListener {
        void onMessage(MqttData mqttData);
    }
}

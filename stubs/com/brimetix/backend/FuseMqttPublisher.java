// Part of the property backend stand-in (see BackendServer): the backend's own MQTT client, which
// publishes its messages (openDoorSuccess) to the broker the app is pointed at, over the fusesource
// mqtt-client's BlockingConnection. It connects on the first message and again after a drop.
package com.brimetix.backend;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class FuseMqttPublisher implements BackendServer.MqttPublisher {
    private final MQTT mqtt = new MQTT();
    private BlockingConnection connection;

    public FuseMqttPublisher(String host, int port, String username, String password) {
        try {
            mqtt.setHost(host, port);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        mqtt.setClientId("backend" + System.nanoTime() % 1000000000L);   // MQTT 3.1: at most 23 characters
        mqtt.setUserName(username);
        mqtt.setPassword(password);
        mqtt.setConnectAttemptsMax(1);
        mqtt.setReconnectAttemptsMax(0);
    }

    @Override
    public synchronized void publish(String topic, String json) {
        try {
            if (connection == null || !connection.isConnected()) {
                connection = mqtt.blockingConnection();
                connection.connect();
            }
            connection.publish(topic, json.getBytes(StandardCharsets.UTF_8), QoS.AT_MOST_ONCE, false);
        } catch (Exception e) {
            throw new IllegalStateException("MQTT publish to " + topic + " failed", e);
        }
    }

    public synchronized void close() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception ignored) {
            }
            connection = null;
        }
    }
}

package com.brimetix.littlesnail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brimetix.backend.BackendServer;
import com.brimetix.backend.FuseMqttPublisher;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.fenlanor.core.utils.LSSpUtil;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test host: the backend stand-in and an MQTT broker on 127.0.0.1, the app pointed at them through
 * its debug_sp/base_url setting, and the steps a user takes to log in.
 */
public final class TestApp {
    public static final String PHONE = "13800000001";

    private static Server broker;
    private static int brokerPort;
    public static BackendServer backend;

    private TestApp() {
    }

    /** Starts the backend stand-in (and, once per run, the broker) and points the app at it. */
    public static BackendServer startBackend() {
        try {
            if (broker == null) {
                brokerPort = freePort();
                Properties config = new Properties();
                config.setProperty("host", "127.0.0.1");
                config.setProperty("port", String.valueOf(brokerPort));
                config.setProperty("websocket_port", "disabled");
                config.setProperty("allow_anonymous", "true");
                config.setProperty("persistence_enabled", "false");
                broker = new Server();
                broker.startServer(config);
            }
            backend = new BackendServer(brokerPort, 5060);
            backend.setMqttPublisher(new FuseMqttPublisher("127.0.0.1", brokerPort, "littlesnail", "mqtt-secret"));
            backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LSSpUtil.put("base_url", backend.getBaseUrl(), "debug_sp");
        ApiUrls.refreshUrls();
        return backend;
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the Login screen: enter the phone, ask for the code, enter the code the backend sent. */
    public static void enterPhoneAndCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.ed_login_phone)).setText(phone);
        login.findViewById(R.id.text_login_get_code).performClick();
        waitUntil(() -> backend.lastCodeFor(phone) != null);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(backend.lastCodeFor(phone));
    }

    /** Logs the tenant in through the Login screen and opens the home screen it leads to. */
    public static MainActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterPhoneAndCode(login, PHONE);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = open(nextStarted(login));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

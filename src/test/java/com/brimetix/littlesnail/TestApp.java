package com.brimetix.littlesnail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimetix.backend.BackendServer;
import com.brimetix.backend.FuseMqttPublisher;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.fenlanor.core.utils.LSSpUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test host: the backend stand-in and an MQTT broker on 127.0.0.1, the app pointed at them through
 * its debug_sp/base_url setting, and the steps a user takes to log in.
 */
public final class TestApp {
    public static final String PHONE = "13800000001";

    private static Server broker;
    private static int brokerPort;
    public static BackendServer backend;
    /** The screens this test opened and that are not destroyed yet. */
    private static final List<Activity> open = new ArrayList<>();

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
                config.setProperty("telemetry_enabled", "false");   // the broker calls no host of its own
                broker = new Server();
                broker.startServer(config);
            }
            backend = new BackendServer(brokerPort, 5060);
            backend.setMqttPublisher(new FuseMqttPublisher("127.0.0.1", brokerPort, "littlesnail", "mqtt-secret"));
            backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle state) {
                open.add(a);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                open.remove(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
        LSSpUtil.put("base_url", backend.getBaseUrl(), "debug_sp");
        ApiUrls.refreshUrls();
        return backend;
    }

    /**
     * Closes the screens the test left open (as ending the process would: the app's shared
     * fragments and EventBus subscribers outlive a test otherwise) and stops the backend.
     */
    public static void stopBackend() {
        for (Activity a : new ArrayList<>(open)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        }
        open.clear();
        if (backend != null) {
            backend.stop();
        }
    }

    /** A call to the backend with the tenant's token, as the app makes it. */
    public static String api(String method, String path, FormBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(backend.getBaseUrl() + "/v1/api" + path)
                .header("authorization", "Bearer " + LSSpUtil.get("login_token", ""));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.method(method, body).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Scrolls the list to its end and drags its pull-to-refresh layout up, as a user asks for more.
     * The layout takes no drag while it still loads or shows its last load's end, so a second
     * passes first.
     */
    public static void loadMore(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 700, 0));
        for (int y = 600; y >= 200; y -= 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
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

    /** Waits for a dialog holding this view to show (some dialogs show from another thread). */
    public static Dialog shownDialog(int viewId) {
        final Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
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

/*
 * Checks that OkHttpUtil.request, given a raw HttpCallBack with no type argument, passes onSuccess
 * the envelope's data object as a map. A local HttpServer answers every path with one fixed JSON
 * envelope. The test drains the main looper until one of the callbacks fires or 10 s pass.
 */
package com.fenlanor.core.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlanor.core.CoreContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * OkHttpUtil against a local server that answers every request with a fixed body.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // Done before any OkHttpUtil call, with the Robolectric application as the context.
        CoreContext.init(RuntimeEnvironment.getApplication(), true);
        final byte[] answer = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"uid\":\"42\"},\"timestamp\":\"1700000000\"}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 takes any free port; the backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body length is known, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rawCallbackGetsTheDataInsteadOfAClassCastException() throws Exception {
        final AtomicReference<Object> data = new AtomicReference<>();
        // "t" is the tag the callbacks receive back; null means the GET carries no parameters.
        OkHttpUtil.getInstance().request("t", OkHttpUtil.GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/room",
                null, new HttpCallBack() {
                    @Override
                    public void onSuccess(Object tag, int code, Object result) {
                        data.set(result);
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        // A failure also ends the wait; the String it stores then fails the cast
                        // to Map below with ClassCastException.
                        data.set(msg);
                    }
                });
        // If neither callback runs within 10 s, data stays null and the assertion line throws
        // NullPointerException.
        long deadline = System.currentTimeMillis() + 10000;
        while (data.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // "42" is the uid inside the fixed answer's data object, so the result must be that object
        // read as a map.
        assertEquals("42", ((Map<?, ?>) data.get()).get("uid"));
    }
}

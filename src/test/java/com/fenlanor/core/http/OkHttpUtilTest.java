package com.fenlanor.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlanor.core.CoreContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * OkHttpUtil against a local server that answers every request with a fixed body.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private volatile byte[] answer;
    private volatile String query;

    public static class Room {
        public String name;
        public int floor;
    }

    public static class LogoutCatcher {
        final AtomicReference<EventBusBean> event = new AtomicReference<>();

        @Subscribe
        public void onEvent(EventBusBean bean) {
            event.set(bean);
        }
    }

    /** Records what reached an HttpCallBack. */
    private static class Outcome {
        final AtomicReference<Object> data = new AtomicReference<>();
        final AtomicReference<String> failMsg = new AtomicReference<>();
        volatile int code;
        volatile boolean done;
    }

    @Before
    public void setUp() throws IOException {
        CoreContext.init(RuntimeEnvironment.getApplication(), true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getRawQuery();
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(String json) {
        answer = json.getBytes(UTF8);
    }

    /** Runs main-looper tasks until done() or 10 s. */
    private static void waitFor(Done condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Done {
        boolean done();
    }

    private Outcome get(String json, HttpCallBackFactory factory) throws InterruptedException {
        answer(json);
        final Outcome outcome = new Outcome();
        Map<String, String> params = Collections.singletonMap("room", "3-201");
        OkHttpUtil.getInstance().request("t", OkHttpUtil.GET, url("/room"), params, factory.create(outcome));
        waitFor(new Done() {
            @Override
            public boolean done() {
                return outcome.done;
            }
        });
        return outcome;
    }

    private interface HttpCallBackFactory {
        HttpCallBack<?> create(Outcome outcome);
    }

    private static HttpCallBackFactory typedRoom() {
        return new HttpCallBackFactory() {
            @Override
            public HttpCallBack<?> create(final Outcome outcome) {
                return new HttpCallBack<Room>() {
                    @Override
                    public void onSuccess(Object tag, int code, Room data) {
                        outcome.data.set(data);
                        outcome.code = code;
                        outcome.done = true;
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        outcome.failMsg.set(msg);
                        outcome.code = code;
                        outcome.done = true;
                    }
                };
            }
        };
    }

    @Test
    public void successEnvelopeIsParsedIntoTheCallbacksType() throws Exception {
        Outcome outcome = get("{\"code\":200,\"msg\":\"ok\",\"data\":{\"name\":\"3-201\",\"floor\":2},\"timestamp\":\"1700000000\"}",
                typedRoom());

        assertEquals("room=3-201", query);
        assertEquals(200, outcome.code);
        Room room = (Room) outcome.data.get();
        assertEquals("3-201", room.name);
        assertEquals(2, room.floor);
    }

    @Test
    public void code1006PostsTheLogoutEventInsteadOfCallingBack() throws Exception {
        final LogoutCatcher catcher = new LogoutCatcher();
        EventBus.getDefault().register(catcher);
        try {
            final Outcome outcome = new Outcome();
            answer("{\"code\":1006,\"msg\":\"token expired\",\"data\":null,\"timestamp\":\"1700000000\"}");
            OkHttpUtil.getInstance().request("t", OkHttpUtil.POST, url("/keys"), null,
                    typedRoom().create(outcome));
            waitFor(new Done() {
                @Override
                public boolean done() {
                    return catcher.event.get() != null;
                }
            });

            assertEquals(1006, catcher.event.get().getCode());
            assertNull(catcher.event.get().getData());
            assertFalse(outcome.done);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void otherCodeFailsWithTheServersMessage() throws Exception {
        Outcome outcome = get("{\"code\":1095,\"msg\":\"授权已存在\",\"data\":null,\"timestamp\":\"1700000000\"}",
                typedRoom());

        assertEquals(1095, outcome.code);
        assertEquals("授权已存在", outcome.failMsg.get());
        assertNull(outcome.data.get());
    }

    @Test
    public void rawCallbackGetsTheDataInsteadOfAClassCastException() throws Exception {
        Outcome outcome = get("{\"code\":200,\"msg\":\"ok\",\"data\":{\"uid\":\"42\"},\"timestamp\":\"1700000000\"}",
                new HttpCallBackFactory() {
                    @Override
                    @SuppressWarnings("rawtypes")
                    public HttpCallBack<?> create(final Outcome outcome) {
                        return new HttpCallBack() {
                            @Override
                            public void onSuccess(Object tag, int code, Object data) {
                                outcome.data.set(data);
                                outcome.code = code;
                                outcome.done = true;
                            }

                            @Override
                            public void onFail(Object tag, int code, String msg) {
                                outcome.failMsg.set(msg);
                                outcome.code = code;
                                outcome.done = true;
                            }
                        };
                    }
                });

        assertEquals(200, outcome.code);
        assertEquals("42", ((Map<?, ?>) outcome.data.get()).get("uid"));
    }

    @Test
    public void downloadWritesTheFetchedFile() throws Exception {
        byte[] apk = new byte[200 * 1024];
        new Random(7).nextBytes(apk);
        answer = apk;
        File dir = tmp.newFolder("download");
        final AtomicReference<File> written = new AtomicReference<>();
        final float[] lastFraction = {0};

        OkHttpUtil.getInstance().download("apk", url("/app.apk"), dir.getPath(), "app.apk", new HttpFileCallBack() {
            @Override
            public void onSuccess(Object tag, int code, File file) {
                written.set(file);
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                lastFraction[0] = progress;
            }
        });
        waitFor(new Done() {
            @Override
            public boolean done() {
                return written.get() != null;
            }
        });

        assertEquals(new File(dir, "app.apk"), written.get());
        assertArrayEquals(apk, Files.readAllBytes(written.get().toPath()));
        assertEquals(1f, lastFraction[0], 0f);
    }
}

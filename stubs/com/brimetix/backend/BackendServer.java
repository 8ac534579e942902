// Stand-in for the property backend (the maker's server that commands the door devices, which can't
// be had here) and for its ad server: a plain local HTTP server on 127.0.0.1 answering the paths of
// ApiUrls (base + "/v1/api/...", file/token(s), upload, the /h5 web pages) and /openapi/v1/appad
// with the envelope {code, msg, data, timestamp}: 200 success, 1006 token expired / logged in
// elsewhere, any other code a failure with its message. State lives in memory, loaded from
// seed.json beside this class; every answer is computed from the request. Payments are never made:
// pay parameters are refused and the pay state answers unpaid. Opening a gate publishes
// openDoorSuccess over the MQTT publisher, as the real server does.
// For tests: forceNextCode(code) gives the next answer that code, lastCodeFor(phone) reads the SMS
// code sent to a phone, sendMqtt(...) sends a user's app a message over MQTT as the server does.
package com.brimetix.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Where openDoorSuccess goes: an MQTT client publishing to the broker the app is told about. */
    public interface MqttPublisher {
        void publish(String topic, String json);
    }

    private interface Handler {
        Object handle(Call c) throws Fail;
    }

    /** A failure answer: its code and message go into the envelope. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int BAD = 1000;
    private static final int PUBLIC = 0, USER = 1, AD = 2;
    private static final String API = "/v1/api";
    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");

    /** One request: params from the query and the body, path parts after the route, the caller. */
    private static final class Call {
        String method, ip;
        final List<String> ids = new ArrayList<>();
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject user;
        final List<Runnable> after = new ArrayList<>();

        String id(int i) throws Fail {
            if (ids.size() <= i) throw new Fail(BAD, "Missing id in the path");
            return ids.get(i);
        }

        String need(String name) throws Fail {
            String v = p.get(name);
            if (v == null || v.isEmpty()) throw new Fail(BAD, name + " is required");
            return v;
        }

        String opt(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private static final class Route {
        final int auth;
        final Handler handler;

        Route(int auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final int mqttPort;
    private final int sipPort;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private volatile MqttPublisher publisher;
    private Integer forcedCode;
    private int nextId = 5000;

    private final JSONObject seed;
    private final JSONArray projects, buildings, rooms, gates, users, userRooms, locks, notices, doorRecords,
            orders, faceOrders = new JSONArray(), applications = new JSONArray(), feedbacks = new JSONArray();
    private final Map<String, String> codes = new HashMap<>();          // phone -> SMS code
    private final Map<String, String> tokens = new HashMap<>();         // token -> user uid
    private final Map<String, String> adTokens = new HashMap<>();       // ad token -> user uid
    private final Map<String, JSONObject> replaced = new HashMap<>();   // old token -> LogoutMsg
    private final Map<String, String> uploadTokens = new HashMap<>();   // file key -> upload token
    private final Map<String, byte[]> stored = new HashMap<>();         // file key -> bytes

    public BackendServer(int mqttPort, int sipPort) {
        this.mqttPort = mqttPort;
        this.sipPort = sipPort;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            seed = (JSONObject) resolveTimes(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)),
                    System.currentTimeMillis() / 1000);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        projects = seed.getJSONArray("projects");
        buildings = seed.getJSONArray("buildings");
        rooms = seed.getJSONArray("rooms");
        gates = seed.getJSONArray("gates");
        users = seed.getJSONArray("users");
        userRooms = seed.getJSONArray("user_rooms");
        locks = seed.getJSONArray("locks");
        notices = seed.getJSONArray("notices");
        doorRecords = seed.getJSONArray("door_records");
        orders = seed.getJSONArray("orders");
        for (JSONObject j : rows(orders)) asText(j, "created_at", "updated_at");
        for (JSONObject j : rows(locks)) asText(j, "timestamp", "power_updated_at");
        for (Map.Entry<String, Object> f : seed.getJSONObject("files").entrySet()) {
            stored.put(f.getKey(), Base64.getDecoder().decode((String) f.getValue()));
        }
        routes();
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** http://127.0.0.1:port, the value for ApiUrls (SharedPreferences "debug_sp", key "base_url"). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setMqttPublisher(MqttPublisher publisher) {
        this.publisher = publisher;
    }

    /**
     * For tests: the update the server offers from now on, to app versions below apkNum, forced or
     * not: this APK (served at the seed's apk_url) announced with this MD5.
     */
    public synchronized void offerUpdate(int apkNum, boolean urgent, byte[] apk, String md5) {
        JSONObject update = seed.getJSONObject("update");
        update.put("apk_num", apkNum);
        update.put("apk_urgent", urgent ? "1" : "0");
        update.put("apk_size", apk.length);
        update.put("apk_file_md5", md5);
        stored.put(update.getString("apk_file_name"), apk);
    }

    /** The next envelope answer carries this code (1006 without data: token expired). */
    public synchronized void forceNextCode(int code) {
        forcedCode = code;
    }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public synchronized String lastCodeFor(String phone) {
        return codes.get(phone);
    }

    /** For tests: sends a user's app an MQTT message as the server does, {f, t, c, m} on "/" + phone. */
    public void sendMqtt(String phone, String from, String command, Object m) {
        publisher.publish("/" + phone, JSON.toJSONString(o("f", from, "t", phone, "c", command, "m", m)));
    }

    // ---------------------------------------------------------------- transport

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Call c = new Call();
            c.method = ex.getRequestMethod();
            c.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            readParams(ex, c);
            if (path.startsWith("/h5/")) {
                String page;
                synchronized (this) {
                    page = page(path, c);
                }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = stored.get(path.substring(7));
                }
                if (bytes == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, guessType(path), bytes);
            } else {
                String rest = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
                if (path.endsWith("/")) c.ids.add("");
                Route route = routes.get(c.method + " " + rest);
                while (route == null && rest.lastIndexOf('/') > 0) {
                    c.ids.add(0, URLDecoder.decode(rest.substring(rest.lastIndexOf('/') + 1), "UTF-8"));
                    rest = rest.substring(0, rest.lastIndexOf('/'));
                    route = routes.get(c.method + " " + rest);
                }
                String body;
                synchronized (this) {
                    body = answer(route, c, ex.getRequestHeaders().getFirst("authorization"));
                }
                send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                for (Runnable r : c.after) r.run();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String answer(Route route, Call c, String authorization) {
        if (forcedCode != null) {
            int code = forcedCode;
            forcedCode = null;
            return envelope(code, code == 200 ? "success" : "Forced answer " + code, null);
        }
        if (route == null) return envelope(404, "No such endpoint", null);
        if (route.auth != PUBLIC) {
            String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer", "").trim();
            String uid = (route.auth == AD ? adTokens : tokens).get(token);
            if (uid == null) return envelope(1006, "Please log in again", replaced.get(token));
            c.user = find(users, "uid", uid);
        }
        try {
            return envelope(200, "success", route.handler.handle(c));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private String envelope(int code, String msg, Object data) {
        JSONObject e = o("code", code, "msg", msg, "data", data, "timestamp", String.valueOf(now()));
        return JSON.toJSONString(e, SerializerFeature.WriteMapNullValue).replace("{base}", getBaseUrl());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(HttpExchange ex, Call c) throws IOException {
        form(ex.getRequestURI().getRawQuery(), c.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), c.p);
        }
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Call c) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if (name != null && file != null) c.files.put(name, content);
            else if (name != null) c.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String guessType(String path) {
        String t = java.net.URLConnection.guessContentTypeFromName(path);
        return t == null ? "application/octet-stream" : t;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An ordered object from key, value, key, value ... */
    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject j = new JSONObject(true);
        for (String k : keys) j.put(k, src.get(k));
        return j;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> rows(JSONArray a) {
        return (List<JSONObject>) (List<?>) a;
    }

    private static List<JSONObject> where(List<?> a, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (Object j : a) if (test.test((JSONObject) j)) out.add((JSONObject) j);
        return out;
    }

    private static JSONObject find(JSONArray a, String key, Object value) {
        for (JSONObject j : rows(a)) if (value != null && value.equals(j.getString(key))) return j;
        return null;
    }

    private static JSONObject must(JSONArray a, String key, Object value, String what) throws Fail {
        JSONObject j = find(a, key, value);
        if (j == null) throw new Fail(BAD, "No such " + what);
        return j;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort((a, b) -> Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at")));
        return out;
    }

    /** {last_page, data} of the page asked for by page/size (in the params or the query). */
    private static JSONObject page(List<JSONObject> list, Call c, int defSize, String... keys) {
        int size = Math.max(1, c.num("size", defSize)), page = Math.max(1, c.num("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(keys.length == 0 ? list.get(i) : pick(list.get(i), keys));
        }
        return o("last_page", Math.max(1, (list.size() + size - 1) / size), "data", data);
    }

    /** Where a bean field is a String, a seed time (a number) is kept as text. */
    private static void asText(JSONObject j, String... keys) {
        for (String k : keys) if (j.get(k) != null) j.put(k, j.getString(k));
    }

    private static JSONArray all(List<JSONObject> list, String... keys) {
        JSONArray out = new JSONArray();
        for (JSONObject j : list) out.add(pick(j, keys));
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId(String prefix) {
        return prefix + "-" + (++nextId);
    }

    private String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Epoch seconds of a time the app sends: seconds, milliseconds or a written date. */
    private static long stamp(String text) throws Fail {
        if (text == null || text.isEmpty()) return now();
        if (text.matches("\\d+")) {
            long v = Long.parseLong(text);
            return v > 100000000000L ? v / 1000 : v;
        }
        for (String f : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d", "yyyy.M.d H:m", "yyyy.M.d"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f, Locale.US);
                format.setLenient(false);
                return format.parse(text).getTime() / 1000;
            } catch (ParseException ignored) {
            }
        }
        throw new Fail(BAD, "Unreadable time: " + text);
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    /** Replaces the seed's "now", "now-2d" ... by epoch seconds. */
    private static Object resolveTimes(Object v, long now) {
        if (v instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) e.setValue(resolveTimes(e.getValue(), now));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i), now));
        } else if (v instanceof String) {
            Matcher m = RELATIVE.matcher((String) v);
            if (m.matches()) {
                if (m.group(1) == null) return now;
                long unit = "s".equals(m.group(2)) ? 1 : "m".equals(m.group(2)) ? 60 : "h".equals(m.group(2)) ? 3600 : 86400;
                return now + Long.parseLong(m.group(1)) * unit;
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- the model

    private JSONObject roomOf(JSONObject ur) {
        return find(rooms, "uid", ur.getString("room_id"));
    }

    private JSONObject buildingOf(JSONObject room) {
        return find(buildings, "uid", room.getString("building_id"));
    }

    private JSONObject projectOf(JSONObject room) {
        return find(projects, "uid", buildingOf(room).getString("project_id"));
    }

    private static boolean expired(JSONObject ur) {
        return ur.getLongValue("ur_expired") < now();
    }

    private List<JSONObject> roomsOf(JSONObject user) {
        return where(userRooms, ur -> user.getString("uid").equals(ur.getString("user")));
    }

    private JSONObject myRoom(Call c, String uid) throws Fail {
        JSONObject ur = find(userRooms, "uid", uid);
        if (ur == null || !c.user.getString("uid").equals(ur.getString("user"))) throw new Fail(BAD, "No such room");
        return ur;
    }

    private JSONObject defaultRoom(JSONObject user) {
        JSONObject first = null;
        for (JSONObject ur : roomsOf(user)) {
            if ("Y".equals(ur.getString("ur_default_room"))) return ur;
            if (first == null && !expired(ur)) first = ur;
        }
        return first;
    }

    private List<String> projectUids(JSONObject user) {
        List<String> out = new ArrayList<>();
        for (JSONObject ur : roomsOf(user)) {
            String p = projectOf(roomOf(ur)).getString("uid");
            if (!expired(ur) && !out.contains(p)) out.add(p);
        }
        return out;
    }

    private static String identityText(String identity) {
        return "1".equals(identity) ? "Owner" : "2".equals(identity) ? "Tenant" : "3".equals(identity) ? "Family" : "";
    }

    /** RoomInfo2T of a user's room (RoomBean takes a part of it). */
    private JSONObject roomBean(JSONObject ur) {
        JSONObject room = roomOf(ur), building = buildingOf(room), project = projectOf(room);
        JSONObject face = (JSONObject) project.getJSONObject("face_config").clone();
        face.put("expire_time", ur.getLongValue("face_expire_time"));
        return o("uid", ur.getString("uid"), "ur_identity", ur.getString("ur_identity"),
                "ur_identity_txt", identityText(ur.getString("ur_identity")), "ur_expired", ur.getString("ur_expired"),
                "is_expired", expired(ur) ? 1 : 0, "ur_dnd", ur.getString("ur_dnd"), "ur_dnd_time", ur.getString("ur_dnd_time"),
                "ur_transfer_phone", ur.getString("ur_transfer_phone"), "ur_default_room", ur.getString("ur_default_room"),
                "app_accredit", ur.getString("app_accredit"), "state", ur.getIntValue("state"),
                "project_id", project.getString("uid"), "p_id", project.getString("uid"), "building_id", building.getString("uid"),
                "room_id", room.getString("uid"), "project_name", project.getString("project_name"),
                "building_name", building.getString("building_name"), "room_name", room.getString("room_name"),
                "project_manager", project.get("project_manager"), "face_config", face);
    }

    private List<JSONObject> gateKeys(JSONObject user) {
        Map<String, JSONObject> keys = new LinkedHashMap<>();
        for (JSONObject ur : roomsOf(user)) {
            if (expired(ur)) continue;
            JSONObject project = projectOf(roomOf(ur));
            for (JSONObject g : where(gates, g -> project.getString("uid").equals(g.getString("project_id")))) {
                keys.put(g.getString("guid"), o("uid", "k-" + g.getString("guid"), "ug_id", keys.size() + 1, "flag", 0,
                        "key_type", "gate", "guid", g.getString("guid"), "gate_name", g.getString("gate_name"),
                        "gate_type", g.getString("gate_type"), "project_name", project.getString("project_name")));
            }
        }
        return new ArrayList<>(keys.values());
    }

    /** The authorization of a user on a lock, or null. */
    private static JSONObject authOf(JSONObject lock, JSONObject user) {
        return find(lock.getJSONArray("auths"), "la_phone", user.getString("user_phone"));
    }

    private static boolean manages(JSONObject lock, JSONObject user) {
        return user.getString("uid").equals(lock.getString("manager"));
    }

    private List<JSONObject> locksOf(JSONObject user) {
        return where(locks, l -> manages(l, user) || authOf(l, user) != null);
    }

    private JSONObject lockFor(Call c, String lockUid, boolean managerOnly) throws Fail {
        JSONObject lock = find(locks, "lock_uid", lockUid);
        if (lock == null || !(manages(lock, c.user) || (!managerOnly && authOf(lock, c.user) != null))) {
            throw new Fail(BAD, lock == null ? "No such lock" : "Only the lock's administrator may do this");
        }
        return lock;
    }

    /** BluetoothLockBean of a lock as this user holds it. */
    private static JSONObject lockBean(JSONObject lock, JSONObject user) {
        JSONObject b = pick(lock, "uid", "lock_uid", "lock_name", "lock_alias", "lock_power", "lock_mac", "lock_key",
                "aes_key_str", "lock_version", "lock_admin_pwd", "lock_nokey_pwd", "lock_delete_pwd", "timestamp",
                "special_value", "mdoel_num", "hardware_vision", "firmware_vision", "power_updated_at");
        JSONObject auth = manages(lock, user) ? null : authOf(lock, user);
        b.put("is_manager", auth == null ? "Y" : "N");
        b.put("ul_type", auth == null ? "1" : auth.getString("la_type"));
        b.put("ul_stime", auth == null ? "0" : auth.getString("la_stime"));
        b.put("ul_etime", auth == null ? "0" : auth.getString("la_etime"));
        return b;
    }

    private List<JSONObject> lockKeys(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject lock : locksOf(user)) {
            JSONObject b = lockBean(lock, user);
            out.add(o("uid", lock.getString("lock_uid"), "flag", 0, "key_type", "lock", "project_name", "",
                    "lock_uid", b.get("lock_uid"), "lock_name", b.get("lock_name"), "lock_alias", b.get("lock_alias"),
                    "lock_mac", b.get("lock_mac"), "lock_key", b.get("lock_key"), "aes_key_str", b.get("aes_key_str"),
                    "lock_version", b.get("lock_version"), "lock_admin_pwd", b.get("lock_admin_pwd"),
                    "ul_type", b.getIntValue("ul_type"), "ul_stime", b.getIntValue("ul_stime"), "ul_etime", b.getIntValue("ul_etime")));
        }
        return out;
    }

    /** The up to 3 keys of the home tab: the ones saved with NORMAL_KEYS_SAVE, else the first 3. */
    private JSONArray normalKeys(JSONObject user) {
        List<JSONObject> keys = gateKeys(user);
        keys.addAll(lockKeys(user));
        JSONArray chosen = user.getJSONArray("normal");
        JSONArray out = new JSONArray();
        if (chosen == null) out.addAll(keys.subList(0, Math.min(3, keys.size())));
        else for (JSONObject n : rows(chosen)) {
            for (JSONObject k : keys) {
                if (k.getString("uid").equals(n.getString("uid")) && k.getString("key_type").equals(n.getString("key_type"))) out.add(k);
            }
        }
        for (int i = 0; i < out.size(); i++) out.getJSONObject(i).put("flag", i + 1);
        return out;
    }

    private JSONObject mainData(JSONObject user) {
        JSONObject ur = defaultRoom(user);
        JSONObject room = ur != null ? pick(roomBean(ur), "uid", "ur_identity", "ur_expired", "ur_dnd", "ur_transfer_phone",
                "room_name", "project_name", "building_name", "ur_identity_txt", "is_expired", "project_id", "app_accredit",
                "project_manager", "face_config") : o("uid", "", "ur_identity", "", "ur_dnd", "", "ur_transfer_phone", "",
                "project_name", "", "app_accredit", "", "project_id", "");
        List<String> projectUids = projectUids(user);
        JSONObject project = ur == null ? null : projectOf(roomOf(ur));
        return o("lock", locksOf(user).size(), "appConfig", seed.get("appConfig"), "all", projectUids, "room", room,
                "keyNormal", normalKeys(user), "copLock", "", "set_face", user.get("face") == null ? 0 : 1,
                "local_phone", project == null ? null : project.get("local_phone"), "project_uid", projectUids, "couponCount", 0);
    }

    /** A gate the user holds a key for. */
    private JSONObject gateFor(Call c, String guid) throws Fail {
        for (JSONObject k : gateKeys(c.user)) {
            if (k.getString("guid").equals(guid)) return find(gates, "guid", guid);
        }
        throw new Fail(BAD, "You hold no key for this gate");
    }

    /** OPEN_DOOR / KEY_OPEN_REQUEST: the door opens, is recorded, and openDoorSuccess goes out over MQTT. */
    private Object openDoor(Call c) throws Fail {
        JSONObject gate = gateFor(c, c.need("guid"));
        for (JSONObject ur : roomsOf(c.user)) {
            if (!expired(ur) && projectOf(roomOf(ur)).getString("uid").equals(gate.getString("project_id"))) {
                String snapshot = Boolean.FALSE.equals(gate.getBoolean("camera")) ? null : "{base}/files/demo.png";
                doorRecords.add(o("user_room", ur.getString("uid"), "created_at", now(), "capture_type_txt", "App",
                        "gate_name", gate.getString("gate_name"), "small_thumb", snapshot, "origin_thumb", snapshot));
                break;
            }
        }
        String phone = c.user.getString("user_phone");
        String message = JSON.toJSONString(o("f", gate.getString("guid"), "t", phone, "c", "openDoorSuccess", "m", ""));
        c.after.add(() -> {
            MqttPublisher p = publisher;
            if (p != null) {
                try {
                    p.publish("/" + phone, message);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
        return "";
    }

    private JSONObject newFace(String image) {
        String url = image.startsWith("http") ? image : "{base}/files/" + image;
        return o("uid", newId("face"), "update_time", format(now(), "yyyy-MM-dd HH:mm"), "source", "App", "face_image", url);
    }

    private Object addLockRecord(Call c) throws Fail {
        JSONObject lock = lockFor(c, c.need("lock_id"), false);
        lock.getJSONArray("records").add(o("created_at", stamp(c.p.get("created_at")), "lr_remark", c.opt("lr_remark"),
                "lr_type", c.num("lr_type", 1)));
        return "";
    }

    /** Removes the row with this uid from the named list of any lock the user administers. */
    private Object deleteFromLock(Call c, String list) throws Fail {
        String uid = c.id(0);
        for (JSONObject lock : locksOf(c.user)) {
            JSONObject row = find(lock.getJSONArray(list), "uid", uid);
            if (row != null) {
                if (!manages(lock, c.user)) throw new Fail(BAD, "Only the lock's administrator may do this");
                lock.getJSONArray(list).remove(row);
                return "";
            }
        }
        throw new Fail(BAD, "No such entry");
    }

    private JSONObject orderFor(Call c) throws Fail {
        JSONObject order = find(orders, "uid", c.need("order_uid"));
        if (order == null || !c.user.getString("uid").equals(order.getString("user"))) throw new Fail(BAD, "No such order");
        return order;
    }

    private static JSONObject orderDetail(JSONObject order) {
        return pick(order, "uid", "order_no", "order_status", "order_price", "order_sum", "order_pay_time", "created_at",
                "updated_at", "address", "customer_tel", "goods_name", "goods_lock_type", "goods_lock_image", "goods_colour",
                "goods_height", "goods_width", "goods_thick", "goods_image", "is_invoice", "is_refund", "open_wxpay");
    }

    /** My default room, when it may hand out authorizations. */
    private JSONObject accreditRoom(Call c) throws Fail {
        JSONObject ur = defaultRoom(c.user);
        if (ur == null || !"Y".equals(ur.getString("app_accredit")) || expired(ur)) {
            throw new Fail(BAD, "Your room can't hand out authorizations");
        }
        return ur;
    }

    private List<JSONObject> accredited(JSONObject mine) {
        return where(userRooms, ur -> mine.getString("uid").equals(ur.getString("accredited_by")));
    }

    private JSONObject accreditedRoom(Call c, String uid) throws Fail {
        JSONObject ur = find(userRooms, "uid", uid);
        if (ur == null || !accreditRoom(c).getString("uid").equals(ur.getString("accredited_by"))) {
            throw new Fail(BAD, "No such authorization");
        }
        return ur;
    }

    /** ADD_AUTH / AUTH_MANAGE PUT: the person gets (or keeps) a room entry on my room. */
    private Object saveAuth(Call c, JSONObject ur) throws Fail {
        JSONObject mine = accreditRoom(c);
        long expires = stamp(c.need("expired"));
        // By day: the add screen sends the chosen day's start, the edit screen its end.
        if (format(expires, "yyyyMMdd").compareTo(format(mine.getLongValue("ur_expired"), "yyyyMMdd")) > 0) {
            throw new Fail(BAD, "The authorization can't outlast your own room");
        }
        String phone = c.need("phone");
        JSONObject person = find(users, "user_phone", phone);
        if (person == null) {
            person = o("uid", newId("u"), "user_phone", phone, "user_realname", c.opt("user_name"), "user_nickname", phone,
                    "country_code", c.p.containsKey("country_code") ? c.opt("country_code") : "86", "user_id_card", "");
            users.add(person);
        }
        if (person.getString("uid").equals(c.user.getString("uid"))) throw new Fail(BAD, "You can't authorize yourself");
        if (ur == null) {
            String personUid = person.getString("uid");
            ur = where(accredited(mine), x -> personUid.equals(x.getString("user"))).stream().findFirst().orElse(null);
        }
        if (ur == null) {
            if (accredited(mine).size() >= seed.getIntValue("accredit_number")) throw new Fail(BAD, "No authorizations left");
            ur = o("uid", newId("ur"), "user", person.getString("uid"), "room_id", mine.getString("room_id"),
                    "ur_default_room", defaultRoom(person) == null ? "Y" : "N", "ur_dnd", "N", "ur_dnd_time", "",
                    "ur_transfer_phone", "", "app_accredit", "N", "state", 0, "face_expire_time", 0,
                    "accredited_by", mine.getString("uid"));
            userRooms.add(ur);
        }
        ur.put("user", person.getString("uid"));
        ur.put("ur_identity", c.need("identity"));
        ur.put("ur_expired", String.valueOf(expires));
        ur.put("updated_at", now());
        person.put("user_realname", c.opt("user_name"));
        if (c.p.containsKey("user_id_card")) person.put("user_id_card", c.opt("user_id_card"));
        if (c.p.containsKey("country_code")) person.put("country_code", c.opt("country_code"));
        if (!c.opt("face_image").isEmpty()) person.put("face", newFace(c.opt("face_image")));
        return "";
    }

    private JSONObject application(Call c, int type) throws Fail {
        JSONObject project = must(projects, "uid", c.need("project_id"), "community");
        JSONObject building = must(buildings, "uid", c.need("building_id"), "building");
        JSONObject room = must(rooms, "uid", c.need("room_id"), "room");
        String identity = c.need("record_identity");
        JSONObject record = o("uid", newId("rec"), "user", c.user.getString("uid"), "record_type", type,
                "record_status", "1", "record_status_txt", "Pending review", "audit_remark", "", "created_at", String.valueOf(now()),
                "project", project.getString("project_name"), "building", building.getString("building_name"),
                "room", room.getString("room_name"), "user_realname", c.need("user_realname"), "user_id_card", c.opt("user_id_card"),
                "record_identity", identity, "record_identity_txt", identityText(identity), "record_remark", c.opt("record_remark"),
                "record_id_card_a", c.opt("record_id_card_a"), "record_id_card_b", c.opt("record_id_card_b"),
                "record_id_card_c", c.opt("record_id_card_c"));
        applications.add(record);
        return record;
    }

    private List<JSONObject> ads(Call c, boolean popup) {
        String project = c.opt("project_id");
        return where(seed.getJSONArray("ads"), a -> a.getBooleanValue("popup") == popup
                && (project.isEmpty() || project.equals(a.getString("project"))));
    }

    private String page(String path, Call c) {
        String title = path.substring(4), body = "";
        if (path.equals("/h5/notice")) {
            JSONObject n = find(notices, "uid", c.opt("uid"));
            if (n != null) {
                n.put("status", 1);
                title = n.getString("notice_title");
                body = n.getString("notice_body") + "<p>" + n.getString("notice_source") + "</p>";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- the endpoints

    private void on(String method, String path, int auth, Handler h) {
        routes.put(method + " " + (path.startsWith("/file") || path.startsWith("/upload") || path.startsWith("/openapi") ? path : API + path),
                new Route(auth, h));
    }

    private void routes() {
        // login & account
        on("GET", "/login/code", PUBLIC, c -> {
            String phone = c.need("phone");
            if (!phone.matches("\\d{5,15}")) throw new Fail(BAD, "Please enter a valid phone number");
            codes.put(phone, String.format(Locale.US, "%04d", random.nextInt(10000)));
            return "";
        });
        on("POST", "/login", PUBLIC, c -> {
            String phone = c.need("phone"), sent = codes.get(phone);
            if (sent == null) throw new Fail(BAD, "Please get a verification code first");
            if (!sent.equals(c.need("code"))) throw new Fail(BAD, "The verification code is wrong");
            codes.remove(phone);
            JSONObject user = find(users, "user_phone", phone);
            if (user == null) {
                user = o("uid", newId("u"), "user_phone", phone, "user_realname", "", "user_nickname", phone,
                        "country_code", c.opt("country_code"), "user_id_card", "");
                users.add(user);
            }
            String uid = user.getString("uid");
            for (Map.Entry<String, String> t : new ArrayList<>(tokens.entrySet())) {
                if (t.getValue().equals(uid)) {
                    tokens.remove(t.getKey());
                    replaced.put(t.getKey(), o("client_last_login", now(), "client_mobile", c.opt("client_mobile"),
                            "client_app_version", c.opt("client_app_version"), "client_last_ip", c.ip));
                }
            }
            adTokens.values().removeIf(uid::equals);
            String token = secret(), adToken = secret();
            tokens.put(token, uid);
            adTokens.put(adToken, uid);
            JSONObject mqtt = seed.getJSONObject("mqtt");
            return o("token", token, "adToken", adToken,
                    "user", pick(user, "uid", "user_phone", "user_realname", "user_nickname"),
                    "mqtt", o("ip", "127.0.0.1", "port", String.valueOf(mqttPort), "username", mqtt.getString("username"),
                            "password", mqtt.getString("password")),
                    "sip", o("ip", "127.0.0.1", "port", String.valueOf(sipPort), "password", seed.getJSONObject("sip").getString("password")));
        });
        on("GET", "/country_codes", PUBLIC, c -> seed.getJSONArray("country_codes"));

        // home, keys, doors
        on("GET", "/main", USER, c -> mainData(c.user));
        on("GET", "/user/room", USER, c -> mainData(c.user));
        on("POST", "/door/open", USER, this::openDoor);
        on("POST", "/keys/open", USER, this::openDoor);
        on("GET", "/keys", USER, c -> {
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject k : gateKeys(c.user)) {
                groups.computeIfAbsent(k.getString("project_name"), n -> o("project_name", n, "type", 0, "children", new JSONArray()))
                        .getJSONArray("children").add(k);
            }
            List<JSONObject> lockKeys = lockKeys(c.user);
            boolean expiredRoom = roomsOf(c.user).stream().anyMatch(BackendServer::expired);
            return o("is_expire", expiredRoom, "lock_list", lockKeys.isEmpty() ? null : o("project_name", "", "children", lockKeys),
                    "gate_list", new ArrayList<>(groups.values()));
        });
        on("PUT", "/keys/normal", USER, c -> {
            JSONArray normal = JSON.parseArray(c.need("normal"));
            if (normal.size() > 3) throw new Fail(BAD, "At most 3 common keys");
            List<JSONObject> sorted = new ArrayList<>(rows(normal));
            sorted.sort((a, b) -> Integer.compare(a.getIntValue("flag"), b.getIntValue("flag")));
            c.user.put("normal", all(sorted, "key_type", "uid"));
            return "";
        });
        on("POST", "/keys/visitor", USER, c -> {
            JSONObject ur = defaultRoom(c.user);
            if (ur == null || expired(ur)) throw new Fail(BAD, "You hold no room to invite a visitor to");
            JSONObject key = o("pwd_value", String.format(Locale.US, "%06d", random.nextInt(1000000)),
                    "pwd_expired", now() + 24 * 3600, "pwd_limit", "One entry within 24 hours");
            if (c.user.getJSONArray("visitor_codes") == null) c.user.put("visitor_codes", new JSONArray());
            c.user.getJSONArray("visitor_codes").add(o("user_room", ur.getString("uid"), "pwd_value", key.get("pwd_value"),
                    "pwd_expired", key.get("pwd_expired")));
            return key;
        });
        on("GET", "/qrcode", USER, c -> {
            String id = c.id(0);
            for (JSONObject j : rows(projects)) if (j.getString("uid").equalsIgnoreCase(id)) return "";
            for (JSONObject j : rows(gates)) if (j.getString("guid").equalsIgnoreCase(id)) return "";
            throw new Fail(BAD, "This code is not valid here");
        });
        on("POST", "/lock/record", USER, this::addLockRecord);
        on("GET", "/notices/unread", USER, c -> {
            List<String> mine = projectUids(c.user);
            List<JSONObject> unread = newestFirst(where(notices, n -> mine.contains(n.getString("project")) && n.getIntValue("status") == 0));
            return all(unread.subList(0, Math.min(unread.size(), Math.max(0, c.num("num", 10)))),
                    "uid", "status", "created_at", "notice_title", "notice_source", "notice_body");
        });
        Handler noticeList = c -> {
            List<String> mine = projectUids(c.user);
            List<JSONObject> list = newestFirst(where(notices, n -> mine.contains(n.getString("project"))));
            for (JSONObject n : list) n.put("project_name", find(projects, "uid", n.getString("project")).getString("project_name"));
            return page(list, c, 30, "uid", "status", "created_at", "notice_title", "notice_source", "project_name", "notice_body")
                    .getJSONArray("data");
        };
        on("GET", "/notices", USER, noticeList);
        on("DELETE", "/notices", USER, c -> {
            JSONObject n = must(notices, "uid", c.id(0), "notice");
            if (!projectUids(c.user).contains(n.getString("project"))) throw new Fail(BAD, "No such notice");
            notices.remove(n);
            c.p.remove("page");
            return noticeList.handle(c);
        });
        on("GET", "/services", USER, c -> seed.getJSONArray("services"));
        on("GET", "/cctv", USER, c -> {
            JSONArray out = new JSONArray();
            for (String uid : projectUids(c.user)) {
                JSONArray devices = new JSONArray();
                for (JSONObject g : where(gates, g -> uid.equals(g.getString("project_id")))) {
                    devices.add(o("gate_guid", g.getString("guid"), "gate_name", g.getString("gate_name")));
                }
                out.add(o("name", find(projects, "uid", uid).getString("project_name"), "children", devices));
            }
            return out;
        });
        on("GET", "/gate/sip", USER, c -> o("sip_number", gateFor(c, c.need("gate_guid")).getString("sip_number")));
        on("GET", "/door/records", USER, c -> {
            JSONObject ur = myRoom(c, c.need("uid"));
            String month = c.opt("month");
            return page(newestFirst(where(doorRecords, r -> ur.getString("uid").equals(r.getString("user_room"))
                            && (month.isEmpty() || month.equals(format(r.getLongValue("created_at"), "yyyyMM"))))), c, 30,
                    "created_at", "capture_type_txt", "gate_name", "small_thumb", "origin_thumb");
        });

        // rooms, authorizations, key applications
        on("GET", "/rooms/mine", USER, c -> {
            JSONArray data = new JSONArray();
            for (JSONObject ur : roomsOf(c.user)) data.add(roomBean(ur));
            return o("data", data);
        });
        on("PUT", "/rooms/default", USER, c -> {
            JSONObject ur = myRoom(c, c.id(0));
            if (expired(ur)) throw new Fail(BAD, "This room has expired");
            for (JSONObject other : roomsOf(c.user)) other.put("ur_default_room", "N");
            ur.put("ur_default_room", "Y");
            return "";
        });
        on("DELETE", "/rooms/renewal", USER, c -> {
            myRoom(c, c.id(0)).put("state", 1);   // renewal applied for, pending the property's review
            return new JSONObject();
        });
        on("POST", "/key/records/renewal", USER, c -> {
            String roomId = c.need("room_id");
            JSONObject ur = where(userRooms, x -> c.user.getString("uid").equals(x.getString("user"))
                    && roomId.equals(x.getString("room_id"))).stream().findFirst().orElseThrow(() -> new Fail(BAD, "No such room"));
            application(c, 2);
            ur.put("state", 1);
            return new JSONObject();
        });
        on("POST", "/rooms/dnd", USER, c -> {
            for (JSONObject d : rows(JSON.parseArray(c.need("dnds")))) {
                JSONObject ur = myRoom(c, d.getString("uid"));
                ur.put("ur_dnd", d.getString("dnd"));
                ur.put("ur_dnd_time", d.getString("dnd_time") == null ? "" : d.getString("dnd_time"));
            }
            return "";
        });
        on("PUT", "/rooms/transfer", USER, c -> {
            JSONObject ur = myRoom(c, c.id(0));
            if (!"1".equals(ur.getString("ur_identity"))) throw new Fail(BAD, "Only the owner may forward calls");
            String phone = c.ids.size() > 1 ? c.ids.get(1) : "";
            if (!phone.isEmpty() && !phone.matches("\\d{5,15}")) throw new Fail(BAD, "Please enter a valid phone number");
            ur.put("ur_transfer_phone", phone);
            return "";
        });
        on("GET", "/auths", USER, c -> {
            JSONObject mine = accreditRoom(c);
            JSONArray list = new JSONArray();
            for (JSONObject ur : accredited(mine)) {
                JSONObject person = find(users, "uid", ur.getString("user"));
                list.add(o("uid", ur.getString("uid"), "user_name", person.getString("user_realname"),
                        "user_phone", person.getString("user_phone"), "user_id_card", person.getString("user_id_card"),
                        "country_code", person.getString("country_code"), "ur_identity", ur.getString("ur_identity"),
                        "ur_expired", ur.getString("ur_expired"), "updated_at", ur.getString("updated_at"),
                        "is_expired", expired(ur) ? "Y" : "N", "face", person.get("face")));
            }
            return o("accredit_number", seed.getIntValue("accredit_number"), "accredit_expired", mine.getString("ur_expired"), "list", list);
        });
        on("GET", "/auths/check", USER, c -> {
            JSONObject mine = accreditRoom(c), person = find(users, "user_phone", c.need("phone"));
            boolean has = person != null && !where(accredited(mine), ur -> person.getString("uid").equals(ur.getString("user"))).isEmpty();
            return o("is_oauth", has ? "Y" : "N");
        });
        on("POST", "/auths/add", USER, c -> saveAuth(c, null));
        on("PUT", "/auths", USER, c -> saveAuth(c, accreditedRoom(c, c.id(0))));
        on("DELETE", "/auths", USER, c -> {
            userRooms.remove(accreditedRoom(c, c.id(0)));
            return "";
        });
        on("POST", "/auths/face", USER, c -> {
            JSONObject person = find(users, "uid", accreditedRoom(c, c.need("uid")).getString("user"));
            person.put("face", newFace(c.need("face_image")));
            return person.get("face");
        });
        on("GET", "/projects", USER, c -> {
            String word = c.opt("project_name").toLowerCase(Locale.ROOT);
            return o("data", page(where(projects, p -> p.getString("project_name").toLowerCase(Locale.ROOT).contains(word)), c, 20,
                    "uid", "project_name", "project_name_path", "open_key_apply", "project_manager_phone").get("data"));
        });
        on("GET", "/buildings", USER, c -> all(where(buildings, b -> b.getString("project_id").equals(c.opt("project_id"))),
                "uid", "building_name", "building_number"));
        on("GET", "/rooms", USER, c -> all(where(rooms, r -> r.getString("building_id").equals(c.opt("building_id"))),
                "uid", "room_name", "room_number"));
        on("GET", "/rooms/check", USER, c -> {
            JSONObject room = must(rooms, "uid", c.id(0), "room");
            List<JSONObject> holders = where(userRooms, ur -> room.getString("uid").equals(ur.getString("room_id")));
            for (JSONObject ur : holders) {
                if (ur.getString("user").equals(c.user.getString("uid")) && !expired(ur)) throw new Fail(BAD, "You already hold a key for this room");
            }
            if (where(holders, ur -> "1".equals(ur.getString("ur_identity"))).isEmpty()) {
                throw new Fail(1113, "No owner is registered for this room yet, please contact the property");
            }
            return "";
        });
        on("POST", "/key/records", USER, c -> {
            application(c, 1);
            return new JSONObject();
        });
        on("GET", "/key/records/mine", USER, c -> page(newestFirst(where(applications,
                a -> c.user.getString("uid").equals(a.getString("user")))), c, 10, "uid", "user_realname", "record_identity",
                "record_identity_txt", "record_status_txt", "created_at", "record_remark", "record_status", "audit_remark",
                "project", "building", "room"));

        // face, payment, shop
        Handler face = c -> {
            if (c.user.get("face") == null) throw new Fail(3001, "No face photo yet");
            return c.user.get("face");
        };
        on("GET", "/face/info", USER, face);
        on("GET", "/face", USER, face);
        on("DELETE", "/face", USER, c -> {
            JSONObject f = c.user.getJSONObject("face");
            if (f == null || !f.getString("uid").equals(c.id(0))) throw new Fail(BAD, "No such face photo");
            c.user.remove("face");
            return new JSONObject();
        });
        on("POST", "/face/image", USER, c -> {
            c.user.put("face", newFace(c.need("face_image")));
            return new JSONObject();
        });
        on("POST", "/face/order", USER, c -> {
            JSONObject ur = myRoom(c, c.need("room_uid"));
            JSONObject mode = must(projectOf(roomOf(ur)).getJSONObject("face_config").getJSONArray("charge_mode_list"),
                    "mode_uid", c.need("mode_uid"), "price option");
            JSONObject order = o("order_uid", newId("fo"), "out_trade_no", "FO" + now() + nextId, "created_at", String.valueOf(now()),
                    "user", c.user.getString("uid"), "room", ur.getString("uid"), "mode", mode.getString("mode_uid"), "paid", false);
            faceOrders.add(order);
            return pick(order, "order_uid", "out_trade_no", "created_at");
        });
        Handler noPayment = c -> {
            String uid = c.need("order_uid");
            if (find(faceOrders, "order_uid", uid) == null && find(orders, "uid", uid) == null) throw new Fail(BAD, "No such order");
            throw new Fail(BAD, "Online payment is not available here; the order stays unpaid");
        };
        on("GET", "/pay/wechat", USER, noPayment);
        on("GET", "/pay/alipay", USER, noPayment);
        on("GET", "/shop/pay/wechat", USER, noPayment);
        on("GET", "/shop/pay/alipay", USER, noPayment);
        on("GET", "/pay/state", USER, c -> {
            if (find(faceOrders, "out_trade_no", c.need("out_trade_no")) == null) throw new Fail(BAD, "No such order");
            throw new Fail(BAD, "The order is not paid");
        });
        on("GET", "/orders", USER, c -> page(newestFirst(where(orders, x -> c.user.getString("uid").equals(x.getString("user")))), c, 10,
                "uid", "created_at", "updated_at", "goods_name", "goods_lock_type", "goods_lock_image", "goods_colour",
                "order_status", "order_price", "order_sum", "open_wxpay"));
        on("GET", "/orders/detail", USER, c -> orderDetail(orderFor(c)));
        on("PUT", "/orders/cancel", USER, c -> {
            JSONObject order = orderFor(c);
            String status = order.getString("order_status");
            if (!"0".equals(status) && !"1".equals(status) && !"9".equals(status)) throw new Fail(BAD, "This order can't be cancelled");
            order.put("order_status", "1".equals(status) ? "2" : "5");   // a lock in trial is taken down first
            order.put("updated_at", String.valueOf(now()));
            return orderDetail(order);
        });
        on("PUT", "/orders/lock", USER, c -> {
            JSONObject order = orderFor(c);
            for (String k : new String[]{"goods_colour", "goods_height", "goods_width", "goods_thick", "goods_lock_image"}) {
                order.put(k, c.need(k));
            }
            return new JSONObject();
        });
        on("POST", "/orders/invoice", USER, c -> {
            JSONObject order = orderFor(c);
            if (order.getBooleanValue("is_invoice")) throw new Fail(BAD, "An invoice was already requested");
            c.need("invoice_type");
            c.need("invoice_name");
            order.put("is_invoice", true);
            order.put("invoice", new JSONObject(new HashMap<>(c.p)));
            return "";
        });

        // Bluetooth lock back office
        on("GET", "/locks/mine", USER, c -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject lock : locksOf(c.user)) mine.add(lockBean(lock, c.user));
            return JSON.toJSONString(o("data", page(mine, c, 100).get("data")));
        });
        on("PUT", "/locks/info", USER, c -> {
            JSONObject lock = lockFor(c, c.id(0), false);
            lock.put("lock_power", c.need("lock_power"));
            lock.put("power_updated_at", String.valueOf(stamp(c.p.get("power_updated_at"))));
            return "";
        });
        on("POST", "/locks/open_record", USER, this::addLockRecord);
        on("POST", "/locks/records", USER, this::addLockRecord);
        on("GET", "/locks/records", USER, c -> {
            List<JSONObject> records = newestFirst(rows(lockFor(c, c.id(0), false).getJSONArray("records")));
            JSONObject page = page(records, c, 10, "created_at", "lr_remark", "lr_type");
            for (JSONObject r : rows(page.getJSONArray("data"))) r.put("created_at", r.getString("created_at"));
            return page;
        });
        on("POST", "/locks/passwords", USER, c -> {
            JSONObject lock = lockFor(c, c.need("lock_id"), true);
            lock.getJSONArray("passwords").add(o("uid", newId("pwd"), "lp_password", c.need("lp_password"),
                    "lp_type", c.num("lp_type", 1), "created_at", now(), "lp_expired", stamp(c.need("lp_expired"))));
            return "";
        });
        on("GET", "/locks/passwords", USER, c -> page(newestFirst(rows(lockFor(c, c.id(0), true).getJSONArray("passwords"))), c, 10));
        on("DELETE", "/locks/passwords", USER, c -> deleteFromLock(c, "passwords"));
        on("DELETE", "/locks/passwords/delete", USER, c -> deleteFromLock(c, "passwords"));
        on("GET", "/locks/auths", USER, c -> page(rows(lockFor(c, c.id(0), true).getJSONArray("auths")), c, 10,
                "uid", "la_phone", "country_code", "la_type", "la_stime", "la_etime"));
        on("POST", "/locks/authorization", USER, c -> {
            JSONObject lock = lockFor(c, c.need("lock_id"), true);
            String phone = c.need("la_phone");
            if (phone.equals(c.user.getString("user_phone"))) throw new Fail(BAD, "You administer this lock already");
            JSONObject auth = find(lock.getJSONArray("auths"), "la_phone", phone);
            if (auth != null && !"1".equals(c.p.get("update_flag"))) throw new Fail(1095, "This phone is already authorized; update it?");
            if (auth == null) {
                auth = o("uid", newId("la"), "la_phone", phone);
                lock.getJSONArray("auths").add(auth);
            }
            auth.put("la_type", c.need("la_type"));
            auth.put("la_stime", String.valueOf(stamp(c.need("la_stime"))));
            auth.put("la_etime", String.valueOf(stamp(c.need("la_etime"))));
            auth.put("country_code", c.p.containsKey("country_code") ? c.opt("country_code") : "86");
            return "";
        });
        on("DELETE", "/locks/authorization", USER, c -> deleteFromLock(c, "auths"));
        on("POST", "/locks/fingers", USER, c -> {
            lockFor(c, c.need("lock_id"), true).getJSONArray("fingers").add(o("uid", newId("lf"), "lf_name", c.need("lf_name"),
                    "lf_data", c.need("lf_data"), "lf_type", c.need("lf_type"), "lf_stime", String.valueOf(stamp(c.p.get("lf_stime"))),
                    "lf_etime", String.valueOf(stamp(c.p.get("lf_etime")))));
            return "";
        });
        on("GET", "/locks/fingers", USER, c -> o("data", lockFor(c, c.id(0), true).getJSONArray("fingers")));
        on("DELETE", "/locks/fingers", USER, c -> deleteFromLock(c, "fingers"));
        on("POST", "/locks/iccards", USER, c -> {
            lockFor(c, c.need("lock_id"), true).getJSONArray("iccards").add(o("uid", newId("li"), "li_name", c.need("li_name"),
                    "li_card", c.need("li_card"), "li_type", c.need("li_type"), "li_stime", String.valueOf(stamp(c.p.get("li_stime"))),
                    "li_etime", String.valueOf(stamp(c.p.get("li_etime")))));
            return "";
        });
        on("GET", "/locks/iccards", USER, c -> o("data", lockFor(c, c.id(0), true).getJSONArray("iccards")));
        on("DELETE", "/locks/iccards", USER, c -> deleteFromLock(c, "iccards"));
        on("PUT", "/locks/detail", USER, c -> {
            JSONObject lock = lockFor(c, c.id(0), true);
            if (!c.p.containsKey("lock_alias") && !c.p.containsKey("lock_nokey_pwd")) throw new Fail(BAD, "Nothing to change");
            if (c.p.containsKey("lock_alias")) lock.put("lock_alias", c.need("lock_alias"));
            if (c.p.containsKey("lock_nokey_pwd")) lock.put("lock_nokey_pwd", c.need("lock_nokey_pwd"));
            return "";
        });
        on("DELETE", "/locks/unbind", USER, c -> {
            JSONObject lock = lockFor(c, c.id(0), false);
            if (manages(lock, c.user)) locks.remove(lock);
            else lock.getJSONArray("auths").remove(authOf(lock, c.user));
            return "";
        });
        on("POST", "/locks", USER, c -> {
            String mac = c.need("lock_mac");
            locks.removeIf(l -> mac.equalsIgnoreCase(((JSONObject) l).getString("lock_mac")));   // the lock was reset and bound anew
            String uid = newId("lock");
            JSONObject lock = o("uid", uid, "lock_uid", uid, "manager", c.user.getString("uid"),
                    "records", new JSONArray(), "passwords", new JSONArray(), "auths", new JSONArray(),
                    "fingers", new JSONArray(), "iccards", new JSONArray(), "power_updated_at", String.valueOf(now()));
            for (String k : new String[]{"lock_name", "lock_mac", "lock_key", "aes_key_str", "lock_version", "lock_admin_pwd"}) {
                lock.put(k, c.need(k));
            }
            for (String k : new String[]{"lock_alias", "lock_power", "lock_nokey_pwd", "lock_delete_pwd", "timestamp",
                    "special_value", "mdoel_num", "hardware_vision", "firmware_vision"}) {
                lock.put(k, c.opt(k));
            }
            locks.add(lock);
            return JSON.toJSONString(o("uid", uid));
        });
        on("PUT", "/locks", USER, c -> {
            lockFor(c, c.id(0), true).put("lock_alias", c.need("lock_alias"));
            return "";
        });

        // update, upload, misc
        on("GET", "/update", USER, c -> {
            JSONObject update = seed.getJSONObject("update");
            return c.num("version", 0) < update.getIntValue("apk_num") ? update : null;
        });
        on("GET", "/file/token", USER, c -> {
            String key = newId("file") + "_" + secret().substring(0, 8);
            uploadTokens.put(key, secret());
            return o("fileName", key, "token", uploadTokens.get(key));
        });
        on("GET", "/file/tokens", USER, c -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < Math.min(9, Math.max(1, c.num("size", 1))); i++) {
                String key = newId("file") + "_" + secret().substring(0, 8);
                uploadTokens.put(key, secret());
                out.add(o("fileName", key, "token", uploadTokens.get(key)));
            }
            return out;
        });
        on("POST", "/upload", USER, c -> {
            String key = c.need("key");
            if (!c.need("token").equals(uploadTokens.get(key))) throw new Fail(BAD, "The upload token is not valid");
            if (!c.files.containsKey("file")) throw new Fail(BAD, "file is required");
            uploadTokens.remove(key);
            stored.put(key, c.files.get("file"));
            return "{base}/files/" + key;
        });
        on("POST", "/feedback", USER, c -> {
            c.need("content");
            feedbacks.add(new JSONObject(new HashMap<>(c.p)));
            return new JSONObject();
        });

        // the ad server
        on("GET", "/openapi/v1/appad", AD, c -> all(ads(c, false), "ad_name", "ad_media_type", "ad_file_name", "ad_file_url",
                "ad_url", "ad_md5", "ad_play_time", "ad_weight", "ad_play_stime", "ad_play_etime"));
        on("GET", "/openapi/v1/appad/popup", AD, c -> {
            List<JSONObject> ads = ads(c, true);
            return all(ads.subList(0, Math.min(ads.size(), Math.max(1, c.num("num", 1)))), "ad_name", "ad_media_type",
                    "ad_file_name", "ad_file_url", "ad_url", "ad_md5", "ad_play_time", "ad_weight", "ad_play_stime", "ad_play_etime");
        });
    }
}

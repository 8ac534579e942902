/*
 * Runs the intercom features end to end under Robolectric. The app logs in through TestApp and
 * starts its MQTT service against the test broker, while a Peer connected as the door station py-1
 * records the commands the app sends back. Helpers build up the flow in order: logInWithMqtt, then
 * answersPing to prove the subscription is live, then ringingCall and answer. Tests then add
 * backend messages, clicks and advances of the main looper's clock. Dialog contents are read
 * through shownInDialog, notification taps through tapped and vendorClicked, and the contacts
 * import through the in-memory PhoneContacts provider.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.main.CCTVActivity;
import com.brimetix.littlesnail.main.CCTVListActivity;
import com.brimetix.littlesnail.main.HuaweiClickActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.MQTTService;
import com.brimetix.littlesnail.mqtt.MqttManager;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uimine.SettingActivity;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;
import com.fenlanor.core.utils.LSSpUtil;

import cn.jpush.android.api.JPushInterface;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.linphone.zgphone.utils.LinphoneManager;
import org.linphone.zgphone.utils.LinphonePreferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Real-time events over MQTT, the video intercom, the gate camera and push notifications, run
 * against the backend stand-in, the broker and the SIP and push stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    /**
     * Set only once a test has started the service; tearDown destroys it when present.
     */
    private ServiceController<MQTTService> mqttService;
    /**
     * The door station; it stays null until logInWithMqtt has run.
     */
    private Peer station;
    /**
     * The most recently created media player, which the tests take to be the ringtone.
     */
    private MediaPlayer ringtone;

    @Before
    public void setUp() {
        // The media player is a device here: every sound lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every player the app creates overwrites ringtone, so the tests read whichever player was
        // made last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone = player);
        TestApp.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        if (mqttService != null) {
            mqttService.destroy();
        }
        // Runs even when a test never started the service, so the shared manager's connection does
        // not carry into the next test.
        MqttManager.getInstance().disconnect(true);
        if (station != null) {
            station.close();
        }
        // The backend goes last, after the service, the app's MQTT connection and the station are
        // shut.
        TestApp.stopBackend();
    }

    /**
     * Logs in and runs the MQTT service the home screen starts; the door station listens as py-1.
     * The home screen's Keys tab is up and has fetched the popup ad.
     */
    private MainActivity logInWithMqtt() throws Exception {
        MainActivity main = TestApp.logIn();
        TestApp.waitUntil(() -> !((String) LSSpUtil.get("ad_dialog_file_name", "")).isEmpty());
        // The first service the app asked to start must be the MQTT one. It is then created and
        // given one start command with start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MQTTService.class.getName(), started.getComponent().getClassName());
        mqttService = Robolectric.buildService(MQTTService.class, started).create().startCommand(0, 1);
        // The station connects only after login, because Peer reads the broker port from the
        // mqtt_port preference, which must be set by then.
        station = new Peer("py-1");
        // A returned ping proves the app is subscribed before any test message is sent to it.
        answersPing();
        return main;
    }

    /** The server's presence ping ('sipOnline'), sent until the app echoes it to the station. */
    private void answersPing() {
        station.heard.clear();
        // A one-element array lets the lambda update the time of the last send. Starting at 0
        // makes the first poll send at once.
        long[] sent = {0};
        TestApp.waitUntil(() -> {
            if (station.heard.contains("'sipOnline'")) {
                return true;
            }
            // A non-retained MQTT message sent before the app subscribes is dropped, so the ping
            // is sent again every 300 ms until the echo arrives.
            if (System.currentTimeMillis() - sent[0] > 300) {
                sent[0] = System.currentTimeMillis();
                TestApp.backend.sendMqtt(TestApp.PHONE, "py-1", "'sipOnline'", "");
            }
            return false;
        });
    }

    /** Logged in, the door station of the North gate calls (callUp over MQTT): the call screen. */
    private ActivityController<PhoneActivity> ringingCall() throws Exception {
        logInWithMqtt();
        JSONObject call = new JSONObject();
        call.put("c", "Sunny Garden");
        call.put("g", "gate-0001");
        call.put("n", "North gate");
        call.put("p", TestApp.PHONE);
        call.put("s", "8001");
        // The time is now, in whole seconds, so the call counts as current; a call push 60 s old
        // leads to the door records instead.
        call.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        // Address of the snapshot the call screen loads into img_photo.
        call.put("u", TestApp.backend.getBaseUrl() + "/files/demo.png?gate=gate-0001");
        TestApp.backend.sendMqtt(TestApp.PHONE, "py-1", "callUp", call);
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, since
        // getNextStartedActivity removes it from the queue.
        TestApp.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PhoneActivity.class.getName(), started[0].getComponent().getClassName());
        // The app acknowledges callUp to the station with "answer" before the screen is built.
        TestApp.waitUntil(() -> station.heard.contains("answer"));
        return Robolectric.buildActivity(PhoneActivity.class, started[0]).setup();
    }

    /** Answers: the app calls the door station back over SIP and the station takes it. */
    private void answer(PhoneActivity phone) {
        phone.findViewById(R.id.text_right).performClick();
        // The click places the SIP call back to the station, and the station side accepts that
        // current call.
        LinphoneManager.getLc().simulateRemoteAccept(LinphoneManager.getLc().getCurrentCall());
        TestApp.waitUntil(() -> station.heard.contains("answer_lin"));
    }

    @Test
    public void mqttConnectsToTheStoredBrokerDispatchesCommandsAndReconnects() throws Exception {
        // callUp opens the call screen; answered (on another phone) closes it.
        PhoneActivity phone = ringingCall().get();
        // answered means another device took the call. The screen shows a dialog titled
        // call_answered, then is finishing within 3 s of looper time.
        TestApp.backend.sendMqtt(TestApp.PHONE, "py-1", "answered", "");
        TestApp.waitUntil(() -> shownInDialog(R.id.text_title) != null);
        assertEquals(phone.getString(R.string.call_answered), ((TextView) shownInDialog(R.id.text_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(phone.isFinishing());
        // hangUp is answered back to the station.
        station.heard.clear();
        // Sent after the screen has closed; the app still acknowledges hangUp to the station.
        TestApp.backend.sendMqtt(TestApp.PHONE, "py-1", "hangUp", JSON.parseObject("{\"t\":\"1700000000\"}"));
        TestApp.waitUntil(() -> station.heard.contains("answer"));
        // fresh: the home screen reloads its data.
        TestApp.backend.sendMqtt(TestApp.PHONE, "py-1", "fresh", "");
        TestApp.waitUntil(() -> phone.getString(R.string.data_fresh_ok).equals(ShadowToast.getTextOfLatestToast()));

        // The broker drops the app; it connects again (a new client) and hears its topic again.
        Server broker = broker();
        List<String> dropped = appClients(broker);
        assertEquals(1, dropped.size());
        // disconnectClient returns true only when that client id was connected.
        assertTrue(broker.disconnectClient(dropped.get(0)));
        // The wait ends only when exactly one app client is back under a different id, so it is a
        // fresh connection that is checked.
        TestApp.waitUntil(() -> {
            List<String> now = appClients(broker);
            return now.size() == 1 && !now.equals(dropped);
        });
        // A new ping round trip proves the new connection subscribed again.
        answersPing();
    }

    @Test
    public void doorCallRingsIsAnsweredOpensTheDoorAndHangsUp() throws Exception {
        ActivityController<PhoneActivity> screen = ringingCall();
        PhoneActivity phone = screen.get();
        // The door name comes from the n field of the callUp message.
        assertEquals("North gate", ((TextView) phone.findViewById(R.id.text_door_name)).getText().toString());
        // It rings (the ringtone, and vibration along) and shows the caller's snapshot.
        assertTrue(ringtone.isPlaying());
        Vibrator vibrator = (Vibrator) phone.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        ImageView snapshot = phone.findViewById(R.id.img_photo);
        // The snapshot loads from the u address asynchronously, so the test waits for it.
        TestApp.waitUntil(() -> snapshot.getDrawable() != null);

        TextView right = phone.findViewById(R.id.text_right);
        assertEquals(phone.getString(R.string.call_answer), right.getText().toString());
        assertEquals(phone.getString(R.string.call_refuse), ((TextView) phone.findViewById(R.id.text_left)).getText().toString());

        // Answer (registered with the SIP server): the ringing stops, the audio is hands-free.
        answer(phone);
        // 100 ms of looper time lets the answered state reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(phone.getString(R.string.call_hands_free), right.getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());
        // END means the ringtone player has been released, not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        AudioManager audio = (AudioManager) phone.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        // Hands-free off.
        phone.findViewById(R.id.text_right).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // Open the door: the server opens it and confirms over MQTT; the success, then the popup ad.
        phone.findViewById(R.id.layout_open_door).performClick();
        // The server's confirmation arrives over MQTT. The success dialog is the one carrying the
        // ad image, with open_succ in text_state.
        TestApp.waitUntil(() -> shownInDialog(R.id.img_ad) != null);
        assertEquals(phone.getString(R.string.open_succ), ((TextView) shownInDialog(R.id.text_state)).getText().toString());
        // Opened again but never confirmed: after 6 seconds the failure and the offline code show.
        TestApp.backend.setMqttPublisher(null);
        // The 5 s pause comes before the second press. The 7 s after it pass the 6 s wait, so the
        // failure dialog with text_msg has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        phone.findViewById(R.id.layout_open_door).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNotNull(shownInDialog(R.id.text_msg));

        // Hang up: the call ends, the station is told and the screen closes, telling it it has left.
        phone.findViewById(R.id.text_left).performClick();
        // The left button now hangs up, and the station must hear hang_up.
        TestApp.waitUntil(() -> station.heard.contains("hang_up"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(phone.isFinishing());
        // The screen is destroyed only here. After that it must be off EventBus, and the station
        // must hear lin_out.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(phone));
        TestApp.waitUntil(() -> station.heard.contains("lin_out"));
    }

    @Test
    public void answeredCallEndsAtItsTimeLimit() throws Exception {
        PhoneActivity phone = ringingCall().get();
        answer(phone);
        // 55 s after the answer the call is still up, and by 57 s it has ended, so the limit lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertFalse(phone.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(phone.isFinishing());
        TestApp.waitUntil(() -> station.heard.contains("hang_up"));
        // No SIP call is left once the time limit ends it.
        assertNull(LinphoneManager.getLc().getCurrentCall());
    }

    @Test
    public void gateCameraListsTheGatesAnswersTheGatesVideoAndOpensTheGate() throws Exception {
        MainActivity main = logInWithMqtt();
        main.findViewById(R.id.text_cctv).performClick();
        CCTVListActivity list = TestApp.open(TestApp.nextStarted(main));
        RecyclerView groups = list.findViewById(R.id.recycler_view);
        // One group of gates is listed, and its inner list has two gates, North gate first.
        TestApp.waitUntil(() -> groups.getChildCount() == 1);
        RecyclerView gates = groups.getChildAt(0).findViewById(R.id.item_group_recycler);
        assertEquals(2, gates.getAdapter().getItemCount());
        assertEquals("North gate", ((TextView) gates.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        // The first gate's key opens that gate's camera screen.
        gates.getChildAt(0).findViewById(R.id.item_keys).performClick();

        CCTVActivity camera = TestApp.open(TestApp.nextStarted(list));
        // It registers with the gate's SIP account, and the gate's video call is answered at once.
        TestApp.waitUntil(() -> "8001".equals(LinphonePreferences.instance().getAccountUsername(0)));
        LinphoneManager.getLc().simulateIncomingCall();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms of looper time lets the call be answered and the buttons show, with the left one
        // reading hang_up.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layout_btns).getVisibility());
        assertEquals(camera.getString(R.string.hang_up), ((TextView) camera.findViewById(R.id.text_left)).getText().toString());

        // The same open-door flow as on the call screen: first confirmed, then unconfirmed past
        // the 6 s wait.
        camera.findViewById(R.id.layout_open_door).performClick();
        TestApp.waitUntil(() -> shownInDialog(R.id.img_ad) != null);
        assertEquals(camera.getString(R.string.open_succ), ((TextView) shownInDialog(R.id.text_state)).getText().toString());
        TestApp.backend.setMqttPublisher(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        camera.findViewById(R.id.layout_open_door).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNotNull(shownInDialog(R.id.text_msg));

        // Hanging up closes the camera screen within 1 s of looper time.
        camera.findViewById(R.id.text_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pushesFollowTheLoginAndTappedOpenTheNoticeTheDoorRecordsOrTheCall() throws Exception {
        JPushInterface.cleanTags(RuntimeEnvironment.getApplication(), 0);   // an earlier test's login left its tags
        MainActivity main = TestApp.logIn();
        assertFalse(JPushInterface.getRegistrationID(main).isEmpty());   // the app started the push
        // The device is bound to the user (alias) and the user's community (tag).
        TestApp.waitUntil(() -> JPushInterface.currentTags().contains("p-1001"));
        // The alias is the logged-in phone number, and the tag checked above is set asynchronously
        // after login, so it is waited for.
        assertEquals(TestApp.PHONE, JPushInterface.currentAlias());

        // type 1 is a notice, and its uid is passed on as notice_uid.
        Intent notice = tapped("{\"type\":1,\"uid\":\"n-1\",\"notice_source\":\"Property office\"}");
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n-1", notice.getStringExtra("notice_uid"));
        // type 2 opens the door records.
        assertEquals(DoorRecordActivity.class.getName(), tapped("{\"type\":2}").getComponent().getClassName());
        // A fresh call push opens the call screen with the s value as callphone and the sender f
        // as python. It also starts the MQTT service.
        Intent call = tapped(callPush(System.currentTimeMillis() / 1000));
        assertEquals(PhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("8001", call.getStringExtra("callphone"));
        assertEquals("py-1", call.getStringExtra("python"));
        assertEquals(MQTTService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // A call tapped after its time shows what happened at the door instead.
        Intent late = tapped(callPush(System.currentTimeMillis() / 1000 - 60));
        // The same call message, 60 s old, goes to the door records.
        assertEquals(DoorRecordActivity.class.getName(), late.getComponent().getClassName());

        // Logging out unbinds the device.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.text_bar_right).performClick();
        // One idle lets the unbinding that follows the settings logout run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JPushInterface.currentAlias());
        assertTrue(JPushInterface.currentTags().isEmpty());
    }

    @Test
    public void vendorClickOpensTheNoticeOrTheCall() throws Exception {
        TestApp.logIn();
        // Same extras as a JPush tap, but wrapped in the vendor message under n_extras.
        Intent notice = vendorClicked("{\"type\":1,\"uid\":\"n-2\",\"notice_source\":\"Property office\"}");
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n-2", notice.getStringExtra("notice_uid"));
        Intent call = vendorClicked(callPush(System.currentTimeMillis() / 1000));
        assertEquals(PhoneActivity.class.getName(), call.getComponent().getClassName());
        // guid carries the call's gate id, the g field.
        assertEquals("gate-0001", call.getStringExtra("guid"));
    }

    @Test
    public void changedPropertyPhoneBookIsImportedIntoContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers PhoneContacts for the contacts authority, so the app's writes and this test's
        // query both reach it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // The import needs the contacts and accounts permissions granted before login.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        TestApp.logIn();
        // The home data brings a phone book newer than the one imported (none): the app asks.
        TestApp.waitUntil(() -> shownInDialog(R.id.bt_dialog_camera) != null);
        // The dialog's bt_dialog_camera button accepts the offer, and the import runs when the
        // looper is idled.
        shownInDialog(R.id.bt_dialog_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor phones = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // Exactly one phone data row exists afterwards, holding the one number of the property's
        // phone book.
        assertTrue(phones.moveToFirst());
        assertEquals("02000000001", phones.getString(0));
        assertEquals(1, phones.getCount());
    }

    /**
     * The phone's contacts (Robolectric has none): raw contacts and their data rows, in memory.
     */
    public static final class PhoneContacts extends ContentProvider {
        /**
         * The in-memory database made in onCreate; it lives as long as the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, empty for each new provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
            return true;
        }

        private static String table(Uri uri) {
            // Any path whose first segment is not raw_contacts, including data and the phone items
            // path, goes to the data table.
            return uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The phone items address is answered from data rows whose mimetype is the phone item
            // type. The caller's selection and arguments are ignored for it.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return db.query("data", projection, "mimetype=?",
                        new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null, null, order);
            }
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, and that value is appended to
            // the URI as it is.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are given for any address.
            return null;
        }
    }

    /** The extras of a call push: the callUp message the server also sent over MQTT. */
    private static String callPush(long seconds) {
        // Same fields as ringingCall's callUp message, without the snapshot address u.
        JSONObject m = new JSONObject();
        m.put("c", "Sunny Garden");
        m.put("g", "gate-0001");
        m.put("n", "North gate");
        m.put("p", TestApp.PHONE);
        m.put("s", "8001");
        m.put("t", String.valueOf(seconds));
        JSONObject message = new JSONObject();
        message.put("f", "py-1");
        message.put("t", TestApp.PHONE);
        message.put("c", "callUp");
        message.put("m", m);
        JSONObject extras = new JSONObject();
        // The message goes in as a JSON string under push, not as a nested object.
        extras.put("push", message.toJSONString());
        return extras.toJSONString();
    }

    /** The user taps a JPush notification with these extras: the screen it opens over the splash. */
    private static Intent tapped(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The app's receiver is reached by this action together with the package-name category.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.addCategory(app.getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", extras);
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // Started together: the splash, then the screen over it (the last started comes first here).
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Each getNextStartedActivity call removes the intent it returns, so both are consumed
        // before the next tap.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    /** A vendor channel's notification is tapped: its message comes as the click screen's data. */
    private static Intent vendorClicked(String extras) {
        JSONObject message = new JSONObject();
        // rom_type 2 and msg_id mark a vendor message, and n_extras holds the same extras a JPush
        // tap carries.
        message.put("rom_type", 2);
        message.put("msg_id", "m-1");
        message.put("n_extras", JSON.parseObject(extras));
        Intent click = new Intent(RuntimeEnvironment.getApplication(), HuaweiClickActivity.class);
        // The whole message JSON travels as the intent's data URI.
        click.setData(Uri.parse(message.toJSONString()));
        HuaweiClickActivity screen = Robolectric.buildActivity(HuaweiClickActivity.class, click).setup().get();
        // The click screen forwards the message and finishes at once.
        assertTrue(screen.isFinishing());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return opened;
    }

    /** The view of this id in the last dialog shown (still showing or closed since). */
    private static View shownInDialog(int viewId) {
        View found = null;
        // Later dialogs override earlier matches. The result is null when no shown dialog has the
        // view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(viewId);
            if (view != null) {
                found = view;
            }
        }
        return found;
    }

    /** The app's connections to the broker (not the station's nor the backend's). */
    private static List<String> appClients(Server broker) {
        List<String> ids = new ArrayList<>();
        for (ClientDescriptor client : broker.listConnectedClients()) {
            // The station's id and ids starting with backend are dropped; every other client
            // counts as the app.
            if (!client.getClientID().equals("py-1") && !client.getClientID().startsWith("backend")) {
                ids.add(client.getClientID());
            }
        }
        return ids;
    }

    /** The test host's broker (only this test drops a client, so TestApp keeps it to itself). */
    private static Server broker() throws Exception {
        Field field = TestApp.class.getDeclaredField("broker");
        field.setAccessible(true);
        // get(null) works because broker is a static field.
        return (Server) field.get(null);
    }

    /** The door station's side of MQTT: the commands the app sends to its id. */
    private static final class Peer {
        /**
         * Written by the reader thread and read by the test thread, hence a copy-on-write list.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        private final BlockingConnection connection;
        private final Thread reader;

        Peer(String id) throws Exception {
            MQTT mqtt = new MQTT();
            // The port comes from the stored mqtt_port. An unset value gives an empty string, and
            // parseInt then throws.
            mqtt.setHost("127.0.0.1", Integer.parseInt((String) LSSpUtil.get("mqtt_port", "")));
            mqtt.setClientId(id);
            connection = mqtt.blockingConnection();
            connection.connect();
            // The station hears only what is published to its own id.
            connection.subscribe(new Topic[]{new Topic(id, QoS.AT_MOST_ONCE)});
            reader = new Thread(() -> {
                try {
                    while (true) {
                        // receive blocks until a message arrives. The c command name of each one
                        // is recorded in arrival order.
                        Message message = connection.receive();
                        JSONObject data = JSON.parseObject(new String(message.getPayload(), "UTF-8"));
                        heard.add(data.getString("c"));
                        message.ack();
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread does not keep the JVM alive if close is never reached.
            reader.setDaemon(true);
            reader.start();
        }

        void close() throws Exception {
            // Disconnecting makes the blocked receive throw, which ends the reader loop.
            connection.disconnect();
            reader.interrupt();
        }
    }
}

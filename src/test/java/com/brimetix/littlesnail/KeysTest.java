/*
 * Exercises the home screen's key features under Robolectric as a user would: log in through
 * LoginActivity, wait for KeysFragment, then click, pull and wait on looper-driven work. Every
 * activity goes through open, which records it in screens so tearDown destroys them newest first.
 * setUp clears the tab fragments' static instance fields and the loaded keys, so each test starts
 * from scratch. Some tests turn off the backend's MQTT publisher or stop the backend to reach the
 * failure paths. A 1200dp-tall screen is configured so the lists lay out the rows the tests count.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.KeysFragment;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.MineFragment;
import com.brimetix.littlesnail.main.NoneKeyFragment;
import com.brimetix.littlesnail.main.ServiceFragment;
import com.brimetix.littlesnail.mqtt.MQTTService;
import com.brimetix.littlesnail.mqtt.MqttManager;
import com.brimetix.littlesnail.others.AdDialogManager;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uikeys.QRCodeSuccessActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.DoorManagerFragment;
import com.brimetix.littlesnail.uiservice.DoorRoomFragment;
import com.brimetix.littlesnail.uiservice.VisitorPassCodeActivity;
import com.daimajia.slider.library.SliderLayout;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.TOTP;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Home tabs and keys against the backend stand-in: the home data and its tabs, opening a gate,
 * all keys and the common keys, the offline door code, the visitor pass code, QR codes, notices
 * and ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class KeysTest {
    /**
     * Set only by startMqtt; tearDown then destroys it and disconnects the shared MqttManager.
     */
    private ServiceController<MQTTService> mqtt;
    /** Screens opened here; destroyed after each test as leaving the app does. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // As in a new app process: the tabs' single fragments are not yet made (screens of earlier
        // tests may still hold the old ones) and no home keys are loaded.
        for (Class<?> tab : new Class<?>[]{KeysFragment.class, ServiceFragment.class, MineFragment.class,
                NoneKeyFragment.class, DoorManagerFragment.class}) {
            // Each tab class must declare a static field named instance; with a null target, get
            // and set act on that static field.
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity.keyBlueToothInfos = new ArrayList<>();
        TestApp.startBackend();
    }

    @After
    public void tearDown() {
        // Newest first, so a screen opened from another is destroyed before the one below it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        if (mqtt != null) {
            mqtt.destroy();
            MqttManager.getInstance().disconnect(true);
        }
        TestApp.stopBackend();
    }

    @Test
    public void homeDataBuildsTheRoomTabsAndPullToRefreshReloadsIt() {
        MainActivity main = logIn();
        // With the test phone's home data, all three tab titles show.
        assertEquals("[钥匙, 服务, 我的]", tabs(main));

        // The pull gesture reloads the home data, which ends in the data_fresh_ok toast.
        pull(KeysFragment.getInstance().getView().findViewById(R.id.refresh));
        TestApp.waitUntil(() -> main.getString(R.string.data_fresh_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneBookImportWritesEachNumberOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        MainActivity main = logIn();
        // An empty cursor answers every query, so the app finds no number already present.
        shadowOf(main.getContentResolver()).setCursor(new RoboCursor());   // an empty address book
        importPhoneBook();
        TestApp.waitUntil(() -> phoneNumbersWritten(main) > 0);
        // One import writes exactly one phone row.
        assertEquals(1, phoneNumbersWritten(main));
        // The property has changed its phone book since: the next home data offers it again.
        LSSpUtil.put("sp_local_phone_time", "0");
        // The pull reloads the home data, and with the stored time at 0 the import offer comes
        // back.
        pull(KeysFragment.getInstance().getView().findViewById(R.id.refresh));
        importPhoneBook();
        TestApp.waitUntil(() -> phoneNumbersWritten(main) > 1);
        // Insert statements accumulate, so 2 means the second import wrote one more row.
        assertEquals(2, phoneNumbersWritten(main));
    }

    /** Waits for the offer to import the property's phone book and accepts it. */
    private static void importPhoneBook() {
        TestApp.shownDialog(R.id.bt_dialog_camera).findViewById(R.id.bt_dialog_camera).performClick();
    }

    private static long phoneNumbersWritten(Context context) {
        // Counts only the recorded inserts whose mimetype is the phone item type; other data rows
        // are ignored.
        return shadowOf(context.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        .equals(insert.getContentValues().getAsString(ContactsContract.Data.MIMETYPE)))
                .count();
    }

    @Test
    public void withoutARoomTheFirstTabFollowsTheLockCount() {
        // This account's home data leads to the none-key page. The activity check excludes a
        // fragment left over from another screen.
        MainActivity newcomer = logIn("13800000009");
        TestApp.waitUntil(() -> NoneKeyFragment.getInstance().getActivity() == newcomer && NoneKeyFragment.getInstance().isVisible());
        assertEquals("[服务, 我的]", tabs(newcomer));

        // This account's data leads to a DoorRoomFragment page instead. In both cases only two
        // tabs show.
        MainActivity lockOwner = logIn("13800001202");
        TestApp.waitUntil(() -> lockOwner.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DoorRoomFragment && f.isVisible()));
        assertEquals("[服务, 我的]", tabs(lockOwner));
    }

    @Test
    public void failedHomeRequestWithNothingCachedShowsNoneKey() {
        logIn();
        // With the backend down and the cached home data removed, the reopened home screen shows
        // the none-key page.
        TestApp.backend.stop();
        LSSpUtil.remove("key_normal_blue");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TestApp.waitUntil(() -> NoneKeyFragment.getInstance().getActivity() == main && NoneKeyFragment.getInstance().isVisible());
        assertEquals("[服务, 我的]", tabs(main));
    }

    @Test
    public void gateKeysOpenOnTheKeysTabAndInAllKeysWhenTheSuccessMessageArrives() {
        MainActivity main = logIn();
        startMqtt();
        // The ad is fetched before the click, so the success dialog can carry it.
        TestApp.waitUntil(() -> !"".equals(LSSpUtil.get("ad_dialog_file_name", "")));   // the popup ad is fetched
        View key = keyOnKeysTab(0);
        key.performClick();
        // The pressed key is disabled and animated while it waits for the answer.
        assertFalse(key.isEnabled());
        assertNotNull(key.getAnimation());
        // A 200 ms vibration marks the success message.
        TestApp.waitUntil(() -> vibrator(main).getMilliseconds() == 200);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img_ad) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_ad).performClick();
        Intent adPage = TestApp.nextStarted(main);
        assertEquals(MineWebActivity.class.getName(), adPage.getComponent().getClassName());
        // The popup ad leads to the web screen with the ad's page address.
        assertTrue(adPage.getStringExtra("url").endsWith("/h5/ad/3"));

        // Clears the recorded vibration so the next 200 ms check sees a new one.
        ShadowVibrator.reset();
        Activity all = openAllKeys(main);
        // Group 2, first key: the first gate of the community group.
        View gate = keyInAllKeys(all, 2, 0);
        gate.performClick();
        assertFalse(gate.isEnabled());
        TestApp.waitUntil(() -> vibrator(main).getMilliseconds() == 200);
        // 7 s is past the 6 s wait, and no failure dialog shows because the door was confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(openFailDialog());
    }

    @Test
    public void gateWithoutAnswerShowsTheOfflineCodeAfterSixSeconds() {
        logIn();
        TestApp.backend.setMqttPublisher(null);   // the server never reports the door open
        keyOnKeysTab(0).performClick();
        // At 5 s nothing shows yet. By 7 s the failure dialog carries the offline code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(openFailDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The code is "0001" followed by the phone's TOTP, the same code the strip shows.
        assertEquals("0001" + TOTP.getTotpPsd(TestApp.PHONE), text(openFailDialog().getWindow().getDecorView(), R.id.text_msg));
    }

    @Test
    public void leavingHomeWhileTwoGatesWaitForTheirAnswerEndsBothWaits() {
        logIn();
        TestApp.backend.setMqttPublisher(null);
        keyOnKeysTab(0).performClick();
        keyOnKeysTab(1).performClick();
        // Destroys the home screen, the last one opened, while both gates wait. The 7 s idle then
        // runs past both timers, and the test fails only if something throws.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void allKeysListsTheGroupsAndSavesTheCommonKeysForTheKeysTab() {
        MainActivity main = logIn();
        Activity all = openAllKeys(main);
        RecyclerView groups = all.findViewById(R.id.recyclerView);
        // Four groups: the second holds the bluetooth locks, the third the community, and the
        // fourth shows the apply button.
        TestApp.waitUntil(() -> groups.getChildCount() == 4);
        assertEquals(main.getString(R.string.bluetooth_lock_name), text(groups.getChildAt(1), R.id.item_group_name));
        assertEquals("Sunny Garden", text(groups.getChildAt(2), R.id.item_group_name));
        assertEquals(View.VISIBLE, groups.getChildAt(3).findViewById(R.id.item_group_keyapply).getVisibility());

        // The right bar button enters edit mode for the common keys, which lists three.
        all.findViewById(R.id.text_bar_right).performClick();
        RecyclerView common = all.findViewById(R.id.recyclerView_nomal);
        TestApp.waitUntil(() -> common.getChildCount() == 3);
        // Tapping the third common key removes it.
        common.getChildAt(2).performClick();
        TestApp.waitUntil(() -> common.getChildCount() == 2);
        // Pressing the right button again saves. The keys tab then lists the two that remain, in
        // their order.
        all.findViewById(R.id.text_bar_right).performClick();
        TestApp.waitUntil(() -> main.getString(R.string.edit_succ).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView keys = KeysFragment.getInstance().getView().findViewById(R.id.recy_keys);
        TestApp.waitUntil(() -> keys.getChildCount() == 2);
        assertEquals("North gate", text(keys.getChildAt(0), R.id.text_name));
        assertEquals("Building 1 door", text(keys.getChildAt(1), R.id.text_name));

        // An edit that is cancelled is undone.
        all.findViewById(R.id.text_bar_right).performClick();
        TestApp.waitUntil(() -> common.getChildCount() == 2);
        common.getChildAt(1).performClick();
        TestApp.waitUntil(() -> common.getChildCount() == 1);
        // The left button cancels the edit. Entering edit again shows the two saved keys, not one.
        all.findViewById(R.id.text_bar_left).performClick();
        all.findViewById(R.id.text_bar_right).performClick();
        TestApp.waitUntil(() -> common.getChildCount() == 2);
    }

    @Test
    public void expiredRowLeadsToTheRenewalRemarkWhichIsSent() {
        MainActivity main = logIn();
        Activity all = openAllKeys(main);
        RecyclerView groups = all.findViewById(R.id.recyclerView);
        TestApp.waitUntil(() -> groups.getChildCount() == 4);
        // The fourth group is the expired one and offers renewal.
        assertEquals(main.getString(R.string.lbl_apply_renewal), text(groups.getChildAt(3), R.id.item_group_keyapply));
        groups.getChildAt(3).findViewById(R.id.item_group_keyapply).performClick();
        Activity rooms = open(TestApp.nextStarted(all));
        RecyclerView list = rooms.findViewById(R.id.change_room_recyc);
        // The room list has four rows, and the fourth can be renewed.
        TestApp.waitUntil(() -> list.getChildCount() == 4);
        View renewal = list.getChildAt(3).findViewById(R.id.text_applyrenewal);
        assertTrue(renewal.isShown());
        renewal.performClick();
        Activity remark = open(TestApp.nextStarted(rooms));
        ((EditText) remark.findViewById(R.id.allkey_remark_edittext)).setText("Lease renewed to next year");
        remark.findViewById(R.id.allkey_remark_commit).performClick();
        // Committing sends the remark and closes the screen. The fourth row then shows the waiting
        // state.
        TestApp.waitUntil(remark::isFinishing);
        TestApp.waitUntil(() -> list.getChildAt(3) != null
                && list.getChildAt(3).findViewById(R.id.text_state).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.wait_renewal), text(list.getChildAt(3), R.id.text_state));
    }

    @Test
    public void offlineDoorCodeIsThePhoneEndingAndItsTotpOnTheStripAndItsScreen() {
        MainActivity main = logIn();
        String code = "0001" + TOTP.getTotpPsd(TestApp.PHONE);
        RecyclerView strip = KeysFragment.getInstance().getView().findViewById(R.id.recy_number);
        // Eight cells of one character each: four for the phone ending and four for the TOTP.
        TestApp.waitUntil(() -> strip.getChildCount() == 8);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            shown.append(text(strip.getChildAt(i), R.id.text_code));
        }
        assertEquals(code, shown.toString());

        // A cell, here the sixth, opens the code screen, which splits the code over two views.
        strip.getChildAt(5).findViewById(R.id.text_code).performClick();
        Activity pwd = open(TestApp.nextStarted(main));
        assertEquals(code, text(pwd.getWindow().getDecorView(), R.id.text_code_1) + text(pwd.getWindow().getDecorView(), R.id.text_code_2));
    }

    @Test
    public void visitorPassCodeComesFromTheBackendOnTheKeysTabAndTheServiceGrid() {
        MainActivity main = logIn();
        KeysFragment.getInstance().getView().findViewById(R.id.layout_create_code).performClick();
        Activity visitor = open(TestApp.nextStarted(main));
        TextView pwd = visitor.findViewById(R.id.tv_visitor_code_pwd);
        TestApp.waitUntil(() -> pwd.getText().length() > 0);
        // The pass code is six digits, and the end time starts with the willbevaliduntil text.
        assertTrue(pwd.getText().toString().matches("\\d{6}"));
        assertTrue(text(visitor.getWindow().getDecorView(), R.id.tv_visitor_code_endtime).startsWith(main.getString(R.string.willbevaliduntil)));

        ((RadioButton) ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(1)).performClick();
        // Clicking the second radio button shows the service tab.
        TestApp.waitUntil(() -> ServiceFragment.getInstance().isVisible());
        RecyclerView grid = ServiceFragment.getInstance().getView().findViewById(R.id.recy_service);
        TestApp.waitUntil(() -> grid.getChildCount() > 1);
        // The second grid item opens the visitor pass code as well.
        grid.getChildAt(1).findViewById(R.id.layout_item).performClick();
        assertEquals(VisitorPassCodeActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void qrCodeOfAMemberOrACheckedIdShowsItsCodeAndAForeignOneIsRefused() {
        MainActivity main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        KeysFragment.getInstance().getView().findViewById(R.id.img_qr).performClick();
        // The scanner intent is reused to open a fresh scanner for each case.
        Intent scanner = TestApp.nextStarted(main);

        Activity scan = open(scanner);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr(xw("12345678", "p-1001")));
        // A member code: the success screen shows the code part of the payload.
        assertEquals("12345678", codeShown(scan));

        scan = open(scanner);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr(xw("87654321", "gate-0002")));
        // A gate id is accepted the same way.
        assertEquals("87654321", codeShown(scan));

        scan = open(scanner);
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(qr("https://example.org/pay"));
        // Any text without the door prefix is refused with the error layout and the
        // please_scan_qrcode message.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.layout_error).getVisibility());
        assertEquals(main.getString(R.string.please_scan_qrcode), text(scan.getWindow().getDecorView(), R.id.text_msg));
    }

    @Test
    public void unreadNoticePanelListDetailAndDelete() {
        MainActivity main = logIn();
        View keysTab = KeysFragment.getInstance().getView();
        // The notice panel shows the first unread notice.
        TestApp.waitUntil(() -> "Water outage on Friday".equals(text(keysTab, R.id.tv_notice_title)));

        keysTab.findViewById(R.id.layout_notice_detail).performClick();
        Intent shown = TestApp.nextStarted(main);
        Activity detail = open(shown);
        // The detail page is the notice detail URL with the notice's uid.
        assertEquals(ApiUrls.NOTICE_DETAIL + "?uid=n-1",
                shadowOf((WebView) detail.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        detail.finish();
        // Returns to the home screen with result code 137. The panel then moves on to the next
        // unread notice.
        shadowOf(main).receiveResult(shown, 137, null);
        TestApp.waitUntil(() -> "Lift maintenance".equals(text(keysTab, R.id.tv_notice_title)));

        keysTab.findViewById(R.id.layout_to_notice_list).performClick();
        Activity list = open(TestApp.nextStarted(main));
        RecyclerView notices = list.findViewById(R.id.recy_notice);
        // Three notices are listed. Deleting the second moves the third into its place.
        TestApp.waitUntil(() -> notices.getChildCount() == 3);
        assertEquals("Lift maintenance", text(notices.getChildAt(1), R.id.tv_notice_title));
        notices.getChildAt(1).findViewById(R.id.text_delete).performClick();
        TestApp.waitUntil(() -> notices.getChildCount() == 2);
        assertEquals("Welcome to Sunny Garden", text(notices.getChildAt(1), R.id.tv_notice_title));
    }

    @Test
    public void adsComeFromTheAdEndpointsAndOnlyThoseInTheirPlayWindowShow() {
        // The ad server has three banner ads for the room's community, one of them over.
        logIn();
        View keysTab = KeysFragment.getInstance().getView();
        SliderLayout banner = keysTab.findViewById(R.id.imageslider);
        TestApp.waitUntil(() -> banner.getPagerIndicator().getChildCount() > 0);
        assertEquals(View.GONE, keysTab.findViewById(R.id.img_ad).getVisibility());
        // Two slides show, because the ad that is over is left out. The first slide links to its
        // ad page.
        assertEquals(2, banner.getPagerIndicator().getChildCount());
        assertEquals(TestApp.backend.getBaseUrl() + "/h5/ad/1", banner.getCurrentSlider().getBundle().getString("url"));

        TestApp.waitUntil(() -> !"".equals(LSSpUtil.get("ad_dialog_file_name", "")));
        // The popup ad is saved to a file, and its page is the third ad's.
        File popup = AdDialogManager.getInstance().getPlayableAdFile();
        assertTrue(popup.exists());
        assertEquals(TestApp.backend.getBaseUrl() + "/h5/ad/3", AdDialogManager.getInstance().getAdUrl());
    }

    // ------------------------------------------------------------------ steps of a user

    private MainActivity logIn() {
        MainActivity main = logIn(TestApp.PHONE);
        // KeysFragment is a single instance, so checking its activity makes sure it belongs to
        // this login's screen.
        TestApp.waitUntil(() -> KeysFragment.getInstance().getActivity() == main && KeysFragment.getInstance().isVisible());
        return main;
    }

    private MainActivity logIn(String phone) {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TestApp.enterPhoneAndCode(login, phone);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the home screen, which is opened here.
        return open(TestApp.nextStarted(login));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is taken from the intent's component, so the intent must name one
            // explicitly.
            ActivityController<T> screen = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Recorded so that tearDown destroys it.
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The MQTT service MainActivity asked to start, connected to the broker. */
    private void startMqtt() {
        mqtt = Robolectric.buildService(MQTTService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // The service is only created, not started. The wait is on the shared manager's connected
        // flag.
        TestApp.waitUntil(() -> MqttManager.getInstance().isMqttConnected);
    }

    /** All keys gets the common keys as a parcelled copy, as it does from the system. */
    private Activity openAllKeys(MainActivity main) {
        KeysFragment.getInstance().getView().findViewById(R.id.text_all_keys).performClick();
        Parcel parcel = Parcel.obtain();
        // writeToParcel, then createFromParcel after rewinding to position 0. The parcel is
        // recycled once it has been read.
        TestApp.nextStarted(main).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras holding app classes need the test's class loader to unparcel.
        copy.setExtrasClassLoader(KeysTest.class.getClassLoader());
        return open(copy);
    }

    private static View keyOnKeysTab(int index) {
        RecyclerView recycler = KeysFragment.getInstance().getView().findViewById(R.id.recy_keys);
        TestApp.waitUntil(() -> recycler.getChildCount() > index);
        // img_key_bg is the key image that takes the click.
        return recycler.getChildAt(index).findViewById(R.id.img_key_bg);
    }

    private static View keyInAllKeys(Activity all, int group, int index) {
        RecyclerView groups = all.findViewById(R.id.recyclerView);
        TestApp.waitUntil(() -> groups.getChildCount() > group);
        RecyclerView keys = groups.getChildAt(group).findViewById(R.id.item_group_recycler);
        TestApp.waitUntil(() -> keys.getChildCount() > index);
        return keys.getChildAt(index).findViewById(R.id.item_keys);
    }

    private String codeShown(Activity scan) {
        Activity success = open(TestApp.nextStarted(scan));
        assertEquals(QRCodeSuccessActivity.class, success.getClass());
        return text(success.getWindow().getDecorView(), R.id.text_code);
    }

    /** A door QR payload as the app reads it: "XW:" and the base64 of the reversed code and id. */
    private static String xw(String code, String id) {
        // Example: xw("12345678", "p-1001") reverses "12345678p-1001" to "1001-p87654321" and
        // base64-encodes that.
        String reversed = new StringBuilder(code + id).reverse().toString();
        // getBytes uses the default charset, and the inputs here are ASCII.
        return "XW:" + Base64.encodeToString(reversed.getBytes(), Base64.NO_WRAP);
    }

    private static Bitmap qr(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // The BitMatrix is indexed (x, y) like the bitmap; set modules become black
                    // and the rest white.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The showing open-fail dialog (the one with the offline code), or null. */
    private static Dialog openFailDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing and has text_btn counts; a closed one is
            // skipped.
            if (dialog.isShowing() && dialog.findViewById(R.id.text_btn) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static ShadowVibrator vibrator(Context context) {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags the content of a pull-to-refresh layout down (below the banner) and lets go. */
    private static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at y 250, below the banner, so the drag goes to the refresh layout.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
        // Five moves down to 700 px, all with the same timestamp, then the release there.
        for (int y = 300; y <= 700; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 700, 0));
    }

    private static String tabs(MainActivity main) {
        // Idles first so that posted tab changes apply, then joins the titles as "[a, b]".
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = main.findViewById(R.id.radio_group);
        StringBuilder titles = new StringBuilder("[");
        for (int i = 0; i < group.getChildCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((RadioButton) group.getChildAt(i)).getText());
        }
        return titles.append("]").toString();
    }
}

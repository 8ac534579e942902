/*
 * Drives the lock screens of the app under Robolectric as a user would, then checks the results on
 * the test backend, on SimulatedLock and in the offline queue database. Before each test, setUp
 * clears the EventBus default instance, detaches the single-instance home tabs that earlier tests
 * left attached, resets SimulatedLock and starts the backend; tearDown stops the backend. The user
 * steps (logIn, lockPage, openItem, tapRow, confirm) move from screen to screen through
 * TestApp.nextStarted and TestApp.open, and shown, row and around find widgets by their visible
 * text. The backend checks (get, listOf, lock) read the JSON "data" member of GET answers, and
 * queued reads the stored offline requests straight from their database file.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.KeysFragment;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.MineFragment;
import com.brimetix.littlesnail.main.NoneKeyFragment;
import com.brimetix.littlesnail.main.ServiceFragment;
import com.brimetix.littlesnail.others.ApiUrls;
import com.brimetix.littlesnail.uimine.AddIntellDoorSucssActivity;
import com.brimetix.littlesnail.uiservice.DoorManagerFragment;
import com.brimetix.littlesnail.uiservice.LockSettingActivity;
import com.fenlanor.bluetoothlock.BluetoothLockManager;
import com.fenlanor.bluetoothlock.Utils;
import com.fenlanor.bluetoothlock.callback.BlueLockMangerCallBack;
import com.fenlanor.bluetoothlock.dao.gen.DaoMaster;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.ttlock.bl.sdk.api.SimulatedLock;
import com.ttlock.bl.sdk.entity.Error;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Bluetooth smart locks: opened, bound, managed and their changes queued offline, against the
 * TTLock stand-in's simulated lock and the backend stand-in. Seed: 13800000001 has a room and
 * lock-0001 ("Front door"); 13800001102 has no room and one lock, lock-1102 ("Shop door");
 * 13800001103 has no room, administers lock-1103 ("Garden gate") and holds a key to lock-1102.
 */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {

    /**
     * Used by lockPage and the permission test, because this user's home screen is the page of a
     * single lock rather than a list of keys.
     */
    private static final String ONE_LOCK = "13800001102";
    /**
     * Used by the authorization test, which needs a user who administers one lock and holds a key
     * to another, so the home screen lists both locks instead of showing one lock page.
     */
    private static final String SEVERAL_LOCKS = "13800001103";

    @Before
    public void setUp() {
        // Screens of earlier tests are never destroyed: they stay subscribed to the app's event
        // bus (and would reload and rebuild the home tabs on this test's events) and keep the
        // single-instance home tabs.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Any tab still attached is removed with commitNowAllowingStateLoss, so it is detached at
        // once even if its host has already saved state. Tabs that were never added are skipped,
        // since they have no fragment manager to remove them through.
        for (Fragment tab : new Fragment[]{KeysFragment.getInstance(), ServiceFragment.getInstance(),
                MineFragment.getInstance(), NoneKeyFragment.getInstance(), DoorManagerFragment.getInstance()}) {
            if (tab.isAdded()) {
                tab.getFragmentManager().beginTransaction().remove(tab).commitNowAllowingStateLoss();
            }
        }
        // Resets the simulated lock so that settings made by a test, such as the next error, range
        // or clock drift, do not carry into the next test.
        SimulatedLock.reset();
        // Started anew for every test and stopped in tearDown, so each test talks to a freshly
        // started backend.
        TestApp.startBackend();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, because JUnit always calls @After methods.
        TestApp.stopBackend();
    }

    // ------------------------------------------------------------------ steps of a user

    /** Logs in through the Login screen with this phone and opens the home screen. */
    private static MainActivity logIn(String phone) {
        // setup() takes the Login screen through create, start and resume, so its views exist
        // before the phone and code are entered.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.enterPhoneAndCode(login, phone);
        login.findViewById(R.id.btn_login).performClick();
        // The login starts the home screen; TestApp.open launches that Intent and returns the
        // resulting MainActivity.
        return TestApp.open(TestApp.nextStarted(login));
    }

    /** Location permission granted and Bluetooth on. */
    private static void allowBluetooth() {
        // Coarse location permission and an enabled adapter are the two conditions the lock page
        // checks before it tries to open, as
        // theLockPageOpensOnlyWithLocationPermissionAndBluetooth shows step by step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Logs in with the phone that has one lock and no room: the home screen is the lock's page. */
    private static MainActivity lockPage() {
        MainActivity main = logIn(ONE_LOCK);
        // Waiting for the lock's name makes sure the home data has loaded and the lock page is
        // laid out before any grid entry is tapped.
        TestApp.waitUntil(() -> shown(main, "Shop door") != null);
        allowBluetooth();
        return main;
    }

    /**
     * Taps an entry of a lock page's grid (administrator: 0 passwords, 1 open records,
     * 2 authorizations, 3 fingerprints, 4 IC cards, 5 help, 6 settings) and opens its screen.
     */
    private static <T extends Activity> T openItem(Activity page, int position) {
        ((RecyclerView) page.findViewById(R.id.recy_doorroom)).getLayoutManager().findViewByPosition(position).performClick();
        // findViewByPosition returns null for a position that is not laid out, so tapping an entry
        // that is off screen would throw before any screen opens.
        return next(page);
    }

    /**
     * Launches the Intent that the activity started last and returns the new screen, typed as the
     * caller's variable.
     */
    private static <T extends Activity> T next(Activity activity) {
        return TestApp.open(TestApp.nextStarted(activity));
    }

    /** Taps a row of the list screens (passwords, authorizations, fingerprints, IC cards). */
    private static void tapRow(Activity list, int position) {
        ((RecyclerView) list.findViewById(R.id.recy_doorlockmanager)).getLayoutManager().findViewByPosition(position).performClick();
    }

    private static int rows(Activity list) {
        // Counts the adapter's items rather than laid-out rows, so the number reflects the loaded
        // data even when some rows are off screen.
        return ((RecyclerView) list.findViewById(R.id.recy_doorlockmanager)).getAdapter().getItemCount();
    }

    /** Presses the confirm button of the confirmation dialog once it is on screen (it is shown from another thread). */
    private static void confirm() {
        // shownDialog waits until a dialog holding this id appears; the button is then looked up
        // inside that same dialog and pressed.
        TestApp.shownDialog(R.id.bt_dialog_allkey_det_confirm).findViewById(R.id.bt_dialog_allkey_det_confirm).performClick();
    }

    /** The shown TextView with exactly this text on the screen, or null. */
    private static View shown(Activity activity, String text) {
        // Starts the search at the decor view, so it covers the whole window of the activity,
        // fragment views included.
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View root, String text) {
        // A match must equal the whole text and be shown, so hidden tabs, gone views and labels
        // that merely contain the text do not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Searches depth-first through the children in order and returns the first match, so
            // when several views carry the same text, the one earliest in the tree wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list holding the view. */
    private static View row(View view) {
        // Climbs from the view until its parent is a RecyclerView; this only ends inside a list,
        // and outside one the climb runs past the window root and fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The nearest view with this id holding the view, itself included. */
    private static View around(View view, int id) {
        // The starting view itself counts. If no ancestor has this id, the climb runs past the
        // window root and fails.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ what the backend holds

    /** What the backend answers to a GET with the logged-in user's token. */
    private static Object get(String path) {
        // The IOException is wrapped in an unchecked exception so that these helpers can be called
        // inside the lambdas passed to waitUntil.
        try {
            // Returns the "data" member as it is: a JSONObject for the list endpoints, and a
            // String for /locks/mine, which lock parses a second time.
            return JSON.parseObject(TestApp.api("GET", path, null)).get("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lock's records, passwords, auths, fingers or iccards. */
    private static JSONArray listOf(String what, String lockUid) {
        // Asks for the first page with size 100, so size() gives the full count only while the
        // lock holds at most 100 items of that kind.
        return ((JSONObject) get("/locks/" + what + "/" + lockUid + "?page=1&size=100")).getJSONArray("data");
    }

    /** The lock as the user holds it, or null. */
    private static JSONObject lock(String lockUid) {
        // The "data" of /locks/mine is a JSON string that holds another object; that object's own
        // "data" array lists the user's locks.
        JSONArray mine = JSON.parseObject((String) get("/locks/mine")).getJSONArray("data");
        for (int i = 0; i < mine.size(); i++) {
            if (lockUid.equals(mine.getJSONObject(i).getString("lock_uid"))) {
                return mine.getJSONObject(i);
            }
        }
        // A null result is how the unbinding test confirms that the lock left the user's locks.
        return null;
    }

    /** The offline queue as it is stored now (nonetrequest.db). */
    private static List<NoNetRequest> queued() {
        // Opens the same database file the app queues offline requests in, through a separate
        // helper, so the test sees what has been committed at that moment.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "nonetrequest.db", null);
        try {
            return new DaoMaster(helper.getReadableDb()).newSession().getNoNetRequestDao().loadAll();
        } finally {
            // Closing the helper in finally releases the connection even if loading fails, so
            // polling through waitUntil does not pile up open helpers.
            helper.close();
        }
    }

    // ------------------------------------------------------------------ open a lock

    @Test
    public void opensTheLockFromTheKeysTab() {
        MainActivity main = TestApp.logIn();
        TestApp.waitUntil(() -> shown(main, "Front door") != null);
        // The record count is taken before the tap, so the test can wait for exactly one new
        // record rather than for a fixed total.
        int records = listOf("records", "lock-0001").size();
        allowBluetooth();
        // The row's key image is the open button; row() walks up from the name label to the list
        // row to reach it.
        row(shown(main, "Front door")).findViewById(R.id.img_key_bg).performClick();
        // A successful open shows up on the backend as one more open record for lock-0001.
        TestApp.waitUntil(() -> listOf("records", "lock-0001").size() == records + 1);
    }

    @Test
    public void aLockThatRefusesShowsWhyOnTheKeysTab() {
        MainActivity main = TestApp.logIn();
        TestApp.waitUntil(() -> shown(main, "Front door") != null);
        int records = listOf("records", "lock-0001").size();
        allowBluetooth();
        // Makes the next lock operation fail with NO_PERMISSION; the dialog is expected to show
        // the app's generic Bluetooth connection failure text.
        SimulatedLock.setNextError(Error.NO_PERMISSION);
        row(shown(main, "Front door")).findViewById(R.id.img_key_bg).performClick();
        TextView why = TestApp.shownDialog(R.id.tv_dialog_addlock).findViewById(R.id.tv_dialog_addlock);
        assertEquals(main.getString(R.string.bluetoothconnectionfailure), why.getText().toString());
        // A refused open adds no record.
        assertEquals(records, listOf("records", "lock-0001").size());
    }

    @Test
    public void aLockVersionOfFewerThanFivePartsGoesToTheLockAsItCame() {
        // Only this short form is checked here; the bind test shows the backend storing the
        // five-part form 5.3.2.1.1.
        assertEquals("5.3", Utils.fromatLockVersion("5.3"));
    }

    @Test
    public void opensTheLockFromAllKeys() {
        MainActivity main = TestApp.logIn();
        TestApp.waitUntil(() -> shown(main, "Front door") != null);
        // All keys lists the same locks on a screen of its own, where item_keys is the clickable
        // row container found from the name label.
        main.findViewById(R.id.text_all_keys).performClick();
        Activity all = next(main);
        TestApp.waitUntil(() -> shown(all, "Front door") != null);
        int records = listOf("records", "lock-0001").size();
        allowBluetooth();
        around(shown(all, "Front door"), R.id.item_keys).performClick();
        TestApp.waitUntil(() -> listOf("records", "lock-0001").size() == records + 1);
    }

    @Test
    public void opensTheLockFromItsPageThenReadsItsBatteryAndSetsItsClock() {
        // Sets the lock's clock one hour behind (-3600000 ms), so the clock sync after opening
        // shows up as the drift dropping below one minute (60000 ms).
        SimulatedLock.setClockDrift(-3600000);
        MainActivity main = lockPage();
        // On a single-lock page, the top background acts as the open button.
        main.findViewById(R.id.doorroom_top_bg).performClick();
        // Waiting for exactly one record relies on lock-1102 having no records before this open.
        TestApp.waitUntil(() -> listOf("records", "lock-1102").size() == 1);
        // five seconds after opening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Each effect is polled on its own: the battery level stored on the backend as lock_power,
        // the lock's clock brought within a minute, and the page's battery label ending in the
        // same percentage.
        TestApp.waitUntil(() -> "90".equals(lock("lock-1102").getString("lock_power")));
        TestApp.waitUntil(() -> Math.abs(SimulatedLock.clockDrift()) < 60000);
        TestApp.waitUntil(() -> text(main, R.id.doorroom_battery).endsWith("90%"));
    }

    @Test
    public void theLockPageOpensOnlyWithLocationPermissionAndBluetooth() {
        // Skips allowBluetooth so the permission and Bluetooth conditions can be added one at a
        // time.
        MainActivity main = logIn(ONE_LOCK);
        TestApp.waitUntil(() -> shown(main, "Shop door") != null);
        View door = main.findViewById(R.id.doorroom_top_bg);
        View opening = main.findViewById(R.id.doorroom_progressbar);
        door.performClick();
        // Without location permission the tap starts nothing, and the opening progress bar stays
        // gone.
        assertEquals(View.GONE, opening.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        door.performClick();
        // With the permission granted but Bluetooth off, the app asks for Bluetooth in a toast and
        // still does not start opening.
        assertEquals(main.getString(R.string.open_bluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, opening.getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        door.performClick();
        // With both conditions met, the progress bar appears, showing that the open attempt began.
        assertEquals(View.VISIBLE, opening.getVisibility());
    }

    // ------------------------------------------------------------------ bind a lock

    /** The lock reset with its administrator's key data (as its former owner unbinding it): back in setting mode. */
    private static void resetTheLock(Context context) {
        // The key data is the simulated lock's own administrator data, so the reset is accepted as
        // if it came from the bound administrator.
        BluetoothLockBean key = new BluetoothLockBean();
        key.setLock_mac(SimulatedLock.MAC);
        key.setLock_version(SimulatedLock.LOCK_VERSION);
        key.setLock_admin_pwd(SimulatedLock.ADMIN_PWD);
        key.setLock_key(SimulatedLock.LOCK_KEY);
        key.setAes_key_str(SimulatedLock.AES_KEY_STR);
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        boolean[] reset = new boolean[1];
        // The manager is initialized before the reset is requested; both calls reach the manager
        // through getBluetoothManager(context).
        BluetoothLockManager.getBluetoothManager(context).initBluetoothLockManager();
        BluetoothLockManager.getBluetoothManager(context).setResetLock(context, key, new BlueLockMangerCallBack.onResetLockCallBack() {
            @Override
            public void resetLocksucc() {
                reset[0] = true;
            }

            @Override
            public void resetLockfail(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        // Blocks until the success callback has run, so the lock is back in setting mode before
        // the scan starts.
        TestApp.waitUntil(() -> reset[0]);
    }

    @Test
    public void bindsAResetLockAsItsAdministratorAndNamesIt() {
        // This user has no lock yet, so the home screen shows the add-lock entry, which is awaited
        // next.
        MainActivity main = logIn("13800001109");
        TestApp.waitUntil(() -> main.findViewById(R.id.text_apply_lock) != null && main.findViewById(R.id.text_apply_lock).isShown());
        allowBluetooth();
        // With no lock in reach the scan says so.
        SimulatedLock.setInRange(false);
        main.findViewById(R.id.text_apply_lock).performClick();
        // The empty view is checked as soon as the scan screen opens, without waiting.
        assertTrue(next(main).findViewById(R.id.empty_addintelligencedoor).isShown());
        SimulatedLock.setInRange(true);
        // With the lock back in range and reset, the second scan can find it under its advertised
        // name.
        resetTheLock(main);
        main.findViewById(R.id.text_apply_lock).performClick();
        Activity scan = next(main);
        TestApp.waitUntil(() -> shown(scan, SimulatedLock.NAME) != null);
        // Once the lock is listed, the empty view is hidden.
        assertFalse(scan.findViewById(R.id.empty_addintelligencedoor).isShown());
        around(shown(scan, SimulatedLock.NAME), R.id.item_addintdoor).performClick();
        // Choosing the lock binds it and starts the naming screen; the new lock's uid travels in
        // the "uid" extra and is used to look the lock up on the backend.
        Intent added = TestApp.nextStarted(scan);
        String uid = added.getStringExtra("uid");
        JSONObject bound = lock(uid);
        // The backend now holds the lock with this user as manager, its MAC, the full five-part
        // version, and a keypad password that the simulated lock accepts.
        assertEquals("Y", bound.getString("is_manager"));
        assertEquals(SimulatedLock.MAC, bound.getString("lock_mac"));
        assertEquals("5.3.2.1.1", bound.getString("lock_version"));
        assertTrue(SimulatedLock.typeOnKeypad(bound.getString("lock_nokey_pwd")));

        // Built through a controller from the Intent the scan started, so the screen can be
        // paused, stopped and destroyed once the name is saved.
        ActivityController<AddIntellDoorSucssActivity> naming = Robolectric.buildActivity(AddIntellDoorSucssActivity.class, added).setup();
        ((EditText) naming.get().findViewById(R.id.addintelsuc_edittext)).setText("Studio door");
        naming.get().findViewById(R.id.addintelsuc_save).performClick();
        TestApp.waitUntil(() -> naming.get().isFinishing());
        // The saved name is stored as the lock's alias on the backend.
        assertEquals("Studio door", lock(uid).getString("lock_alias"));
        naming.pause().stop().destroy();
        // home now shows the page of the one lock
        TestApp.waitUntil(() -> shown(main, "Studio door") != null);
    }

    // ------------------------------------------------------------------ manage a lock

    @Test
    public void makesTimeLimitedAndSingleUsePasswordsThenDeletesOne() {
        // password_btn makes a password of the currently selected type: first the default
        // time-limited kind, then the single-use kind after password_single is chosen.
        Activity passwords = openItem(lockPage(), 0);
        passwords.findViewById(R.id.password_btn).performClick();
        // The new password arrives in the "pwd" extra, and the success screen shows it unchanged.
        Intent made = TestApp.nextStarted(passwords);
        String timeLimited = made.getStringExtra("pwd");
        assertEquals(timeLimited, text(TestApp.open(made), R.id.passwordsucc_pwd));
        passwords.findViewById(R.id.password_single).performClick();
        passwords.findViewById(R.id.password_btn).performClick();
        String singleUse = TestApp.nextStarted(passwords).getStringExtra("pwd");

        // The right bar button opens the password records, which list both passwords before any is
        // deleted.
        passwords.findViewById(R.id.text_bar_right).performClick();
        Activity records = next(passwords);
        TestApp.waitUntil(() -> rows(records) == 2);
        // A long press on a record asks for confirmation; confirming removes the record from the
        // list and from the backend.
        around(shown(records, timeLimited), R.id.item_passwordrecord_relat).performLongClick();
        confirm();
        TestApp.waitUntil(() -> rows(records) == 1);
        JSONArray left = listOf("passwords", "lock-1102");
        assertEquals(1, left.size());
        // The password left is the single-use one, which the backend stores with lp_type 2.
        assertEquals(singleUse, left.getJSONObject(0).getString("lp_password"));
        assertEquals(2, left.getJSONObject(0).getIntValue("lp_type"));
    }

    @Test
    public void openRecordsTakeInTheKeypadOpeningsTheLockLogged() {
        MainActivity main = lockPage();
        // Typing the administrator keypad password on the simulated lock opens it and logs a
        // keypad opening that the app has not yet seen.
        assertTrue(SimulatedLock.typeOnKeypad(SimulatedLock.ADMIN_KEYBOARD_PWD));
        Activity records = openItem(main, 1);
        // Opening the records screen brings in the lock's logged openings, so the keypad password
        // appears as a record.
        TestApp.waitUntil(() -> shown(records, SimulatedLock.ADMIN_KEYBOARD_PWD) != null);
        // That opening is stored on the backend with lr_type 2.
        assertEquals(2, listOf("records", "lock-1102").getJSONObject(0).getIntValue("lr_type"));
    }

    @Test
    public void authorizesAnotherPhoneOnALockOfTheLockListThenRemovesIt() {
        MainActivity main = logIn(SEVERAL_LOCKS);
        // This user holds more than one lock, so the home screen lists them; the administered
        // lock's label carries a suffix after its name.
        TestApp.waitUntil(() -> shown(main, "Garden gate(管理员)") != null && shown(main, "Shop door") != null);
        allowBluetooth();
        // Tapping the row opens that lock's own page, whose grid offers the administrator entries.
        row(shown(main, "Garden gate(管理员)")).performClick();
        Activity page = next(main);
        TestApp.waitUntil(() -> shown(page, "Garden gate") != null);
        Activity auths = openItem(page, 2);
        auths.findViewById(R.id.text_bar_right).performClick();
        // The add screen uses the fingadd layout ids; the entered phone is granted a key to
        // lock-1103.
        Activity add = next(auths);
        ((EditText) add.findViewById(R.id.fingadd_edit)).setText("13900000009");
        add.findViewById(R.id.fingadd_btn).performClick();
        // The authorization list reloads after the add, so the test awaits its one row before
        // checking the backend.
        TestApp.waitUntil(() -> rows(auths) == 1);
        assertEquals("13900000009", listOf("auths", "lock-1103").getJSONObject(0).getString("la_phone"));

        tapRow(auths, 0);
        Activity detail = next(auths);
        // The detail screen shows the authorized phone; its right bar button, followed by
        // confirmation, removes the authorization.
        assertEquals("13900000009", text(detail, R.id.fingdetail_name));
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        TestApp.waitUntil(() -> rows(auths) == 0);
        assertEquals(0, listOf("auths", "lock-1103").size());
    }

    @Test
    public void enrolsAFingerprintThenDeletesIt() {
        Activity fingers = openItem(lockPage(), 3);
        fingers.findViewById(R.id.text_bar_right).performClick();
        Activity add = next(fingers);
        ((EditText) add.findViewById(R.id.fingadd_edit)).setText("Thumb");
        add.findViewById(R.id.fingadd_btn).performClick();
        // Enrolment runs through two more screens: a start screen, then the setting screen that
        // follows the simulated lock's readings.
        Activity start = next(add);
        start.findViewById(R.id.fingerstart_btn).performClick();
        Activity enrol = next(start);
        TestApp.waitUntil(() -> enrol.getString(R.string.complete2).equals(text(enrol, R.id.fingerset_title)));
        // When the title reads complete, the counter shows 4/4.
        assertEquals("4/4", text(enrol, R.id.fingerset_tv));
        // the finished screen stays three seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the pause the finished screen closes, and the list shows the new fingerprint,
        // saved on the backend under the entered name.
        TestApp.waitUntil(() -> rows(fingers) == 1);
        assertEquals("Thumb", listOf("fingers", "lock-1102").getJSONObject(0).getString("lf_name"));

        tapRow(fingers, 0);
        Activity detail = next(fingers);
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        TestApp.waitUntil(() -> rows(fingers) == 0);
        assertEquals(0, listOf("fingers", "lock-1102").size());
    }

    @Test
    public void addsAnIcCardThenDeletesIt() {
        Activity cards = openItem(lockPage(), 4);
        cards.findViewById(R.id.text_bar_right).performClick();
        Activity add = next(cards);
        // Adding a card needs no input: the setting screen reads a card from the simulated lock
        // and saves it to the backend by the time the title reads complete.
        TestApp.waitUntil(() -> add.getString(R.string.complete2).equals(text(add, R.id.iccardset_title)));
        assertEquals(1, listOf("iccards", "lock-1102").size());
        // the finished screen stays two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the pause the screen closes and the card list shows the new card.
        TestApp.waitUntil(() -> rows(cards) == 1);

        tapRow(cards, 0);
        Activity detail = next(cards);
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        TestApp.waitUntil(() -> rows(cards) == 0);
        assertEquals(0, listOf("iccards", "lock-1102").size());
    }

    @Test
    public void renamesTheLockChangesItsAdminPasswordAndShowsTheHelpPage() {
        MainActivity main = lockPage();
        WebView help = openItem(main, 5).findViewById(R.id.user_agreement_webview);
        // The help entry loads ApiUrls.LOCK_HELP_URL into its WebView.
        assertEquals(ApiUrls.LOCK_HELP_URL, shadowOf(help).getLastLoadedUrl());

        Activity settings = openItem(main, 6);
        // Renaming needs confirmation; afterwards the settings row shows the new name, the backend
        // stores it as the alias, and the home page shows it as well.
        settings.findViewById(R.id.lockset_lockname).performClick();
        Activity name = next(settings);
        ((EditText) name.findViewById(R.id.lockset_edit_lockname)).setText("Back door");
        name.findViewById(R.id.text_bar_right).performClick();
        confirm();
        TestApp.waitUntil(() -> "Back door".equals(text(settings, R.id.lockset_lockname_tv)));
        assertEquals("Back door", lock("lock-1102").getString("lock_alias"));
        TestApp.waitUntil(() -> shown(main, "Back door") != null);

        // The password screen shows the current administrator password; its edit screen sets a new
        // one on both the lock and the backend.
        settings.findViewById(R.id.lockset_lockpwd).performClick();
        Activity password = next(settings);
        password.findViewById(R.id.text_bar_right).performClick();
        Activity edit = next(password);
        ((EditText) edit.findViewById(R.id.lockset_pwd)).setText("2468013");
        edit.findViewById(R.id.text_bar_right).performClick();
        // The new password is stored as lock_nokey_pwd, accepted by the lock's keypad, and shown
        // back on the password screen.
        TestApp.waitUntil(() -> "2468013".equals(lock("lock-1102").getString("lock_nokey_pwd")));
        assertTrue(SimulatedLock.typeOnKeypad("2468013"));
        assertEquals("2468013", text(password, R.id.lockset_pwd));
    }

    @Test
    public void unbindingResetsTheLockAndHomeThenOffersToAddOne() {
        MainActivity main = lockPage();
        ((RecyclerView) main.findViewById(R.id.recy_doorroom)).getLayoutManager().findViewByPosition(6).performClick();
        // Position 6 opens settings; the started Intent is built into a controller so the screen
        // can be destroyed after unbinding.
        ActivityController<LockSettingActivity> settings =
                Robolectric.buildActivity(LockSettingActivity.class, TestApp.nextStarted(main)).setup();
        // The right bar button unbinds the lock after confirmation, and the screen finishes once
        // unbinding is done.
        settings.get().findViewById(R.id.text_bar_right).performClick();
        confirm();
        TestApp.waitUntil(() -> settings.get().isFinishing());
        // The lock is gone from the user's locks, and the old keypad password no longer opens it,
        // so the lock itself was reset too.
        assertNull(lock("lock-1102"));
        assertFalse(SimulatedLock.typeOnKeypad(SimulatedLock.ADMIN_KEYBOARD_PWD));
        settings.pause().stop().destroy();
        // With no lock left, home falls back to the add-lock entry.
        TestApp.waitUntil(() -> main.findViewById(R.id.text_apply_lock) != null && main.findViewById(R.id.text_apply_lock).isShown());
    }

    // ------------------------------------------------------------------ offline queue

    @Test
    public void lockChangesMadeOfflineAreSentWhenTheNetworkReturnsOrDroppedAfterFiveTries() {
        MainActivity main = lockPage();
        Activity passwords = openItem(main, 0);
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the new password is not sent; it is stored as one request in the
        // offline queue database.
        shadowOf(network).setActiveNetworkInfo(null);
        passwords.findViewById(R.id.password_btn).performClick();
        TestApp.waitUntil(() -> queued().size() == 1);
        // Until then the backend has no password for the lock.
        assertEquals(0, listOf("passwords", "lock-1102").size());
        shadowOf(network).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION makes the app send the queue;
        // the queue empties and the password reaches the backend.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitUntil(() -> queued().isEmpty());
        assertEquals(1, listOf("passwords", "lock-1102").size());

        shadowOf(network).setActiveNetworkInfo(null);
        passwords.findViewById(R.id.password_btn).performClick();
        TestApp.waitUntil(() -> queued().size() == 1);
        shadowOf(network).setActiveNetworkInfo(online);
        // With the backend stopped, each broadcast makes the app retry the queued request, and
        // each retry fails.
        TestApp.backend.stop();
        for (int attempt = 1; attempt <= 5; attempt++) {
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Copied to an effectively final local so the lambda can use it.
            int tried = attempt;
            // For attempts 1 to 4, the stored request's count must equal the attempt (attempt 3
            // waits for requestnumber 3). After the fifth failure the request is dropped, so the
            // queue must be empty.
            TestApp.waitUntil(() -> tried < 5 ? queued().get(0).getRequestnumber() == tried : queued().isEmpty());
        }
    }
}

/*
 * Drives the app's Service tab end to end under Robolectric; each test starts TestApp's backend
 * and logs in through the login screen before it touches the tab. The home and main fields hold
 * the shared state. logInAs replaces them after destroying the previous home screen, because the
 * Service fragment is one shared instance, and tearDown destroys the last one and stops the
 * backend. Helpers open the tab, tap an item by its title and find rows by their text after
 * forcing the RecyclerView to lay out. The tests wait for backend answers before asserting, and
 * OneFaceDetector and PhoneBook supply the face check and the contacts.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.ServiceFragment;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.others.RecentMonths;
import com.brimetix.littlesnail.uiservice.AuthManageActivity;
import com.brimetix.littlesnail.uiservice.AuthManageAddActivity;
import com.brimetix.littlesnail.uiservice.AuthManageEditActivity;
import com.brimetix.littlesnail.uiservice.CallTransferActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAlarmSingleActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.brimetix.littlesnail.uiservice.ContactPropertyActivity;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;
import com.brimetix.littlesnail.uiservice.PhotoActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.fenlanor.core.utils.LSSpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Service tab's items, each from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.OneFaceDetector.class)
public class ServicesTest {

    /** The phone's face detector (native code) sees one face in each picture the camera takes. */
    @Implements(FaceDetector.class)
    public static class OneFaceDetector {
        /**
         * Returning one instead of running native detection lets each captured picture pass a
         * check for a face, so takeFacePhoto can finish the camera screen; the faces array is left
         * untouched.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            return 1;
        }
    }

    /**
     * Controller of the current home screen; tearDown and logInAs drive it through pause, stop and
     * destroy, so it must be set before either runs, which setUp ensures through logInAs.
     */
    private ActivityController<MainActivity> home;
    /**
     * The activity taken from home; serviceTab and openService read it, so after each logInAs it
     * refers to the newest login's home screen.
     */
    private MainActivity main;

    /**
     * Order matters: the backend is started before logInAs, because the login click sends the
     * phone and code to it.
     */
    @Before
    public void setUp() {
        TestApp.startBackend();
        logInAs(TestApp.PHONE);
    }

    @After
    public void tearDown() {
        // The home screen is destroyed before the backend stops, so its lifecycle ends while the
        // backend is still up.
        home.pause().stop().destroy();
        TestApp.stopBackend();
    }

    /**
     * Logs in through the Login screen and opens the home screen, closing the one before as logging
     * out does (the home tabs are fragments shared by the process).
     */
    private void logInAs(String phone) {
        // Null only on a test's first login; a second call, as in the call transfer test, first
        // ends the previous home screen so the shared Service fragment is not left on it.
        if (home != null) {
            home.pause().stop().destroy();
        }
        // setup() runs create, start and resume, so the login views exist before the phone and
        // code are typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.enterPhoneAndCode(login, phone);
        login.findViewById(R.id.btn_login).performClick();
        // The new home screen is built from the intent the login screen started, so the extras it
        // carries reach MainActivity.
        home = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup();
        main = home.get();
    }

    /** Opens the Service tab and returns its view. */
    private View serviceTab() {
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        // The tab bar is filled after the screen starts; its second of three children is the
        // Service tab, so the click waits until all three exist.
        TestApp.waitUntil(() -> tabs.getChildCount() == 3);
        tabs.getChildAt(1).performClick();
        // The fragment is a shared instance, so a view alone is not enough: it must also be
        // attached to this home screen and not to one from an earlier login.
        TestApp.waitUntil(() -> ServiceFragment.getInstance().getView() != null
                && ServiceFragment.getInstance().getActivity() == main);
        return ServiceFragment.getInstance().getView();
    }

    /** Opens the Service tab and taps the item with this title; returns the screen it opens. */
    private <T extends Activity> T openService(int title) {
        RecyclerView list = serviceTab().findViewById(R.id.recy_service);
        String name = main.getString(title);
        // The service list fills from the backend, so the row is looked for until it appears and
        // only then tapped.
        TestApp.waitUntil(() -> row(list, name) != null);
        row(list, name).performClick();
        // The tapped row starts an activity from the home screen; that intent is opened and
        // returned, typed by the caller's assignment.
        return TestApp.open(TestApp.nextStarted(main));
    }

    /** Lays the list out and returns its row showing this text in R.id.text_name. */
    private static View row(RecyclerView list, String name) {
        return row(list, R.id.text_name, name);
    }

    /** Lays the list out and returns its row showing this text in the view textId, or null. */
    private static View row(RecyclerView list, int textId, String text) {
        // Measuring with zero specs (unspecified) and laying out over 1080 by 2000 pixels makes
        // the RecyclerView bind rows without a window; only rows that fit that height become
        // children, so a row further down is not found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without this text view, such as headers, give null here and are skipped.
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** How many of the seed's records of the room (2 hours, 1 day, 3 days ago) fall in this month tab. */
    private static int seedRecordsIn(int tab) {
        // Each seed record's time is formatted as yyyyMM and compared with the tab's yearMonth.
        // For example, at 01:00 on the 2nd, the records 2 hours and 1 day ago fall on the 2nd and
        // the 1st, so tab 0 counts 2, while 3 days ago lands in the month before and tab 1 counts
        // 1.
        String month = RecentMonths.getRecentMonths().get(tab).yearMonth;
        int count = 0;
        for (long ago : new long[]{2 * 3600000L, 86400000L, 3 * 86400000L}) {
            if (new SimpleDateFormat("yyyyMM").format(new Date(System.currentTimeMillis() - ago)).equals(month)) count++;
        }
        return count;
    }

    @Test
    public void doorRecordsListByMonthFilterAndOpenASnapshot() {
        DoorRecordActivity screen = openService(R.string.ver_open_record);
        RecyclerView list = screen.findViewById(R.id.recy_door_record);
        View empty = screen.findViewById(R.id.text_empty);
        // The first tab is this month.
        int thisMonth = seedRecordsIn(0);
        // The list either reaches the expected count or shows the empty text when this month holds
        // none, so the wait ends in both cases and the assertion then checks the count.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == thisMonth || empty.getVisibility() == View.VISIBLE);
        assertEquals(thisMonth, list.getAdapter().getItemCount());
        // Two months back holds none of the seed's records.
        pickMonth(screen, R.id.popu_view3);
        TestApp.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // Last month holds the rest; this month, when all are in it.
        int lastMonth = seedRecordsIn(1);
        // When lastMonth is 0 all three seed records are in this month, so the first tab is picked
        // again and 3 rows are expected; otherwise the second tab shows exactly lastMonth rows.
        pickMonth(screen, lastMonth > 0 ? R.id.popu_view2 : R.id.popu_view1);
        TestApp.waitUntil(() -> empty.getVisibility() == View.GONE);
        assertEquals(lastMonth > 0 ? lastMonth : 3, list.getAdapter().getItemCount());

        // A record's snapshot opens large.
        list.measure(0, 0);
        // Laid out again because the rows changed with the reload; child 0 is the first record
        // shown.
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).findViewById(R.id.img_photo).performClick();
        Intent photo = shadowOf(screen).getNextStartedActivity();
        // The snapshot address is built on the backend's base URL, so the photo screen gets an
        // absolute URL for the seeded file.
        assertEquals(TestApp.backend.getBaseUrl() + "/files/demo.png", photo.getStringExtra("imgUrl"));
        PhotoActivity large = TestApp.open(photo);
        ImageView image = large.findViewById(R.id.photo_view);
        // The image loads asynchronously, so the photo screen counts as shown once its view holds
        // a drawable.
        TestApp.waitUntil(() -> image.getDrawable() != null);
    }

    /** The door of this gate opens for the tenant, as from another phone or the gate's panel. */
    private static void openDoor(String guid) throws IOException {
        // The opening goes straight to the backend's API, not through the app, so it becomes a new
        // door record of this month for the logged-in user.
        TestApp.api("POST", "/door/open", new FormBody.Builder().add("guid", guid).build());
    }

    /** Waits for the next second, so that the next record is the newest. */
    private static void nextSecond() throws InterruptedException {
        // Divides epoch milliseconds into whole seconds and sleeps in 20 ms steps until that
        // changes; called at 12.98 s it returns at about 13.0 s, so openings before and after
        // carry different seconds.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    @Test
    public void doorRecordsLoadMoreAsksAgainForAPageThatFailed() throws IOException {
        // 31 openings: one more than a page of 30.
        for (int i = 0; i < 31; i++) {
            // All 31 openings happen now, so with the seed's this-month records they all belong to
            // the first month tab.
            openDoor("gate-0001");
        }
        DoorRecordActivity screen = openService(R.string.ver_open_record);
        RecyclerView list = screen.findViewById(R.id.recy_door_record);
        // The first request returns one full page of 30 rows.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 30);
        // The next backend answer is forced to code 500, so the first load-more request fails; the
        // wait keeps calling loadMore, and the count reaches every this-month record only if the
        // screen asks again for the page that failed.
        TestApp.backend.forceNextCode(500);
        TestApp.waitUntil(() -> {
            TestApp.loadMore(list);
            return list.getAdapter().getItemCount() == 31 + seedRecordsIn(0);
        });
    }

    @Test
    public void doorRecordWithoutASnapshotInAReusedRowOpensNoPhoto() throws Exception {
        // The north gate has a camera, the building door none.
        openDoor("gate-0001");
        // The pause keeps the two openings in different seconds, so the building door's record is
        // the newer one.
        nextSecond();
        openDoor("gate-0002");
        DoorRecordActivity screen = openService(R.string.ver_open_record);
        RecyclerView list = screen.findViewById(R.id.recy_door_record);
        // Rows now: the building door's, the north gate's, then the seed's this-month records; the
        // layout binds them, so the north gate's row is bound with its snapshot.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2 + seedRecordsIn(0));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // A newer opening at the north gate: the reloaded month shows the building door's record in
        // the row that showed the north gate's.
        nextSecond();
        openDoor("gate-0001");
        // Picking this month again reloads the list with the newer north gate opening first, which
        // moves the building door's record into the row that was bound to the older north gate
        // record.
        pickMonth(screen, R.id.popu_view1);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 3 + seedRecordsIn(0));
        // The row is found by its door text, the ser_open label followed by the door's name.
        View row = row(list, R.id.text_door, screen.getString(R.string.ser_open) + "Building 1 door");
        row.findViewById(R.id.img_photo).performClick();
        // A record without a snapshot starts no activity, even in a row that earlier showed one
        // with a snapshot.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void ownerSavesACallTransferNumberThatComesBackFromTheServer() {
        CallTransferActivity screen = openService(R.string.ver_call_transfer);
        EditText phone = screen.findViewById(R.id.ed_phone);
        TextView edit = screen.findViewById(R.id.text_bar_right);
        // The owner's number starts empty in the seed.
        assertEquals("", phone.getText().toString());
        // The bar button toggles: the first tap enables the field, the second sends the number and
        // the field is disabled again once the save is answered.
        edit.performClick();
        assertTrue(phone.isEnabled());
        phone.setText("13912345678");
        edit.performClick();
        // The save goes to the backend, so the field is disabled only after its answer arrives.
        TestApp.waitUntil(() -> !phone.isEnabled());
        assertEquals(screen.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());

        // Next login, the number comes with the home data and the screen shows it.
        logInAs(TestApp.PHONE);
        CallTransferActivity again = openService(R.string.ver_call_transfer);
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.ed_phone)).getText().toString());
    }

    @Test
    public void callTransferRefusesAShortNumberAndKeepsTheOldOneWhenLeftEmpty() {
        CallTransferActivity screen = openService(R.string.ver_call_transfer);
        EditText phone = screen.findViewById(R.id.ed_phone);
        TextView edit = screen.findViewById(R.id.text_bar_right);
        edit.performClick();
        // Five digits are refused: the error text shows and the field stays editable.
        phone.setText("12345");
        edit.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_phone_error).getVisibility());
        assertTrue(phone.isEnabled());
        // With an empty field the tap ends editing; no toast is shown and the button reads
        // ser_edit again.
        phone.setText("");
        edit.performClick();
        assertFalse(phone.isEnabled());
        assertEquals(screen.getString(R.string.ser_edit), edit.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void familyMemberCannotEditTheCallTransferNumber() {
        // This phone is Li Na's, the family member listed on the owner's authorization screen.
        logInAs("13800000003");
        CallTransferActivity screen = openService(R.string.ver_call_transfer);
        TextView edit = screen.findViewById(R.id.text_bar_right);
        // For a family member the bar button has no text, and tapping it leaves the number field
        // disabled.
        edit.performClick();
        assertEquals("", edit.getText().toString());
        assertFalse(screen.findViewById(R.id.ed_phone).isEnabled());
    }

    @Test
    public void contactPropertyShowsTheRoomsManagersAndDials() {
        ContactPropertyActivity screen = openService(R.string.ver_contact_property);
        // The first text shows the room's property office; tapping its layout starts a dial intent
        // with that office's number.
        assertEquals("Property office", ((TextView) screen.findViewById(R.id.text_name)).getText().toString());
        screen.findViewById(R.id.layout_property).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02000000001", dial.getDataString());

        RecyclerView others = screen.findViewById(R.id.recy_cont_prop);
        // The other managers are rows of a second list, found by name, each dialing its own
        // number.
        View security = row(others, "Security desk");
        security.performClick();
        assertEquals("tel:02000000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The authorization list of the default room, loaded. */
    private AuthManageActivity openAuthorizations() {
        AuthManageActivity screen = openService(R.string.ver_auth_manage);
        // The screen counts as loaded once the instructions line has text, which arrives with the
        // authorization data.
        TestApp.waitUntil(() -> ((TextView) screen.findViewById(R.id.first_instructions_tv)).getText().length() > 0);
        return screen;
    }

    private static RecyclerView authList(AuthManageActivity screen) {
        return screen.findViewById(R.id.recy_doorlockmanager);
    }

    private static String identityOf(AuthManageActivity screen, String name) {
        // Returns the identity label of the row showing this name; if no row shows it, row returns
        // null and the call on it throws a NullPointerException.
        return ((TextView) row(authList(screen), R.id.item_authmanage_name, name).findViewById(R.id.item_authmanage_type)).getText().toString();
    }

    @Test
    public void authorizationListShowsTheFamilyMemberAndTheQuota() {
        AuthManageActivity screen = openAuthorizations();
        // The seed gives the default room one authorization, Li Na as a family member, and the
        // instructions line states a quota of five.
        assertEquals(1, authList(screen).getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.owner_family), identityOf(screen, "Li Na"));
        assertEquals("最多可授权5人", ((TextView) screen.findViewById(R.id.first_instructions_tv)).getText().toString());
    }

    private static AuthManageAddActivity openAdd(AuthManageActivity list) {
        // The list's bar button opens the add screen, whose intent is opened and returned.
        list.findViewById(R.id.text_bar_right).performClick();
        return TestApp.open(shadowOf(list).getNextStartedActivity());
    }

    /** Taps the authorization of this person and returns what the list hands to its edit screen. */
    private static Intent tap(AuthManageActivity list, String name) {
        // The list starts the edit screen with the person's record in the serializable extra
        // "bean", which the tests read back.
        row(authList(list), R.id.item_authmanage_name, name).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** On the face row of this screen: the camera opens, takes a picture, and it is confirmed. */
    private static void takeFacePhoto(Activity screen, int cameraType) {
        // Camera permission is granted and a camera with id 0 is registered, so the camera screen
        // can open one under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        screen.findViewById(R.id.authmana_relat_face).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The add screen passes cameratype 1 and the edit screen 2, as the two callers expect.
        assertEquals(cameraType, intent.getIntExtra("cameratype", 0));
        UpdateFaceCameraActivity camera = TestApp.open(intent);
        // The shutter tap takes a picture, which OneFaceDetector lets through, and camera_tv2
        // confirms it; the helper returns once the camera screen finishes.
        camera.findViewById(R.id.img_camera).performClick();
        camera.findViewById(R.id.camera_tv2).performClick();
        TestApp.waitUntil(camera::isFinishing);
    }

    @Test
    public void addATenantPickedFromContactsWithExpiryAndFacePhoto() {
        AuthManageActivity list = openAuthorizations();
        AuthManageAddActivity add = openAdd(list);

        // The contacts picker fills name and phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // PhoneBook answers queries to the contacts authority, so the picked contact's name and
        // number are read from it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        add.findViewById(R.id.authmana_img_phone).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result points at contact 7; PhoneBook's phone query returns 139-0000-0009 only
        // for that id, and the field shows it as 13900000009.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13900000009", ((EditText) add.findViewById(R.id.authmana_edit_phone)).getText().toString());
        assertEquals("Wang Fang", ((EditText) add.findViewById(R.id.authmana_edit_name)).getText().toString());

        // Tenant, on the identity wheel.
        add.findViewById(R.id.authmana_relat_lore_content).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The identity wheel is the first NumberPicker among the dialog's views; index 1 is the
        // entry the later assertion expects to read as tenant.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1);
        picker.findViewById(R.id.apply_key_add_dialog_ok).performClick();

        // Until 30 days from now, on the date picker.
        Calendar until = Calendar.getInstance();
        // Thirty days ahead; the DatePickerDialog is set to that day and confirmed with its
        // positive button.
        until.add(Calendar.DAY_OF_MONTH, 30);
        add.findViewById(R.id.authmana_relat_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        takeFacePhoto(add, 1);
        // The face marker shows once a photo has been taken and confirmed.
        assertEquals(View.VISIBLE, add.findViewById(R.id.authmana_tv_face_has).getVisibility());

        add.findViewById(R.id.authmana_commit).performClick();
        TestApp.waitUntil(add::isFinishing);
        // Submitting closes the add screen, and the list reloads with the new person as its second
        // row.
        TestApp.waitUntil(() -> authList(list).getAdapter().getItemCount() == 2);
        assertEquals(list.getString(R.string.tenant), identityOf(list, "Wang Fang"));
        String shown = ((TextView) row(authList(list), R.id.item_authmanage_name, "Wang Fang")
                .findViewById(R.id.item_authmanage_date)).getText().toString();
        // The row shows the expiry as the chosen day at midnight, so only the text's end is
        // checked; the full text is the failure message.
        assertTrue(shown, shown.endsWith(new SimpleDateFormat("yyyy-MM-dd").format(until.getTime()) + " 00:00:00"));
        AuthManageBean.ListBean added = (AuthManageBean.ListBean) tap(list, "Wang Fang").getSerializableExtra("bean");
        assertEquals("13900000009", added.getUser_phone());
        // The record handed to the edit screen carries the phone without dashes and a face.
        assertNotNull(added.getFace());
    }

    @Test
    public void countryCodePickerSetsTheCodeOfANewAuthorization() {
        AuthManageActivity list = openAuthorizations();
        AuthManageAddActivity add = openAdd(list);
        ((EditText) add.findViewById(R.id.authmana_edit_name)).setText("Chan Mei");
        ((EditText) add.findViewById(R.id.authmana_edit_phone)).setText("13900000852");
        add.findViewById(R.id.tv_country_code).performClick();
        // The code list fills from the backend; tapping the row whose code reads +852 closes it
        // and sets the code on the add screen.
        CountryCodeActivity codes = TestApp.open(shadowOf(add).getNextStartedActivity());
        RecyclerView codeList = codes.findViewById(R.id.recy_country);
        TestApp.waitUntil(() -> row(codeList, R.id.text_code, "+852") != null);
        row(codeList, R.id.text_code, "+852").findViewById(R.id.layout_country).performClick();
        assertTrue(codes.isFinishing());
        assertEquals("+852", ((TextView) add.findViewById(R.id.tv_country_code)).getText().toString());

        add.findViewById(R.id.authmana_commit).performClick();
        TestApp.waitUntil(() -> row(authList(list), R.id.item_authmanage_name, "Chan Mei") != null);
        AuthManageBean.ListBean added = (AuthManageBean.ListBean) tap(list, "Chan Mei").getSerializableExtra("bean");
        // The saved record keeps the code without its plus sign.
        assertEquals("852", added.getCountry_code());
    }

    @Test
    public void addingSomeoneAlreadyAuthorizedAsksToUpdateThem() {
        AuthManageActivity list = openAuthorizations();
        AuthManageAddActivity add = openAdd(list);
        ((EditText) add.findViewById(R.id.authmana_edit_name)).setText("Li Na");
        ((EditText) add.findViewById(R.id.authmana_edit_phone)).setText("13800000003");
        // Name and phone match Li Na's existing authorization, so instead of saving, the screen
        // asks whether to update it.
        add.findViewById(R.id.authmana_commit).performClick();
        Dialog ask = TestApp.shownDialog(R.id.bt_title_message_confirm);
        assertEquals(add.getString(R.string.updateauthorization),
                ((TextView) ask.findViewById(R.id.tv_title_message_title)).getText().toString());
        // Confirming updates that authorization in place instead of adding a second one.
        ask.findViewById(R.id.bt_title_message_confirm).performClick();
        TestApp.waitUntil(add::isFinishing);
        // Still one authorization, now as a tenant (the identity label was left unchosen).
        TestApp.waitUntil(() -> identityOf(list, "Li Na").equals(list.getString(R.string.tenant)));
        assertEquals(1, authList(list).getAdapter().getItemCount());
    }

    private static AuthManageEditActivity edit(AuthManageActivity list, String name) {
        return TestApp.open(tap(list, name));
    }

    @Test
    public void editAnAuthorization() {
        AuthManageActivity list = openAuthorizations();
        AuthManageEditActivity edit = edit(list, "Li Na");
        // The edit screen is filled from the tapped record.
        assertEquals("13800000003", ((EditText) edit.findViewById(R.id.authmana_edit_phone)).getText().toString());
        ((EditText) edit.findViewById(R.id.authmana_edit_name)).setText("Li Na Wang");
        edit.findViewById(R.id.authmana_commit).performClick();
        TestApp.waitUntil(edit::isFinishing);
        TestApp.waitUntil(() -> row(authList(list), R.id.item_authmanage_name, "Li Na Wang") != null);
        // Renaming keeps the identity, still the family label.
        assertEquals(list.getString(R.string.owner_family), identityOf(list, "Li Na Wang"));
    }

    @Test
    public void removeAnAuthorization() {
        AuthManageActivity list = openAuthorizations();
        AuthManageEditActivity edit = edit(list, "Li Na");
        // On the edit screen the bar's right button deletes, after its confirm dialog is accepted.
        edit.findViewById(R.id.text_bar_right).performClick();
        TestApp.shownDialog(R.id.bt_title_message_confirm).findViewById(R.id.bt_title_message_confirm).performClick();
        TestApp.waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.deletesucc), ShadowToast.getTextOfLatestToast());
        TestApp.waitUntil(() -> authList(list).getAdapter().getItemCount() == 0);
        // With no authorizations left the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_doorlockmanager).getVisibility());
    }

    @Test
    public void updateTheFacePhotoOfAnAuthorization() {
        AuthManageActivity list = openAuthorizations();
        AuthManageEditActivity edit = edit(list, "Li Na");
        // Li Na's seed record has no face, so the marker starts hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.authmana_tv_face_has).getVisibility());
        takeFacePhoto(edit, 2);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.authmana_tv_face_has).getVisibility());
        // The list reloads with the face: the next tap on the face row shows the photo.
        TestApp.waitUntil(() -> ((AuthManageBean.ListBean) tap(list, "Li Na").getSerializableExtra("bean")).getFace() != null);
    }

    /** Taps the room name on the Service tab: the rooms screen, loaded. */
    private ChangeRoomAndRenewActivity openRooms() {
        // The room name on the Service tab opens the rooms screen, counted as loaded once the
        // expired room 2201 is listed.
        serviceTab().findViewById(R.id.text_name).performClick();
        ChangeRoomAndRenewActivity rooms = TestApp.open(TestApp.nextStarted(main));
        TestApp.waitUntil(() -> roomRow(rooms, "Building 2201") != null);
        return rooms;
    }

    /** The row of the rooms screen showing this building and room. */
    private static View roomRow(ChangeRoomAndRenewActivity rooms, String buildingAndRoom) {
        // Rows are matched on building_and_room, so the header row, which lacks that view, is
        // skipped.
        return row(rooms.findViewById(R.id.change_room_recyc), R.id.building_and_room, buildingAndRoom);
    }

    @Test
    public void switchingTheDefaultRoomChangesTheServiceTab() {
        RecyclerView services = serviceTab().findViewById(R.id.recy_service);
        assertNotNull(row(services, main.getString(R.string.ver_auth_manage)));
        ChangeRoomAndRenewActivity rooms = openRooms();
        // Two valid rooms, the expired ones' header, one expired room.
        assertEquals(4, ((RecyclerView) rooms.findViewById(R.id.change_room_recyc)).getAdapter().getItemCount());
        // A drawable on select_room_iv marks the default room, 1101 at first.
        assertNotNull(((ImageView) roomRow(rooms, "Building 1101").findViewById(R.id.select_room_iv)).getDrawable());
        assertNull(((ImageView) roomRow(rooms, "Building 1102").findViewById(R.id.select_room_iv)).getDrawable());

        View other = roomRow(rooms, "Building 1102").findViewById(R.id.layout_item_record);
        assertTrue(other.isShown());
        // Tapping 1102's row makes it the default: the marker moves and its uid is stored in
        // LSSpUtil under def_room_uid.
        other.performClick();
        TestApp.waitUntil(() -> ((ImageView) roomRow(rooms, "Building 1102").findViewById(R.id.select_room_iv)).getDrawable() != null);
        assertNull(((ImageView) roomRow(rooms, "Building 1101").findViewById(R.id.select_room_iv)).getDrawable());
        assertEquals("ur-1003", LSSpUtil.get("def_room_uid", ""));
        // The tenant's room hands out no authorizations: the Service tab drops that item.
        TestApp.waitUntil(() -> row(services, main.getString(R.string.ver_auth_manage)) == null);
        // The call transfer item stays for the new default room.
        assertNotNull(row(services, main.getString(R.string.ver_call_transfer)));
    }

    @Test
    public void renewAnExpiredRoom() {
        ChangeRoomAndRenewActivity rooms = openRooms();
        // The expired room offers renewal through text_applyrenewal.
        View expired = roomRow(rooms, "Building 2201");
        assertTrue(expired.findViewById(R.id.text_applyrenewal).isShown());
        // Tapping text_delete opens a dialog; once it is confirmed, the state reads wait_renewal
        // and the apply button hides.
        expired.findViewById(R.id.text_delete).performClick();
        TestApp.shownDialog(R.id.bt_dialog_allkey_det_confirm).findViewById(R.id.bt_dialog_allkey_det_confirm).performClick();
        TestApp.waitUntil(() -> ((TextView) roomRow(rooms, "Building 2201").findViewById(R.id.text_state)).getText()
                .toString().equals(rooms.getString(R.string.wait_renewal)));
        assertEquals(View.GONE, roomRow(rooms, "Building 2201").findViewById(R.id.text_applyrenewal).getVisibility());
    }

    @Test
    public void doNotDisturbPerRoom() {
        ChangeRoomAndRenewActivity rooms = openRooms();
        // set_silent is visible on a room row only while do-not-disturb is on for it: off for 1101
        // and on for 1102 in the seed.
        assertEquals(View.GONE, roomRow(rooms, "Building 1101").findViewById(R.id.set_silent).getVisibility());
        assertTrue(roomRow(rooms, "Building 1102").findViewById(R.id.set_silent).isShown());
        // The bar's right button opens a screen listing each room's do-not-disturb switch.
        rooms.findViewById(R.id.text_bar_right).performClick();
        ChangeRoomAlarmSingleActivity alarms = TestApp.open(shadowOf(rooms).getNextStartedActivity());
        RecyclerView list = alarms.findViewById(R.id.change_room_recyc);

        // On for 101, over a time range; off for 102 at once.
        row(list, R.id.building_and_room, "Building 1101").findViewById(R.id.set_silent).performClick();
        // Turning 1101 on asks for a time range, confirmed as offered; the rooms screen behind
        // then shows the change.
        TestApp.shownDialog(R.id.bt_time_range_confirm).findViewById(R.id.bt_time_range_confirm).performClick();
        TestApp.waitUntil(() -> roomRow(rooms, "Building 1101").findViewById(R.id.set_silent).getVisibility() == View.VISIBLE);
        // Turning 1102 off needs no dialog.
        row(list, R.id.building_and_room, "Building 1102").findViewById(R.id.set_silent).performClick();
        TestApp.waitUntil(() -> roomRow(rooms, "Building 1102").findViewById(R.id.set_silent).getVisibility() == View.GONE);
        // 1101 is still the default room, so the stored def_room_dnd flag becomes Y.
        assertEquals("Y", LSSpUtil.get("def_room_dnd", ""));
    }

    @Test
    public void thirdPartyServicesOpenTheirPages() {
        RecyclerView grid = serviceTab().findViewById(R.id.recy_third_service);
        // The third-party grid fills from the backend; its title tv_third_service shows once it
        // has items.
        TestApp.waitUntil(() -> row(grid, "Repairs") != null);
        assertEquals(View.VISIBLE, serviceTab().findViewById(R.id.tv_third_service).getVisibility());
        row(grid, "Housekeeping").performClick();
        // The tapped item starts the web screen with its page address in the url extra.
        Intent open = TestApp.nextStarted(main);
        // The grid is fetched once per process (the fragment is shared): the host may be an earlier run's.
        assertTrue(open.getStringExtra("url").endsWith("/h5/service/housekeeping"));
        MineWebActivity page = TestApp.open(open);
        WebView web = page.findViewById(R.id.user_agreement_webview);
        // The web screen loads that same address into its WebView.
        assertEquals(open.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first view of this type, root itself included, or null;
     * the cast is checked by isInstance first.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The phone's contacts: one person with one number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready to be queried.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-number queries are told apart by their URI prefix; the cursor has only the
            // number column and is empty unless the selection is exactly "contact_id = 7".
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
                    phones.addRow(new Object[]{"139-0000-0009"});
                }
                return phones;
            }
            // Any other URI, such as the picked contact's, gets one row with the URI's last
            // segment as id and the name Wang Fang.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, "display_name"});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "Wang Fang"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            // Only queries are used; the other operations do nothing and report no type, no row
            // and zero changes.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pickMonth(DoorRecordActivity screen, int month) {
        // The bar's right button shows a popup of months; the latest popup is taken from the
        // application's shadow and the view with this id is clicked: popu_view1 this month,
        // popu_view2 last month, popu_view3 two months back, as the tests use them.
        screen.findViewById(R.id.text_bar_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(month).performClick();
    }
}

/*
 * Walks the Mine and Service tabs of the app under Robolectric as a user would, moving through
 * screens started by taps and answering pickers through the shadows, then checks the test backend,
 * stored preferences and what the screens show. setUp starts the backend, grants storage and
 * camera permissions, and clears state kept app-wide by earlier tests: attached home tabs, the
 * AppUpdater instance and FileProvider's path cache. tearDown destroys the home screen when logIn
 * built one, then stops the backend. logIn and tab reach the home screen, tapItem finds a menu
 * item by its shown name, and photo and cameras supply the files and camera info that the picker
 * and camera screens need. The update tests pair downloadedApk, which gives the installed app and
 * the download the same signer, with md5 of the bytes the backend offers.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.KeysFragment;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.MineFragment;
import com.brimetix.littlesnail.main.NoneKeyFragment;
import com.brimetix.littlesnail.main.ServiceFragment;
import com.brimetix.littlesnail.others.AppUpdater;
import com.brimetix.littlesnail.uimine.AboutUsActivity;
import com.brimetix.littlesnail.uimine.ApplyKeyAddMsgActivity;
import com.brimetix.littlesnail.uimine.ApplyKeyCameraActivity;
import com.brimetix.littlesnail.uimine.ApplyKeyRecordActivity;
import com.brimetix.littlesnail.uimine.ApplyKeySuccessActivity;
import com.brimetix.littlesnail.uimine.FacePhotoActivity;
import com.brimetix.littlesnail.uimine.FeedbackActivity;
import com.brimetix.littlesnail.uimine.MineMessageActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uimine.PermissionActivity;
import com.brimetix.littlesnail.uimine.SettingActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uimine.UserAgreementActivity;
import com.brimetix.littlesnail.uiservice.EyeLockPasswordActivity;
import com.brimetix.littlesnail.uiservice.EyeLockPasswordShowActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab's jobs against the backend stand-in: apply for a key, profile and face photo,
 * settings, feedback, app update, web pages with the app bridge, eye-lock password.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Set by logIn so tearDown can end the home screen's lifecycle; JUnit makes a new instance per
     * test, so it stays null in tests that never log in.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApp.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so screens that read photos, write downloads or open the camera proceed
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The home tabs are single instances for the whole app, and AppUpdater and FileProvider keep
        // the storage folder of the test they were first used in (each test has its own): earlier
        // tests leave them as a restarted app would not find them.
        for (Fragment tab : new Fragment[]{KeysFragment.getInstance(), ServiceFragment.getInstance(),
                MineFragment.getInstance(), NoneKeyFragment.getInstance()}) {
            // Only tabs still attached are removed; tabs never added have no fragment manager to
            // remove them through.
            if (tab.isAdded()) {
                tab.getFragmentManager().beginTransaction().remove(tab).commitNowAllowingStateLoss();
            }
        }
        // Clears the static instance field through reflection, so this test's AppUpdater is not
        // the one built in an earlier test's storage folder.
        Field updater = AppUpdater.class.getDeclaredField("instance");
        updater.setAccessible(true);
        updater.set(null, null);
        // FileProvider caches a path strategy per authority in sCache; clearing it makes the next
        // lookup resolve paths against this test's storage folder.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Only a home screen built by logIn is destroyed.
        if (home != null) {
            home.pause().stop().destroy();
        }
        TestApp.stopBackend();
    }

    /** Logs in through the Login screen and opens the home screen it leads to. */
    private MainActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.enterPhoneAndCode(login, TestApp.PHONE);
        login.findViewById(R.id.btn_login).performClick();
        // The home screen is built from the Intent the login started and kept in home, so tearDown
        // can pause, stop and destroy it.
        home = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup();
        return home.get();
    }

    /** Logs in, waits for the home data and opens the tab with this index. */
    private MainActivity tab(int index) {
        MainActivity main = logIn();
        // The radio group gets its three tab buttons only once the home data arrives, so checking
        // before then would find no button.
        TestApp.waitUntil(() -> ((RadioGroup) main.findViewById(R.id.radio_group)).getChildCount() == 3);
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(index);
        // Idling the main looper runs the work posted by the tab switch, so the chosen tab's views
        // exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row at this position of a list, laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // Measuring exactly 1080 by 4000 pixels and laying out gives the list room to lay out its
        // rows, so findViewByPosition returns them; a row below 4000 pixels would still come back
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the menu item (Mine or Service tab) with this name. */
    private static void tapItem(Activity main, int listId, int nameRes) {
        RecyclerView list = main.findViewById(listId);
        String name = main.getString(nameRes);
        // Compares the whole text of each row's text_name with the resource string and taps the
        // first match through its layout_item container.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (name.equals(((TextView) item.findViewById(R.id.text_name)).getText().toString())) {
                item.findViewById(R.id.layout_item).performClick();
                return;
            }
        }
        // When no item matches, the test fails with the missing name.
        throw new AssertionError("no item " + name);
    }

    private static <T extends Activity> T next(Activity from) {
        return TestApp.open(TestApp.nextStarted(from));
    }

    /** A photo on the phone, as a picker would return it. */
    private static String photo(String name) throws IOException {
        // Writes a solid-colour 64 by 48 JPEG at quality 90 into the cache dir: a small but real
        // image that decodes and compresses like a photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the file path, which is what the picker puts in its select_result list.
        return file.getPath();
    }

    /** The phone's two cameras: back (0) and front (1). */
    private static void cameras() {
        // Registers camera 0 as back-facing with orientation 90 and camera 1 as front-facing with
        // orientation 270, so screens that look cameras up by facing find both.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void applyForAKeyFromSearchToRecords() throws IOException {
        // Index 2 is the Mine tab.
        MainActivity main = tab(2);
        tapItem(main, R.id.recy_mine, R.string.applicationaddition);
        Activity entry = next(main);
        entry.findViewById(R.id.tv_apply_door_key_search).performClick();

        Activity search = next(entry);
        ((EditText) search.findViewById(R.id.search_edit)).setText("sunny");
        // Searching for the entered text must yield exactly one project; choosing it lists its
        // buildings, and a building lists its rooms in the same way.
        search.findViewById(R.id.search_button).performClick();
        RecyclerView projects = search.findViewById(R.id.apply_key_search_xrecy);
        TestApp.waitUntil(() -> projects.getAdapter().getItemCount() == 1);
        row(projects, 0).findViewById(R.id.layout_property).performClick();

        Activity buildings = next(search);
        RecyclerView buildingList = buildings.findViewById(R.id.recy_area);
        TestApp.waitUntil(() -> buildingList.getAdapter().getItemCount() == 2);
        // Picks the second of the two buildings, whose room list has one room.
        row(buildingList, 1).performClick();

        // Room 201 has no owner: the server answers 1113 and the app offers the property's phone.
        Activity rooms = next(buildings);
        RecyclerView roomList = rooms.findViewById(R.id.recy_area);
        TestApp.waitUntil(() -> roomList.getAdapter().getItemCount() == 1);
        row(roomList, 0).performClick();
        Dialog contact = TestApp.shownDialog(R.id.dialog_contproper_phone);
        TextView propertyPhone = contact.findViewById(R.id.dialog_contproper_phone);
        // The dialog shows the property's phone number.
        assertEquals("02000000001", propertyPhone.getText().toString());
        propertyPhone.performClick();
        // Tapping the number starts a dial Intent whose data is a tel: URI carrying that number.
        assertEquals("tel:02000000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Confirming closes the dialog, and the app still goes on to the application form.
        contact.findViewById(R.id.dialog_contproper_confirm).performClick();

        ApplyKeyAddMsgActivity form = next(rooms);
        ((EditText) form.findViewById(R.id.apply_key_add_name_et)).setText("Zhang Wei");
        ((EditText) form.findViewById(R.id.apply_key_add_idcard_et)).setText("110101199003071234");
        // Two photos from the album; the picker answers with their paths.
        row(form.findViewById(R.id.apply_key_recy), 0).findViewById(R.id.item_photochoose_img).performClick();
        // Item 0 of the source dialog chooses the album; idling lets the picker start before its
        // Intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = TestApp.nextStarted(form);
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("front.jpg"));
        picked.add(photo("back.jpg"));
        // receiveResult hands the two picked paths to the form's onActivityResult under
        // select_result, as the picker would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        form.findViewById(R.id.apply_key_add_commit).performClick();

        // Photos compressed and uploaded, the application sent: the flow closes behind the success screen.
        ApplyKeySuccessActivity success = next(form);
        // The entry, search and form screens have all finished by the time the success screen
        // opens.
        assertTrue(form.isFinishing() && entry.isFinishing() && search.isFinishing());
        success.findViewById(R.id.apply_key_commit_succ_check).performClick();
        ApplyKeyRecordActivity records = next(success);
        RecyclerView recordList = records.findViewById(R.id.apply_key_record_xrecy);
        TestApp.waitUntil(() -> recordList.getAdapter().getItemCount() == 1);
        TextView who = row(recordList, 0).findViewById(R.id.record_item_name_and_type);
        // The record row shows the entered name followed by the applicant type in brackets.
        assertEquals("Zhang Wei[Owner]", who.getText().toString());
    }

    @Test
    public void keyApplicationRecordsLoadTheirNextPage() throws IOException {
        MainActivity main = tab(2);
        // Eleven applications: one more than a page of 10.
        for (int i = 0; i < 11; i++) {
            // Every post uses the same project, building and room; only the count matters for
            // paging.
            TestApp.api("POST", "/key/records", new FormBody.Builder().add("project_id", "p-1001").add("building_id", "b-02")
                    .add("room_id", "r-0201").add("record_identity", "1").add("user_realname", "Zhang Wei").build());
        }
        tapItem(main, R.id.recy_mine, R.string.applicationaddition);
        Activity entry = next(main);
        entry.findViewById(R.id.text_bar_right).performClick();
        ApplyKeyRecordActivity records = next(entry);
        RecyclerView recordList = records.findViewById(R.id.apply_key_record_xrecy);
        // The first page shows 10 records; loadMore asks for the next page, which adds the
        // eleventh.
        TestApp.waitUntil(() -> recordList.getAdapter().getItemCount() == 10);
        TestApp.loadMore(recordList);
        TestApp.waitUntil(() -> recordList.getAdapter().getItemCount() == 11);
    }

    /** Receives what the ID-card camera posts. */
    public static class PhotoTaken {
        /**
         * The last event received; it stays null until the camera posts one.
         */
        EventBusBean event;

        @Subscribe
        public void onEvent(EventBusBean event) {
            // Only the latest event is kept, so a second post would replace the first.
            this.event = event;
        }
    }

    @Test
    public void idCardCameraSavesTheCardSideItWasOpenedFor() {
        cameras();
        PhotoTaken taken = new PhotoTaken();
        // Registered on the default bus before the camera opens, and unregistered in finally so
        // later tests do not deliver events to it.
        EventBus.getDefault().register(taken);
        try {
            // Opens the camera with the "Event" extra; the test expects the posted event to carry
            // the same code back.
            ApplyKeyCameraActivity camera = Robolectric.buildActivity(ApplyKeyCameraActivity.class,
                    new Intent().putExtra("Event", 13003)).setup().get();
            camera.findViewById(R.id.img_camera).performClick();
            assertEquals(13003, taken.event.getCode());
            // The posted data is the path of a non-empty image file, and the camera screen
            // finishes after posting.
            assertTrue(new File((String) taken.event.getData()).length() > 0);
            assertTrue(camera.isFinishing());
        } finally {
            EventBus.getDefault().unregister(taken);
        }
    }

    @Test
    public void profileShowsTheFacePhotoAndDeletesIt() throws IOException {
        MainActivity main = tab(2);
        // A face photo taken earlier (as the face camera uploads it).
        TestApp.api("POST", "/face/image", new FormBody.Builder().add("face_image", "demo.png").build());
        // Tapping the avatar background opens the profile screen, which shows the user's phone.
        main.findViewById(R.id.img_bg_mine).performClick();
        MineMessageActivity profile = next(main);
        assertEquals(TestApp.PHONE, ((TextView) profile.findViewById(R.id.minemes_phone)).getText().toString());
        // The profile learns of the photo from the home data, then asks FACE_INFO for its details.
        TestApp.waitUntil(() -> profile.findViewById(R.id.minemes_facephoto_has).getVisibility() == View.VISIBLE);
        // Until FACE_INFO answers, the row may start nothing, so the tap is repeated inside
        // waitUntil until an activity is started; the array carries that Intent out of the lambda.
        final Intent[] opened = new Intent[1];
        TestApp.waitUntil(() -> {
            profile.findViewById(R.id.minemes_facephoto_relat).performClick();
            return (opened[0] = shadowOf(profile).getNextStartedActivity()) != null;
        });
        // The face screen gets the photo's address in photo_url, ending with the uploaded name
        // under /files/.
        assertTrue(opened[0].getStringExtra("photo_url").endsWith("/files/demo.png"));
        // The face screen as the face camera opens it after an upload: it asks FACE_PHOTO itself.
        FacePhotoActivity face = Robolectric.buildActivity(FacePhotoActivity.class).setup().get();
        TextView source = face.findViewById(R.id.facephoto_from);
        // The source label ends with "App" once FACE_PHOTO has answered.
        TestApp.waitUntil(() -> source.getText().toString().endsWith("App"));

        face.findViewById(R.id.facephoto_delte).performClick();
        // Deleting asks for confirmation in a dialog with a title and a message.
        TestApp.shownDialog(R.id.bt_title_message_confirm).findViewById(R.id.bt_title_message_confirm).performClick();
        TestApp.waitUntil(face::isFinishing);
        // After deletion the stored face count is 0; the default of -1 tells a missing value apart
        // from zero.
        assertEquals(0, LSSpUtil.get("face_num", -1));
        // The face endpoint now answers with code 3001, and the open profile switches to its
        // no-photo view.
        assertTrue(TestApp.api("GET", "/face", null).contains("\"code\":3001"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.minemes_facephoto_no).getVisibility());
    }

    @Test
    public void faceCameraRefusesAPictureWithoutAFace() throws IOException {
        // The cameras must be registered before the face camera screen opens.
        cameras();
        MainActivity main = tab(2);
        main.findViewById(R.id.img_bg_mine).performClick();
        MineMessageActivity profile = next(main);
        profile.findViewById(R.id.minemes_facephoto_relat).performClick();
        UpdateFaceCameraActivity camera = next(profile);
        // The screen first shows a prompt, which must be confirmed before the camera is used.
        TestApp.shownDialog(R.id.tv_take_face_confirm).findViewById(R.id.tv_take_face_confirm).performClick();
        // img_camera takes the picture, and camera_tv2 submits it for the face check.
        camera.findViewById(R.id.img_camera).performClick();
        camera.findViewById(R.id.camera_tv2).performClick();
        // FaceDetector (the framework's, as Robolectric runs it) finds no face: the app refuses.
        Dialog refusal = TestApp.shownDialog(R.id.tv_dialog_title);
        assertEquals(camera.getString(R.string.minemes_noface),
                ((TextView) refusal.findViewById(R.id.tv_dialog_title)).getText().toString());
        // No screen is started, and the face endpoint still answers with code 3001, so nothing was
        // uploaded.
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        assertTrue(TestApp.api("GET", "/face", null).contains("\"code\":3001"));
    }

    @Test
    public void settingsShowNotificationsPermissionsAboutAndAgreement() {
        MainActivity main = tab(2);
        tapItem(main, R.id.recy_mine, R.string.setting);
        SettingActivity settings = next(main);
        // Notifications are enabled in this environment, so the state label shows the "open" text.
        assertEquals(settings.getString(R.string.system_noifi_state_open),
                ((TextView) settings.findViewById(R.id.text_notifi_state)).getText().toString());
        settings.findViewById(R.id.layout_notifi).performClick();
        // The notification row opens the system notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.text_sys_per).performClick();
        // The system permission row opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, TestApp.nextStarted(settings).getAction());

        settings.findViewById(R.id.text_about_us).performClick();
        AboutUsActivity about = next(settings);
        // The about screen shows the version name after a "V " prefix.
        assertEquals("V 1.1", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.text_bar_right).performClick();
        UserAgreementActivity agreement = next(about);
        WebView page = agreement.findViewById(R.id.user_agreement_webview);
        // The agreement page loads from the backend's base address.
        assertEquals(TestApp.backend.getBaseUrl() + "/h5/agreement/gxymj", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void permissionPageAsksForARowsPermission() {
        // Built directly without logging in; the rows come from the screen's own permission list.
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        RecyclerView rows = permissions.findViewById(R.id.recy_permission);
        // Row 0 (storage) is granted; row 1 (SMS) is not and asks for it.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.text_get).getVisibility());
        // Tapping the open button of an ungranted row requests just that row's permission.
        row(rows, 1).findViewById(R.id.img_open).performClick();
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered by calling onRequestPermissionsResult directly with request code
        // 1; the row is then laid out again to read its updated label.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.text_get).getVisibility());
    }

    @Test
    public void feedbackSendsTextWithThreeImages() throws IOException {
        MainActivity main = tab(2);
        tapItem(main, R.id.recy_mine, R.string.setting);
        SettingActivity settings = next(main);
        settings.findViewById(R.id.text_feedback).performClick();
        FeedbackActivity feedback = next(settings);
        // Sending with no text is refused with a toast.
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals(feedback.getString(R.string.please_input_your_suggestion), ShadowToast.getTextOfLatestToast());

        GridView grid = feedback.findViewById(R.id.feedback_gridview);
        // getView renders tile 0, the add tile, without laying out the grid; tapping it opens the
        // picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_view).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            picked.add(photo(name));
        }
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertEquals(3, grid.getAdapter().getCount());   // the limit: no add tile left

        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("The lift is slow.");
        // Text and images are sent; the screen finishes and shows a success toast.
        feedback.findViewById(R.id.feedback_commit).performClick();
        TestApp.waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The bytes the backend serves as the new APK; md5 of these same bytes is the checksum the
     * optional-update test offers with them.
     */
    private static final byte[] APK = "the new release".getBytes();

    /**
     * Builds the lowercase hex of the MD5 digest, two digits per byte (a byte of 10 becomes "0a"),
     * giving 32 characters.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Where the app saves the APK, and what the package manager reads from it: this app, same signer. */
    private static File downloadedApk() {
        Application app = RuntimeEnvironment.getApplication();
        // The same Signature is given to the installed package and to the archive, so the app sees
        // the download as signed like itself.
        Signature signer = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};
        // The path the app is expected to save the download to under external storage;
        // setPackageArchiveInfo makes the package manager read that path as this app.
        File apk = new File(Environment.getExternalStorageDirectory(), "DownLoad/LittleSnail_v1.0");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    /** Taps "update now" and, on mobile data, "continue". */
    private static void updateNow(Dialog offer) {
        // Idling runs the click's posted work, so any mobile-data warning is already shown when
        // the dialogs are scanned.
        offer.findViewById(R.id.text_update_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates a copy so that dialogs shown or dismissed by the click do not disturb the loop;
        // only a showing dialog with text_continue is pressed.
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && dialog.findViewById(R.id.text_continue) != null) {
                dialog.findViewById(R.id.text_continue).performClick();
            }
        }
    }

    @Test
    public void optionalUpdateFoundAtStartDownloadsChecksAndInstalls() throws Exception {
        File apk = downloadedApk();
        // Offered before login so the check at start finds it; false makes the offer optional, and
        // the checksum matches the bytes.
        TestApp.backend.offerUpdate(3, false, APK, md5(APK));
        MainActivity main = logIn();
        Dialog offer = TestApp.shownDialog(R.id.text_update_now);
        // An optional offer shows the "later" button.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.text_update_latter).getVisibility());
        updateNow(offer);
        // After downloading and checking the file, the app starts a VIEW Intent with the APK MIME
        // type and a FileProvider content URI for the saved file.
        Intent install = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.xc.gxymj.fileprovider/download/LittleSnail_v1.0", install.getData().toString());
        // The APK file now exists at the path downloadedApk set up.
        assertTrue(apk.isFile());
    }

    @Test
    public void forcedUpdateFromSettingsRefusesAnApkWithTheWrongMd5() throws Exception {
        // Only the signer setup is needed here; the returned path is not used.
        downloadedApk();
        MainActivity main = tab(2);
        // Offered after login and forced, with the checksum of other bytes, so the downloaded file
        // fails the check.
        TestApp.backend.offerUpdate(3, true, APK, md5("another file".getBytes()));
        tapItem(main, R.id.recy_mine, R.string.setting);
        SettingActivity settings = next(main);
        settings.findViewById(R.id.text_check_version).performClick();
        Dialog offer = TestApp.shownDialog(R.id.text_update_now);
        // A forced offer hides the "later" button.
        assertEquals(View.GONE, offer.findViewById(R.id.text_update_latter).getVisibility());
        updateNow(offer);
        assertTrue(offer.isShowing());   // a forced update can't be put off
        // The download does not match: the app fetches it once more, then reports the failure,
        // never installing.
        Dialog download = TestApp.shownDialog(R.id.progress);
        TestApp.waitUntil(() -> settings.getString(R.string.download_fail).equals(
                ((TextView) download.findViewById(R.id.text_title)).getText().toString()));
        // No install Intent was started.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    /**
     * The page shown from this address calls the app's bridge. The app's javascript: answers leave
     * a WebView's page where it is, but not the shadow's, so the page is put back first.
     */
    private static void callPage(WebView page, String from, String method, String json) throws ReflectiveOperationException {
        // Looks up the bridge by its registered name AppInterface and calls its method by
        // reflection with the JSON argument, as the page's script would; idling then runs the
        // answer posted to the main thread.
        shadowOf(page).pushEntryToHistory(from);
        Object bridge = shadowOf(page).getJavascriptInterface("AppInterface");
        Method call = bridge.getClass().getDeclaredMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPagesOpenFromMineAndUseTheAppBridge() throws Exception {
        MainActivity main = tab(2);
        String base = TestApp.backend.getBaseUrl();
        int[] items = {R.string.coupons, R.string.activity, R.string.lockuser_help};
        String[] urls = {base + "/h5/coupons", base + "/h5/activity", base + "/h5/faq"};
        MineWebActivity web = null;
        // Each of the three items opens a MineWebActivity that loads its page from the backend;
        // the last one opened is reused for the bridge calls.
        for (int i = 0; i < items.length; i++) {
            tapItem(main, R.id.recy_mine, items[i]);
            web = next(main);
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        }
        WebView page = web.findViewById(R.id.user_agreement_webview);

        callPage(page, urls[2], "getAppToken", "{\"callback\":\"onToken\"}");
        // The token comes back through the named callback as a javascript: URL carrying 0 and the
        // stored login token.
        assertEquals("javascript:onToken(0,'" + LSSpUtil.get("login_token", "") + "')", shadowOf(page).getLastLoadedUrl());

        callPage(page, urls[2], "uploadImage", "{\"callback\":\"onPhoto\"}");
        // Item 0 of the source dialog picks from the album.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onPhoto"));   // no answer before the pick
        Intent pick = TestApp.nextStarted(web);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("shop.jpg"));
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // After the pick, the image is uploaded, and the callback receives its address under the
        // backend's /files/.
        TestApp.waitUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onPhoto(0,'" + base + "/files/"));

        // A page on another site that the page links to gets no answer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
        // The linked page from another site is made current before the call.
        callPage(page, "http://elsewhere.example/", "getUserPhone", "{\"callback\":\"onPhone\"}");
        // The last loaded URL is still the other site, so no javascript: answer was loaded.
        assertEquals("http://elsewhere.example/", shadowOf(page).getLastLoadedUrl());

        // The page finds the login expired: the app logs out.
        callPage(page, urls[2], "tokenOutOfDate", "{}");
        // The logout starts the Login screen from the home activity.
        Intent login = TestApp.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void eyeLockPasswordShownWithItsCountdown() {
        // The Service tab shows the eye lock when this is stored; the Settings switch that stores it
        // is hidden in this build.
        LSSpUtil.put("show_eyelock", true);
        // Index 1 is the Service tab.
        MainActivity main = tab(1);
        tapItem(main, R.id.recy_service, R.string.ver_door_eye);
        EyeLockPasswordActivity input = next(main);
        View commit = input.findViewById(R.id.eyelock_password_commit);
        ((EditText) input.findViewById(R.id.eyelock_password_et)).setText("12345");
        // The commit button stays unclickable with 5 digits and becomes clickable with 8.
        assertTrue(!commit.isClickable());
        ((EditText) input.findViewById(R.id.eyelock_password_et)).setText("12345678");
        assertTrue(commit.isClickable());
        commit.performClick();

        EyeLockPasswordShowActivity shown = next(input);
        // The password is split across two labels; joined, they equal the "password" extra and are
        // 8 characters long.
        String password = ((TextView) shown.findViewById(R.id.eyelock_passwordshow_pwd1)).getText().toString()
                + ((TextView) shown.findViewById(R.id.eyelock_passwordshow_pwd2)).getText().toString();
        assertEquals(shown.getIntent().getStringExtra("password"), password);
        assertEquals(8, password.length());
        TextView time = shown.findViewById(R.id.eyelock_pwdshow_time);
        // After 30 seconds the countdown reads 04:..; five minutes later it reads 00:00 and does
        // not go below it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(time.getText().toString().startsWith("04:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:00", time.getText().toString());
    }
}

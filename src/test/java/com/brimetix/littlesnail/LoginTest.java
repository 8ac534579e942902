/*
 * JUnit tests under Robolectric that drive the login, logout and backend-choice screens against a
 * local backend that TestApp starts before each test and stops after it. Each test builds
 * activities with Robolectric, taps views by id, and then checks what followed: values stored
 * through LSSpUtil, the next intent an activity started, the latest dialog or toast, and the codes
 * the backend recorded. Answers that arrive later are awaited with TestApp.waitUntil, which polls
 * a condition instead of sleeping.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.uimine.UserAgreementActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.others.ApiUrls;
import com.fenlanor.core.utils.LSSpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in and out against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Every test sends requests, so the backend has to be running before any activity is
        // built.
        TestApp.startBackend();
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void logInStoresTheTokenAndOpensHomeWithTheRoomTabs() {
        TestApp.logIn();
        // The empty default makes a missing token read as an empty string, so the next line fails
        // cleanly instead of throwing.
        String token = (String) LSSpUtil.get("login_token", "");
        assertFalse(token.isEmpty());
        // The login answer stores the messaging host under mqtt_ip, and the test expects it to be
        // the loopback address 127.0.0.1.
        assertEquals("127.0.0.1", LSSpUtil.get("mqtt_ip", ""));
        // The home data is asked for with the stored token.
        TestApp.waitUntil(() -> !((String) LSSpUtil.get("def_room_uid", "")).isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.enterPhoneAndCode(login, TestApp.PHONE);
        // This is the code the backend issued to the phone. The next line enters "1111" if that
        // code is "0000" and "0000" otherwise, so the entry is always wrong.
        String code = TestApp.backend.lastCodeFor(TestApp.PHONE);
        ((EditText) login.findViewById(R.id.ed_login_pwd)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        // The test treats the button being enabled again as the sign that the failed answer has
        // been handled.
        TestApp.waitUntil(() -> login.findViewById(R.id.btn_login).isEnabled());
        // The server's message is shown in a custom dialog with an R.id.toast view, not as a
        // platform toast, so it is read from the latest dialog.
        assertEquals("The verification code is wrong",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login flag stays false because a failed login stores nothing.
        assertFalse((Boolean) LSSpUtil.get("sp_islogin", false));
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping get-code with the phone field still empty must stop at local validation.
        login.findViewById(R.id.text_login_get_code).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_login_phone_error).getVisibility());
        // lastCodeFor returns null because no code request ever reached the backend.
        assertNull(TestApp.backend.lastCodeFor(TestApp.PHONE));
    }

    @Test
    public void aSpaceTypedFirstInThePhoneFieldIsDropped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.ed_login_phone);
        // The field's input handling drops a leading space, so a lone space leaves the field
        // empty.
        phone.setText(" ");
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void userAgreementOpensItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_user_agreement).performClick();
        UserAgreementActivity page = TestApp.open(shadowOf(login).getNextStartedActivity());
        android.webkit.WebView web = page.findViewById(R.id.user_agreement_webview);
        assertEquals(ApiUrls.USER_AGREEMENT_GXYMJ, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logOutFromSettingsClearsTheLoginAndShowsLogin() {
        MainActivity main = TestApp.logIn();
        com.brimetix.littlesnail.uimine.SettingActivity settings =
                Robolectric.buildActivity(com.brimetix.littlesnail.uimine.SettingActivity.class).setup().get();
        // The right-hand bar button on the settings screen is the logout action.
        settings.findViewById(R.id.text_bar_right).performClick();
        Intent login = TestApp.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", LSSpUtil.get("login_token", ""));
        // Logging out also stops JPush for the app.
        assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(main));
    }

    @Test
    public void answerWithCode1006LogsOutWithTheReason() {
        MainActivity main = TestApp.logIn();
        // This makes the next answer carry code 1006. The event posted next is what leads the app
        // to make that request.
        TestApp.backend.forceNextCode(1006);
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.fenlanor.core.http.EventBusBean<>(0, 10002, ""));
        Intent login = TestApp.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A 1006 answer logs the user out and shows the login_expired text as a toast.
        assertEquals(main.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginElsewhereShowsWhereAndThenLogin() throws Exception {
        MainActivity main = TestApp.logIn();
        // The same phone logs in on another device.
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        // This asks for a new code for the same phone directly over OkHttp, outside the app.
        http.newCall(new okhttp3.Request.Builder().url(ApiUrls.URL_SEND_CODE + "?phone=" + TestApp.PHONE).build()).execute().close();
        // Logging in with that code and client_mobile "other_phone" acts as a second device using
        // the same account.
        http.newCall(new okhttp3.Request.Builder().url(ApiUrls.URL_LOGIN).post(new okhttp3.FormBody.Builder()
                .add("phone", TestApp.PHONE).add("code", TestApp.backend.lastCodeFor(TestApp.PHONE))
                .add("client_mobile", "other_phone").build()).build()).execute().close();
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.fenlanor.core.http.EventBusBean<>(0, 10002, ""));
        // The wait needs a dialog that has a text_msg view, because the latest dialog may still be
        // one that does not.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_msg) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The message names the other device by the client_mobile value it logged in with.
        assertTrue(((TextView) dialog.findViewById(R.id.text_msg)).getText().toString().contains("设备型号 other_phone"));
        dialog.findViewById(R.id.text_btn).performClick();
        assertEquals(LoginActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void debugScreenSwitchesTheBackend() {
        com.brimetix.littlesnail.uimine.DebugActivity debug =
                Robolectric.buildActivity(com.brimetix.littlesnail.uimine.DebugActivity.class).setup().get();
        ((RadioGroup) debug.findViewById(R.id.rg_debug)).check(R.id.rb_debug_test);
        // Choosing the test radio button and confirming stores the base URL in the separate
        // "debug_sp" preferences file.
        debug.findViewById(R.id.btn_debug_complete).performClick();
        assertEquals("http://testing.example", LSSpUtil.get("base_url", "", "debug_sp"));
        // ApiUrls.MAIN_DATA is read after the switch and already uses the new base, so the change
        // applies without a restart.
        assertEquals("http://testing.example/v1/api/main", ApiUrls.MAIN_DATA);
    }
}

/*
 * Drives app start-up in Robolectric from the launcher splash screen and checks which screen each
 * stored state leads to: a first install, a logged-in user with cached home data, and an upgrade.
 * Each test seeds shared preferences through LSSpUtil and builds SplashActivity. It then uses next
 * to run the main looper's delayed work before reading the activity the splash started. Tab titles
 * are read back from the home screen's radio group.
 */
package com.brimetix.littlesnail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.login.WelcomeActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as it starts: Application, then the launcher SplashActivity, and where it leads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before each test. refreshUrls comes after the put so the URLs are rebuilt from the
     * stored base address.
     */
    @Before
    public void noBackend() {
        // Nothing answers here: requests fail at once instead of reaching an outside host.
        LSSpUtil.put("base_url", "http://127.0.0.1:9", "debug_sp");
        com.brimetix.littlesnail.others.ApiUrls.refreshUrls();
    }

    /**
     * Two seconds of looper time let the splash screen's delayed navigation run. The result is
     * null when nothing was started, so a caller's getComponent would then throw.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstInstallShowsGuidePagesThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent welcome = next(splash);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        guide.findViewById(R.id.tv_jump).performClick();
        Intent login = next(guide);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ed_login_phone).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ed_login_pwd).getVisibility());
    }

    @Test
    public void loggedInOpensMainWithTabsOfTheCachedRoom() {
        // The stored version equals the installed one, so start-up does not treat this run as an
        // upgrade (compare upgradeResetsTheLogin).
        LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
        LSSpUtil.put("sp_islogin", true);
        // What the last home-data answer left: its room and the data itself.
        LSSpUtil.put("def_room_uid", "r1");
        LSSpUtil.put("key_normal_blue", "{\"lock\":0,\"room\":{\"uid\":\"r1\",\"room_name\":\"101\"},\"keyNormal\":[]}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // With a default room and a room in the cached data, all three tab titles are shown.
        assertEquals("[钥匙, 服务, 我的]", tabs(Robolectric.buildActivity(MainActivity.class, main).setup().get()));

        // Same start intent, now with no default room and no room in the cached data: the first of
        // the three tabs is dropped.
        LSSpUtil.remove("def_room_uid");
        LSSpUtil.put("key_normal_blue", "{\"lock\":0,\"keyNormal\":[]}");
        assertEquals("[服务, 我的]", tabs(Robolectric.buildActivity(MainActivity.class, main).setup().get()));
    }

    @Test
    public void upgradeResetsTheLogin() {
        // One below the installed version code, so start-up sees an upgrade. It clears the login
        // flag and goes to login even though the user was logged in.
        LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode() - 1);
        LSSpUtil.put("sp_islogin", true);
        Intent login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(false, LSSpUtil.get("sp_islogin", true));
    }

    /**
     * Joins the radio buttons' titles in order, as "[a, b]". The looper is idled first so tabs
     * added by posted work are present.
     */
    private static String tabs(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = main.findViewById(R.id.radio_group);
        StringBuilder titles = new StringBuilder("[");
        for (int i = 0; i < group.getChildCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((RadioButton) group.getChildAt(i)).getText());
        }
        return titles.append("]").toString();
    }
}

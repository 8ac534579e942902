/*
 * Starts the backend, then runs the app from SplashActivity and walks through up to five screens,
 * printing each one's class name and visible texts. On WelcomeActivity it presses skip, then
 * advances the clock two seconds and builds the next screen from the intent the current one
 * started, stopping early when none was started.
 */
package com.brimetix.littlesnail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.login.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of README (not part of the test run): starts the backend stand-in and the MQTT
 * broker on 127.0.0.1, then the app as its manifest declares it, under Robolectric, and prints each screen reached with its visible texts. On the guide pages
 * it presses "skip" as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The backend is left running when the walk ends.
        System.out.println("backend stand-in at " + TestApp.startBackend().getBaseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five screens at most, so screens that keep starting one another cannot loop forever.
        for (int i = 0; i < 5; i++) {
            print(screen);
            if (screen instanceof WelcomeActivity) {
                screen.findViewById(R.id.tv_jump).performClick();
            }
            // Two seconds of looper time let delayed navigation, such as a splash timer, fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Built with the started intent so the next screen receives its extras.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.append("\n   ").append(text.getText());
            } else if (text.getHint() != null) {
                texts.append("\n   [").append(text.getHint()).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

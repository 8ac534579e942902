/*
 * Static helpers for the call screens. One trims a SIP address down to its user part for display.
 * The other two turn raw key codes into actions: Back sends the user to the home screen, and the
 * volume keys step the call volume. Each key helper returns whether it consumed the key.
 */
package org.linphone.zgphone.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Helpers for the phone screens: SIP address text and the back / volume keys.
 */
public final class LinphoneUtils {

	/**
	 * Holds only static methods, so it cannot be instantiated from outside.
	 */
	private LinphoneUtils() {
	}

	/**
	 * The user part of a SIP address: "sip:1001@host" gives "1001". Text without "sip:" or "@" is
	 * returned as it is.
	 */
	public static String getDisplayableUsernameFromAddress(String sipAddress) {
		String username = sipAddress;
		// Only the exact lower-case "sip:" prefix is cut, and sipAddress must not be null. For
		// example, "1001@host" gives "1001" and "@host" gives an empty string.
		if (username.startsWith("sip:")) {
			username = username.substring(4);
		}
		int at = username.indexOf('@');
		if (at >= 0) {
			username = username.substring(0, at);
		}
		return username;
	}

	/**
	 * A first press of Back shows the home screen and leaves the activity running (the call goes
	 * on). Returns whether the key was handled.
	 */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
		// Only a Back press with a repeat count of 0 counts. The activity is not finished, so it
		// stays in its task behind the home screen.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
			return false;
		}
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(home);
		return true;
	}

	/**
	 * The volume keys change the call volume while the phone is started. Returns whether the key
	 * was handled.
	 */
	public static boolean onKeyVolumeAdjust(int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		LinphoneManager manager = LinphoneManager.getInstance();
		if (manager == null) {
			return false;
		}
		// Up steps the volume by +1 and down by -1. With no manager, the key is reported as not
		// handled.
		manager.adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
		return true;
	}
}

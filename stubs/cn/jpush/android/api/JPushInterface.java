/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android SDK (not served by any
 * registry): the push service's API. It contacts no server; it keeps in memory what the service
 * would hold for this device (registration id, alias, tags, whether push is stopped), which
 * currentAlias() and currentTags() let a test read. Alias and tag operations take effect at once;
 * their results, which the real SDK reports to a JPushMessageReceiver, are not reported.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	private static String registrationId = "";
	private static String alias;
	private static final Set<String> tags = new LinkedHashSet<>();
	private static boolean pushStopped;

	/** Starts the service; the first start gives the device its registration id. */
	public static synchronized void init(Context context) {
		// Only the first init draws an id, and later inits keep it; the SDK instead gets the id
		// from registering with the JPush service.
		if (registrationId.isEmpty()) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static synchronized String getRegistrationID(Context context) {
		return registrationId;
	}

	public static synchronized void setAlias(Context context, int sequence, String newAlias) {
		alias = newAlias;
	}

	public static synchronized void deleteAlias(Context context, int sequence) {
		alias = null;
	}

	/** Replaces all tags of the device. */
	public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
		tags.clear();
		tags.addAll(newTags);
	}

	public static synchronized void cleanTags(Context context, int sequence) {
		tags.clear();
	}

	public static synchronized void stopPush(Context context) {
		pushStopped = true;
	}

	public static synchronized void resumePush(Context context) {
		pushStopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return pushStopped;
	}

	/** Tells the service the user opened the notification msgId that came through the vendor channel whichPushSDK. */
	public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
		// Only logs here; the SDK reports the opening to the JPush service.
		Log.i(TAG, "notification opened: " + msgId + " channel " + whichPushSDK);
	}

	/* Inspection of the simulated service (not part of the SDK) */

	/** The alias set for this device, or null. */
	public static synchronized String currentAlias() {
		return alias;
	}

	/** The tags set for this device (a copy). */
	public static synchronized Set<String> currentTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
	}
}

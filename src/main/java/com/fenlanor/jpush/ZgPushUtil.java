/*
 * Static wrapper over JPushInterface. Each alias and tag call draws a fresh number from one shared
 * counter as its sequence, so its asynchronous result can be matched to the request. The remaining
 * calls pass straight through, and getInfo only logs the device's state.
 */
package com.fenlanor.jpush;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's calls into JPush: start the service, bind the device to the user (alias = phone
 * number) and to the user's projects (tags) after login, drop both at logout, and stop or resume
 * the push.
 */
public class ZgPushUtil {
	private static final String TAG = "ZgPushUtil";

	/** Each alias or tag operation gets its own sequence number, as JPush asks. */
	private static int sequence;

	/**
	 * synchronized so that concurrent callers never get the same number. The counter starts at 0,
	 * so the first call returns 1, and it lives only in memory, so numbering restarts with each
	 * process.
	 */
	private static synchronized int nextSequence() {
		return ++sequence;
	}

	/** Starts the push service; called once when the app starts. */
	public static void init(Context context) {
		JPushInterface.init(context);
	}

	public static void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, nextSequence(), alias);
	}

	public static void deleteAlias(Context context) {
		JPushInterface.deleteAlias(context, nextSequence());
	}

	/** Replaces the device's tags with these. */
	public static void setTags(Context context, String[] tags) {
		// LinkedHashSet drops duplicate tags while keeping their order. A null array throws
		// NullPointerException in Arrays.asList.
		JPushInterface.setTags(context, nextSequence(), new LinkedHashSet<>(Arrays.asList(tags)));
	}

	public static void cleanTags(Context context) {
		JPushInterface.cleanTags(context, nextSequence());
	}

	public static void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}

	public static void resumePush(Context context) {
		JPushInterface.resumePush(context);
	}

	/** Logs the device's registration id and whether push is stopped. */
	public static void getInfo(Context context) {
		Log.i(TAG, "registrationId: " + JPushInterface.getRegistrationID(context)
				+ "   pushStopped: " + JPushInterface.isPushStopped(context));
	}
}

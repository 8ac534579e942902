/*
 * Stand-in for org.linphone.mediastream.Log of the linphone Android SDK (not served by any
 * registry): the SDK's static logger. The arguments are joined into one message and written to
 * logcat under the tag "Linphone"; a Throwable argument is logged with its stack trace.
 */
package org.linphone.mediastream;

public final class Log {
	private static final String TAG = "Linphone";

	private Log() {
	}

	public static void i(Object... objects) {
		android.util.Log.i(TAG, toMessage(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(TAG, toMessage(objects), findThrowable(objects));
	}

	private static String toMessage(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		return sb.toString();
	}

	private static Throwable findThrowable(Object... objects) {
		for (Object o : objects) {
			if (o instanceof Throwable) {
				return (Throwable) o;
			}
		}
		return null;
	}
}

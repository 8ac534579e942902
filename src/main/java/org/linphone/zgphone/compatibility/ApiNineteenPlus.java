/*
 * Schedules an alarm with setExact from API 19, falling back to set on older releases.
 */
package org.linphone.zgphone.compatibility;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(19)
public class ApiNineteenPlus {

	/* AlarmManager */
	public static void scheduleAlarm(AlarmManager am, int alarmType, long triggerAtMillis, PendingIntent operation) {
		// From API 19, set may be batched and delayed, so setExact keeps the requested trigger
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// setExact requires API19
			am.setExact(alarmType, triggerAtMillis, operation);
		} else {
			am.set(alarmType, triggerAtMillis, operation);
		}
	}

}

/*
 * Schedules a one-shot alarm through AlarmManager.set, the path Compatibility takes below API 19.
 */
package org.linphone.zgphone.compatibility;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;

@TargetApi(11)
public class ApiElevenPlus {

	/* AlarmManager */
	public static void scheduleAlarm(AlarmManager am, int alarmType, long triggerAtMillis, PendingIntent operation) {
		am.set(alarmType, triggerAtMillis, operation);
	}
}

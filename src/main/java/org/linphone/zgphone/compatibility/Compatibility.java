/*
 * Chooses how to schedule an alarm by SDK level: the exact path in ApiNineteenPlus from API 19,
 * otherwise ApiElevenPlus's plain set.
 */
package org.linphone.zgphone.compatibility;

import android.app.AlarmManager;
import android.app.PendingIntent;

import org.linphone.mediastream.Version;

public class Compatibility {

	/* AlarmManager */
	public static void scheduleAlarm(AlarmManager am, int alarmType, long triggerAtMillis, PendingIntent operation) {
		if (Version.sdkAboveOrEqual(19)) {
			ApiNineteenPlus.scheduleAlarm(am, alarmType, triggerAtMillis, operation);
		} else {
			ApiElevenPlus.scheduleAlarm(am, alarmType, triggerAtMillis, operation);
		}
	}

}

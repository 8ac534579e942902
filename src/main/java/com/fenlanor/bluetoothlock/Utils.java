/*
 * Static helpers shared across the app: they read and write strings in the default
 * SharedPreferences, convert between second-based Unix timestamps and formatted local dates,
 * reshape a dotted lock version into JSON, and request one runtime permission. Most timestamp
 * helpers take seconds and multiply by 1000 before building a Date. getHourFromTime and
 * getDayFromTime take milliseconds directly. Formatting uses the device's default time zone, so
 * the same timestamp prints differently on devices set to different zones.
 */
package com.fenlanor.bluetoothlock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	// 向sp中写入字符串
	public static void putStr(Context context, String name, String str) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(name, str);
		// apply() writes to disk asynchronously, but the in-memory value changes at once, so a
		// getStr call right after this already sees the new string.
		editor.apply();
	}

	// 从sp中读取字符串
	public static String getStr(Context context, String name) {
		// A null context returns the same empty default as a missing key, so callers cannot tell
		// an unset value from an absent context.
		if (context != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			return prefs.getString(name, "");
		}
		return "";
	}

	// 时间戳转换成字符窜
	public static String stampToDate(String s) {
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The input is seconds, not milliseconds. A non-numeric or null string throws
		// NumberFormatException out of this method, while the two variants below catch it and
		// return "". For example, "1" becomes 1000 ms, which prints "1970-01-01 00:00:01" in UTC.
		long lt = new Long(s);
		Date date = new Date(lt * 1000);
		res = simpleDateFormat.format(date);
		return res;
	}

	// 时间戳转换成字符窜
	public static String stampToDate_noseconds(String s) {
		String res = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long lt = new Long(s);
			Date date = new Date(lt * 1000);
			res = simpleDateFormat.format(date);
			return res;
		} catch (Exception e) {
			return res;
		}
	}

	// 时间戳转换成字符窜
	public static String stampToDate_notime(String s) {
		String res = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long lt = new Long(s);
			Date date = new Date(lt * 1000);
			res = simpleDateFormat.format(date);
			return res;
		} catch (Exception e) {
			return res;
		}
	}

	// 日期转换成时间戳
	public static String stampToNow() {
		Date mydate = new Date();
		long date1 = mydate.getTime();
		// Integer division truncates to whole seconds, which matches the unit the stampToDate
		// helpers expect. For example, 1699 ms becomes "1".
		String nowdate = date1 / 1000 + "";
		return nowdate;
	}

	// 日期转换成时间戳
	public static String stampToCalendar(Calendar calendar) {
		long timeInMillis = calendar.getTimeInMillis();
		// The result is truncated to seconds in the same way as stampToNow, so a Calendar that
		// went through this and stampToDate loses its milliseconds.
		return timeInMillis / 1000 + "";
	}

	public static String stampTofromatDatemes(long times) {
		String time = "";
		// The argument is in seconds and is scaled here to milliseconds, so that it compares with
		// currentTimeMillis.
		times = times * 1000;
		// 按本地日历的天数相差判断今天、昨天，跨月也对
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		// Both instants are shifted by the local zone offset before the integer division by a
		// day's milliseconds, so the result counts local calendar days rather than elapsed 24-hour
		// spans. For example, 23:30 yesterday and 00:10 today give 1, even though they are 40
		// minutes apart. A future timestamp gives a negative value, which falls to the last
		// branch.
		long chazhi = (now + zone.getOffset(now)) / 86400000L - (times + zone.getOffset(times)) / 86400000L;
		if (chazhi == 0) {
			time = "";
		} else if (chazhi == 1) {
			time = "";
		} else {
			Date date = new Date(times);
			SimpleDateFormat format = new SimpleDateFormat("");
			time = format.format(date);
		}
		return time;

	}

	/**
	 * Unlike stampTofromatDatemes, this takes milliseconds, not seconds.
	 */
	public static String getHourFromTime(long times) {
		Date date = new Date(times);
		SimpleDateFormat format = new SimpleDateFormat("");
		String time = format.format(date);
		return time;
	}

	public static String getDayFromTime(long times) {
		Date date = new Date(times);
		// "dd" gives the two-digit day of the month in the default zone. For example, the 5th
		// prints as "05".
		SimpleDateFormat format = new SimpleDateFormat("dd");
		String time = format.format(date);
		return time;
	}

	/**
	 * 格式化锁版本号
	 *
	 * @param lockVersion 锁版本号
	 * @return String
	 */
	public static String fromatLockVersion(String lockVersion) {

		// A string with no dot is returned unchanged.
		if (lockVersion.contains(".")) {

			try {
				// split takes a regex, so the dot must be escaped. "5.3.2.1.1" yields five parts
				// that map in order to protocolType, protocolVersion, scene, groupId and orgId.
				// Extra parts beyond the fifth are ignored.
				String[] versionArr = lockVersion.split("\\.");

				JSONObject lockVersionJson = new JSONObject();
				lockVersionJson.put("protocolType", versionArr[0]);
				lockVersionJson.put("protocolVersion", versionArr[1]);
				lockVersionJson.put("scene", versionArr[2]);
				lockVersionJson.put("groupId", versionArr[3]);
				lockVersionJson.put("orgId", versionArr[4]);

				// This is reached only after all five puts succeed. With fewer than five parts,
				// the index exception is caught and the original dotted string is returned.
				lockVersion = lockVersionJson.toString();

			} catch (JSONException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}

		return lockVersion;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean requestPermission(String permission, Activity activity, int requestCode) {

		// The method returns true only when the permission is already granted. It returns false
		// both when a rationale should be shown, in which case no request is made, and when a
		// request has just been issued, whose outcome arrives later in the activity's permission
		// result callback.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return false;
			} else {
				activity.requestPermissions(new String[]{permission}, requestCode);
			}

			return false;
		}
		return true;
	}

}

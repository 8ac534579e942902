/*
 * Stand-in for org.linphone.mediastream.Version of the linphone Android SDK (not served by any
 * registry): answers questions about the device the SDK runs on, from android.os.Build.
 */
package org.linphone.mediastream;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public final class Version {

	private Version() {
	}

	public static List<String> getCpuAbis() {
		return Arrays.asList(Build.SUPPORTED_ABIS);
	}

	public static boolean sdkAboveOrEqual(int value) {
		return Build.VERSION.SDK_INT >= value;
	}
}

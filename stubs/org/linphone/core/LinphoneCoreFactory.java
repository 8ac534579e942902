/*
 * Stand-in for org.linphone.core.LinphoneCoreFactory of the linphone Android SDK (not served by
 * any registry): creates the SIP core and its value objects, and holds the SDK's log settings.
 */
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactory {
	private static LinphoneCoreFactory instance;

	private String logCollectionPath;
	private boolean logCollectionEnabled;
	private boolean debugEnabled;
	private String debugTag;

	public static synchronized LinphoneCoreFactory instance() {
		if (instance == null) {
			instance = new LinphoneCoreFactory();
		}
		return instance;
	}

	/**
	 * This stub only stores these log and debug settings; the SDK uses them to collect and print
	 * its own logs.
	 */
	public void setLogCollectionPath(String path) {
		logCollectionPath = path;
	}

	public void enableLogCollection(boolean enable) {
		logCollectionEnabled = enable;
	}

	public void setDebugMode(boolean enable, String tag) {
		debugEnabled = enable;
		debugTag = tag;
	}

	public LinphoneCore createLinphoneCore(Context context) {
		return new LinphoneCore(context);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		return new LinphoneAddress(address);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
		return new LinphoneAuthInfo(username, userid, passwd, ha1, realm, domain);
	}
}

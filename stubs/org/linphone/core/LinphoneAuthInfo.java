/*
 * Stand-in for org.linphone.core.LinphoneAuthInfo of the linphone Android SDK (not served by any
 * registry): the credentials of one SIP account, kept by the core next to its proxy config.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
	final String username;
	final String userId;
	final String password;
	final String ha1;
	final String realm;
	final String domain;

	LinphoneAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
		this.username = username;
		this.userId = userId;
		this.password = password;
		this.ha1 = ha1;
		this.realm = realm;
		this.domain = domain;
	}
}

/*
 * Stand-in for org.linphone.core.LinphoneProxyConfig of the linphone Android SDK (not served by
 * any registry): one SIP account's identity and registrar. The core registers it when it is added
 * with registration enabled; isRegistered() tells whether the registrar answered with OK.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
	private final LinphoneAddress address;
	final String proxy;
	final String route;
	final boolean registerEnabled;
	boolean registered;
	String dialPrefix;
	int avpfRRInterval;

	LinphoneProxyConfig(LinphoneAddress address, String proxy, String route, boolean registerEnabled) {
		this.address = address;
		this.proxy = proxy;
		this.route = route;
		this.registerEnabled = registerEnabled;
	}

	public LinphoneAddress getAddress() {
		return address;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Dial prefix and AVPF interval are only stored here; the SDK applies them to calls and RTCP.
	 */
	public void setDialPrefix(String prefix) {
		dialPrefix = prefix;
	}

	public void setAvpfRRInterval(int interval) {
		avpfRRInterval = interval;
	}
}

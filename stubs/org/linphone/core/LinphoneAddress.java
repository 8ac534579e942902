/*
 * Stand-in for org.linphone.core.LinphoneAddress of the linphone Android SDK (not served by any
 * registry): a SIP address such as "sip:user@host:port" or "\"Name\" <sip:user@host>", as parsed
 * by LinphoneCoreFactory.createLinphoneAddress.
 */
package org.linphone.core;

public class LinphoneAddress {

	public enum TransportType {
		LinphoneTransportUdp("udp");

		private final String param;

		TransportType(String param) {
			this.param = param;
		}
	}

	private String displayName;
	private final String userName;
	private final String domain;
	private final int port;
	private TransportType transport;

	/**
	 * Parses the address; throws when it does not start with "sip:" or has no host.
	 */
	LinphoneAddress(String address) throws LinphoneCoreException {
		String uri = address.trim();
		int open = uri.indexOf('<');
		if (open >= 0 && uri.endsWith(">")) {
			String name = uri.substring(0, open).trim();
			if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
				name = name.substring(1, name.length() - 1);
			}
			displayName = name.isEmpty() ? null : name;
			uri = uri.substring(open + 1, uri.length() - 1);
		}
		if (!uri.startsWith("sip:")) {
			throw new LinphoneCoreException("Cannot parse address " + address);
		}
		String rest = uri.substring(4);
		String[] params = rest.split(";");
		String hostPart = params[0];
		int at = hostPart.lastIndexOf('@');
		userName = at >= 0 ? hostPart.substring(0, at) : null;
		hostPart = hostPart.substring(at + 1);
		int colon = hostPart.indexOf(':');
		try {
			port = colon >= 0 ? Integer.parseInt(hostPart.substring(colon + 1)) : 0;
		} catch (NumberFormatException e) {
			throw new LinphoneCoreException("Cannot parse address " + address);
		}
		domain = colon >= 0 ? hostPart.substring(0, colon) : hostPart;
		if (domain.isEmpty()) {
			throw new LinphoneCoreException("Cannot parse address " + address);
		}
		for (int i = 1; i < params.length; i++) {
			for (TransportType t : TransportType.values()) {
				if (params[i].equalsIgnoreCase("transport=" + t.param)) {
					transport = t;
				}
			}
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void setTransport(TransportType transport) {
		this.transport = transport;
	}

	public String asStringUriOnly() {
		StringBuilder sb = new StringBuilder("sip:");
		if (userName != null) {
			sb.append(userName).append('@');
		}
		sb.append(domain);
		if (port > 0) {
			sb.append(':').append(port);
		}
		if (transport != null) {
			sb.append(";transport=").append(transport.param);
		}
		return sb.toString();
	}

	public String asString() {
		if (displayName == null) {
			return asStringUriOnly();
		}
		return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
	}

	@Override
	public String toString() {
		return asString();
	}
}

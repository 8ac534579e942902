/*
 * Singleton settings facade for the phone. Account queries and deletions index into the running
 * core's proxy-config array and give null, 0 or nothing when the core is absent or the index is
 * out of range. The debug flag lives in a private preferences file and is also passed to the core
 * factory. AccountBuilder gathers one SIP account, and saveNewAccount turns it into credentials
 * plus a proxy config made default. setContext must be called before the debug methods.
 */
package org.linphone.zgphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The phone settings. The SIP accounts are the proxy configs (with their credentials) of the
 * running core; account n is the core's n-th proxy config. The debug switch is kept in
 * SharedPreferences.
 */
public class LinphonePreferences {
	private static final String PREFS_NAME = "zgphone_preferences";
	private static final String KEY_DEBUG = "debug";
	private static LinphonePreferences instance;

	/**
	 * Read only by getPrefs, so it must be set before isDebugEnabled or setDebugEnabled is called.
	 */
	private Context mContext;

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	private LinphonePreferences() {
	}

	public void setContext(Context c) {
		mContext = c;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private LinphoneCore getLc() {
		return LinphoneManager.getLcIfManagerNotDestroyedOrNull();
	}

	public boolean isDebugEnabled() {
		return getPrefs().getBoolean(KEY_DEBUG, false);
	}

	/** Also switches the core's debug logs. */
	public void setDebugEnabled(boolean enabled) {
		getPrefs().edit().putBoolean(KEY_DEBUG, enabled).apply();
		// The stored flag only records the choice; the core's logging changes through this factory
		// call.
		LinphoneCoreFactory.instance().setDebugMode(enabled, "zgphone");
	}

	/* Accounts */

	private LinphoneProxyConfig getProxyConfig(int n) {
		LinphoneCore lc = getLc();
		if (lc == null) {
			return null;
		}
		// Indices follow the order of the core's list, so deleting account 0 shifts every later
		// account down by one.
		LinphoneProxyConfig[] prxCfgs = lc.getProxyConfigList();
		if (n < 0 || n >= prxCfgs.length) {
			return null;
		}
		return prxCfgs[n];
	}

	/** 0 while the core is not running. */
	public int getAccountCount() {
		LinphoneCore lc = getLc();
		if (lc == null) {
			return 0;
		}
		return lc.getProxyConfigList().length;
	}

	/** The user name of account n, or null when there is no such account. */
	public String getAccountUsername(int n) {
		LinphoneProxyConfig prxCfg = getProxyConfig(n);
		// The user name comes from the proxy config's identity address, not from the stored
		// credentials.
		return prxCfg == null ? null : prxCfg.getAddress().getUserName();
	}

	/** Removes account n with its credentials; nothing happens when there is no such account. */
	public void deleteAccount(int n) {
		LinphoneProxyConfig prxCfg = getProxyConfig(n);
		if (prxCfg == null) {
			return;
		}
		LinphoneCore lc = getLc();
		LinphoneAddress addr = prxCfg.getAddress();
		// The credentials are looked up by the identity's user name and domain with no realm. This
		// matches how saveNewAccount stores them.
		LinphoneAuthInfo authInfo = lc.findAuthInfo(addr.getUserName(), null, addr.getDomain());
		if (authInfo != null) {
			lc.removeAuthInfo(authInfo);
		}
		// The auth info goes first and the proxy config second. A missing auth info does not stop
		// the proxy config from being removed.
		lc.removeProxyConfig(prxCfg);
	}

	/**
	 * Collects one SIP account and adds it to the core with saveNewAccount. The proxy defaults to
	 * the domain.
	 */
	public static class AccountBuilder {
		private final LinphoneCore lc;
		private String tempUsername;
		private String tempDisplayName;
		private String tempUserId;
		private String tempPassword;
		private String tempHa1;
		private String tempDomain;
		private String tempProxy;
		private String tempPrefix;
		private boolean tempOutboundProxy;
		/**
		 * Stays 0 unless set, and only positive values are applied, so 0 leaves the proxy config's
		 * own AVPF interval.
		 */
		private int tempAvpfRRInterval;
		private LinphoneAddress.TransportType tempTransport;

		public AccountBuilder(LinphoneCore lc) {
			this.lc = lc;
		}

		public AccountBuilder setUsername(String username) {
			tempUsername = username;
			return this;
		}

		public AccountBuilder setDisplayName(String displayName) {
			tempDisplayName = displayName;
			return this;
		}

		public AccountBuilder setUserId(String userId) {
			tempUserId = userId;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			tempPassword = password;
			return this;
		}

		public AccountBuilder setHa1(String ha1) {
			tempHa1 = ha1;
			return this;
		}

		public AccountBuilder setDomain(String domain) {
			tempDomain = domain;
			return this;
		}

		public AccountBuilder setProxy(String proxy) {
			tempProxy = proxy;
			return this;
		}

		public AccountBuilder setPrefix(String prefix) {
			tempPrefix = prefix;
			return this;
		}

		/** The proxy is also used as the route for every request. */
		public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
			tempOutboundProxy = enabled;
			return this;
		}

		public AccountBuilder setAvpfRRInterval(int interval) {
			tempAvpfRRInterval = interval;
			return this;
		}

		public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
			tempTransport = transport;
			return this;
		}

		/**
		 * Adds the account to the core as its default account. With sendEnabled the core registers
		 * it at the proxy; the result arrives as a registrationState event.
		 */
		public void saveNewAccount(boolean sendEnabled) throws LinphoneCoreException {
			LinphoneCoreFactory factory = LinphoneCoreFactory.instance();
			// The identity is sip:user@domain, so user 1001 and domain d give sip:1001@d. A null
			// user name or domain is concatenated as the text "null".
			LinphoneAddress identityAddr = factory.createLinphoneAddress("sip:" + tempUsername + "@" + tempDomain);
			if (tempDisplayName != null && !tempDisplayName.isEmpty()) {
				identityAddr.setDisplayName(tempDisplayName);
			}

			// A null or empty proxy falls back to the domain, so with only a domain set, the proxy
			// is sip: plus that domain.
			String proxy = tempProxy == null || tempProxy.isEmpty() ? tempDomain : tempProxy;
			// The scheme is added only when missing, so both "host:5060" and "sip:host:5060" end
			// up as "sip:host:5060".
			if (!proxy.startsWith("sip:")) {
				proxy = "sip:" + proxy;
			}
			LinphoneAddress proxyAddr = factory.createLinphoneAddress(proxy);
			if (tempTransport != null) {
				proxyAddr.setTransport(tempTransport);
			}
			// asStringUriOnly drops any display name, so the route is a bare URI, and null means
			// no route is set.
			String route = tempOutboundProxy ? proxyAddr.asStringUriOnly() : null;

			LinphoneProxyConfig prxCfg = lc.createProxyConfig(identityAddr.asString(), proxyAddr.asStringUriOnly(),
					route, sendEnabled);
			if (tempPrefix != null) {
				prxCfg.setDialPrefix(tempPrefix);
			}
			if (tempAvpfRRInterval > 0) {
				prxCfg.setAvpfRRInterval(tempAvpfRRInterval);
			}

			// The realm is null and the domain is taken from the identity, which is what
			// deleteAccount's lookup depends on.
			LinphoneAuthInfo authInfo = factory.createAuthInfo(tempUsername, tempUserId, tempPassword, tempHa1, null,
					identityAddr.getDomain());
			// The credentials are added before the proxy config, so they are already present when
			// the core starts registering it.
			lc.addAuthInfo(authInfo);
			lc.addProxyConfig(prxCfg);
			// Every saved account becomes the default, replacing the previous default without
			// removing it.
			lc.setDefaultProxyConfig(prxCfg);
		}
	}
}

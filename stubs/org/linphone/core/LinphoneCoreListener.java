/*
 * Stand-in for org.linphone.core.LinphoneCoreListener of the linphone Android SDK (not served by
 * any registry): the events the SIP core reports to its listeners, on the main looper.
 */
package org.linphone.core;

public interface LinphoneCoreListener {

	void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message);

	void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf);

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

	void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

	void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage);
}

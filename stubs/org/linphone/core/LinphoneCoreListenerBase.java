/*
 * Stand-in for org.linphone.core.LinphoneCoreListenerBase of the linphone Android SDK (not served
 * by any registry): a LinphoneCoreListener that ignores every event, to be subclassed.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {

	public void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {
	}

	public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
	}

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
	}

	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
	}
}

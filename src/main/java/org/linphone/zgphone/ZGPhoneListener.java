/*
 * A plain class rather than an interface, so a screen overrides only the hooks it uses. remove is
 * a public flag that the forwarder reads, in place of an unregister call.
 */
package org.linphone.zgphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Receives the phone events ZGPhoneManager2 forwards from the Linphone core. Every callback does
 * nothing here; a screen overrides the ones it needs. Setting remove stops the forwarding.
 */
public class ZGPhoneListener {

	/** Set by the screen when it goes away; ZGPhoneManager2 then forwards no more events to it. */
	public boolean remove;

	/** The core is started; the account can be set now. */
	public void onServiceReady() {
	}

	public void registrationState(LinphoneCore.RegistrationState state) {
	}

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	public void configuringStatus(LinphoneCore.RemoteProvisioningState state) {
	}

	public void dtmfReceived(int dtmf) {
	}
}

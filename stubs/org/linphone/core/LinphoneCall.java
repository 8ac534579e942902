/*
 * Stand-in for org.linphone.core.LinphoneCall of the linphone Android SDK (not served by any
 * registry): one SIP call. Its state moves as LinphoneCore reports callState to its listeners.
 */
package org.linphone.core;

public class LinphoneCall {

	public enum State {
		Idle,
		IncomingReceived,
		OutgoingInit,
		OutgoingProgress,
		OutgoingRinging,
		Connected,
		StreamsRunning,
		Error,
		CallEnd,
		Released
	}

	final boolean incoming;
	private final LinphoneCallParams params;
	/** The core's own view of the call; listeners hear of each step later, on the main looper. */
	State state = State.Idle;
	private ErrorInfo errorInfo = new ErrorInfo(Reason.None);

	LinphoneCall(boolean incoming, boolean videoEnabled) {
		this.incoming = incoming;
		this.params = new LinphoneCallParams(videoEnabled);
	}

	void setReason(Reason reason) {
		errorInfo = new ErrorInfo(reason);
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public LinphoneCallParams getCurrentParams() {
		return params;
	}
}

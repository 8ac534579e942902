/*
 * Stand-in for org.linphone.core.ErrorInfo of the linphone Android SDK (not served by any
 * registry): the error details of a call, here only its Reason.
 */
package org.linphone.core;

public class ErrorInfo {
	private final Reason reason;

	ErrorInfo(Reason reason) {
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}

/*
 * Stand-in for org.linphone.core.Reason of the linphone Android SDK (not served by any registry):
 * why a call ended or failed.
 */
package org.linphone.core;

/**
 * The SDK defines many more reasons than these three.
 */
public enum Reason {
	None,
	Declined,
	Busy
}

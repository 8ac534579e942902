/*
 * Stand-in for org.linphone.core.OnlineStatus of the linphone Android SDK (not served by any
 * registry): the presence status the core publishes for the user.
 */
package org.linphone.core;

/**
 * Only three of the SDK's many statuses exist here.
 */
public enum OnlineStatus {
	Offline,
	Online,
	OnThePhone
}

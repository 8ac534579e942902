/*
 * Stand-in for org.linphone.core.LinphoneCoreException of the linphone Android SDK (not served by
 * any registry): the checked exception the SIP core throws when an operation fails.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String detailMessage) {
		super(detailMessage);
	}
}

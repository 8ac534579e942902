/*
 * Stand-in for org.linphone.core.LinphoneCallParams of the linphone Android SDK (not served by
 * any registry): the parameters a call runs with, here only whether it carries video.
 */
package org.linphone.core;

public class LinphoneCallParams {
	private final boolean videoEnabled;

	LinphoneCallParams(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public boolean getVideoEnabled() {
		return videoEnabled;
	}
}

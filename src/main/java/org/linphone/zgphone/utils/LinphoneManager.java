/*
 * Process-wide holder of the Linphone core and the audio service. createAndStart builds the
 * singleton around the application context and a video-enabled core. Callers then use getLc, or
 * the null-tolerant getLcIfManagerNotDestroyedOrNull. Shutdown is destroyLinphoneCore on the
 * instance followed by destroy. The presence and speaker methods act only when a core exists,
 * while newOutgoingCall uses mLc directly.
 */
package org.linphone.zgphone.utils;

import android.content.Context;
import android.media.AudioManager;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.OnlineStatus;
import org.linphone.mediastream.Log;
import org.linphone.zgphone.ui.AddressText;

/**
 * Owns the one Linphone core of the process: creates it in createAndStart, hands it out through
 * getLc, and destroys it in destroyLinphoneCore. Also sets the presence status, the audio route and
 * places outgoing calls.
 */
public class LinphoneManager {
	/**
	 * Null before createAndStart and after destroy.
	 */
	private static LinphoneManager instance;

	private final AudioManager mAudioManager;
	private LinphoneCore mLc;

	private LinphoneManager(Context c) {
		mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Creates the manager and starts the core with video on. A manager that already exists is kept
	 * with its core.
	 */
	public static synchronized void createAndStart(Context c) {
		if (instance != null) {
			return;
		}
		// The application context is kept, so this manager, which lives as long as the process,
		// holds no Activity.
		Context context = c.getApplicationContext();
		instance = new LinphoneManager(context);
		instance.mLc = LinphoneCoreFactory.instance().createLinphoneCore(context);
		instance.mLc.enableVideo(true, true);
	}

	/** Drops the manager; destroyLinphoneCore is called first to stop its core. */
	public static synchronized void destroy() {
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static synchronized LinphoneCore getLc() {
		// Unlike getLcIfManagerNotDestroyedOrNull, this dereferences instance, so it is only for
		// code that runs after createAndStart.
		return getInstance().mLc;
	}

	/** The core, or null when the manager was never started or is destroyed. */
	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	public void destroyLinphoneCore() {
		if (mLc != null) {
			mLc.destroy();
			// Nulling mLc turns the presence and speaker methods below into no-ops instead of
			// calls on a destroyed core.
			mLc = null;
		}
	}

	public void changeStatusToOnline() {
		setPresence(OnlineStatus.Online);
	}

	public void changeStatusToOnThePhone() {
		setPresence(OnlineStatus.OnThePhone);
	}

	public void changeStatusToOffline() {
		setPresence(OnlineStatus.Offline);
	}

	private void setPresence(OnlineStatus status) {
		if (mLc != null) {
			mLc.setPresenceInfo(0, null, status);
		}
	}

	public void routeAudioToSpeaker() {
		if (mLc != null) {
			mLc.enableSpeaker(true);
		}
	}

	public void routeAudioToReceiver() {
		if (mLc != null) {
			mLc.enableSpeaker(false);
		}
	}

	/** Calls the number or SIP address typed in the AddressText. */
	public void newOutgoingCall(AddressText address) {
		String to = address.getText().toString();
		Log.i("Calling ", to);
		mLc.invite(to);
	}

	/** One volume step up (positive) or down on the call stream, showing the system volume UI. */
	void adjustVolume(int direction) {
		// Only positive values raise the volume, so a direction of 0 lowers it one step.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				direction > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
}

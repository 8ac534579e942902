/*
 * Stand-in for org.linphone.core.LinphoneCore of the linphone Android SDK (not served by any
 * registry): the SIP and video phone. It keeps simulated state only and contacts no server:
 * - a proxy config added with registration enabled (and every such config on refreshRegisters)
 *   reports RegistrationProgress, then RegistrationOk;
 * - simulateIncomingCall() plays a call arriving from the network (IncomingReceived); acceptCall
 *   answers it (Connected, StreamsRunning); declineCall / terminateCall end it (CallEnd, Released);
 * - invite places an outgoing call (OutgoingInit, OutgoingProgress, OutgoingRinging) that the far
 *   end answers or ends through simulateRemoteAccept / simulateRemoteEnd;
 * - enableSpeaker routes the audio to the loudspeaker (AudioManager speakerphone) or back.
 * Like the real core, which reports from iterate() on the main thread, every event reaches the
 * listeners later, posted to the main looper, in the order it happened.
 */
package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

	public enum RegistrationState {
		RegistrationProgress,
		RegistrationOk,
		RegistrationCleared,
		RegistrationFailed
	}

	public enum GlobalState {
		GlobalOn
	}

	public enum RemoteProvisioningState {
		ConfiguringSkipped
	}

	private interface Event {
		void fire(LinphoneCoreListener listener);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AudioManager audioManager;
	private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
	private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
	private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
	private final List<LinphoneCall> calls = new ArrayList<>();
	private LinphoneProxyConfig defaultProxyConfig;
	private boolean speakerEnabled;
	private boolean videoCaptureEnabled;
	private boolean videoDisplayEnabled;
	private boolean useRfc2833ForDtmfs;
	private boolean useSipInfoForDtmfs;
	private OnlineStatus presenceStatus = OnlineStatus.Offline;
	private Object videoWindow;

	LinphoneCore(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// No remote provisioning is configured, then the core is up.
		post(l -> l.configuringStatus(this, RemoteProvisioningState.ConfiguringSkipped, null));
		post(l -> l.globalState(this, GlobalState.GlobalOn, "Ready"));
	}

	private void post(final Event event) {
		mainHandler.post(() -> {
			for (LinphoneCoreListener l : listeners) {
				event.fire(l);
			}
		});
	}

	private void notifyCall(final LinphoneCall call, final LinphoneCall.State state, final String message) {
		post(l -> l.callState(this, call, state, message));
	}

	public void addListener(LinphoneCoreListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LinphoneCoreListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		mainHandler.removeCallbacksAndMessages(null);
		listeners.clear();
		calls.clear();
		proxyConfigs.clear();
		authInfos.clear();
		defaultProxyConfig = null;
	}

	/* Accounts and registration */

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
			throws LinphoneCoreException {
		return new LinphoneProxyConfig(new LinphoneAddress(identity), proxy, route, enableRegister);
	}

	public void addProxyConfig(LinphoneProxyConfig cfg) {
		proxyConfigs.add(cfg);
		if (cfg.registerEnabled) {
			register(cfg);
		}
	}

	public void removeProxyConfig(final LinphoneProxyConfig cfg) {
		if (!proxyConfigs.remove(cfg)) {
			return;
		}
		if (defaultProxyConfig == cfg) {
			defaultProxyConfig = null;
		}
		if (cfg.registered) {
			cfg.registered = false;
			post(l -> l.registrationState(this, cfg, RegistrationState.RegistrationCleared, "Unregistration done"));
		}
	}

	public LinphoneProxyConfig[] getProxyConfigList() {
		return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		defaultProxyConfig = cfg;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxyConfig;
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void removeAuthInfo(LinphoneAuthInfo info) {
		authInfos.remove(info);
	}

	public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
		for (LinphoneAuthInfo info : authInfos) {
			if (username != null && username.equals(info.username)
					&& (realm == null || realm.equals(info.realm))
					&& (domain == null || domain.equals(info.domain))) {
				return info;
			}
		}
		return null;
	}

	public void refreshRegisters() {
		for (LinphoneProxyConfig cfg : proxyConfigs) {
			if (cfg.registerEnabled) {
				register(cfg);
			}
		}
	}

	/** The simulated registrar accepts every account; a config removed meanwhile is not reported. */
	private void register(final LinphoneProxyConfig cfg) {
		post(l -> l.registrationState(this, cfg, RegistrationState.RegistrationProgress, "Registration in progress"));
		mainHandler.post(() -> {
			if (!proxyConfigs.contains(cfg)) {
				return;
			}
			cfg.registered = true;
			for (LinphoneCoreListener l : listeners) {
				l.registrationState(this, cfg, RegistrationState.RegistrationOk, "Registration successful");
			}
		});
	}

	/**
	 * This stub only stores the status and ignores minutesAway and alternativeContact, while the
	 * SDK core publishes the presence to the network.
	 */
	public void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status) {
		presenceStatus = status;
	}

	/* Calls */

	public LinphoneCall invite(String destination) {
		LinphoneCall call = new LinphoneCall(false, videoCaptureEnabled || videoDisplayEnabled);
		calls.add(call);
		call.state = LinphoneCall.State.OutgoingRinging;
		notifyCall(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		notifyCall(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		notifyCall(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
		return call;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (!calls.contains(call) || call.state != LinphoneCall.State.IncomingReceived) {
			throw new LinphoneCoreException("No incoming call to accept");
		}
		startStreams(call);
	}

	public void declineCall(LinphoneCall call, Reason reason) {
		end(call, reason, "Call declined");
	}

	public void terminateCall(LinphoneCall call) {
		end(call, Reason.None, "Call terminated");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : new ArrayList<>(calls)) {
			terminateCall(call);
		}
	}

	/** The last call still running, or null. */
	public LinphoneCall getCurrentCall() {
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** This core never merges calls into a conference. */
	public boolean isInConference() {
		return false;
	}

	public void terminateConference() {
		// no conference is ever formed (see isInConference), so there is nothing to end
	}

	private void startStreams(LinphoneCall call) {
		call.state = LinphoneCall.State.StreamsRunning;
		notifyCall(call, LinphoneCall.State.Connected, "Connected");
		notifyCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
	}

	/** Ends a running call once: CallEnd (Error for an outgoing call still ringing), then Released. */
	private void end(LinphoneCall call, Reason reason, String message) {
		if (!calls.remove(call)) {
			return;
		}
		call.setReason(reason);
		if (call.state == LinphoneCall.State.OutgoingRinging && reason != Reason.None) {
			call.state = LinphoneCall.State.Error;
			notifyCall(call, LinphoneCall.State.Error, message);
		} else {
			call.state = LinphoneCall.State.CallEnd;
			notifyCall(call, LinphoneCall.State.CallEnd, message);
		}
		call.state = LinphoneCall.State.Released;
		notifyCall(call, LinphoneCall.State.Released, "Call released");
	}

	/**
	 * Only stored in this stub, as is the SIP INFO flag below; the SDK uses these flags to choose
	 * how DTMF tones are sent during a call.
	 */
	public void setUseRfc2833ForDtmfs(boolean use) {
		useRfc2833ForDtmfs = use;
	}

	public void setUseSipInfoForDtmfs(boolean use) {
		useSipInfoForDtmfs = use;
	}

	/* Media */

	public void enableSpeaker(boolean value) {
		speakerEnabled = value;
		audioManager.setSpeakerphoneOn(value);
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public void enableVideo(boolean vcapEnabled, boolean displayEnabled) {
		videoCaptureEnabled = vcapEnabled;
		videoDisplayEnabled = displayEnabled;
	}

	/** The view the remote video is drawn in, or null when none is shown. */
	public void setVideoWindow(Object window) {
		videoWindow = window;
	}

	/* Simulation of the far end (not part of the SDK) */

	/** A call arrives from the network: the listeners get IncomingReceived. */
	public LinphoneCall simulateIncomingCall() {
		LinphoneCall call = new LinphoneCall(true, videoCaptureEnabled || videoDisplayEnabled);
		calls.add(call);
		call.state = LinphoneCall.State.IncomingReceived;
		notifyCall(call, LinphoneCall.State.IncomingReceived, "Incoming call");
		return call;
	}

	/** The far end answers a call placed with invite: Connected, then StreamsRunning. */
	public void simulateRemoteAccept(LinphoneCall call) {
		if (!calls.contains(call) || call.state != LinphoneCall.State.OutgoingRinging) {
			throw new IllegalStateException("No outgoing call ringing");
		}
		startStreams(call);
	}

	/**
	 * The far end ends the call with the given reason: CallEnd, or Error when it refuses an outgoing
	 * call that was still ringing (e.g. Reason.Busy), then Released.
	 */
	public void simulateRemoteEnd(LinphoneCall call, Reason reason) {
		end(call, reason, "Call ended by the remote party");
	}
}

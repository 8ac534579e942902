/*
 * Wraps the Linphone core in a lazily created singleton that an activity starts, gives a SIP
 * account, and tears down. startPhoneService must run first. It stores the context, sets up
 * logging, and starts LinphoneManager. It then attaches a core listener that forwards configuring,
 * DTMF, call and registration events to a ZGPhoneListener, and reports readiness. The setUserInfo
 * variants save an account through saveCreatedAccount, but only while a core exists. Speaker and
 * hang-up controls act on the running core, onResume refreshes registration, and onDestroy
 * detaches the listener, removes accounts and destroys the core.
 */
package org.linphone.zgphone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.Version;
import org.linphone.zgphone.utils.LinphoneManager;
import org.linphone.zgphone.utils.LinphonePreferences;
import org.linphone.zgphone.utils.LinphoneUtils;

public class ZGPhoneManager2{

	private boolean isSpeakerEnabled = false;
	/**
	 * Kept so that onDestroy can remove the same listener from the core; a non-null value also
	 * marks that startPhoneService ran and teardown has not yet happened.
	 */
	private LinphoneCoreListenerBase listener;
	public static final String START_LINPHONE_LOGS = " ==== Phone information dump ====";
	private static ZGPhoneManager2 instance;
	/**
	 * Set by startPhoneService; the dump and setup steps read it, so they need that call first.
	 */
	public static Context mContext;
	private LinphoneAddress.TransportType mTransport;
	private String mVideoSizeByName;
	private String mAudioCode;
	private String mVideoCode;
	private int mFps;
	/**
	 * Last identity parsed by saveCreatedAccount; it keeps its previous value if parsing fails.
	 */
	private LinphoneAddress  address;
	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static final synchronized ZGPhoneManager2 getInstance() {
		if (instance == null) {
			instance= new ZGPhoneManager2();
		}
		return instance;
	}
	/**
	 * Checks for the instance without creating one, unlike getInstance.
	 */
	public static boolean isInstanciated() {
		return instance != null;
	}
	
	public void  startPhoneService(Activity context,final ZGPhoneListener zgListener){
		mContext=context;
		LinphonePreferences.instance().setContext(mContext.getApplicationContext());
		LinphoneCoreFactory.instance().setLogCollectionPath(mContext.getFilesDir().getAbsolutePath());//设置日志路径
		LinphonePreferences.instance().isDebugEnabled();
		// Log collection and debug output are both switched off after the collection path is set.
		LinphoneCoreFactory.instance().enableLogCollection(false);
		LinphoneCoreFactory.instance().setDebugMode(false, "zgphone");
		
		Log.i(START_LINPHONE_LOGS);
		dumpDeviceInformation();
		dumpInstalledLinphoneInformation();
		// The core must exist before the listener can be attached to it, so this precedes
		// addListener.
		LinphoneManager.createAndStart(mContext);
		LinphoneManager.getLc().addListener(listener=new LinphoneCoreListenerBase(){
			public void  configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message){
				android.util.Log.i("LinphoneManager", "LinphoneCoreListenerBase configuringStatus message:"+message+"   state:"+state);
				// Events are forwarded only while the app listener is present and its remove flag
				// is false.
				if(zgListener!=null&&!zgListener.remove)
					zgListener.configuringStatus(state);
			}
	         public void  dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf){
	        	 if(zgListener!=null&&!zgListener.remove)
		        	zgListener.dtmfReceived(dtmf);
	         }
			 public void  callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message){
				 android.util.Log.i("LinphoneManager", "LinphoneCoreListenerBase callState message:"+message+"   state:"+state);
				if(zgListener!=null&&!zgListener.remove)
					zgListener.callState(lc, call, state, message);
				// The app listener has already been notified at this point; only the handling
				// below is skipped when no singleton exists.
				if (instance == null) {
            		Log.i("Service not ready, discarding call state change to ", state.toString());
            		android.util.Log.i("LinphoneManager", "Service not ready, discarding call state change to "+state.toString());
					return;
				}
                // A call that ends with reason Declined is passed to terminateCall as well.
                if (state == LinphoneCall.State.CallEnd && call.getErrorInfo().getReason()== Reason.Declined) {
                	LinphoneManager.getLc().terminateCall(call);
                }
                if (state == LinphoneCall.State.StreamsRunning) {
                	// Reapplies the core's current speaker setting once media streams run.
                	LinphoneManager.getLc().enableSpeaker(LinphoneManager.getLc().isSpeakerEnabled());
                }
            }
			 public void  globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message){
				 android.util.Log.i("LinphoneManager", "LinphoneCoreListenerBase globalState message:"+message+"   state:"+state);
			 }
			 public void  registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage){
				 android.util.Log.i("LinphoneManager", "LinphoneCoreListenerBase registrationState message:"+smessage+"   state:"+cstate);
				if(zgListener!=null&&!zgListener.remove)
					zgListener.registrationState(cstate);
			 }
		});
		onServiceReady(zgListener);
	}
	private void dumpDeviceInformation() {
		StringBuilder sb = new StringBuilder();
		sb.append("DEVICE=").append(Build.DEVICE).append("\n");
		sb.append("MODEL=").append(Build.MODEL).append("\n");
		sb.append("MANUFACTURER=").append(Build.MANUFACTURER)
				.append("\n");
		sb.append("SDK=").append(Build.VERSION.SDK_INT).append("\n");
		sb.append("Supported ABIs=");
		for (String abi : Version.getCpuAbis()) {
			// Each ABI gets a trailing ", ", so two ABIs give "Supported ABIs=a, b, " followed by
			// a newline.
			sb.append(abi + ", ");
		}
		sb.append("\n");
		Log.i(sb.toString());
	}
	private void dumpInstalledLinphoneInformation() {
		PackageInfo info = null;

		try {
			info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nnfe) {
		}

		if (info != null) {
			// Logs name and code together, e.g. versionName 1.0 with versionCode 3 gives "1.0
			// (3)".
			Log.i("Linphone version is ",
					info.versionName + " (" + info.versionCode + ")");
		} else {
			Log.i("Linphone version is unknown");
		}
	}
	
	/**
	 * 必须要在
	 * LinphoneCoreManager的启动成功后添加
	 * 
	 * */
	public void  setUserInfo(String username,String password,String domain){
		setUserInfo(username,password,domain,false);
	}
	
	public void  setUserInfo(String username,String password,String domain,boolean sendEnabled){
		// Fixed media defaults for this variant: cif video size, G729 audio, VP8 video, 15 fps.
		mVideoSizeByName="cif";
		mAudioCode="G729"; 
		mVideoCode="VP8"; 
		mFps=15; 
		LinphoneCore mLc;
		mLc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		boolean mLinphoneCoreManagerRefresh =mLc!=null;
		// Stored accounts are cleared whether or not a core exists. deleteAccount is called once
		// for each index from 0 up to the count read here.
		int count=LinphonePreferences.instance().getAccountCount();
		if (count> 0) {
			for (int i = 0; i < count; i++) {
				LinphonePreferences.instance().deleteAccount(i);
			}
		}
		// A new account is saved only if the core is available, with UDP transport and empty user
		// id and display name.
		if(mLinphoneCoreManagerRefresh)
			saveCreatedAccount(username, "", password, "", null , null,domain, LinphoneAddress.TransportType.LinphoneTransportUdp,sendEnabled);
	}
	
	public void  setUserInfo(String username,String password,String domain,
			String videoSizeByName,String audioCode,String videoCode,int fps,LinphoneAddress.TransportType tran,boolean sendEnabled){
		mVideoSizeByName=videoSizeByName;
		mAudioCode=audioCode; 
		mVideoCode=videoCode; 
		mFps=fps; 
		boolean mLinphoneCoreManagerRefresh =LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null;
		int count=LinphonePreferences.instance().getAccountCount();
		// Unlike the four-argument variant, this one keeps existing accounts and saves only when
		// none are stored.
		if(mLinphoneCoreManagerRefresh&&count<=0)
			saveCreatedAccount(username, "", password, "", null ,null ,domain, tran,sendEnabled);
	}
	
	public void saveCreatedAccount(String username, String userId, String password, String displayName, String ha1, String prefix, String domain, LinphoneAddress.TransportType transport,boolean sendEnabled) {
		username = LinphoneUtils.getDisplayableUsernameFromAddress(username);
		domain = LinphoneUtils.getDisplayableUsernameFromAddress(domain);
		
		String identity = "sip:" + username + "@" + domain;
		try {
			address = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
		} catch (LinphoneCoreException e) {
			Log.e(e);
		}
		
		LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
		.setUsername(username)
		.setDomain(domain)
		.setHa1(ha1)
		.setUserId(userId)
		.setDisplayName(displayName)
		.setPassword(password);
		if (prefix != null) {
			builder.setPrefix(prefix);
		}
		
		if (!TextUtils.isEmpty("")) {
			builder
			.setProxy("")
			.setOutboundProxyEnabled(true)
			.setAvpfRRInterval(5);
		}
		// A null transport leaves the builder's own transport choice in place.
		if (transport != null) {
			builder.setTransport(transport);
		}

		try {
			// sendEnabled goes straight to saveNewAccount. A failure is only logged, and the
			// status below is set to online either way.
			builder.saveNewAccount(sendEnabled);
		} catch (LinphoneCoreException e) {
			Log.e(e);
		}
		LinphoneManager.getInstance().changeStatusToOnline();
	}
	
	public void  toggleSpeaker(boolean enable){
		// Enabling routes audio to the speaker and sets the core flag. Disabling only routes audio
		// to the receiver and leaves the core flag unchanged.
		if(enable){
			LinphoneManager.getInstance().routeAudioToSpeaker();
			LinphoneManager.getLc().enableSpeaker(enable);
		}else{
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
	}

	public void initSpeakerEnabled() {
		isSpeakerEnabled=LinphoneManager.getLc().isSpeakerEnabled();
	}
	/**
	 * Returns false when there is no call; otherwise it reads video from the call's current
	 * parameters.
	 */
	private boolean isVideoEnabled(LinphoneCall call) {
		if (call != null) {
			return call.getCurrentParams().getVideoEnabled();
		}
		return false;
	}
	public void  hangUp(){
		final LinphoneCore lc=LinphoneManager.getLc();
		LinphoneCall currentCall=lc.getCurrentCall();
		// Ends the current call first. If there is none, it ends an active conference, and
		// otherwise it terminates every call.
		if (currentCall != null) {
			lc.terminateCall(currentCall);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
	}
	/**
	 * Changes only the cached flag that initSpeakerEnabled fills; the core is not touched.
	 */
	public void setSpeakerEnabled(boolean isSpeakerEnabled) {
		this.isSpeakerEnabled = isSpeakerEnabled;
	}
	public boolean isSpeakerEnabled() {
		return isSpeakerEnabled;
	}
	public void onResume() {
		LinphoneCore lc=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Registration is refreshed only while a core exists and the listener is attached, i.e.
		// between startPhoneService and onDestroy.
		if(lc!=null&&listener!=null){
			lc.refreshRegisters();
		}
	}
	public void onDestroy() {
		final LinphoneCore lc=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(lc!=null&&listener!=null){
			// The listener is removed before the status change and the core teardown, so it
			// receives no events during them.
			lc.removeListener(listener);
			LinphoneManager.getInstance().changeStatusToOffline();
			int count=LinphonePreferences.instance().getAccountCount();
			if (count> 0) {
				for (int i = 0; i < count; i++) {
					LinphonePreferences.instance().deleteAccount(i);
				}
			}
			LinphoneManager.getInstance().destroyLinphoneCore();
			LinphoneManager.destroy();
			// Clearing the listener makes later onDestroy or onResume calls skip this block.
			listener=null;
		}
		System.gc();
	}
	protected void onServiceReady(final ZGPhoneListener listener) {
		// The listener's onServiceReady runs even when no core is available; registration refresh
		// and DTMF setup happen only when one is.
		final LinphoneCore lc=LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(lc!=null){
			lc.refreshRegisters();
			LinphoneManager.getInstance().changeStatusToOnline();
			// DTMF is sent in-band per RFC 2833, not through SIP INFO messages.
			LinphoneManager.getLc().setUseRfc2833ForDtmfs(true);
			LinphoneManager.getLc().setUseSipInfoForDtmfs(false);
		}
		listener.onServiceReady();
	}
}

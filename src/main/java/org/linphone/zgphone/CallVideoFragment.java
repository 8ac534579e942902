/*
 * Creates a full-size SurfaceView in onCreateView and lends it to the shared Linphone core as its
 * video window only between onResume and onPause. Both lifecycle hooks look the core up afresh and
 * do nothing when the manager is gone.
 */
package org.linphone.zgphone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.linphone.core.LinphoneCore;
import org.linphone.zgphone.utils.LinphoneManager;

/**
 * Shows the video of the running call: a surface that fills its container and is handed to the
 * Linphone core as the video window while the fragment is resumed.
 */
public class CallVideoFragment extends Fragment {
	private SurfaceView mVideoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mVideoView = new SurfaceView(getActivity());
		mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mVideoView;
	}

	@Override
	public void onResume() {
		super.onResume();
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setVideoWindow(mVideoView);
		}
	}

	@Override
	public void onPause() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Clearing the window mirrors onResume, so the core does not keep drawing to the surface
		// of a paused fragment.
		if (lc != null) {
			lc.setVideoWindow(null);
		}
		super.onPause();
	}
}

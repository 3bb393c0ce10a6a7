/*
 * Stand-in for the ad SDK, written for this project. It reaches no ad service:
 * every ad request is answered with no fill.
 */
package cn.sina.mobileads.view;

import android.app.Activity;

import cn.sina.mobileads.Ad;
import cn.sina.mobileads.AdListener;
import cn.sina.mobileads.AdRequest;

/** A full-screen ad; there is never one to show. */
public class FullScreenAd implements Ad {
	private AdListener mListener;

	public FullScreenAd(Activity activity, String positionId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** No ad service: the listener, if any, is told there is no fill. */
	public void loadAd(AdRequest request) {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void refreshCache(AdRequest request) {
	}

	public void show() {
	}

	public void destroy() {
		mListener = null;
	}
}

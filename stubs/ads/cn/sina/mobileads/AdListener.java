/*
 * Stand-in for the ad SDK, written for this project. It reaches no ad service:
 * every ad request is answered with no fill.
 */
package cn.sina.mobileads;

/** Callbacks of an ad. */
public interface AdListener {
	void onADClicked(Ad ad, String url);

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onHideBanner(Ad ad);

	void onLeaveApplication(Ad ad);
}

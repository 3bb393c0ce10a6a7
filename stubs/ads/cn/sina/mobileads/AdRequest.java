/*
 * Stand-in for the ad SDK, written for this project. It reaches no ad service:
 * every ad request is answered with no fill.
 */
package cn.sina.mobileads;

/** An ad request. */
public class AdRequest {

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}

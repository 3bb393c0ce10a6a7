/*
 * Stand-in for the ad SDK, written for this project. It reaches no ad service:
 * every ad request is answered with no fill.
 */
package cn.sina.mobileads;

/** An ad, as handed to the AdListener callbacks. */
public interface Ad {
}

/*
 * Builds 300 ms horizontal slide animations for switching images; pair an in and an out animation
 * that move in the same direction.
 */
package com.sina.auto.autoshow.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 图片切换动画：移动一个宽度，300毫秒
 */
public class AnimUtil {
	private static final long DURATION = 300;

	/** 从右边进入 */
	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	/** 向左边退出 */
	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	/** 从左边进入 */
	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	/** 向右边退出 */
	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		// Offsets are fractions of the parent's width: 1.0 starts a full width to the right and
		// -1.0 a full width to the left, while Y stays at 0.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(DURATION);
		return anim;
	}
}

/*
 * Animates tab switches: setCurrentTab attaches the exit animation to the outgoing content view,
 * lets TabHost switch, then attaches the entry animation to the view now shown.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.sina.auto.autoshow.R;

public class CustomTabHost extends TabHost {
	
	/**
	 * Kept so the animation resources can be loaded on each switch.
	 */
	private Context mContext;

	public CustomTabHost(Context context) {
		super(context);
		mContext = context;
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setCurrentTab(int index) {
		// Before any tab has been shown there is no outgoing view, so the exit animation is
		// skipped.
		if (getCurrentView() != null) {
			getCurrentView().setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.exit));
		}
		super.setCurrentTab(index);
		getCurrentView().setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.entry));
	}
}

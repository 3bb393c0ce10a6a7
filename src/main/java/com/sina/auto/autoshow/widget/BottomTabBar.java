/*
 * Implements a five-tab bottom navigation bar. The constructor inflates the bottom_tab_bar layout
 * into this LinearLayout and caches each tab's container, label and icon. A click on a container
 * reaches onClick, which maps the view id to a tab constant and calls setCurrentTab. Code that
 * selects a tab directly uses that same method. setCurrentTab records the index in mIndex, paints
 * the chosen tab white with its pressed icon and the other four in bottom_check with their normal
 * icons, then notifies the registered OnTabClickListener.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;

public class BottomTabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Index of the selected tab. It stays -1 until setCurrentTab receives one of the five tab
	 * constants, and it keeps its value when an index matches no case.
	 */
	private int mIndex = -1;
	private RelativeLayout mBeautyView, mHandsomeCarView, mExhiHallView,
			mGuideView, mCampaignView;
	private TextView mBeautyText, mHandsomeCarText, mExhiHallText, mGuideText,
			mCampaignText;
	private ImageView mBeautyImage, mHandsomeCarImage, mExhiHallImage,
			mGuideImage, mCampaignImage;
	private Resources mResources;
	/**
	 * Single receiver of tab changes; while it is null, a selection only updates the visuals.
	 */
	private OnTabClickListener mOnTabClick;

	/**
	 * Called with the new tab constant after the bar has repainted and mIndex has been updated, so
	 * a receiver that calls getCurrentTab gets that same value.
	 */
	public interface OnTabClickListener {
		public void onTabClick(int index);
	}

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, which is what lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.bottom_tab_bar, this);

		// Only the five containers get the click listener; the labels and icons are looked up so
		// setCurrentTab can recolour them.
		mExhiHallView = (RelativeLayout) findViewById(R.id.exhi_hall);
		mExhiHallView.setOnClickListener(this);
		mHandsomeCarView = (RelativeLayout) findViewById(R.id.handsome_car);
		mHandsomeCarView.setOnClickListener(this);
		mBeautyView = (RelativeLayout) findViewById(R.id.beauty);
		mBeautyView.setOnClickListener(this);
		mGuideView = (RelativeLayout) findViewById(R.id.guide);
		mGuideView.setOnClickListener(this);
		mCampaignView = (RelativeLayout) findViewById(R.id.campaign);
		mCampaignView.setOnClickListener(this);

		mExhiHallText = (TextView) findViewById(R.id.exhi_hall_text);
		mHandsomeCarText = (TextView) findViewById(R.id.handsome_car_text);
		mBeautyText = (TextView) findViewById(R.id.beauty_text);
		mGuideText = (TextView) findViewById(R.id.guide_text);
		mCampaignText = (TextView) findViewById(R.id.campaign_text);

		mExhiHallImage = (ImageView) findViewById(R.id.exhi_hall_image);
		mHandsomeCarImage = (ImageView) findViewById(R.id.handsome_car_image);
		mBeautyImage = (ImageView) findViewById(R.id.beauty_image);
		mGuideImage = (ImageView) findViewById(R.id.guide_image);
		mCampaignImage = (ImageView) findViewById(R.id.campaign_image);
		mResources = getResources();
	}

	@Override
	public void onClick(View v) {
		// An id outside the five cases falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.exhi_hall:
			setCurrentTab(Constants.EXHI_HALL_TAB);
			break;
		case R.id.handsome_car:
			setCurrentTab(Constants.HANDSOME_CAR_TAB);
			break;
		case R.id.beauty:
			setCurrentTab(Constants.BEAUTY_TAB);
			break;
		case R.id.guide:
			setCurrentTab(Constants.GUIDE_TAB);
			break;
		case R.id.campaign:
			setCurrentTab(Constants.CAMPAIGN_TAB);
			break;
		}
	}

	public int getCurrentTab() {
		return mIndex;
	}

	public void setCurrentTab(int index) {
		// Selecting the tab already shown returns before any repaint or callback, so tapping the
		// current tab again does not notify the listener. It also stops a listener that re-selects
		// the same tab from recursing.
		if (index == mIndex) {
			return;
		}
		// Every case follows one pattern: store the index, set the chosen label to white and the
		// other four to bottom_check, give the chosen icon its pressed drawable and the rest their
		// normal ones, then call the listener. An index that matches no case leaves both state and
		// visuals untouched. Adding a tab needs a new case plus a line for it in every existing
		// case.
		switch (index) {
		case Constants.EXHI_HALL_TAB:
			// Assigned before the callback, so a listener that reads getCurrentTab or re-selects
			// this tab sees the new index.
			mIndex = Constants.EXHI_HALL_TAB;
			mExhiHallText.setTextColor(mResources.getColor(R.color.white));
			mHandsomeCarText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mBeautyText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mGuideText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mCampaignText
					.setTextColor(mResources.getColor(R.color.bottom_check));

			mExhiHallImage.setBackgroundResource(R.drawable.exhi_hall_pressed);
			mHandsomeCarImage
					.setBackgroundResource(R.drawable.handsome_car_normal);
			mBeautyImage.setBackgroundResource(R.drawable.beauty_normal);
			mGuideImage.setBackgroundResource(R.drawable.guide_normal);
			mCampaignImage.setBackgroundResource(R.drawable.campaign_normal);

			// The listener is optional. Programmatic calls to setCurrentTab notify it exactly as
			// clicks do.
			if (null != mOnTabClick) {
				mOnTabClick.onTabClick(Constants.EXHI_HALL_TAB);
			}
			break;
		case Constants.HANDSOME_CAR_TAB:
			mIndex = Constants.HANDSOME_CAR_TAB;
			mExhiHallText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mHandsomeCarText.setTextColor(mResources.getColor(R.color.white));
			mBeautyText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mGuideText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mCampaignText
					.setTextColor(mResources.getColor(R.color.bottom_check));

			mExhiHallImage.setBackgroundResource(R.drawable.exhi_hall_normal);
			mHandsomeCarImage
					.setBackgroundResource(R.drawable.handsome_car_pressed);
			mBeautyImage.setBackgroundResource(R.drawable.beauty_normal);
			mGuideImage.setBackgroundResource(R.drawable.guide_normal);
			mCampaignImage.setBackgroundResource(R.drawable.campaign_normal);

			if (null != mOnTabClick) {
				mOnTabClick.onTabClick(Constants.HANDSOME_CAR_TAB);
			}
			break;
		case Constants.BEAUTY_TAB:
			mIndex = Constants.BEAUTY_TAB;
			mExhiHallText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mHandsomeCarText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mBeautyText.setTextColor(mResources.getColor(R.color.white));
			mGuideText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mCampaignText
					.setTextColor(mResources.getColor(R.color.bottom_check));

			mExhiHallImage.setBackgroundResource(R.drawable.exhi_hall_normal);
			mHandsomeCarImage
					.setBackgroundResource(R.drawable.handsome_car_normal);
			mBeautyImage.setBackgroundResource(R.drawable.beauty_pressed);
			mGuideImage.setBackgroundResource(R.drawable.guide_normal);
			mCampaignImage.setBackgroundResource(R.drawable.campaign_normal);

			if (null != mOnTabClick) {
				mOnTabClick.onTabClick(Constants.BEAUTY_TAB);
			}
			break;
		case Constants.GUIDE_TAB:
			mIndex = Constants.GUIDE_TAB;
			mExhiHallText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mHandsomeCarText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mBeautyText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mGuideText.setTextColor(mResources.getColor(R.color.white));
			mCampaignText
					.setTextColor(mResources.getColor(R.color.bottom_check));

			mExhiHallImage.setBackgroundResource(R.drawable.exhi_hall_normal);
			mHandsomeCarImage
					.setBackgroundResource(R.drawable.handsome_car_normal);
			mBeautyImage.setBackgroundResource(R.drawable.beauty_normal);
			mGuideImage.setBackgroundResource(R.drawable.guide_pressed);
			mCampaignImage.setBackgroundResource(R.drawable.campaign_normal);

			if (null != mOnTabClick) {
				mOnTabClick.onTabClick(Constants.GUIDE_TAB);
			}
			break;
		case Constants.CAMPAIGN_TAB:
			mIndex = Constants.CAMPAIGN_TAB;
			mExhiHallText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mHandsomeCarText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mBeautyText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mGuideText.setTextColor(mResources
					.getColor(R.color.bottom_check));
			mCampaignText.setTextColor(mResources.getColor(R.color.white));

			mExhiHallImage.setBackgroundResource(R.drawable.exhi_hall_normal);
			mHandsomeCarImage
					.setBackgroundResource(R.drawable.handsome_car_normal);
			mBeautyImage.setBackgroundResource(R.drawable.beauty_normal);
			mGuideImage.setBackgroundResource(R.drawable.guide_normal);
			mCampaignImage.setBackgroundResource(R.drawable.campaign_pressed);

			if (null != mOnTabClick) {
				mOnTabClick.onTabClick(Constants.CAMPAIGN_TAB);
			}
			break;
		}
	}

	/**
	 * Replaces any earlier listener, and passing null turns notifications off. A tab selected
	 * before registration is not reported to the new listener.
	 */
	public void setOnTabClickListener(OnTabClickListener onTabClick) {
		mOnTabClick = onTabClick;
	}

}

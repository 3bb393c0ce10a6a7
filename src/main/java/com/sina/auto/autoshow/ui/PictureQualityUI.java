/*
 * Lets the user pick one of three picture quality levels, high, general or low, stored as index 0,
 * 1 or 2. The saved index is read on start and drawn as the checked icon. Tapping a row changes
 * only mIndex and the icons; nothing is saved until the screen is left. Leaving by the back button
 * or the back key saves mIndex and returns it to the caller as the "type" extra with RESULT_OK.
 */
package com.sina.auto.autoshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.db.PicQualityPreference;

/**
 * 图片质量设置
 */
public class PictureQualityUI extends BaseUI implements View.OnClickListener {

	private ImageButton mBackBtn;
	private RelativeLayout mHDView, mGeneralView, mLowView;
	private ImageView mHDBtn, mGeneralBtn, mLowBtn;
	/**
	 * 0, 1 or 2 for high, general and low; taps change it, and backAction persists it.
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_quality);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mHDBtn = (ImageView) findViewById(R.id.hd_image);
		mGeneralBtn = (ImageView) findViewById(R.id.general_image);
		mLowBtn = (ImageView) findViewById(R.id.low_image);

		mHDView = (RelativeLayout) findViewById(R.id.hd_view);
		mHDView.setOnClickListener(this);
		mGeneralView = (RelativeLayout) findViewById(R.id.general_view);
		mGeneralView.setOnClickListener(this);
		mLowView = (RelativeLayout) findViewById(R.id.low_view);
		mLowView.setOnClickListener(this);
		mIndex = PicQualityPreference.readPictureQuality(this);
		// An index outside 0 to 2 matches no case, so every icon keeps its layout background while
		// mIndex keeps that value.
		initQualityType(mIndex);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAction();
			break;

		case R.id.hd_view:
			// Example: tapping the general row and then pressing back saves 1 and returns type 1.
			mIndex = 0;
			mHDBtn.setBackgroundResource(R.drawable.select_checked);
			mGeneralBtn.setBackgroundResource(R.drawable.select_normal);
			mLowBtn.setBackgroundResource(R.drawable.select_normal);
			
			break;

		case R.id.general_view:
			mIndex = 1;
			mHDBtn.setBackgroundResource(R.drawable.select_normal);
			mGeneralBtn.setBackgroundResource(R.drawable.select_checked);
			mLowBtn.setBackgroundResource(R.drawable.select_normal);

			break;

		case R.id.low_view:
			mIndex = 2;
			mHDBtn.setBackgroundResource(R.drawable.select_normal);
			mGeneralBtn.setBackgroundResource(R.drawable.select_normal);
			mLowBtn.setBackgroundResource(R.drawable.select_checked);
			
			break;
		}
	}

	private void initQualityType(int index) {
		switch (index) {
		case 0:
			mHDBtn.setBackgroundResource(R.drawable.select_checked);
			mGeneralBtn.setBackgroundResource(R.drawable.select_normal);
			mLowBtn.setBackgroundResource(R.drawable.select_normal);
			break;

		case 1:
			mHDBtn.setBackgroundResource(R.drawable.select_normal);
			mGeneralBtn.setBackgroundResource(R.drawable.select_checked);
			mLowBtn.setBackgroundResource(R.drawable.select_normal);
			break;

		case 2:
			mHDBtn.setBackgroundResource(R.drawable.select_normal);
			mGeneralBtn.setBackgroundResource(R.drawable.select_normal);
			mLowBtn.setBackgroundResource(R.drawable.select_checked);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		backAction();
		super.onBackPressed();
	}

	private void backAction() {
		// The index is both saved and returned, so the choice persists even when the caller
		// ignores the result.
		PicQualityPreference.savePictureQuality(this, mIndex);
		Intent data = new Intent();
		data.putExtra("type", mIndex);
		setResult(Activity.RESULT_OK, data);
		this.finish();
	}
}

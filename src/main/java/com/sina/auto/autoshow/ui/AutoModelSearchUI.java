/*
 * Shows a model search screen with three single-choice filter rows: bust, waistline and hips. Each
 * row offers "not limited" and three sizes. A tap stores the row's choice as "1" to "3", or null
 * for not limited, and redraws that row's four backgrounds so only the tapped option shows its
 * pressed drawable. The search button builds request params from a stored gid and the three
 * choices, then opens AutoModelGallery for a result. Home, search and closed results coming back
 * from the gallery are passed on unchanged to this screen's own caller, and this screen finishes.
 */
package com.sina.auto.autoshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.protocol.APIProtocol;

public class AutoModelSearchUI extends BaseUI implements View.OnClickListener {
	/**
	 * Set to the activity itself in onCreate and used only as the Context for
	 * ExhiSharePreference.getGid when a search is built.
	 */
	private Context mContext;
	// top left button
	private ImageButton mBackBtn;
	// top right button
	private Button mCloseBtn;
	// bust
	private ImageView mBustNotLimited;
	private ImageView mSmallBust;
	private ImageView mMiddleBust;
	private ImageView mLargeBust;
	// waistline
	private ImageView mWaistlineNotLimited;
	private ImageView mFineWaistline;
	private ImageView mGeneralWaistline;
	private ImageView mCrudeWaistline;
	// hips
	private ImageView mHipsNotLimited;
	private ImageView mSmallHips;
	private ImageView mMiddleHips;
	private ImageView mLargeHips;
	// bottom large button
	private Button mSearchBtn;
	// bust index
	private String mBustIndex;
	// waistline index
	private String mWaistlineIndex;
	// hips index
	private String mHipsIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// The layout must be inflated before any findViewById call below; otherwise every lookup
		// returns null and the first setOnClickListener throws.
		this.setContentView(R.layout.auto_model_search);

		// top left button
		mBackBtn = (ImageButton) this.findViewById(R.id.back_btn);
		// Every clickable view registers this activity as its listener, so all taps go through the
		// single onClick switch keyed by view id.
		mBackBtn.setOnClickListener(this);
		// top right button
		mCloseBtn = (Button) this.findViewById(R.id.close_btn);
		mCloseBtn.setOnClickListener(this);
		// bust
		mBustNotLimited = (ImageView) this.findViewById(R.id.bust_not_limited);
		mBustNotLimited.setOnClickListener(this);
		mSmallBust = (ImageView) this.findViewById(R.id.small_bust);
		mSmallBust.setOnClickListener(this);
		mMiddleBust = (ImageView) this.findViewById(R.id.middle_bust);
		mMiddleBust.setOnClickListener(this);
		mLargeBust = (ImageView) this.findViewById(R.id.large_bust);
		mLargeBust.setOnClickListener(this);
		// waistline
		mWaistlineNotLimited = (ImageView) this
				.findViewById(R.id.waistline_not_limited);
		mWaistlineNotLimited.setOnClickListener(this);
		mFineWaistline = (ImageView) this.findViewById(R.id.fine_waistline);
		mFineWaistline.setOnClickListener(this);
		mGeneralWaistline = (ImageView) this
				.findViewById(R.id.general_waistline);
		mGeneralWaistline.setOnClickListener(this);
		mCrudeWaistline = (ImageView) this.findViewById(R.id.crude_waistline);
		mCrudeWaistline.setOnClickListener(this);
		// hips
		mHipsNotLimited = (ImageView) this.findViewById(R.id.hips_not_limited);
		mHipsNotLimited.setOnClickListener(this);
		mSmallHips = (ImageView) this.findViewById(R.id.small_hips);
		mSmallHips.setOnClickListener(this);
		mMiddleHips = (ImageView) this.findViewById(R.id.middle_hips);
		mMiddleHips.setOnClickListener(this);
		mLargeHips = (ImageView) this.findViewById(R.id.large_hips);
		mLargeHips.setOnClickListener(this);
		// bottom large button
		mSearchBtn = (Button) this.findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id with no matching case falls through the switch and does nothing.
		switch (v.getId()) {
		// Top Left Button
		case R.id.back_btn: {
			// Finishes without calling setResult, so the caller gets Android's default canceled
			// result rather than one of the Constants codes.
			this.finish();

			break;
		}
		case R.id.search_btn: {
			searchModel();
			break;
		}
		// Top Right Button
		case R.id.close_btn: {
			// Reports RESULT_CLOSED so the caller can tell a close apart from a plain back.
			this.setResult(Constants.RESULT_CLOSED);
			this.finish();

			break;
		}
		case R.id.bust_not_limited: {
			// Null means no bust constraint and is passed through as null to
			// APIProtocol.searchModel. A row never tapped since onCreate is also null, so it
			// searches the same way as "not limited".
			mBustIndex = null;
			// Each case sets all four backgrounds in its row, pressed for the tapped view and
			// normal for the rest. This keeps only one option in the row highlighted no matter
			// which one was shown before.
			mBustNotLimited
					.setBackgroundResource(R.drawable.not_limited_pressed);
			mSmallBust.setBackgroundResource(R.drawable.small_bust_normal);
			mMiddleBust.setBackgroundResource(R.drawable.middle_bust_normal);
			mLargeBust.setBackgroundResource(R.drawable.large_bust_normal);
			break;
		}
		case R.id.small_bust: {
			// Sizes map small, middle, large to "1", "2", "3". For example, tapping middle_bust
			// stores "2", shows middle_bust_pressed and resets not-limited, small and large to
			// their normal drawables.
			mBustIndex = "1";
			mBustNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallBust.setBackgroundResource(R.drawable.small_bust_pressed);
			mMiddleBust.setBackgroundResource(R.drawable.middle_bust_normal);
			mLargeBust.setBackgroundResource(R.drawable.large_bust_normal);
			break;
		}
		case R.id.middle_bust: {
			mBustIndex = "2";
			mBustNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallBust.setBackgroundResource(R.drawable.small_bust_normal);
			mMiddleBust.setBackgroundResource(R.drawable.middle_bust_pressed);
			mLargeBust.setBackgroundResource(R.drawable.large_bust_normal);
			break;
		}
		case R.id.large_bust: {
			mBustIndex = "3";
			mBustNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallBust.setBackgroundResource(R.drawable.small_bust_normal);
			mMiddleBust.setBackgroundResource(R.drawable.middle_bust_normal);
			mLargeBust.setBackgroundResource(R.drawable.large_bust_pressed);
			break;
		}
		case R.id.waistline_not_limited: {
			// The waistline row works like the bust row: fine, general and crude store "1", "2"
			// and "3", and not-limited stores null.
			mWaistlineIndex = null;
			mWaistlineNotLimited
					.setBackgroundResource(R.drawable.not_limited_pressed);
			mFineWaistline.setBackgroundResource(R.drawable.fine_waistline_normal);
			mGeneralWaistline
					.setBackgroundResource(R.drawable.general_waistline_normal);
			mCrudeWaistline
					.setBackgroundResource(R.drawable.crude_waistline_normal);
			break;
		}
		case R.id.fine_waistline: {
			mWaistlineIndex = "1";
			mWaistlineNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mFineWaistline.setBackgroundResource(R.drawable.fine_waistline_pressed);
			mGeneralWaistline
					.setBackgroundResource(R.drawable.general_waistline_normal);
			mCrudeWaistline
					.setBackgroundResource(R.drawable.crude_waistline_normal);
			break;
		}
		case R.id.general_waistline: {
			mWaistlineIndex = "2";
			mWaistlineNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mFineWaistline.setBackgroundResource(R.drawable.fine_waistline_normal);
			mGeneralWaistline
					.setBackgroundResource(R.drawable.general_waistline_pressed);
			mCrudeWaistline
					.setBackgroundResource(R.drawable.crude_waistline_normal);
			break;
		}
		case R.id.crude_waistline: {
			mWaistlineIndex = "3";
			mWaistlineNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mFineWaistline.setBackgroundResource(R.drawable.fine_waistline_normal);
			mGeneralWaistline
					.setBackgroundResource(R.drawable.general_waistline_normal);
			mCrudeWaistline
					.setBackgroundResource(R.drawable.crude_waistline_pressed);
			break;
		}
		case R.id.hips_not_limited: {
			// The hips row follows the same scheme: small, middle and large store "1", "2" and
			// "3", and not-limited stores null.
			mHipsIndex = null;
			mHipsNotLimited.setBackgroundResource(R.drawable.not_limited_pressed);
			mSmallHips.setBackgroundResource(R.drawable.small_hips_normal);
			mMiddleHips.setBackgroundResource(R.drawable.middle_hips_normal);
			mLargeHips.setBackgroundResource(R.drawable.large_hips_normal);
			break;
		}
		case R.id.small_hips: {
			mHipsIndex = "1";
			mHipsNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallHips.setBackgroundResource(R.drawable.small_hips_pressed);
			mMiddleHips.setBackgroundResource(R.drawable.middle_hips_normal);
			mLargeHips.setBackgroundResource(R.drawable.large_hips_normal);
			break;
		}
		case R.id.middle_hips: {
			mHipsIndex = "2";
			mHipsNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallHips.setBackgroundResource(R.drawable.small_hips_normal);
			mMiddleHips.setBackgroundResource(R.drawable.middle_hips_pressed);
			mLargeHips.setBackgroundResource(R.drawable.large_hips_normal);
			break;
		}
		case R.id.large_hips: {
			mHipsIndex = "3";
			mHipsNotLimited.setBackgroundResource(R.drawable.not_limited_normal);
			mSmallHips.setBackgroundResource(R.drawable.small_hips_normal);
			mMiddleHips.setBackgroundResource(R.drawable.middle_hips_normal);
			mLargeHips.setBackgroundResource(R.drawable.large_hips_pressed);
			break;
		}
		}
	}

	private void searchModel() {
		// The gallery receives three extras: type "search", an empty title, and the params built
		// below.
		Intent i = new Intent(this, AutoModelGallery.class);
		// 设置搜索结果的类型type为 search
		i.putExtra("type", "search");
		// 设置搜索结果要显示的title为empty
		i.putExtra("title", "");
		// 设置请求searchmodel的参数
		i.putExtra(
				"params",
				APIProtocol.searchModel(
						ExhiSharePreference.getGid(mContext), mBustIndex,
						mHipsIndex, mWaistlineIndex));
		// Request code 1 is the only code onActivityResult acts on, so it must stay in step with
		// the checks there. Note that searchModel receives the filters in the order bust, hips,
		// waistline, not in screen order.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Home, search and closed results from the gallery are each copied into this activity's
		// result before it finishes, so the whole stack unwinds to the original caller. Any other
		// result code, such as a plain back from the gallery, matches no branch and leaves this
		// screen open with its filters still chosen.
		if (resultCode == Constants.RESULT_HOME && requestCode == 1) {
			this.setResult(Constants.RESULT_HOME);
			this.finish();
		} else if(resultCode == Constants.RESULT_SEARCH && requestCode == 1) {
			this.setResult(Constants.RESULT_SEARCH);
			this.finish();
		} else if(resultCode == Constants.RESULT_CLOSED && requestCode == 1) {
			this.setResult(Constants.RESULT_CLOSED);
			this.finish();
		}
		// The superclass is called after the branches whatever the result code, even when finish()
		// has already been requested.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows a swipeable, zoomable gallery of model photos whose list URL comes from the launching
 * Intent, one Model per page in an ImageSwitcher. Network replies come back through JSONInterpret
 * callbacks: this activity for the list, VoteJSon and VoteResult for voting, and GetExhiInfoJSON
 * for the adjacent booth. These callbacks turn replies into Messages posted to mHandler, which
 * does the resulting dialog, toast and view work. mList and mCurPosition are the shared state:
 * interpret replaces the list and sets the position, then SET_IMAGE_DATA makes requestBigImage
 * render that model. Flinging past either end offers to load the next or previous booth, whose
 * reply rewrites the pending booth id and title and calls requestData again. Touch input combines
 * a manual two-finger pinch in onTouch with a GestureDetector for panning, paging and double-tap
 * zoom.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.Model;
import com.sina.auto.autoshow.model.NextExhiInfo;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AnimUtil;
import com.sina.auto.autoshow.utils.AsyncImageLoader;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.widget.ImageViewTouchBase;
import com.sina.auto.autoshow.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoModelGallery extends BaseUI implements View.OnClickListener,
		ViewSwitcher.ViewFactory, View.OnTouchListener,JSONInterpret {

	private static final String TAG = "AutoModelGallery";
	/**
	 * Message codes for mHandler; they only need to differ from one another.
	 */
	private static final int VOTE_FAILED = 0x0;
	private static final int VOTE_SUCCESS = 0x1;
	private static final int ERROR = 0x2;
	private static final int LAUNCH_PROGRESS_DILOAG = 0xB;
	private static final int DISMISS_PROGRESS_DIALOG = 0x16;
	private static final int SET_IMAGE_DATA = 0x21;
	private static final int GET_EXHI = 0x37;
	private ImageSwitcher mSwitcher;
	private ProgressBar mProgressBar;
	private ImageButton mShareBtn;
	private ImageButton mPictureGallery;
	private ImageButton mBackBtn;
	private ImageButton mVote;
	private ImageButton mAttentionTa;
	private ImageButton mSearchBtn;
	private ImageButton mHomeBtn;
	private CommonManager mCommonManager;
	private AsyncImageLoader mImageLoader;
	/**
	 * Models of the booth being shown, replaced wholesale on each successful list reply and
	 * indexed by mCurPosition.
	 */
	private List<Model> mList;
	private GestureDetector mGestureDetector;
	/**
	 * Captured when vote() starts, so VoteJSon asks for the updated count of that model even if
	 * mCurPosition changes before the reply.
	 */
	private Model mVoteModel;
	private ProgressDialog mProgressDialog;
	private AlertDialog mAlertDialog;
	/**
	 * Booth id of the pending list request; it is copied into mClassId only when that request
	 * returns a non-empty list, so a failed lookup keeps the previous booth's id.
	 */
	private String mClassIdStr;
	private String mClassId;// 点击下一站展厅协议
	/**
	 * Title shown in the counter line; mSubTitleStr is the pending one, promoted together with
	 * mClassId.
	 */
	private String mSubTitle;
	private String mSubTitleStr;
	/**
	 * Model id from the Intent, used on the first list only, to open at that model instead of the
	 * first one.
	 */
	private String mMID;
	private String mType;// 获取详情的类型
	private TextView mTitle;
	private TextView mTitleNums;
	private Context mContext;
	private int mCurPosition;// 当前ImageViewSwitcher的位置
	/**
	 * Set by GetExhiInfoJSON so the follow-up list request does not post a second progress dialog;
	 * every DISMISS_PROGRESS_DIALOG clears it.
	 */
	private boolean isNext;
	/**
	 * True until the first successful list reply, so mMID positioning applies to the initial load
	 * only.
	 */
	private boolean isCreate;

	/**
	 * Wires the buttons and the switcher, then starts the initial list request. initData runs last
	 * because the reply path uses mList, mCommonManager and the switcher set up above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.auto_model);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mHomeBtn = (ImageButton) findViewById(R.id.home_btn);
		mHomeBtn.setVisibility(View.VISIBLE);
		mHomeBtn.setOnClickListener(this);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(this);
		mShareBtn = (ImageButton) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);
		mPictureGallery = (ImageButton) findViewById(R.id.picture_btn);
		mPictureGallery.setOnClickListener(this);
		mVote = (ImageButton) findViewById(R.id.vote_btn);
		mVote.setOnClickListener(this);
		mAttentionTa = (ImageButton) findViewById(R.id.attention_btn);
		mAttentionTa.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitleNums = (TextView) findViewById(R.id.title_num);
		// One alert dialog, reused for every vote result popup.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mImageLoader = new AsyncImageLoader();
		// Receives the events onTouch does not consume itself; the double-tap listener toggles
		// zoom.
		mGestureDetector = new GestureDetector(this,
				new SimpleGestureDetector());
		mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setOnClickListener(this);
		// The factory must be set before any image is shown; it supplies the two
		// ImageViewTouchBase children the switcher alternates between.
		mSwitcher.setFactory(this);
		// Default transition is right-to-left; onFling swaps these per swipe direction.
		mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
		mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
		mList = new ArrayList<Model>();
		mCommonManager = CommonManager.getInstance(this);
		initData();
	}

	/**
	 * A non-null "type" marks a search result list. That changes the title text, disables booth
	 * navigation in onFling, and makes the error dialog close the activity.
	 */
	private void initData() {
		mType = getIntent().getStringExtra("type");
		mClassIdStr = getIntent().getStringExtra("classId");
		mSubTitleStr = getIntent().getStringExtra("title");
		isCreate = true;
		mMID = getIntent().getStringExtra("mid");
		String url = getIntent().getStringExtra("params");
		requestData(url);
	}

	/**
	 * A missing or empty URL ends the activity at once with a toast; otherwise the request is
	 * issued only when a network is present.
	 */
	private void requestData(String url) {
		if (url == null || "".equals(url)) {
			Toast.makeText(this, R.string.request_data_error, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {// 判断有没有网络
				// tipsForFlow runs before each request while SettingSharePreference.getHasShow is
				// false.
				if (!SettingSharePreference.getHasShow(mContext)) {
					tipsForFlow(mContext);
				}
				// This activity is the JSONInterpret, so the reply comes back through interpret,
				// launchProgress and cancelProgress below.
				mCommonManager.asyncGetRequest(url, this);
			} else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
				// A next-booth lookup may have left its dialog up for this request.
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	}

	/**
	 * Back and home both finish but report different result codes, so the caller can tell them
	 * apart.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			setResult(Constants.RESULT_CLOSED);
			finish();
			break;
		case R.id.picture_btn:
			// Before the first reply, or after a failed load, the list is empty and position 0 is
			// not a valid index.
			if (mCurPosition < mList.size()) {
				Model selectItem = mList.get(mCurPosition);
				if (selectItem != null) {
					Intent intent = new Intent(this,
							AutoModelDetailsGallery.class);
					intent.putExtra("title", selectItem.getName());
					// The detail gallery gets a photo URL built from the stored gid and this
					// model's id.
					intent.putExtra(
							"params",
							APIProtocol.getPhotoByModelid(
									ExhiSharePreference.getGid(mContext),
									selectItem.getModelId()));
					intent.putExtra("modelId",
							selectItem.getModelId());
					intent.putExtra("uid", selectItem.getUid());
					startActivity(intent);
				}
			} else {
				Toast.makeText(mContext, R.string.get_gallery_failed,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.vote_btn:
			vote();
			break;
		case R.id.home_btn:
			setResult(Constants.RESULT_HOME);
			finish();
			break;
		case R.id.search_btn:
			Intent searchIntent = new Intent(this, SearchUI.class);
			startActivity(searchIntent);
			break;

		case R.id.share_btn:
			// Shares the current image URL, name and focus id together with the stored gid.
			if (mCurPosition < mList.size()) {
				Model currentItem = mList.get(mCurPosition);
				Share share = new Share();
				share.setFile(currentItem.getImageUrl());
				share.setTitle(currentItem.getName());
				share.setPhotoId(currentItem.getFocusId());
				share.setGid(ExhiSharePreference.getGid(mContext));
				ShareDialog.show(this, share,true);
			}
			break;
		case R.id.attention_btn:
			if (mCurPosition < mList.size()) {
				Model currentItem = mList.get(mCurPosition);
				if (currentItem != null) {
					Share share = new Share();
					share.setPhotoId(currentItem.getFocusId());
					share.setGid(ExhiSharePreference.getGid(mContext));
					// Opens ShareUI in attention mode, with the model's uid passed as params.
					Intent intent = new Intent(this, ShareUI.class);
					intent.putExtra("Share", share);
					intent.putExtra("type", "attention");
					intent.putExtra("params", currentItem.getUid());
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 投票功能
	 */
	private void vote() {
		// Voting takes two requests: modelVote, then, on "succ", VoteJSon requests getModelInfo so
		// that VoteResult can show the new total.
		if (mCurPosition < mList.size()) {
			mVoteModel = mList.get(mCurPosition);
			if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
				mCommonManager.asyncGetRequest(APIProtocol.modelVote(
						ExhiSharePreference.getGid(mContext), mVoteModel.getModelId()),
						new VoteJSon());
			} else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads the model at mCurPosition into the switcher's hidden view, updates the buttons and
	 * titles, then showNext animates it in. The caller must first set mCurPosition to a valid
	 * index into mList.
	 */
	private void requestBigImage() {
		// getNextView is the off-screen child; it becomes the current view after showNext.
		ImageViewTouchBase curImage = (ImageViewTouchBase) mSwitcher
				.getNextView();
		curImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Animation animation = mSwitcher.getInAnimation();
		// The in-animation gets animationListener, which empties the outgoing view once the
		// transition ends.
		if (animation != null) {
			animation.setAnimationListener(animationListener);
		}
		if (!SettingSharePreference.getHasShow(mContext)) {
			tipsForFlow(mContext);
		}
		Model model = mList.get(mCurPosition);
		if (model != null) {
			String url = model.getImageUrl();
			if (null != url && !"".equals(url)) {
				// AsyncImageLoader fills curImage and drives mProgressBar; an empty URL shows the
				// default picture instead.
				mImageLoader.getImageSwitcherItem(this, url, curImage,
						mProgressBar);
			} else {
				curImage.setImageResource(R.drawable.default_gallery);
			}
			String modelId = model.getModelId();// 设置车型ID
			// Vote shows only with a model id, the gallery button only when getDataNum is
			// positive, and attention only with a uid; INVISIBLE keeps the toolbar layout in
			// place.
			if (null != modelId && !"".equals(modelId)) {
				mVote.setVisibility(View.VISIBLE);
			} else {
				mVote.setVisibility(View.INVISIBLE);
			}
			int num = model.getDataNum();
			if (num > 0) {
				mPictureGallery.setVisibility(View.VISIBLE);
			} else {
				mPictureGallery.setVisibility(View.INVISIBLE);
			}
			String modelUid = model.getUid();
			if (null != modelUid && !"".equals(modelUid)) {
				mAttentionTa.setVisibility(View.VISIBLE);
			} else {
				mAttentionTa.setVisibility(View.INVISIBLE);
			}
			mSwitcher.showNext();
			// Search lists show the total count as the title; booth lists show the model name.
			if (mType != null) {
				mTitle.setText(getString(R.string.search_model_num, mList.size()));
			} else {
				mTitle.setText(model.getName());
			}
			// Example: the third of ten models passes the booth subtitle, then 3 and 10, to
			// picture_num.
			mTitleNums.setText(getString(R.string.picture_num, mSubTitle,
					(mCurPosition + 1), mList.size()));
		}
	}

	/**
	 * Called by the ImageSwitcher for each child; every child gets this activity as its touch
	 * listener, so pinches and gestures reach onTouch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View makeView() {
		ImageViewTouchBase iv = new ImageViewTouchBase(this);
		iv.setOnTouchListener(this);
		iv.setBackgroundColor(getResources().getColor(R.color.black));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return iv;
	}

	/**
	 * Double-tap toggle: at scale 1 or below it zooms to 2, otherwise back to 1. MATRIX is set
	 * because ImageView applies an image matrix only in that scale type.
	 */
	public void setScaleTypeBig() {
		ImageViewTouchBase iv = (ImageViewTouchBase) mSwitcher
				.getCurrentView();
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		if (iv.getScale() <= 1.0f) {
			iv.zoomTo(2.0f);
		} else {
			iv.zoomTo(1.0f);
		}
	}

	/**
	 * Touch state: 0 idle, 1 one finger down, 2 pinching.
	 */
	private int mMode = 0;
	private PointF mMid = new PointF();
	/**
	 * Finger distance when the pinch began; each move's scale is measured against it, not against
	 * the previous move.
	 */
	private float mOldDist = 1f;

	/**
	 * Pinch zoom is handled here. All other events, and pinch moves at or under the distance
	 * threshold, fall through to mGestureDetector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageViewTouchBase view = (ImageViewTouchBase) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mMode = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// A second finger landing 50 px or closer to the first does not start a pinch.
			if (mOldDist > 50f) {
				midPoint(mMid, event);
				mMode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == 2) {
				float newDist = spacing(event);
				if (newDist > 50f) {
					// Example: fingers start 100 apart and move to 150, giving scale 1.5; moving
					// to 80 gives 0.8, which is clamped to 1, so a pinch never shrinks below fit.
					float scale = newDist / mOldDist;
					if (scale < 1.0f) {
						scale = 1.0f;
					}
					view.setScaleType(ImageView.ScaleType.MATRIX);
					view.zoomTo(scale, mMid.x, mMid.y, 200.0f);
					// Returning true keeps this move from also reaching the gesture detector as a
					// scroll or fling.
					return true;
				}
			}
			break;
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Distance between the first two pointers; it is only reached while a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true from onDown keeps the detector tracking the sequence, so it can later
		 * report scroll and fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			ImageViewTouchBase view = (ImageViewTouchBase) mSwitcher
					.getCurrentView();
			// Panning applies only to a zoomed image; at scale 1 a scroll does nothing.
			if (view.getScale() > 1.0f) {
				view.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean isSucc;
			ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher.getCurrentView();
			// Paging is disabled while the image is zoomed, so a swipe there only pans.
			if (imageView.getScale() > 1) {
				return false;
			}
			// Leftward swipe: start x minus end x must exceed FLING_MIN_DISTANCE, with enough
			// horizontal speed. It advances one model, or at the last model offers the next booth.
			if (e1.getX() - e2.getX() > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
				if (mCurPosition < mList.size() - 1) {// 不是最后一个就直接轮换
					mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
					mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
					mCurPosition++;
					requestBigImage();
				} else {
					isSucc = false;
					// Booth navigation needs a booth id from a loaded list and no search type;
					// otherwise the end-of-list toast shows.
					if (mType == null && mClassId != null && !"".equals(mClassId)) {// 查询类型时点击下一站展会无作用
						isSucc = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.next_exhi_msg);
						builder.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// true asks getNextExhi for the following booth; the reply
										// is handled by GetExhiInfoJSON.
										requestNextData(APIProtocol.getNextExhi(ExhiSharePreference.getGid(mContext), mClassId, true));
									}
								});
						builder.setNeutralButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					if (!isSucc) {
						Toast.makeText(mContext, getString(R.string.finally_a),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (e2.getX() - e1.getX() > Constants.FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
				// Rightward swipe mirrors the branch above with reversed animations, stepping back
				// or, at position 0, offering the previous booth.
				if (mCurPosition > 0) {
					mSwitcher.setInAnimation(AnimUtil.inFromLeftAnimation());
					mSwitcher.setOutAnimation(AnimUtil.outToRightAnimation());
					mCurPosition--;
					requestBigImage();
				} else {
					isSucc = false;
					if (mType == null && mClassId != null && !"".equals(mClassId)) {// 查询类型时点击上一站展会无作用
						isSucc = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.pre_exhi_msg);
						builder.setPositiveButton(R.string.ok_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										requestNextData(APIProtocol.getNextExhi(ExhiSharePreference.getGid(mContext),
												mClassId, false));// 获取上一站展会数据
									}
								});
						builder.setNeutralButton(R.string.cancel_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					if (!isSucc) {
						Toast.makeText(mContext, getString(R.string.first_a),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			return false;
		}
	}

	/**
	 * Handles the modelVote reply; on success it chains the getModelInfo request and leaves the
	 * progress dialog open for VoteResult to close.
	 */
	private class VoteJSon implements JSONInterpret {

		private boolean isRequestSucc;

		@Override
		public void interpret(StringBuilder buffer) {
			try {
				String content = buffer.toString();
				JSONObject dataObject = new JSONObject(content);
				String state = JSONUtils.getString(dataObject, "result");
				if (state != null && "succ".equals(state)) {
					isRequestSucc = true;
					mCommonManager
							.asyncGetRequest(
									APIProtocol.getModelInfo(
											ExhiSharePreference.getGid(mContext),
											mVoteModel.getModelId()),
									new VoteResult());
				}
			} catch (JSONException ex) {
				AutoShowLog.w(TAG, ex.getMessage());
			}
		}

		@Override
		public void launchProgress() {
			Message msg = new Message();
			msg.what = LAUNCH_PROGRESS_DILOAG;
			msg.obj = getString(R.string.vote_loading);
			mHandler.sendMessage(msg);
		}

		@Override
		public void cancelProgress() {
			// Only a failed vote closes the dialog and shows the failure toast here, and an
			// unparsable reply counts as failed. After a success, VoteResult's cancelProgress
			// dismisses the dialog.
			if (!isRequestSucc) {
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				mHandler.sendEmptyMessage(VOTE_FAILED);
			}
		}
	}

	private class VoteResult implements JSONInterpret {
		@Override
		public void interpret(StringBuilder buffer) {
			String content = buffer.toString();
			JSONObject dataObject;
			try {
				dataObject = new JSONObject(content);
				String state = JSONUtils.getString(dataObject, "result");
				if (state != null && "succ".equals(state)) {
					JSONArray voteArray = JSONUtils.getJSONArray(dataObject, "data");
					// The new total is read as a string from the first element of data; an empty
					// array posts nothing.
					if (null != voteArray && voteArray.length() > 0) {
						JSONObject voteResult = voteArray.optJSONObject(0);
						Message msg = new Message();
						msg.what = VOTE_SUCCESS;
						msg.obj = JSONUtils.getString(voteResult, "vote");
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(VOTE_FAILED);
				}
			} catch (JSONException e) {
				AutoShowLog.w(TAG, e.getMessage());
			}
		}

		@Override
		public void launchProgress() {

		}

		@Override
		public void cancelProgress() {
			mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Does the UI work requested by the JSON callbacks, keyed by the message codes above.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LAUNCH_PROGRESS_DILOAG:
				String message = (String) msg.obj;
				// A single ProgressDialog is created lazily, made cancelable, and reused with a
				// new message for each request.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog
							.show(mContext, null, message, true, true);
				} else {
					mProgressDialog.setMessage(message);
					mProgressDialog.show();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Every dismissal clears isNext, so the next plain list request shows its own
				// progress again.
				isNext = false;
				break;
			case VOTE_FAILED:
				Toast.makeText(mContext, R.string.vote_failed, Toast.LENGTH_SHORT).show();
				break;
			case VOTE_SUCCESS:
				// The custom layout is installed after show, replacing the alert's default content
				// with the vote popup.
				mAlertDialog.show();
				Window window = mAlertDialog.getWindow();
				window.setContentView(R.layout.vote_popup);
				TextView vote = (TextView) window.findViewById(R.id.support_ta);
				String num = (String) msg.obj;
				vote.setText(getString(R.string.support_ta, num));
				Button confirm = (Button) window.findViewById(R.id.ok_btn);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
				break;
			case SET_IMAGE_DATA:
				requestBigImage();
				break;
			case ERROR:
				String content;
				// Search lists close the activity after OK; booth lists stay open on their current
				// data.
				if (mType != null) {
					content = getString(R.string.search_again);
				} else {
					content = getString(R.string.search_data_null);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(content);
				builder.setPositiveButton(R.string.ok_btn, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if (mType != null) {
							finish();
						}
					}
				});
				builder.create().show();
				break;
			case GET_EXHI:
				// Next-booth reply: stores the new booth name and id as pending, then requests its
				// model list; they become current only if that list is non-empty.
				NextExhiInfo result = (NextExhiInfo) msg.obj;
				mSubTitleStr = result.getBoothName();
				mClassIdStr = result.getBoothId();
				String url = APIProtocol.getModelByGID(ExhiSharePreference.getGid(mContext), mClassIdStr);
				requestData(url);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses the model list reply. A "succ" result with at least one model replaces mList, picks
	 * the position and posts SET_IMAGE_DATA; anything else, including a parse error, posts ERROR.
	 */
	@Override
	public void interpret(StringBuilder buffer) {
		try {
			String content = buffer.toString();
			// Every bare null value (after a colon, comma or bracket) becomes an empty string literal
			// before parsing, so JSON null values arrive at the parser as "" and the empty-string
			// checks elsewhere treat them the same as missing. A null inside a word or URL stays.
			content = JSONUtils.replaceNullValues(content);
			JSONObject dataObject = new JSONObject(content);
			boolean isSucc = false;
			String state = JSONUtils.getString(dataObject, "result");
			if (state != null && "succ".equals(state)) {
				final JSONArray array = JSONUtils.getJSONArray(dataObject, "data");
				List<Model> result = JSONObjectParser.parserModelList(mContext,
						array);
				if (null != result && result.size() > 0) {
					isSucc = true;
					mList.clear();
					// The pending booth title and id become current only now that data has
					// arrived.
					mSubTitle = mSubTitleStr;
					mClassId = mClassIdStr;
					AutoShowLog.i(TAG, "====mMID===="+mMID);
					// First load with a mid opens at the matching model; if none matches,
					// mCurPosition keeps its old value, which is 0 in a fresh activity.
					if (isCreate && mMID != null &&!"".equals(mMID)) {
						isCreate = false;
						for (int i = 0; i < result.size(); i++) {
							Model model = result.get(i);
							if (model!= null && mMID.equals(model.getModelId())) {
								AutoShowLog.i(TAG, "====mCurPosition===="+mCurPosition);
								mCurPosition = i;
								break;
							}
						}
					} else {
						// Later loads, such as a new booth, always start at the first model.
						mCurPosition = 0;// 显示当前ImageViewSwitcher的所在位置
					}
					// The list is filled before SET_IMAGE_DATA is posted, so requestBigImage finds
					// the model at mCurPosition.
					mList.addAll(result);
					Message msg = new Message();
					msg.what = SET_IMAGE_DATA;
					mHandler.sendMessage(msg);
				}
			}
			if (!isSucc) {
				Message msg = new Message();
				msg.what = ERROR;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException ex) {
			AutoShowLog.w(TAG, ex.getMessage());
			mHandler.sendEmptyMessage(ERROR);
		}
	}

	@Override
	public void launchProgress() {
		// Skipped when GetExhiInfoJSON already put up the dialog for a booth change.
		if (!isNext) {
			Message msg = new Message();
			msg.what = LAUNCH_PROGRESS_DILOAG;
			msg.obj = getString(R.string.loading_data_text);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	/**
	 * Works like requestData but without the URL check. The reply goes to GetExhiInfoJSON, which
	 * keeps the dialog up into the following list request.
	 */
	private void requestNextData(String url) {
		if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {// 判断有没有网络
			if (!SettingSharePreference.getHasShow(mContext)) {
				tipsForFlow(mContext);
			}
			mCommonManager.asyncGetRequest(url, new GetExhiInfoJSON());
		} else {
			Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private class GetExhiInfoJSON implements JSONInterpret {

		/**
		 * Set on a "succ" reply. It keeps the progress dialog open, because GET_EXHI starts the
		 * list request whose cancelProgress closes it.
		 */
		private boolean isSucc;

		@Override
		public void interpret(StringBuilder buffer) {
			try {
				String content = buffer.toString();
				content = JSONUtils.replaceNullValues(content);
				JSONObject dataObject = new JSONObject(content);
				String state = JSONUtils.getString(dataObject, "result");
				if (state != null && "succ".equals(state)) {
					final JSONObject jsonObject = JSONUtils.getJSONObject(dataObject, "data");
					NextExhiInfo result = JSONObjectParser.parserExhiInfo(mContext, jsonObject);
					Message msg = new Message();
					msg.what = GET_EXHI;
					msg.obj = result;
					mHandler.sendMessage(msg);
					isSucc = true;
				}
				if (!isSucc) {
					Message msg = new Message();
					msg.what = ERROR;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException ex) {
				AutoShowLog.w(TAG, ex.getMessage());
				mHandler.sendEmptyMessage(ERROR);
			}
		}

		@Override
		public void launchProgress() {
			// isNext is set before the list request starts, so this activity's launchProgress will
			// not post a second dialog message.
			isNext = true;
			Message msg = new Message();
			msg.what = LAUNCH_PROGRESS_DILOAG;
			msg.obj = getString(R.string.loading_data_text);
			mHandler.sendMessage(msg);
		}

		@Override
		public void cancelProgress() {
			if (!isSucc) {
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	}

	/**
	 * Attached to the in-animation by requestBigImage. When it ends, the view that just left the
	 * screen has its bitmap cleared so the memory can be reclaimed, and a collection is requested.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ImageViewTouchBase view = (ImageViewTouchBase) mSwitcher
					.getNextView();
			view.setImageBitmap(null);
			System.gc();
		}
	};

	private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles zoom; returning false leaves the event unconsumed.
			setScaleTypeBig();
			return false;
		}
	};
}

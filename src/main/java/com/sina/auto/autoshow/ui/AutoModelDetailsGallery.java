/*
 * Shows a swipeable full-screen gallery of model pictures loaded from a URL passed in the intent,
 * with pinch and double-tap zoom, a full-screen toggle, voting, following and sharing. onCreate
 * wires the views and calls initData, which starts the list request with this activity as the
 * JSONInterpret callback. interpret fills mList and posts to mHandler, which shows the first
 * picture through requestBigImage. Touches on each ImageSwitcher page go to onTouch, which handles
 * pinch zoom itself and passes the rest to a GestureDetector for flings, panning, taps and double
 * taps. Network callbacks hand their UI work to mHandler by posting messages; voting chains two
 * requests, VoteJSon sending the vote and VoteResult fetching the count for the popup.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

/** 
* 车模大图试衣
*/

public class AutoModelDetailsGallery extends BaseUI implements View.OnClickListener, ViewSwitcher.ViewFactory, View.OnTouchListener, JSONInterpret {
	private static final String TAG = "AutoModelDetailsGallery";
	/**
	 * Message codes handled by mHandler: VOTE_FAILED and VOTE_SUCCESS come from the vote
	 * callbacks, and ERROR comes from a failed or empty list load and leads to a dialog that
	 * closes the screen.
	 */
	private static final int VOTE_FAILED = 0;
	private static final int VOTE_SUCCESS = 1;
	private static final int ERROR = 2;
	private ImageButton mBackBtn;
	private ImageButton mShareBtn;
	private ImageButton mPictureGallery;
	private ImageButton mVote;
	private ImageButton mAttentionTa;
	private TextView mTitle;
	private TextView mTitleNums;
	private TextView mModelInfo;
	private RelativeLayout mTitleView;
	private RelativeLayout mModelInfoView; 
	private LinearLayout mLeftMenu;
	private ImageSwitcher mSwitcher;
	private Context mContext;
	private ProgressBar mProgressBar;
	private AsyncImageLoader mImageLoader;
	private AlertDialog mAlertDialog;
	private ProgressDialog mProgressDialog;
	private CommonManager mCommonManager;
	private GestureDetector mGestureDetector;
	
	/**
	 * Model id sent with vote requests; when it is non-empty, requestBigImage shows the vote
	 * button.
	 */
	private String mModelId;
	/**
	 * Non-null when the intent carries a type. The title is then shown without the gallery suffix,
	 * each picture's text appears in the info panel, and the share dialog gets false instead of
	 * true.
	 */
	private String mType;
	/**
	 * When non-empty, the follow button is shown and this value is passed as params to ShareUI.
	 */
	private String mUID;
	/** 当前第几张图片 */
	private int mCurPosition;
	/**
	 * Pictures from the list response, filled by interpret; the index checks in onClick and vote
	 * use its size to do nothing before data arrives.
	 */
	private List<Model> mList;
	/** 是否为全屏 */
	private boolean isFullScreen;
	
	/** 触摸模式：0无，1拖动，2双指缩放 */
	private int mMode = 0;
	/** 双指缩放的中心点 */
	private PointF mMid = new PointF();
	/**
	 * Finger distance when the second pointer went down; the pinch scale is measured against this
	 * value, not against the previous move.
	 */
	private float mOldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.auto_model);
		
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mShareBtn = (ImageButton) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);
		mPictureGallery = (ImageButton) findViewById(R.id.picture_btn);
		mPictureGallery.setVisibility(View.INVISIBLE);
		mPictureGallery.setOnClickListener(this);
		mVote = (ImageButton) findViewById(R.id.vote_btn);
		mVote.setOnClickListener(this);
		mAttentionTa = (ImageButton) findViewById(R.id.attention_btn);
		mAttentionTa.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitleNums = (TextView) findViewById(R.id.title_num);
		mTitleView = (RelativeLayout) findViewById(R.id.title_view);
		mLeftMenu =  (LinearLayout) findViewById(R.id.left_menu);
		mModelInfoView = (RelativeLayout) findViewById(R.id.model_info_view);
		mModelInfo = (TextView) findViewById(R.id.model_info);
		mAlertDialog = new AlertDialog.Builder(this).create();
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mImageLoader = new AsyncImageLoader();
		// The detector gets the touch events that onTouch does not consume; the double-tap
		// listener handles the single-tap full-screen toggle and double-tap zoom.
		mGestureDetector = new GestureDetector(this, new SimpleGestureDetector());
		mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setOnClickListener(this);
		// The factory must be set before any image is requested, because it builds the two
		// ImageViewTouchBase pages the switcher alternates between.
		mSwitcher.setFactory(this);
		// Forward (right-to-left) animations are the default; onFling swaps them for backward
		// swipes.
		mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
        mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
		mList = new ArrayList<Model>();
		
		mCommonManager = CommonManager.getInstance(this);
		// initData runs last because it uses the views and the manager created above.
		initData();
	}
	
	private void initData() {
		String title = getIntent().getStringExtra("title");
		mType = getIntent().getStringExtra("type");
		// With a type the title is used as given; without one the gallery suffix string is
		// appended.
		if (mType != null) {
			mTitle.setText(title);
		} else {
			mTitle.setText(title + getString(R.string.picture_gallery));
		}
		mModelId = getIntent().getStringExtra("modelId");
		mUID = getIntent().getStringExtra("uid");
		String url = getIntent().getStringExtra("params");

		// A missing or empty params URL closes the screen at once; a missing network only shows a
		// toast and leaves the screen with no pictures.
		if (url != null && !"".equals(url)) {
			int state = NetworkState.searchCommuType(this);
			if (state != NetworkState.COMMU_NULL) {
				// The flow tip is shown only while the preference flag is unset.
				if (!SettingSharePreference.getHasShow(mContext)) {
					tipsForFlow(mContext);
				}
				// This activity is the callback, so the response arrives in interpret, and
				// launchProgress and cancelProgress below drive the loading dialog.
				mCommonManager.asyncGetRequest(url, this);
			} else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.request_data_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.vote_btn:
			vote();
			break;
		case R.id.attention_btn:
			// The index check keeps the button inert until the list has loaded.
			if (mCurPosition < mList.size()) {
				Model att = mList.get(mCurPosition);
				if (att != null) {
					Share attShare = new Share();
					attShare.setPhotoId(att.getPhotoId());
					attShare.setGid(ExhiSharePreference.getGid(mContext));
					// ShareUI is opened with type attention, the current photo id and gid, and the
					// uid as params.
					Intent attIntent = new Intent(this, ShareUI.class);
					attIntent.putExtra("Share", attShare);
					attIntent.putExtra("type", "attention");
					attIntent.putExtra("params", mUID);
					startActivity(attIntent);
				}
			}
			break;
		case R.id.share_btn:
			if (mCurPosition < mList.size()) {
				Model sharePicture = mList.get(mCurPosition);
				Share share = new Share();
				share.setFile(mImageLoader.getImageType(mContext, sharePicture.getImageUrl()));
				share.setTitle(sharePicture.getName());
				share.setPhotoId(sharePicture.getPhotoId());
				share.setGid(ExhiSharePreference.getGid(mContext));
				// Try-on mode (mType set) passes false as the third argument; the plain gallery
				// passes true.
				if (mType != null) {
					ShareDialog.show(this, share, false);
				} else {
					ShareDialog.show(this, share, true);
				}
			}
			break;
		}
	}
	
	/**
	 * Does nothing until pictures are loaded. The request uses the stored gid and mModelId, not
	 * the current picture, and its reply goes to VoteJSon.
	 */
	private void vote() {
		if (mCurPosition < mList.size()) {
			int state = NetworkState.searchCommuType(this);
			if (state != NetworkState.COMMU_NULL) {
				mCommonManager.asyncGetRequest(APIProtocol.modelVote(ExhiSharePreference.getGid(mContext), mModelId), new VoteJSon());	
			} else {
				Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 加载并显示当前位置的车模大图
	 */
	private void requestBigImage() {
		// The picture is loaded into the hidden next page; showNext below brings it in with
		// whatever animations are currently set.
		ImageViewTouchBase curImage = (ImageViewTouchBase) mSwitcher.getNextView();
		curImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// onFling installs new animation instances before calling this method, so the listener has
		// to be attached again on every call.
		Animation inAnim = mSwitcher.getInAnimation();
		if (inAnim != null) {
			inAnim.setAnimationListener(animationListener);
		}
		
		if (!SettingSharePreference.getHasShow(mContext)) {
			tipsForFlow(mContext);
		}
		// The caller sets mCurPosition first; it must be a valid index into a non-empty mList.
		Model model = mList.get(mCurPosition);
		if (model != null) {
			String imageUrl = model.getImageUrl();
			if (imageUrl != null && !"".equals(imageUrl)) {
				// Empty URLs fall back to the default gallery drawable instead of a network load.
				mImageLoader.getImageSwitcherCleanLogoItem(this, model.getImageUrl(), curImage, mProgressBar);
			} else {
				curImage.setImageResource(R.drawable.default_gallery);
			}
			
			// 有ModelId的时候意味着车模大图有投票按钮
			if (mModelId != null && !"".equals(mModelId)) {
				mVote.setVisibility(View.VISIBLE);
			} else {
				mVote.setVisibility(View.INVISIBLE);
			}
			
			// 有Uid的时候意味着车模大图有关注他按钮
			if (mUID != null && !"".equals(mUID)) {
				mAttentionTa.setVisibility(View.VISIBLE);
			} else {
				mAttentionTa.setVisibility(View.INVISIBLE);
			}
			
			// After showNext the loaded page is current, and the page it replaced becomes the next
			// view that animationListener clears.
			mSwitcher.showNext();
			// The position is shown one-based: index 0 of 5 pictures gives 1 and 5 as the format
			// arguments, after an empty first argument.
			mTitleNums.setText(getString(R.string.picture_num, "", mCurPosition + 1, mList.size()));
			
			// 车模大图试衣显示文字信息
			if (mType != null) {
				String text = model.getText();
				if (text != null && !"".equals(text)) {
					// In full screen the text is still set, but the panel stays hidden until a
					// single tap restores it.
					if (!isFullScreen) {
						mModelInfoView.setVisibility(View.VISIBLE);
					}
					mModelInfo.setText(text);
				} else {
					// A picture with no text hides the panel and clears the text, which
					// onSingleTapConfirmed checks before showing the panel again.
					mModelInfoView.setVisibility(View.INVISIBLE);
					mModelInfo.setText("");
				}
			}
		}
	}
	
	/** 制作PageView（ViewFactory方法） */
	@Override
	public View makeView() {
		// Each page sends its touches to onTouch, which both zooms and feeds the gesture detector.
		ImageViewTouchBase imageView = new ImageViewTouchBase(this);
		imageView.setOnTouchListener(this);
		imageView.setBackgroundColor(getResources().getColor(R.color.black));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}
	
	/** 双击时在原始大小与两倍大小之间切换 */
	public void setScaleTypeBig() {
		final ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher.getCurrentView();
		// MATRIX lets zoomTo take effect instead of FIT_CENTER, which requestBigImage restores on
		// the next page. A scale of 1.5 goes back to 1; a scale of 1 or less goes to 2.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		float scale = imageView.getScale();
		if (scale <= 1.0f) {
			imageView.zoomTo(2.0f);
		} else {
			imageView.zoomTo(1.0f);
		}
	}
	
	/** 动画监听类，动画结束后清空下一视图的图片以释放内存 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// When the in animation ends, the next view is the page that just slid out, so its
			// bitmap is dropped and only the visible picture is kept.
			ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher.getNextView();
			imageView.setImageBitmap(null);
			System.gc();
		}
	};
	
	/** 双击回调监听器 */
	private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Hides the title bar, the left menu and, in try-on mode, the info panel; a second tap
			// shows them again.
			if (!isFullScreen) {
				isFullScreen = true;
				mTitleView.setVisibility(View.GONE);
				mLeftMenu.setVisibility(View.GONE);
				if (mType != null) {
					mModelInfoView.setVisibility(View.GONE);
				}
			} else {
				isFullScreen = false;
				mTitleView.setVisibility(View.VISIBLE);
				mLeftMenu.setVisibility(View.VISIBLE);
				// The text panel comes back only when the shown picture has text.
				if (mType != null && mModelInfo.getText().length() > 0) {
					mModelInfoView.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			setScaleTypeBig();
			return false;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final ImageViewTouchBase view = (ImageViewTouchBase) v;
		// Masking the action makes the second finger's ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match whatever its pointer index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			mMode = 1;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Pinch mode starts only when the fingers are more than 50 pixels apart. Points (0,0)
			// and (30,40) are exactly 50 apart, so mode stays 1.
			if (mOldDist > 50) {
				midPoint(mMid, event);
				mMode = 2;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the pinch; two-finger moves do not zoom again until a new
			// pointer goes down.
			mMode = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == 2) {
				float newDist = spacing(event);
				if (newDist > 50) {
					// The scale is relative to the start distance and never below 1. Fingers
					// starting 100 apart and moving to 250 give 2.5; moving to 80 gives 0.8, which
					// is raised to 1.
					float scale = newDist / mOldDist;
					if (scale < 1) {
						scale = 1;
					}
					
					view.setScaleType(ImageView.ScaleType.MATRIX);
					view.zoomTo(scale, mMid.x, mMid.y, 200.0f);
					// Returning here skips the gesture detector, so a pinch cannot also fling or
					// pan.
					return true;
				}
			}
			break;
		}
		
		// For ACTION_DOWN this returns onDown's true, which keeps the rest of the gesture coming
		// to this listener.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Distance between the first two pointers; callers use it only when a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x*x + y*y);
	}
	
	/**
	 * Stores the average of the first two pointers in the given point object.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Swiping is disabled while zoomed in, so a drag on a zoomed picture pans instead of
			// changing the picture.
			ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher.getCurrentView();
			if (imageView.getScale() > 1.0f) {
				return false;
			}
			
			// A leftward fling (start x greater than end x by more than the minimum distance, and
			// fast enough) moves forward; a rightward one moves back. Animations are set before
			// the index changes and requestBigImage runs.
			if ((e1.getX() - e2.getX()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
				if (mCurPosition < mList.size() - 1) {
					mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
					mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
					mCurPosition += 1;
					requestBigImage();
				} else {
					// At either end only a toast is shown and the index stays the same.
					Toast.makeText(mContext, getString(R.string.finally_a), Toast.LENGTH_SHORT).show();
				}
			} else if ((e2.getX() - e1.getX()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
				if (mCurPosition > 0) {
					mSwitcher.setInAnimation(AnimUtil.inFromLeftAnimation());
					mSwitcher.setOutAnimation(AnimUtil.outToRightAnimation());
					mCurPosition -= 1;
					requestBigImage();
				} else {
					Toast.makeText(mContext, getString(R.string.first_a), Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			final ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher.getCurrentView();
			if (imageView.getScale() > 1.0f) {
				// distanceX and distanceY are old minus new positions, so they are negated to move
				// the picture with the finger; at scale 1 or less nothing moves.
				imageView.postTranslateCenter(-distanceX, -distanceY);
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
	}

	@Override
	public void interpret(StringBuilder builder) {
		try {
			String jsonData = builder.toString();
			// Every bare null value (after a colon, comma or bracket) becomes an empty quoted
			// string before parsing, and JSONUtils lookups then see "" instead of JSON null. A null
			// inside a word or URL stays.
			jsonData = JSONUtils.replaceNullValues(jsonData);
			JSONObject json = new JSONObject(jsonData);
			boolean isSucc = false;
			
			String result = JSONUtils.getString(json, "result");
			// Only a result of "succ" with a non-empty parsed list counts as success; anything
			// else, including a parse error, posts ERROR, whose dialog closes the screen.
			if (result != null && "succ".equals(result)) {
				JSONArray data = JSONUtils.getJSONArray(json, "data");
				List<Model> list = JSONObjectParser.parserModelList(mContext, data);
				if (list != null && list.size() > 0) {
					// Pictures are appended and the first one is shown through mHandler with code
					// 33, so requestBigImage runs on the handler's thread with mCurPosition still
					// 0.
					mList.addAll(list);
					
					Message msg = new Message();
					msg.what = 33;
					mHandler.sendMessage(msg);
					isSucc = true;
				} else {
					isSucc = false;
				}
			}
			if (!isSucc) {
				Message msg = new Message();
				msg.what = ERROR;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			mHandler.sendEmptyMessage(ERROR);
		}
	}
	
	/**
	 * Created in a field initializer with no looper argument, so it is bound to the thread that
	 * builds the activity; the callbacks above route their UI work here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 33:
				requestBigImage();
				break;
			case Constants.DIALOG_SHOW:
				String mess = (String) msg.obj;
				// The progress dialog is created once and then reused, with its message replaced
				// by the loading text or the vote text.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null, mess, true, true);
				} else {
					mProgressDialog.setMessage(mess);
					mProgressDialog.show();
				}
				break;
			case Constants.DIALOG_DISMISS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case VOTE_FAILED:
				Toast.makeText(mContext, R.string.vote_failed, Toast.LENGTH_SHORT).show();
				break;
			case VOTE_SUCCESS:
				// The dialog is shown before its window content is replaced, so the vote_popup
				// layout takes the place of the default alert content; msg.obj holds the vote
				// string from VoteResult.
				mAlertDialog.show();
				Window dialogWindow = mAlertDialog.getWindow();
				dialogWindow.setContentView(R.layout.vote_popup);
				TextView supportName = (TextView) dialogWindow.findViewById(R.id.support_ta);
				String vote = (String) msg.obj;
				supportName.setText(getString(R.string.support_ta, vote));
				Button okBtn = (Button) dialogWindow.findViewById(R.id.ok_btn);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
				break;
			case ERROR:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.search_data_null);
				builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closing the error dialog also closes the screen.
						finish();
					}
				});
				builder.create().show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void launchProgress() {
		// Called around the list request; the dialog work is posted to mHandler.
		Message msg = new Message();
		msg.what = Constants.DIALOG_SHOW;
		msg.obj = getString(R.string.loading_data_text);
		mHandler.sendMessage(msg);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}
	
	/**
	 * Sends the vote and, on a successful reply, chains the count request to VoteResult.
	 */
	private class VoteJSon implements JSONInterpret {
		private boolean isRequestSucc;

		@Override
		public void interpret(StringBuilder builder) {
			try {
				String jsonData = builder.toString();
				JSONObject json = new JSONObject(jsonData);
				String result = JSONUtils.getString(json, "result");
				if (result != null && "succ".equals(result)) {
					isRequestSucc = true;
					// The flag must be set before cancelProgress runs; cancelProgress then keeps
					// the progress dialog open for VoteResult, whose cancelProgress closes it.
					mCommonManager.asyncGetRequest(APIProtocol.getModelInfo(ExhiSharePreference.getGid(mContext), mModelId), new VoteResult());
				}
			} catch (JSONException e) {
				AutoShowLog.w(TAG, e.getMessage());
			}
		}

		@Override
		public void launchProgress() {
			Message msg = new Message();
			msg.what = Constants.DIALOG_SHOW;
			msg.obj = getString(R.string.vote_loading);
			mHandler.sendMessage(msg);
		}

		@Override
		public void cancelProgress() {
			// Without a successful reply, including after a JSON error, this closes the dialog and
			// shows the vote-failed toast.
			if (!isRequestSucc) {
				mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
				mHandler.sendEmptyMessage(VOTE_FAILED);
			}
		}	
	}
	
	private class VoteResult implements JSONInterpret {

		@Override
		public void interpret(StringBuilder builder) {
			String jsonData = builder.toString();
			try {
				JSONObject json = new JSONObject(jsonData);
				String result = JSONUtils.getString(json, "result");
				if (result != null && "succ".equals(result)) {
					JSONArray data = JSONUtils.getJSONArray(json, "data");
					// A succ reply with empty data posts nothing, any other result posts
					// VOTE_FAILED, and a JSON error is only logged.
					if (data != null && data.length() > 0) {
						// The count shown in the popup is the vote field of the first data entry.
						JSONObject obj = data.optJSONObject(0);
						Message msg = new Message();
						msg.what = VOTE_SUCCESS;
						msg.obj = JSONUtils.getString(obj, "vote");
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
			// Closes the progress dialog that VoteJSon left open after a successful vote.
			mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
		}
	}
}

/*
 * Shows a swipeable, zoomable gallery of car pictures fetched from the URL passed in the intent
 * extra "params". onCreate wires the views and starts the request through CommonManager with this
 * activity as the JSONInterpret callback. interpret parses the reply into mList and posts messages
 * to mHandler, which shows the progress dialog, the no-data dialog, or the first picture.
 * requestBigImage loads the picture at mCurPosition into the ImageSwitcher's hidden view and
 * slides it in. Touches on a picture go through onTouch for pinch zoom and otherwise to the
 * GestureDetector, whose fling moves mCurPosition and whose single and double taps toggle full
 * screen and 2x zoom.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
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
import com.sina.auto.autoshow.model.Car;
import com.sina.auto.autoshow.model.Share;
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
 * 车型图库详情界面
 */
public class AutoTypeDetailsGallery extends BaseUI implements
		View.OnClickListener,ViewSwitcher.ViewFactory,
		View.OnTouchListener,JSONInterpret{

    private static final String TAG = "AutoTypeDetails";
	/**
	 * Message code for the no-data dialog; interpret sends it for a failed result, an empty list
	 * or unparsable JSON.
	 */
	private static final int ERROR = 0;

    private Context mContext;
    
    private RelativeLayout mTitleView;
    private ImageButton mBackBtn;
    private ImageButton mShareBtn;
    private TextView mTitle;
    private TextView mTitleNums;
    private AsyncImageLoader mImageLoader;
    private ImageSwitcher mSwitcher;
    private GestureDetector mGestureDetector;
    private List<Car> mList;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mAutoInfoView;
    private TextView mAutoInfo;
    
    /**
     * Index into mList of the picture on screen; starts at 0 and is kept within 0..size-1 by the
     * fling handler, so it is only valid once mList has items.
     */
    private int mCurPosition;
    /**
     * True while the title bar and caption panel are hidden by a single tap; requestBigImage
     * checks it so a new caption does not re-show the panel.
     */
    private boolean isFullScreen;
    /**
     * Intent extra "type"; when non-null the title is shown as given and each picture's caption
     * text is displayed, otherwise the gallery suffix is appended and captions are never shown.
     */
    private String mType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.auto_type);
        
        mBackBtn = (ImageButton)findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        
        mShareBtn = (ImageButton)findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);
        
        mTitleView = (RelativeLayout)findViewById(R.id.title_view);
        mTitle = (TextView)findViewById(R.id.title);
        mTitleNums = (TextView)findViewById(R.id.title_num);
        
        mAutoInfoView = (RelativeLayout)findViewById(R.id.auto_info_view);
        mAutoInfo = (TextView)findViewById(R.id.auto_info);
        
        mList = new ArrayList<Car>();
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        mImageLoader = new AsyncImageLoader();
        // Double taps are delivered through a separate listener, so SimpleGestureDetector only
        // handles scroll and fling.
        mGestureDetector = new GestureDetector(this, new SimpleGestureDetector());
		mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);
        mSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
        mSwitcher.setOnClickListener(this);
        // setFactory makes the switcher call makeView for each child it needs, so every picture
        // view gets this activity as its touch listener.
        mSwitcher.setFactory(this);
        // Default is the forward direction (new picture enters from the right); onFling swaps
        // these pairs when going backwards.
        mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
		mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
        initData();
    }

    /**
     * 初始化传递过来的数据
     */
    private void initData(){
    	String title = getIntent().getStringExtra("title");
    	mType = getIntent().getStringExtra("type");
    	if(mType!=null){
    		mTitle.setText(title);
    	}else{
            mTitle.setText(title+getString(R.string.picture_gallery));
    	}
    	
    	String url = getIntent().getStringExtra("params");
    	// Without a request URL there is nothing to load, so the screen closes right away; the
    	// return keeps the network request from being started on a finishing activity.
    	if(url==null||"".equals(url)){
    		Toast.makeText(this, R.string.request_data_error, Toast.LENGTH_SHORT).show();
    		finish();
    		return;
    	}
    	// Without any connection only a toast is shown and the screen stays open and empty.
    	if(NetworkState.searchCommuType(this)!=NetworkState.COMMU_NULL){
        	if(!SettingSharePreference.getHasShow(mContext)){
        		tipsForFlow(mContext);
        	}
            // The result arrives in interpret, with launchProgress and cancelProgress called
            // around it to drive the progress dialog.
            CommonManager.getInstance(this).asyncGetRequest(url, this);
    	}else{
    		Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_btn:
			// nothing to share until the pictures are loaded
			if (mCurPosition >= mList.size()) {
				break;
			}
			// Builds the share data from the picture now on screen; setFile passes whatever the
			// image loader reports for that picture URL.
			Car sharePicture = mList.get(mCurPosition);
			Share share = new Share();
            share.setFile(mImageLoader.getImageType(
                    mContext, sharePicture.getImageUrl()));
            share.setTitle(sharePicture.getName());
            share.setPhotoId(sharePicture.getPhotoid());
			share.setClassid(sharePicture.getClassId());
			share.setGid(ExhiSharePreference.getGid(mContext));
			ShareDialog.show(this, share, false);
			break;
		default:
			break;
		}
    }

	/**
	 * Created with the activity, so its messages are handled on the main thread; interpret,
	 * launchProgress and cancelProgress route all UI work through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				// Any load failure ends here: the dialog's OK button closes the whole screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        builder.setMessage(R.string.search_data_null);  
		        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
		              @Override
					  public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            	finish();
					  }
				  });
		        builder.create().show();
				break;
			case Constants.DIALOG_SHOW:
	            // The dialog is created once and re-shown afterwards; it is cancelable, so the
	            // user can dismiss it while loading.
	            if(mProgressDialog==null){
	            	mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading_data_text),true,true);
	            }else{
	            	mProgressDialog.show();
	            }
				break;
			case Constants.DIALOG_DISMISS:
	            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
	                mProgressDialog.dismiss();
	            }
				break;
			// Sent by interpret after the first successful parse, to show the picture at
			// mCurPosition.
			case 33:
				requestBigImage();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads mList[mCurPosition] into the switcher's hidden child, then showNext swaps it in with
	 * the current in and out animations, and updates the counter and caption. Callers must have
	 * set mCurPosition and the animation pair first.
	 */
	private void requestBigImage(){
		// The hidden child is reset to FIT_CENTER so a picture left zoomed earlier does not come
		// back zoomed.
		ImageViewTouchBase curImage = (ImageViewTouchBase)mSwitcher.getNextView();
		curImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		Animation inAnim=mSwitcher.getInAnimation();
        if(inAnim!=null){
        	// The listener is attached to whichever in-animation is set now, so it clears the
        	// outgoing picture after either slide direction.
        	inAnim.setAnimationListener(animationListener);
        }
		
        if(!SettingSharePreference.getHasShow(mContext)){
        	tipsForFlow(mContext);
        }
        Car car = mList.get(mCurPosition);
        if(car!=null){
            String imageUrl = car.getImageUrl();
            if(imageUrl!=null&&!"".equals(imageUrl)){
            	// With no URL the default gallery drawable is shown instead and the loader is not
            	// called.
            	mImageLoader.getImageSwitcherCleanLogoItem(this, car.getImageUrl(), curImage, mProgressBar);
            }else{
                curImage.setImageResource(R.drawable.default_gallery);
            }
    		
	        mSwitcher.showNext();
	        // The counter is 1-based: the third of ten pictures passes 3 and 10 into the
	        // picture_num format.
	        mTitleNums.setText(getString(R.string.picture_num,"", (mCurPosition+1),mList.size()));
	        if(mType!=null){
		        String text = car.getText();
		        if(text!=null&&!"".equals(text)){
		        	if(!isFullScreen){
		            	mAutoInfoView.setVisibility(View.VISIBLE);
		            }
		        	mAutoInfo.setText(text);
		        }else{
		        	// A picture without caption hides the panel and clears the text;
		        	// onSingleTapConfirmed relies on the empty text to keep it hidden when leaving
		        	// full screen.
		        	mAutoInfoView.setVisibility(View.INVISIBLE);
		        	mAutoInfo.setText("");
		        }
	        }
        }
	}
	
	/**
	 * 动画监听事件
	 */
	private Animation.AnimationListener animationListener=new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		// After showNext the view that slid out is the switcher's next view, so its bitmap is
		// dropped here to free the memory of the picture no longer visible.
		@Override
		public void onAnimationEnd(Animation animation) {
	    	((ImageViewTouchBase) mSwitcher.getNextView()).setImageBitmap(null);
			System.gc();
		}
	};
	
	@Override
	public View makeView() {
        ImageViewTouchBase i = new ImageViewTouchBase(this);
        i.setOnTouchListener(this);
        i.setBackgroundColor(getResources().getColor(R.color.black));
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
	}

    /**
     * 自定义手势监听类
     */
    private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to report the later scroll and
            // fling events.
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            ImageViewTouchBase imageView = (ImageViewTouchBase)mSwitcher.getCurrentView();
            // Panning only applies while zoomed in; at scale 1 a drag is left for the fling
            // handler.
            if (imageView.getScale() > 1F) {
                imageView.postTranslateCenter(-distanceX, -distanceY);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	ImageViewTouchBase imageView = (ImageViewTouchBase)mSwitcher.getCurrentView();
            // While zoomed in, a fling never changes the picture, so a fast pan cannot skip to the
            // next one.
            if(imageView.getScale()>1F){
                return false;
            }
            // A leftward fling (start x minus end x above FLING_MIN_DISTANCE, with enough speed)
            // moves forward; a rightward one moves back. At either end only a toast is shown and
            // the position is unchanged.
            if ((e1.getX() - e2.getX()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
            	if (mCurPosition <mList.size()- 1) {
    				mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
    				mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
                	mCurPosition++;
                	 requestBigImage();
    			}else{
    				Toast.makeText(mContext, getString(R.string.finally_a), Toast.LENGTH_SHORT).show();
    			}
            }else if((e2.getX() - e1.getX()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY){
            	if (mCurPosition > 0) {
    				mSwitcher.setInAnimation(AnimUtil.inFromLeftAnimation());
    				mSwitcher.setOutAnimation(AnimUtil.outToRightAnimation());
                	mCurPosition--;
                	requestBigImage();
    			}else{
    				Toast.makeText(mContext, getString(R.string.first_a), Toast.LENGTH_SHORT).show();
    			}
            }
            return false;
        }
    }
    
	/**
	 * Double tap toggles between 2x and fit: any scale up to 1 zooms to 2, anything larger returns
	 * to 1. MATRIX scale type is set first so the zoom is applied.
	 */
	public void setScaleTypeBig() {
		ImageViewTouchBase imageView = (ImageViewTouchBase)mSwitcher.getCurrentView();
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		if (imageView.getScale() <= 1F) {
			imageView.zoomTo(2F);
		} else {
			imageView.zoomTo(1F);
		}
	}
	
    /**
     *	双击监听
     */
    private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
    	
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// Toggles full screen; the caption panel is involved only when mType is set.
        	if (!isFullScreen) {
				isFullScreen = true;
            	mTitleView.setVisibility(View.GONE);
            	if(mType!=null){
                	mAutoInfoView.setVisibility(View.GONE);
                }
            } else {
            	isFullScreen = false;
            	mTitleView.setVisibility(View.VISIBLE);
            	// The caption panel comes back only when the shown picture has a caption.
            	if(mType!=null&&mAutoInfo.getText().length()>0){
                	mAutoInfoView.setVisibility(View.VISIBLE);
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
    
    // 0 = none, 1 = drag, 2 = pinch zoom
    private int mMode = 0;
    /**
     * Finger distance when the second finger went down; the base for the pinch scale.
     */
    private float mOldDist = 1;
    /**
     * Midpoint of the two fingers at pinch start, used as the fixed point of the zoom.
     */
    private PointF mMid = new PointF();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final ImageViewTouchBase view = (ImageViewTouchBase) v;

        // Masking the action strips the pointer index so the second finger's down and up match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mMode = 1;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mMode = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // Pinch mode starts only if the fingers are more than 50 pixels apart, which avoids
            // dividing by a near-zero distance.
            mOldDist = spacing(event);
            if (mOldDist > 50f) {
                midPoint(mMid, event);
                mMode = 2;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMode == 2) {
                float newDist = spacing(event);
                if (newDist > 50f) {
                    // Scale is relative to the pinch start and never below 1: starting at 100
                    // pixels, 150 gives 1.5 and 80 gives 0.8, raised to 1.
                    float scale = newDist / mOldDist;
                    if (scale < 1F)
                        scale = 1F;
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    view.zoomTo(scale, mMid.x, mMid.y, 200F); 
                    // The move is consumed here so the gesture detector does not also pan or fling
                    // during a pinch.
                    return true;
                }
            }
            break;
        }

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Straight-line distance between the first two pointers; only valid while at least two fingers
     * are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Averages the first two pointers' coordinates into point, reusing the caller's object.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
	public void interpret(StringBuilder response) {
		try {
			// Every bare null value (after a colon, comma or bracket) is rewritten, so a JSON null
			// parses as an empty string. Text that merely contains those letters inside a word or
			// URL stays as it is.
			String data = JSONUtils.replaceNullValues(response.toString());
			JSONObject jsonObject = new JSONObject(data);
            String result = JSONUtils.getString(jsonObject, "result");
            boolean isSucc=false;
            if(result!=null&&"succ".equals(result)){
            	JSONArray jsonArray = JSONUtils.getJSONArray(jsonObject, "data");
            	List<Car> list = JSONObjectParser.parserCarDetailsList(mContext, jsonArray);
            	if(list!=null&&list.size()>0){
                	// Parsed items are appended; mCurPosition is still 0, so the first message
                	// shows the first picture.
                	mList.addAll(list);
    	            Message msg = new Message();
    	            msg.what = 33;
    	            mHandler.sendMessage(msg);
    	            isSucc = true;
            	}
            }
            // A non "succ" result, an empty list or a JSONException shows the no-data dialog,
            // which finishes the screen.
            if(!isSucc){
                Message msg = new Message();
                msg.what = ERROR;
                mHandler.sendMessage(msg);
            }
		} catch (JSONException e) {
			AutoShowLog.w(TAG, e.getMessage());
			mHandler.sendEmptyMessage(ERROR);
		}
	}
    
	@Override
	public void launchProgress() {
		 // Both progress calls go through mHandler so the dialog is touched on the handler's
		 // thread.
		 mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
	}
    
	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
	}
	
}

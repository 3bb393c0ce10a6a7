/*
 * Shows a swipeable, zoomable full-screen gallery of models loaded from a URL passed in the
 * launching intent, with buttons to vote for, share, follow or open the photo set of the current
 * model. Replies arrive through JSONInterpret callbacks: this activity handles model lists, and
 * inner classes handle booth lookups and votes. Each callback posts a message code to mHandler,
 * which does all dialog, toast and view work. A successful list load posts code 33, and
 * requestBigImage then loads the current model into the ImageSwitcher's hidden view and flips to
 * it. Touches pass through onTouch for pinch zoom and then to a GestureDetector for swipes,
 * panning and double-tap zoom; swiping past either end can start a booth lookup whose result
 * triggers a new list request.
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

/**
 * Also serves as the switcher's view factory, as the touch listener of each image view it makes,
 * and as the interpreter for model-list replies.
 */
public class AutoModelResultGallery extends BaseUI implements
        View.OnClickListener, ViewSwitcher.ViewFactory, View.OnTouchListener, JSONInterpret {

    private static final String TAG = "AutoModelResultGallery";

    /**
     * Codes handled by mHandler. They share one switch with the literal 33 and the Constants
     * dialog codes, so any new code must not collide with those values.
     */
    private static final int ERROR = 0x02;

    private static final int GET_EXHI = 0x37;

    private static final int VOTE_SUCCESS = 0x01;

    private static final int VOTE_FAILED = 0x00;

    private Context mContext;

    private ImageButton mBackBtn;

    private ImageButton mHomeBtn;

    private ImageButton mSearchBtn;

    private ImageButton mShareBtn;

    private ImageButton mPictureGallery;

    private ImageButton mVote;

    private ImageButton mAttentionTa;

    private TextView mTitle;

    private TextView mTitleNums;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private ProgressBar mProgressBar;

    private AsyncImageLoader mImageLoader;

    private GestureDetector mGestureDetector;

    private ImageSwitcher mSwitcher;

    /**
     * Models on screen, indexed by mCurPosition. interpret replaces the whole list on each
     * successful load; it is empty until then.
     */
    private List<Model> mList;

    /**
     * Index into mList of the image shown. It is reset to 0 on each load and moved by one on each
     * accepted swipe.
     */
    private int mCurPosition;

    /**
     * Read from the intent. When non-null, the title shows the model count, confirming an ERROR
     * alert finishes the activity, and the booth prompts at the list ends are disabled.
     */
    private String mType;

    /**
     * Committed booth id. interpret copies it from mClassIdStr only when a list load succeeds, so
     * a failed load keeps the old value; a non-empty value enables the end-of-list booth prompts.
     */
    private String mClassId;

    /**
     * Pending booth id, set from the intent or from a booth lookup before its model list has
     * loaded.
     */
    private String mClassIdStr;

    /**
     * Committed subtitle shown in mTitleNums. Like mClassId, it changes only when a list load
     * succeeds.
     */
    private String mSubTitle;

    /**
     * Pending subtitle, from the intent or from a booth lookup.
     */
    private String mSubTitleStr;

    /**
     * The model being voted on. The follow-up vote-count request reads its id from here, so it
     * stays tied to the voted model even if the user swipes meanwhile.
     */
    private Model mVoteModel;

    private CommonManager mCommonManager;

    /**
     * True while a booth lookup owns the progress dialog. launchProgress then skips showing a
     * second dialog for the chained list request; DIALOG_DISMISS clears it.
     */
    private boolean isNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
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

        // Created once and reused for every vote popup; the VOTE_SUCCESS case replaces its window
        // content each time.
        mAlertDialog = new AlertDialog.Builder(this).create();

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mImageLoader = new AsyncImageLoader();

        // Feeds swipes, scrolls and taps from onTouch into SimpleGestureDetector, and double taps
        // into onDoubleTapListener.
        mGestureDetector = new GestureDetector(this,
                new SimpleGestureDetector());

        mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);

        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);

        mSwitcher.setOnClickListener(this);
        // setFactory makes the switcher call makeView for its child views. The default animations
        // suit a forward swipe; onFling sets them again on each swipe to match its direction.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
        mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());

        // Must exist before initData, because the reply handled by interpret writes into it.
        mList = new ArrayList<Model>();

        mCommonManager = CommonManager.getInstance(this);

        initData();

    }

    private void initData() {
        // classId and title are only pending here; they become mClassId and mSubTitle once the
        // first list load succeeds.
        mType = getIntent().getStringExtra("type");
        mClassIdStr = getIntent().getStringExtra("classId");
        mSubTitleStr = getIntent().getStringExtra("title");

        String url = getIntent().getStringExtra("params");

        requestData(url);
    }

    private void requestData(String url) {
        // Without a URL nothing can be shown, so the activity toasts and closes instead of staying
        // blank.
        if (url == null || "".equals(url)) {
            Toast.makeText(this, R.string.request_data_error,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // COMMU_NULL from NetworkState means no connection; any other type counts as connected.
        boolean isConn = NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL;
        if (isConn) {
            if (!SettingSharePreference.getHasShow(mContext)) {
                tipsForFlow(mContext);
            }
            // Passing this routes the reply to interpret, and the progress calls to launchProgress
            // and cancelProgress of this activity.
            mCommonManager.asyncGetRequest(url, this);
        } else {
            Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                    .show();
            // A booth-info request may have left its dialog up for this request.
            mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_btn:
            // Back, home and search each finish with a different result code, so the launching
            // screen can decide where to go next.
            setResult(Constants.RESULT_CLOSED);
            finish();
            break;

        case R.id.picture_btn:
            // Guards the empty list before the first load: with no models, 0 < 0 is false and the
            // user gets a toast.
            if (mCurPosition < mList.size()) {
                Model model = mList.get(mCurPosition);
                if (model != null) {
                    Intent intent = new Intent(this,
                            AutoModelDetailsGallery.class);
                    intent.putExtra("title", model.getName());
                    // The photo-list URL combines the stored gid with the current model's id; the
                    // id and uid are also passed on separately.
                    intent.putExtra(
                            "params",
                            APIProtocol.getPhotoByModelid(
                                    ExhiSharePreference.getGid(mContext),
                                    model.getModelId()));

                    intent.putExtra("modelId", model.getModelId());

                    intent.putExtra("uid", model.getUid());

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
        case R.id.attention_btn:
            if (mCurPosition < mList.size()) {
                Model model = mList.get(mCurPosition);
                if (model != null) {
                    Share share = new Share();
                    share.setPhotoId(model.getPhotoId());
                    share.setGid(ExhiSharePreference.getGid(mContext));

                    Intent intent = new Intent(this, ShareUI.class);
                    intent.putExtra("Share", share);
                    // ShareUI is opened in "attention" mode, with the model's uid as its params.
                    intent.putExtra("type", "attention");

                    intent.putExtra("params", model.getUid());

                    startActivity(intent);
                }
            }
            break;
        case R.id.home_btn:
            setResult(Constants.RESULT_HOME);
            finish();
            break;
        case R.id.search_btn:
            setResult(Constants.RESULT_SEARCH);
            finish();
            break;
        case R.id.share_btn:
            // Same bounds guard as above; with an empty list the tap does nothing.
            if (mCurPosition < mList.size()) {
                Model model = mList.get(mCurPosition);

                Share share = new Share();
                share.setFile(model.getImageUrl());
                share.setTitle(model.getName());
                share.setPhotoId(model.getPhotoId());
                share.setGid(ExhiSharePreference.getGid(mContext));

                ShareDialog.show(this, share, true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Starts a chain of two requests: VoteJSon casts the vote, and on success VoteResult fetches
     * the new count for the popup.
     */
    private void vote() {
        if (mCurPosition < mList.size()) {
            // Saved before the request, so the later count lookup uses this model even if
            // mCurPosition changes.
            mVoteModel = mList.get(mCurPosition);
            boolean isConn = NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL;
            if (isConn) {

                mCommonManager.asyncGetRequest(APIProtocol.modelVote(
                        ExhiSharePreference.getGid(mContext),
                        mVoteModel.getModelId()), new VoteJSon());

            } else {
                Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Created on the main thread while the activity is built, so every case runs there. All
     * network callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case ERROR:
                // The alert text depends on mType. Only when mType is set does confirming it also
                // close the activity.
                int messageId = mType != null ? R.string.search_again
                        : R.string.search_data_null;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(messageId);
                builder.setPositiveButton(R.string.ok_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                if (mType != null) {
                                    finish();
                                }

                            }
                        });
                builder.create().show();
                break;
            case GET_EXHI:
                // Stores the lookup's booth name and id as pending values and requests that
                // booth's models. interpret commits them only if that list is non-empty.
                NextExhiInfo exhi = (NextExhiInfo) msg.obj;
                mSubTitleStr = exhi.getBoothName();
                mClassIdStr = exhi.getBoothId();
                String url = APIProtocol.getModelByGID(ExhiSharePreference.getGid(AutoModelResultGallery.this), mClassIdStr);
                requestData(url);
                break;
            case VOTE_FAILED:
                Toast.makeText(AutoModelResultGallery.this,
                        R.string.vote_failed, Toast.LENGTH_SHORT).show();
                break;
            case VOTE_SUCCESS:
                // show() comes first because an AlertDialog installs its own content when shown,
                // which would replace a layout set earlier.
                mAlertDialog.show();
                Window window = mAlertDialog.getWindow();
                window.setContentView(R.layout.vote_popup);
                TextView vote = (TextView) window.findViewById(R.id.support_ta);
                // The vote count arrives as the String read from the "vote" field of the
                // VoteResult reply.
                String count = (String) msg.obj;
                vote.setText(getString(R.string.support_ta, count));
                Button okBtn = (Button) window.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });
                break;
            // Posted by interpret after a successful list load to show the model at mCurPosition.
            case 33:
                requestBigImage();
                break;
            case Constants.DIALOG_SHOW:
                String mess = (String) msg.obj;
                // One ProgressDialog is made lazily (indeterminate and cancelable), then reused
                // with a new message for later requests.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(
                            AutoModelResultGallery.this, null, mess, true, true);
                } else {
                    mProgressDialog.setMessage(mess);
                    mProgressDialog.show();
                }
                break;
            case Constants.DIALOG_DISMISS:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Ending any dialog also ends a booth chain, so the next list request can show its
                // own dialog again.
                isNext = false;
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Attached to the switcher's in-animation by requestBigImage. It frees the outgoing image once
     * the transition ends.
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

            ((ImageViewTouchBase) mSwitcher.getNextView()).setImageBitmap(null);
            System.gc();
        }
    };

    /**
     * Shows mList[mCurPosition]. It loads the hidden view, sets the vote, gallery and follow
     * buttons from that model's fields, flips the switcher, and updates both title lines.
     */
    private void requestBigImage() {
        // The image goes into the hidden view so the visible one stays on screen until showNext
        // animates the swap.
        ImageViewTouchBase newCurrentView = (ImageViewTouchBase) mSwitcher
                .getNextView();
        newCurrentView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // onFling replaces the in-animation for each direction, so the listener is attached again
        // on every call.
        Animation anim = mSwitcher.getInAnimation();
        if (anim != null) {
            anim.setAnimationListener(animationListener);
        }
        boolean isShow = SettingSharePreference.getHasShow(mContext);
        if (!isShow) {
            tipsForFlow(mContext);
        }
        // Expects mCurPosition to be within mList. Callers either reset it to 0 after a non-empty
        // load or move it only after checking the bounds.
        Model model = mList.get(mCurPosition);
        if (model != null) {
            String imgUrl = model.getImageUrl();
            if (imgUrl == null || "".equals(imgUrl)) {
                newCurrentView.setImageResource(R.drawable.default_gallery);
            } else {
                mImageLoader.getImageSwitcherItem(this, imgUrl,
                        newCurrentView, mProgressBar);
            }
            // 显示投票按钮
            String modelId = model.getModelId();
            if (modelId == null || "".equals(modelId)) {
                mVote.setVisibility(View.INVISIBLE);
            } else {
                mVote.setVisibility(View.VISIBLE);
            }
            // 显示图库按钮
            int dataNum = model.getDataNum();
            if (dataNum > 0) {
                mPictureGallery.setVisibility(View.VISIBLE);
            } else {
                mPictureGallery.setVisibility(View.INVISIBLE);
            }
            // 显示关注TA按钮
            String uid = model.getUid();
            if (uid == null || "".equals(uid)) {
                mAttentionTa.setVisibility(View.INVISIBLE);
            } else {
                mAttentionTa.setVisibility(View.VISIBLE);
            }

            // The flip happens only for a non-null model, so a null entry leaves the current image
            // and titles unchanged.
            mSwitcher.showNext();

            if (mType != null) {
                mTitle.setText(getString(R.string.search_model_num,
                        mList.size()));
            } else {
                mTitle.setText(model.getName());
            }
            // For example, showing the first of 5 models gives the arguments mSubTitle, 1 and 5,
            // because the index is zero-based.
            mTitleNums.setText(getString(R.string.picture_num, mSubTitle,
                    mCurPosition + 1, mList.size()));
        }

    }

    /**
     * Called by the ImageSwitcher for each child view. Each view gets this activity as its touch
     * listener, so all touches reach onTouch.
     */
    @Override
    public View makeView() {

        ImageViewTouchBase imageView = new ImageViewTouchBase(this);
        imageView.setOnTouchListener(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.black));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    /**
     * Runs swipes between models, panning of a zoomed image, and booth hopping at the ends of the
     * list.
     */
    private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true lets the down event be consumed, so the view keeps receiving the moves
         * and up event that fling and scroll detection need.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        /**
         * Swipes change the image only when it is not zoomed in. It always returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                    .getCurrentView();
            // Above 1.0 the image is zoomed, and horizontal drags pan it through onScroll instead
            // of changing the image.
            if (imageView.getScale() > 1.0f) {
                return false;
            }

            // A leftward swipe (start x minus end x greater than the minimum distance, and fast
            // enough) moves forward. At index 4 of 5, for example, it stops and takes the
            // end-of-list branch.
            if (e1.getX() - e2.getX() > Constants.FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
                if (mCurPosition < mList.size() - 1) {
                    mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
                    mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
                    mCurPosition++;

                    requestBigImage();
                } else {
                    // isSucc only records whether the booth prompt was shown; without it the user
                    // gets the "last one" toast.
                    boolean isSucc = false;
                    if (mType == null
                            && mClassId != null
                            && !"".equals(mClassId)) {
                        isSucc = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.next_exhi_msg);
                        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // true asks for the next booth after mClassId; the right-swipe
                                // prompt passes false for the previous one.
                                requestNextData(APIProtocol.getNextExhi(ExhiSharePreference.getGid(mContext), mClassId, true));
                            }
                        });

                        builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    if (!isSucc) {
                        Toast.makeText(mContext, getString(R.string.finally_a), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (e2.getX() - e1.getX() > Constants.FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
                if (mCurPosition > 0) {
                    mSwitcher.setInAnimation(AnimUtil.inFromLeftAnimation());
                    mSwitcher.setOutAnimation(AnimUtil.outToRightAnimation());
                    mCurPosition--;

                    requestBigImage();
                } else {
                    boolean isSucc = false;
                    if (mType == null
                            && mClassId != null
                            && !"".equals(mClassId)) {
                        isSucc = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.pre_exhi_msg);
                        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestNextData(APIProtocol.getNextExhi(ExhiSharePreference.getGid(mContext), mClassId, false));
                            }
                        });

                        builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    if (!isSucc) {
                        Toast.makeText(mContext, getString(R.string.first_a), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            return false;
        }

        /**
         * Pans only a zoomed image. It always returns true, so the scroll is taken as consumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                    .getCurrentView();
            if (imageView.getScale() > 1.0f) {
                // GestureDetector reports distances as previous minus current position, so they
                // are negated to move the image with the finger.
                imageView.postTranslateCenter(-distanceX, -distanceY);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }
    }

    private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return false;
        }

        // A double tap toggles zoom through setScaleTypeBig; the other callbacks ignore taps.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            setScaleTypeBig();

            return false;
        }
    };

    /**
     * Switches to MATRIX scaling so zoomTo can apply. From 1x or less it zooms to 2x; otherwise it
     * returns to 1x.
     */
    public void setScaleTypeBig() {
        ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                .getCurrentView();
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (imageView.getScale() <= 1.0f) {
            imageView.zoomTo(2.0f);
        } else {
            imageView.zoomTo(1.0f);
        }
    }

    /**
     * 0 means no touch, 1 one finger down, and 2 a pinch in progress.
     */
    private int mMode = 0;

    /**
     * Midpoint between the two fingers when the pinch started; it is the zoom centre.
     */
    private PointF mMid = new PointF();

    /**
     * Finger spacing when the pinch started; the scale is measured against it and it is not
     * updated during moves.
     */
    private float mOldDist = 1f;

    /**
     * Handles pinch zoom itself, then passes every other event to mGestureDetector and returns its
     * result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean retValue = true;

        final ImageViewTouchBase view = (ImageViewTouchBase) v;

        // Masking removes the pointer index, so second-finger down and up events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mMode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mOldDist = spacing(event);
            // A pinch starts only if the fingers are more than 50 px apart. At exactly 50, as with
            // fingers at (0,0) and (30,40), mode stays 1.
            if (mOldDist > 50f) {
                midPoint(mMid, event);
                mMode = 2;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMode == 2) {
                float newDist = spacing(event);
                if (newDist > 50f) {
                    // For example, starting 100 px apart and moving to 150 gives 1.5. Moving to 80
                    // gives 0.8, which is raised to 1, so a pinch never shrinks below fit size.
                    float scale = newDist / mOldDist;
                    if (scale < 1) {
                        scale = 1;
                    }
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    view.zoomTo(scale, mMid.x, mMid.y, 200);
                    // Returns before the gesture detector, so pinch moves are never read as
                    // scrolls or flings.
                    return retValue;
                }
            }
            break;
        }
        // Reached for down, up and one-finger moves, and for pinch moves closer than 50 px.
        retValue = mGestureDetector.onTouchEvent(event);

        return retValue;
    }

    /**
     * Straight-line distance between pointers 0 and 1. It needs two pointers, which holds because
     * it is only called for a second pointer or in pinch mode.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Averages the coordinates of the two pointers and writes the result into point, so no new
     * object is allocated.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Handles a model-list reply. A non-empty list replaces mList and posts 33; anything else,
     * including bad JSON, posts ERROR.
     */
    @Override
    public void interpret(StringBuilder result) {
        try {
            // Every bare null value in the reply becomes an empty JSON string, so missing fields
            // read back as "". The empty checks in requestBigImage treat "" the same as absent. A
            // null inside a word or URL stays.
            String str = JSONUtils.replaceNullValues(result.toString());
            JSONObject jsonObject = new JSONObject(str);
            String resultString = JSONUtils.getString(jsonObject,
                    "result");
            boolean isSucc = false;
            if (resultString != null && "succ".equals(resultString)) {
                JSONArray dataArray = JSONUtils.getJSONArray(jsonObject,
                        "data");
                List<Model> list = JSONObjectParser.parserModelList(mContext,
                        dataArray);
                // A "succ" reply with an empty or unparsable data array still counts as failure,
                // so the old list stays on screen.
                if (list != null && list.size() > 0) {
                    isSucc = true;
                    mList.clear();
                    // Pending values are committed only here, after the load succeeded, so a
                    // failed booth change leaves the old title and booth id.
                    mSubTitle = mSubTitleStr;
                    mClassId = mClassIdStr;
                    mCurPosition = 0;
                    mList.addAll(list);
                    // Goes through the handler so requestBigImage runs on the main thread.
                    Message message = new Message();
                    message.what = 33;
                    mHandler.sendMessage(message);
                }
            }
            if (!isSucc) {
                Message message = new Message();
                message.what = ERROR;
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            AutoShowLog.w(TAG, e.getMessage());
            mHandler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Shows the loading dialog unless a booth lookup already has one up.
     */
    @Override
    public void launchProgress() {
        if (!isNext) {
            Message message = new Message();
            message.what = Constants.DIALOG_SHOW;
            message.obj = getString(R.string.loading_data_text);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Also clears isNext through the DIALOG_DISMISS case.
     */
    @Override
    public void cancelProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
    }

    /**
     * Same as requestData without the empty-URL check. The reply goes to GetExhiInfoJSON instead
     * of this activity.
     */
    private void requestNextData(String url) {
        boolean isConn = NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL;
        if (isConn) {
            if (!SettingSharePreference.getHasShow(mContext)) {
                tipsForFlow(mContext);
            }
            mCommonManager.asyncGetRequest(url, new GetExhiInfoJSON());
        } else {
            Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Handles a next or previous booth lookup. On success it passes a NextExhiInfo to GET_EXHI,
     * which then requests that booth's models.
     */
    private class GetExhiInfoJSON implements JSONInterpret {

        /**
         * Set once the lookup succeeds, so cancelProgress leaves the dialog up for the chained
         * list request.
         */
        private boolean isSucc;
        @Override
        public void interpret(StringBuilder result) {
            try {
                String str = JSONUtils.replaceNullValues(result.toString());
                JSONObject jsonObject = new JSONObject(str);
                String resultString = JSONUtils.getString(jsonObject,
                                "result");
                if (resultString != null
                        && "succ".equals(resultString)) {
                    JSONObject data = JSONUtils.getJSONObject(jsonObject, "data");
                    NextExhiInfo info = JSONObjectParser.parserExhiInfo(mContext, data);

                    Message message = new Message();
                    message.what = GET_EXHI;
                    message.obj = info;
                    mHandler.sendMessage(message);
                    // Set after the send, but still before the check below, so a success never
                    // also posts ERROR.
                    isSucc = true;
                }
                if (!isSucc) {
                    Message message = new Message();
                    message.what = ERROR;
                    mHandler.sendMessage(message);
                }

            } catch (JSONException e) {
                AutoShowLog.w(TAG, e.getMessage());
                mHandler.sendEmptyMessage(ERROR);
            }
        }


        /**
         * Setting isNext first makes the activity's launchProgress skip its dialog for the chained
         * request.
         */
        @Override
        public void launchProgress() {
            isNext = true;
            Message message = new Message();
            message.what = Constants.DIALOG_SHOW;
            message.obj = getString(R.string.loading_data_text);
            mHandler.sendMessage(message);
        }

        /**
         * On success the dialog is left showing; the list request's cancelProgress later dismisses
         * it.
         */
        @Override
        public void cancelProgress() {
            if (isSucc) {
                return;
            }
            mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
        }
    }


    /**
     * Handles the vote reply. On success it chains a VoteResult request for the new count and
     * keeps the dialog up meanwhile.
     */
    private class VoteJSon implements JSONInterpret {

        /**
         * Stays false for a non-"succ" reply or bad JSON, which makes cancelProgress report the
         * failure.
         */
        private boolean isRequestSucc;

        @Override
        public void interpret(StringBuilder result) {
            try {
                String str = result.toString();
                JSONObject jsonObject = new JSONObject(str);
                String resultString = JSONUtils.getString(jsonObject,
                        "result");
                if (resultString != null
                        && "succ".equals(resultString)) {
                    isRequestSucc = true;
                    // Uses mVoteModel rather than the current position, so the count matches the
                    // model that was voted on.
                    mCommonManager.asyncGetRequest(APIProtocol.getModelInfo(
                            ExhiSharePreference.getGid(mContext),
                            mVoteModel.getModelId()), new VoteResult());
                }
            } catch (JSONException e) {
                AutoShowLog.w(TAG, e.getMessage());
            }
        }

        @Override
        public void launchProgress() {
            Message message = new Message();
            message.what = Constants.DIALOG_SHOW;
            message.obj = getString(R.string.vote_loading);

            mHandler.sendMessage(message);
        }

        /**
         * Reports failure only here; interpret posts nothing when the vote was not accepted.
         */
        @Override
        public void cancelProgress() {
            if (!isRequestSucc) {
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
                mHandler.sendEmptyMessage(VOTE_FAILED);
            }
        }
    }

    /**
     * Handles the count lookup that follows a successful vote and ends the dialog the vote chain
     * kept up.
     */
    private class VoteResult implements JSONInterpret {

        @Override
        public void interpret(StringBuilder result) {
            String str = result.toString();
            try {
                JSONObject jsonObject = new JSONObject(str);
                String resultString = JSONUtils.getString(jsonObject,
                        "result");
                if (resultString != null
                        && "succ".equals(resultString)) {
                    JSONArray dataArray = JSONUtils.getJSONArray(jsonObject,
                            "data");
                    // When data is missing or empty, no popup is posted; cancelProgress still
                    // dismisses the dialog.
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject dataObject = dataArray.optJSONObject(0);
                        Message message = new Message();
                        message.what = VOTE_SUCCESS;
                        // Only the first element of data is read, and its "vote" field becomes the
                        // popup's count.
                        message.obj = JSONUtils.getString(dataObject,
                                "vote");
                        mHandler.sendMessage(message);
                    }
                } else {
                    // Any result other than "succ" is shown as a failed vote, even though the vote
                    // itself was accepted.
                    mHandler.sendEmptyMessage(VOTE_FAILED);
                }
            } catch (JSONException e) {
                AutoShowLog.w(TAG, e.getMessage());
            }

        }

        @Override
        public void launchProgress() {

        }

        /**
         * Always dismisses, ending the dialog the vote chain kept up since
         * VoteJSon.launchProgress.
         */
        @Override
        public void cancelProgress() {
            mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
        }
    }

}

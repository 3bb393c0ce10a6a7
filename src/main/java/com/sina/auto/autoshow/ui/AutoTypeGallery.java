/*
 * Shows a server-supplied list of cars as a swipeable, zoomable picture gallery with breadcrumbs
 * and keyword tags, and moves between related lists. A request is staged in the Str fields and
 * sent by requestData. interpret then swaps in the new list and posts message 33, so
 * requestBigImage draws the current car, buttons, title and breadcrumbs on the handler's thread.
 * At either end of the list a fling offers the neighbouring group for the list's category,
 * sometimes through a lookup class whose answer the handler turns into a list request. Keyword
 * choices push the current list onto NavigationManager history, and back rebuilds it from saved
 * JSON.
 */
package com.sina.auto.autoshow.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.ApplicationConfig;
import com.sina.auto.autoshow.common.Constants;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.db.ExhiSharePreference;
import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.json.JSONInterpret;
import com.sina.auto.autoshow.json.JSONObjectParser;
import com.sina.auto.autoshow.json.JSONUtils;
import com.sina.auto.autoshow.model.Car;
import com.sina.auto.autoshow.model.HistoryNavigation;
import com.sina.auto.autoshow.model.NextExhiInfo;
import com.sina.auto.autoshow.model.Price;
import com.sina.auto.autoshow.model.Share;
import com.sina.auto.autoshow.protocol.APIProtocol;
import com.sina.auto.autoshow.protocol.CommonManager;
import com.sina.auto.autoshow.protocol.NetworkState;
import com.sina.auto.autoshow.utils.AnimUtil;
import com.sina.auto.autoshow.utils.AsyncImageLoader;
import com.sina.auto.autoshow.utils.AutoShowLog;
import com.sina.auto.autoshow.widget.ImageViewTouchBase;
import com.sina.auto.autoshow.widget.NavigationView;
import com.sina.auto.autoshow.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看图片
 */
public class AutoTypeGallery extends BaseUI implements View.OnClickListener,
        ViewSwitcher.ViewFactory, View.OnTouchListener, JSONInterpret,
        NavigationView.OnItemSelectListener {
    private static final String TAG = "AutoTypeGallery";
    /**
     * Same object as the activity, kept so the anonymous listeners and the handler can build
     * dialogs and read preferences with it.
     */
    private Context mContext;
    private TextView mTitle, mTitleNums;
    private ImageButton mHomeBtn, mSearchBtn, mShareBtn, mBackBtn,
            mPictureGallery, mInfomation;
    private ProgressBar mProgressBar;
    /**
     * Cars of the list on screen. interpret and handlerHistory clear and refill this one list in
     * place, and the field is assigned only in onCreate.
     */
    private List<Car> mList;
    /**
     * Zero-based index of the shown car in mList. Paging in onFling keeps it between 0 and size-1,
     * and the share, information and gallery buttons check it against the size because the list is
     * empty until the first good answer.
     */
    private int mCurPosition;
    private ImageSwitcher mSwitcher;
    private AsyncImageLoader mImageLoader;
    private GestureDetector mGestureDetector;
    /**
     * Read once in onCreate. resetWidth hands one of them to the navigation view as its width,
     * depending on orientation.
     */
    private int mScreenWidth, mScreenHeight;
    private NavigationManager mNavigationManager;
    private HistoryNavigation mHistory;
    /**
     * isHistory makes the next initNavigation reuse saved breadcrumbs. isNext is set while a group
     * lookup holds the progress dialog. isCreate stays true until a nonempty list is positioned by
     * the intent sid.
     */
    private boolean isHistory, isNext, isCreate;
    /**
     * mCategroy is the list's category constant from NavigationManager. mAutoType and mKeyType are
     * 1-based indexes into mCarType and mPType, with 0 meaning none. mMode is the touch state: 0
     * no finger, 1 one finger, 2 pinching.
     */
    private int mCategroy, mAutoType, mKeyType, mMode = 0;
    private NavigationView mNavigationView;
    /**
     * The fields ending in Str hold the request in flight. Their plain counterparts hold what is
     * shown, and interpret copies one set into the other only when a request succeeds. Back
     * (handlerHistory) sets both to the saved list's values.
     */
    private String mSubTitle, mUrl, mHallName, mHallId, mHallNameStr,
            mHallIdStr, mSubTitleStr, mUrlStr, mClassId, mClassIdStr, mMin,
            mMax, mMinStr, mMaxStr, mSID, mJSONData;
    private CommonManager mCommonManager;
    /**
     * Names for the car type and keyword indexes, loaded from resources. Index n is shown as
     * element n-1.
     */
    private String[] mCarType, mPType;
    /**
     * Selectors for requestNextData, choosing which lookup class parses the answer.
     */
    private final static int EXHI = 1, PRICE = 2, HALL = 3;
    /**
     * Handler codes for a parsed booth answer (used by both the exhibit and hall lookups) and a
     * parsed price range answer.
     */
    private final int GET_EXHI = 55, GET_PRICE = 66;
    /**
     * Midpoint and finger distance saved when a pinch starts. Every pinch move is measured against
     * these, not against the previous move.
     */
    private PointF mMid = new PointF();
    private float mOldDist = 1;
    /**
     * Handler code for the no-data dialog. The lookup classes post it as well.
     */
    private final static int ERROR = 0;
    /**
     * Created on the first DIALOG_SHOW and reused after that, so repeated shows do not stack
     * dialogs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, the main
     * thread, so network callbacks post their UI work here.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Shown for any failed or empty answer, from list requests and lookups alike. The list
            // already on screen stays.
            case ERROR:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.search_data_null);
                builder.setPositiveButton(R.string.ok_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case Constants.DIALOG_SHOW:
                if (mProgressDialog == null) {
                    // Indeterminate and cancelable. It is built only once and re-shown afterwards.
                    mProgressDialog = ProgressDialog.show(mContext, null,
                            getString(R.string.loading_data_text), true, true);
                } else {
                    mProgressDialog.show();
                }
                break;
            case Constants.DIALOG_DISMISS:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Clearing isNext ends a lookup's hold on the dialog, so the next ordinary request
                // shows it again through launchProgress.
                isNext = false;
                break;
            // Posted only after mList has been refilled. It draws mList at mCurPosition and
            // rebuilds title and breadcrumbs.
            case 33:
                requestBigImage();
                break;
            case GET_EXHI:
                // 下一个展馆获取的数据
                NextExhiInfo info = (NextExhiInfo) msg.obj;
                mSubTitleStr = info.getBoothName();
                mClassIdStr = info.getBoothId();
                String hallNameStr = info.getHallName();
                // Hall name and id are replaced only when the answer carries them, so a booth
                // answer without hall data keeps the current hall for the left breadcrumb.
                if (hallNameStr != null && !"".equals(hallNameStr)) {
                    mHallNameStr = info.getHallName();
                }
                String hallIdStr = info.getHallId();
                if (hallIdStr != null && !"".equals(hallIdStr)) {
                    mHallIdStr = info.getHallId();
                }
                // The booth's list URL. Only the Str fields change here, and interpret commits
                // them once that list arrives.
                mUrlStr = APIProtocol.getSubbrandByGID(ExhiSharePreference
                        .getGid(mContext), mClassIdStr);
                // This request's launchProgress finds isNext still set by the lookup and leaves
                // its dialog up. The list request's cancelProgress closes it and clears the flag.
                requestData(mUrlStr);
                break;
            case GET_PRICE:
                // 下一个价格范围获取的数据
                Price price = (Price) msg.obj;
                mSubTitleStr = price.getText();
                mMinStr = price.getMin();
                mMaxStr = price.getMax();
                // A price search that sets only the bounds, both taken from the answer's range.
                mUrlStr = APIProtocol.subBrandSearch(ExhiSharePreference
                        .getGid(mContext), null, null, mMinStr, mMaxStr);
                requestData(mUrlStr);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Wires views and listeners, then loads data. The switcher starts with the slide-in-from-right
     * pair, the forward direction, and onFling swaps pairs for backward paging.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.auto_type);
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
        LinearLayout leftMenu = (LinearLayout) findViewById(R.id.left_menu);
        leftMenu.setVisibility(View.VISIBLE);
        mPictureGallery = (ImageButton) findViewById(R.id.picture_btn);
        mPictureGallery.setOnClickListener(this);
        // The picture and information buttons stay hidden until requestBigImage knows whether the
        // shown car has a gallery or an article.
        mPictureGallery.setVisibility(View.INVISIBLE);
        mInfomation = (ImageButton) findViewById(R.id.information_btn);
        mInfomation.setOnClickListener(this);
        mInfomation.setVisibility(View.INVISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleNums = (TextView) findViewById(R.id.title_num);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mImageLoader = new AsyncImageLoader();
        mGestureDetector = new GestureDetector(this,
                new SimpleGestureDetector());
        // Double tap toggles zoom through setScaleTypeBig. Single taps are not handled.
        mGestureDetector.setOnDoubleTapListener(onDoubleTapListener);
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        mSwitcher.setOnClickListener(this);
        // setFactory calls makeView for each of the switcher's two children, so both carry the
        // touch listener.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
        mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
        mList = new ArrayList<Car>();
        mScreenWidth = ApplicationConfig.getScreenWidth(this);
        mScreenHeight = ApplicationConfig.getScreenHeight(this);
        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        mNavigationView.setOnItemSelectListener(this);
        mNavigationView.setVisibility(View.VISIBLE);
        mNavigationManager = NavigationManager.getInstance();
        mCarType = getResources().getStringArray(R.array.cartype_string);
        mPType = getResources().getStringArray(R.array.ptype_string);
        mCommonManager = CommonManager.getInstance(this);
        initData();
    }

    /**
     * Stages the first request: title, class id and price bounds come from the intent, category
     * and hall from NavigationManager. It then sends the URL passed as params.
     */
    private void initData() {
        resetWidth();
        // A gallery left with the back key keeps its history; it is not this gallery's.
        clearHistory();
        mSubTitleStr = getIntent().getStringExtra("title");
        mCategroy = mNavigationManager.getType();
        mHallIdStr = mNavigationManager.getHallId();
        mClassIdStr = getIntent().getStringExtra("classId");
        mHallNameStr = mNavigationManager.getHallName();
        mMinStr = getIntent().getStringExtra("min");
        mMaxStr = getIntent().getStringExtra("max");
        // A class id that is null or not a number gives type 0, which turns off the type-group
        // offers in onFling. For example "3" gives 3 and "abc" gives 0.
        try {
            mAutoType = Integer.valueOf(mClassIdStr);
        } catch (Exception e) {
            mAutoType = 0;
        }
        // Lets the first successful list open at the car whose sid came in the intent.
        isCreate = true;
        mSID = getIntent().getStringExtra("sid");
        mUrlStr = getIntent().getStringExtra("params");
        requestData(mUrlStr);
    }

    /**
     * Sends a list request whose answer goes to interpret. A null or empty URL closes the activity
     * with a toast, including one that comes from a later navigation step.
     */
    private void requestData(String url) {
        if (url == null || "".equals(url)) {
            Toast.makeText(this, R.string.request_data_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
                // tipsForFlow runs before every request while the has-show setting is false.
                if (!SettingSharePreference.getHasShow(mContext)) {
                    tipsForFlow(mContext);
                }
                // This activity is the JSONInterpret, so the answer reaches interpret,
                // launchProgress and cancelProgress of this class.
                mCommonManager.asyncGetRequest(url, this);
            } else {
                Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                        .show();
                // A next-group lookup may have left its dialog up for this request.
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the navigation width for the new orientation and redraws the navigation view.
        // The list and position are kept.
        super.onConfigurationChanged(newConfig);
        resetWidth();
        mNavigationView.refreshView();
    }

    /**
     * 重置宽度
     */
    private void resetWidth() {
        int orientation = getResources().getConfiguration().orientation;
        // Landscape passes mScreenHeight and portrait passes mScreenWidth, swapping the two values
        // read once in onCreate. Any other orientation leaves the view's width as it was.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNavigationView.setScreenWidth(mScreenHeight);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNavigationView.setScreenWidth(mScreenWidth);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            // Back first unwinds gallery history. Only when none is left does it close with
            // RESULT_CLOSED, clearing history for the caller.
            if (!hasHistory()) {
                clearHistory();
                setResult(Constants.RESULT_CLOSED);
                finish();
            } else {
                handlerHistory();
            }
            break;
        case R.id.picture_btn:
            pictureGallery();
            break;
        case R.id.home_btn:
            // Home drops all gallery history and tells the caller through RESULT_HOME.
            clearHistory();
            setResult(Constants.RESULT_HOME);
            finish();
            break;
        case R.id.search_btn:
            Intent intent = new Intent(this, SearchUI.class);
            startActivity(intent);
            break;
        case R.id.share_btn:
            // The size check covers an empty list before the first answer. The share carries the
            // shown car's image URL, name, photo id and class id.
            if (mCurPosition < mList.size()) {
                Car sharePicture = mList.get(mCurPosition);
                Share share = new Share();
                share.setFile(sharePicture.getImageUrl());
                share.setTitle(sharePicture.getName());
                share.setPhotoId(sharePicture.getPhotoid());
                share.setClassid(sharePicture.getClassId());
                share.setGid(ExhiSharePreference.getGid(mContext));
                ShareDialog
                        .show(AutoTypeGallery.this, share, false);
            }
            break;
        case R.id.information_btn:
            if (mCurPosition < mList.size()) {
                Car car = mList.get(mCurPosition);
                if (car != null) {
                    Intent newDetails = new Intent(AutoTypeGallery.this,
                            NewsDetailsUI.class);
                    newDetails.putExtra("title", car.getName());
                    // The car's sid becomes the article request parameter. requestBigImage shows
                    // this button only when that sid is set and not "0".
                    newDetails.putExtra("params", car.getSid());
                    startActivity(newDetails);
                }
            }
            break;
        }
    }

    /**
     * 图片集
     */
    private void pictureGallery() {
        // Opens the per-class photo gallery for the shown car. It is reached from the picture
        // button and from the car's own breadcrumb, whose URL is empty.
        if (mCurPosition < mList.size()) {
            final Car picture = mList.get(mCurPosition);
            if (picture != null) {
                Intent details = new Intent(AutoTypeGallery.this,
                        AutoTypeDetailsGallery.class);
                details.putExtra("title", picture.getName());
                details.putExtra("params", APIProtocol.getPhotoByClassid(
                        ExhiSharePreference.getGid(mContext), picture
                                .getClassId()));
                startActivity(details);
            }
        } else {
            Toast.makeText(mContext, R.string.get_gallery_failed,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 请求大图URL
     */
    private void requestBigImage() {
        // Loads into the hidden child, then showNext animates it in. The view it replaces is
        // cleared by animationListener when the slide ends.
        ImageViewTouchBase curImage = (ImageViewTouchBase) mSwitcher
                .getNextView();
        // Resets the hidden view from MATRIX after any zoom, so each new picture starts fitted.
        curImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Animation inAnim = mSwitcher.getInAnimation();
        if (inAnim != null) {
            // Attached to whichever in-animation is current, because onFling replaces the
            // animation pair when the direction changes.
            inAnim.setAnimationListener(animationListener);
        }
        if (!SettingSharePreference.getHasShow(mContext)) {
            tipsForFlow(mContext);
        }
        final Car car = mList.get(mCurPosition);
        if (car != null) {
            String imageUrl = car.getImageUrl();
            // An empty image URL shows the bundled default picture instead of loading anything.
            if (imageUrl == null || "".equals(imageUrl)) {
                curImage.setImageResource(R.drawable.default_gallery);
            } else {
                mImageLoader.getImageSwitcherItem(this, car.getImageUrl(),
                        curImage, mProgressBar);
            }
            int dataNum = car.getDataNum();
            // The picture button shows only for cars with at least one gallery item. The
            // information button shows only for a sid other than empty or "0".
            if (dataNum > 0) {
                mPictureGallery.setVisibility(View.VISIBLE);
            } else {
                mPictureGallery.setVisibility(View.INVISIBLE);
            }
            String sid = car.getSid();
            if (sid == null || "".equals(sid) || "0".equals(sid)) {
                mInfomation.setVisibility(View.INVISIBLE);
            } else {
                mInfomation.setVisibility(View.VISIBLE);
            }
            // The loaded view is swapped in before the breadcrumbs and title change.
            mSwitcher.showNext();
            initNavigation(car);
            mTitle.setText(car.getName());
            // Formats the list title with a 1-based position and the count. For example, index 0
            // in a list of 12 cars passes 1 and 12.
            mTitleNums.setText(getString(R.string.picture_num, mSubTitle,
                    mCurPosition + 1, mList.size()));
        }
    }

    /**
     * 动画监听者
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // After the slide, getNextView is the view that just left. Dropping its bitmap and
        // requesting a collection means only the shown picture keeps a large bitmap.
        public void onAnimationEnd(Animation animation) {
            ImageViewTouchBase image = (ImageViewTouchBase) mSwitcher
                    .getNextView();
            image.setImageBitmap(null);
            System.gc();
        }
    };

    public View makeView() {
        // Each child is a black, fit-centered, full-size ImageViewTouchBase that sends its touches
        // to onTouch.
        ImageViewTouchBase imageView = new ImageViewTouchBase(this);
        imageView.setOnTouchListener(this);
        imageView.setBackgroundColor(getResources().getColor(R.color.black));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView
                .setLayoutParams(new FrameLayout
                        .LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    /**
     * 在放大两倍与原始比例之间切换
     */
    public void setScaleTypeBig() {
        ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                .getCurrentView();
        // MATRIX is set before zooming. requestBigImage sets FIT_CENTER again on the next picture.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // A scale of 1 or less goes to 2. Anything larger, such as 2 from a double tap or 1.5 from
        // a pinch, goes back to 1.
        if (imageView.getScale() <= 1) {
            imageView.zoomTo(2.0f);
        } else {
            imageView.zoomTo(1.0f);
        }
    }

    /**
     * Handles pinch zoom here and gives every other event to the gesture detector. A pinch move
     * returns true, so the detector never sees it as a fling or a scroll.
     */
    public boolean onTouch(View v, MotionEvent event) {
        final ImageViewTouchBase view = (ImageViewTouchBase) v;
        boolean isScale = false;
        // ACTION_MASK strips the pointer index, so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // 单点按下
            mMode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // 当屏幕上已经有一点被按住，此时再按下其他点时执行，多点触碰
            mOldDist = spacing(event);
            // Fingers 50 pixels apart or closer don't start a pinch. For example, (0,0) and
            // (30,40) measure exactly 50 and stay in mode 1.
            if (mOldDist > 50f) {
                midPoint(mMid, event);
                mMode = 2;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // 手指放开
            mMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // 手指滑动
            if (mMode == 2) {
                float newDist = spacing(event);
                if (newDist > 50f) {
                    // Scale is relative to the pinch start, not cumulative. Fingers 100 pixels
                    // apart spread to 250 give 2.5; pinched to 80 they give 0.8, which is raised
                    // to the floor of 1.
                    float scale = newDist / mOldDist;
                    if (scale < 1.0F) {
                        scale = 1.0F;
                    }
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    // Zooms about the midpoint saved at pinch start, passing 200 as the last
                    // argument.
                    view.zoomTo(scale, mMid.x, mMid.y, 200.0F);
                    isScale = true;
                }
            }
            break;
        }
        if (isScale) {
            return true;
        } else {
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * 计算两个点之间的距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs two fingers down. It is only called on
        // ACTION_POINTER_DOWN or in mode 2, which ends when a finger lifts.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 计算两个点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Averages the first two pointers' coordinates, in the view's own coordinates.
        point.set(x / 2, y / 2);
    }

    /**
     * Turns flings into paging or group changes, and scrolls into panning of a zoomed picture.
     */
    private class SimpleGestureDetector extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // onTouch returns the detector's result, which for a down event is this value.
            // Returning true keeps the view receiving the rest of the gesture.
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

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            final ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                    .getCurrentView();
            // A zoomed picture ignores flings, so a fast pan does not change pictures.
            if (imageView.getScale() > 1.0F) {
                return false;
            } else if (e1.getX() - e2.getX() > Constants.FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
                // A right-to-left fling past the minimum distance and speed moves forward. At the
                // last car it offers the next group instead.
                if (mCurPosition < mList.size() - 1) {
                    // The forward pair is set again because a backward page leaves the reverse
                    // pair on the switcher.
                    mSwitcher.setInAnimation(AnimUtil.inFromRightAnimation());
                    mSwitcher.setOutAnimation(AnimUtil.outToLeftAnimation());
                    mCurPosition++;
                    requestBigImage();
                } else {
                    boolean isGet = false;
                    // Which group follows depends on the list's category. isGet records whether
                    // any offer was made.
                    switch (mCategroy) {
                    case Constants.EXHI_CATEGORY:
                        isGet = true;
                        AlertDialog.Builder exhiBuilder = new AlertDialog.Builder(
                                mContext);
                        exhiBuilder.setMessage(R.string.next_exhi_msg);
                        exhiBuilder.setPositiveButton(R.string.ok_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        String url = APIProtocol.getNextExhi(
                                                ExhiSharePreference
                                                        .getGid(mContext),
                                                mClassId, true);
                                        // Exhibit lists are always offered a neighbour. The answer
                                        // goes to GetExhiInfoJSON; the forward branch passes true
                                        // here and the backward branch passes false.
                                        requestNextData(url, EXHI);
                                    }
                                });
                        exhiBuilder.setNeutralButton(R.string.cancel_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        exhiBuilder.create().show();
                        break;
                    case Constants.TYPE_CATEGORY:
                        // Offered only for types 1 to length-1, since the new title is read at
                        // index mAutoType after the increment. With 5 names, type 2 becomes 3
                        // titled mCarType[2], while type 5 gets the last-item toast.
                        if (mAutoType > 0 && mAutoType < mCarType.length) {
                            isGet = true;
                            AlertDialog.Builder typeBuilder = new AlertDialog.Builder(
                                    mContext);
                            typeBuilder.setMessage(R.string.next_type_msg);
                            typeBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mAutoType++;
                                            mSubTitleStr = mCarType[mAutoType
                                                    - 1];
                                            // A type search sets only the type argument of
                                            // subBrandSearch.
                                            mUrlStr = APIProtocol
                                                    .subBrandSearch(
                                                            ExhiSharePreference
                                                                    .getGid(mContext),
                                                            String
                                                                    .valueOf(mAutoType),
                                                            null, null, null);
                                            requestData(mUrlStr);
                                        }
                                    });
                            typeBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            typeBuilder.create().show();
                        }
                        break;
                    case Constants.PRICE_CATEGORY:
                        // Any non-empty upper bound counts as having a next price range.
                        if (mMax != null && !"".equals(mMax)) {
                            isGet = true;
                            AlertDialog.Builder priceBuilder = new AlertDialog.Builder(
                                    mContext);
                            priceBuilder.setMessage(R.string.next_price_msg);
                            priceBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Uses the committed bounds of the shown list, not the
                                            // staged ones.
                                            String url = APIProtocol
                                                    .getNextPrice(mMin, mMax,
                                                            true);
                                            requestNextData(url, PRICE);
                                        }
                                    });
                            priceBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            priceBuilder.create().show();
                        }
                        break;
                    case Constants.KEY_CATEGORY:
                        // Same 1-based rule as the type case, over the keyword names in mPType.
                        if (mKeyType > 0 && mKeyType < mPType.length) {
                            isGet = true;
                            AlertDialog.Builder keyBuilder = new AlertDialog.Builder(
                                    mContext);
                            keyBuilder.setMessage(R.string.next_type_msg);
                            keyBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mKeyType++;
                                            mSubTitleStr = mPType[mKeyType - 1];
                                            mUrlStr = APIProtocol
                                                    .subBrandSearch(
                                                            ExhiSharePreference
                                                                    .getGid(mContext),
                                                            null, String
                                                                    .valueOf(mKeyType),
                                                            null, null);
                                            requestData(mUrlStr);
                                        }
                                    });
                            keyBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            keyBuilder.create().show();
                        }
                        break;
                    }
                    // No category made an offer, so the user is told this is the last picture.
                    if (!isGet) {
                        Toast.makeText(mContext,
                                getString(R.string.finally_a),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The forward and backward branches both return false once they have acted.
                return false;
            } else if (e2.getX() - e1.getX() > Constants.FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
                // A left-to-right fling mirrors the forward case with the slide direction
                // reversed, and at the first car it offers the previous group.
                if (mCurPosition > 0) {
                    mSwitcher.setInAnimation(AnimUtil.inFromLeftAnimation());
                    mSwitcher.setOutAnimation(AnimUtil.outToRightAnimation());
                    mCurPosition--;
                    requestBigImage();

                } else {
                    boolean isGet = false;
                    switch (mCategroy) {
                    case Constants.EXHI_CATEGORY:
                        isGet = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mContext);
                        builder.setMessage(R.string.pre_exhi_msg);
                        builder.setPositiveButton(R.string.ok_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Same lookup as the forward branch, with false as the
                                        // last argument.
                                        String url = APIProtocol.getNextExhi(
                                                ExhiSharePreference
                                                        .getGid(mContext),
                                                mClassId, false);
                                        requestNextData(url, EXHI);
                                    }
                                });
                        builder.setNeutralButton(R.string.cancel_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                    case Constants.TYPE_CATEGORY:
                        // Offered for types 2 to length. Type 3 becomes 2 titled mCarType[1],
                        // while type 1 gets the first-item toast.
                        if (mAutoType > 1 && mAutoType <= mCarType.length) {
                            isGet = true;
                            AlertDialog.Builder typeBuilder = new AlertDialog.Builder(
                                    mContext);
                            typeBuilder.setMessage(R.string.pre_type_msg);
                            typeBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mAutoType--;
                                            mSubTitleStr = mCarType[mAutoType
                                                    - 1];
                                            mUrlStr = APIProtocol
                                                    .subBrandSearch(
                                                            ExhiSharePreference
                                                                    .getGid(mContext),
                                                            String
                                                                    .valueOf(mAutoType),
                                                            null, null, null);
                                            requestData(mUrlStr);
                                        }
                                    });
                            typeBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            typeBuilder.create().show();
                        }
                        break;
                    case Constants.PRICE_CATEGORY:
                        // A lower bound that is empty or "0" is treated as the first price range,
                        // so nothing is offered.
                        if (mMin != null && !"0".equals(mMin)
                                && !"".equals(mMin)) {
                            isGet = true;
                            AlertDialog.Builder priceBuilder = new AlertDialog.Builder(
                                    mContext);
                            priceBuilder.setMessage(R.string.pre_price_msg);
                            priceBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            String url = APIProtocol
                                                    .getNextPrice(mMin, mMax,
                                                            false);
                                            requestNextData(url, PRICE);
                                        }
                                    });
                            priceBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            priceBuilder.create().show();
                        }
                        break;
                    case Constants.KEY_CATEGORY:
                        // Stepping back needs a keyword index from 2 to the array length.
                        if (mKeyType > 1 && mKeyType <= mPType.length) {
                            isGet = true;
                            AlertDialog.Builder keyBuilder = new AlertDialog.Builder(
                                    mContext);
                            keyBuilder.setMessage(R.string.pre_type_msg);
                            keyBuilder.setPositiveButton(R.string.ok_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mKeyType--;
                                            mSubTitleStr = mPType[mKeyType - 1];
                                            mUrlStr = APIProtocol
                                                    .subBrandSearch(
                                                            ExhiSharePreference
                                                                    .getGid(mContext),
                                                            null, String
                                                                    .valueOf(mKeyType),
                                                            null, null);
                                            requestData(mUrlStr);
                                        }
                                    });
                            keyBuilder.setNeutralButton(R.string.cancel_btn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            keyBuilder.create().show();
                        }
                        break;
                    }
                    if (!isGet) {
                        Toast.makeText(mContext, getString(R.string.first_a),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            final ImageViewTouchBase imageView = (ImageViewTouchBase) mSwitcher
                    .getCurrentView();
            // Panning applies only to a zoomed picture. The distances are last position minus
            // current, so negating them moves the picture with the finger.
            if (imageView.getScale() > 1.0F) {
                imageView.postTranslateCenter(-distanceX, -distanceY);
            }
            return true;
        }
    }

    private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        // Double tap is the only one of these callbacks that acts; it toggles zoom on the shown
        // view.
        public boolean onDoubleTap(MotionEvent e) {
            setScaleTypeBig();
            return false;
        }
    };

    /**
     * Receives the list answer and parses the data array into cars. It picks the start position,
     * commits the staged fields and posts 33 to draw. The new list is built in full before mList
     * is touched.
     */
    public void interpret(StringBuilder builder) {
        boolean isSucc = false;
        try {
            // 返回Json串
            String data = builder.toString();
            // Every bare null value (after a colon, comma or bracket) becomes an empty string
            // before parsing, so readers get "" instead of JSON null; a null inside a word or URL
            // stays. The same normalized text is kept in mJSONData for saveHistory.
            data = JSONUtils.replaceNullValues(data);
            mJSONData = data;
            JSONObject obj = new JSONObject(data);
            String isResult = JSONUtils.getString(obj, "result");
            if (isResult != null && "succ".equals(isResult)) {
                JSONArray jsonArray = JSONUtils.getJSONArray(obj, "data");
                List<Car> list = JSONObjectParser.parserCarList(mContext,
                        jsonArray);
                if (list != null && list.size() > 0) {
                    AutoShowLog.i(TAG, "====mSID====" + mSID);
                    // Only the first list that arrives while an intent sid is set is positioned by
                    // that sid. An unmatched sid keeps the current index, which is still 0 at that
                    // point.
                    if (isCreate && mSID != null && !"".equals(mSID)) {
                        isCreate = false;
                        for (int i = 0; i < list.size(); i++) {
                            Car car = list.get(i);
                            if (car != null && mSID.equals(car.getSid())) {
                                AutoShowLog.i(TAG, "====mCurPosition===="+i);
                                mCurPosition = i;
                                break;
                            }
                        }
                    } else {
                        // Every later list opens at its first car.
                        mCurPosition = 0;
                    }
                    // The staged Str values become the shown ones only here, once a usable list
                    // has arrived.
                    mList.clear();
                    mSubTitle = mSubTitleStr;
                    mUrl = mUrlStr;
                    mHallName = mHallNameStr;
                    mHallId = mHallIdStr;
                    mClassId = mClassIdStr;
                    mMin = mMinStr;
                    mMax = mMaxStr;
                    mList.addAll(list);
                    Message msg = new Message();
                    msg.what = 33;
                    mHandler.sendMessage(msg);
                    isSucc = true;
                }
            }
            // A result other than "succ", an empty list or a JSON parse failure shows the no-data
            // dialog and leaves the current list unchanged.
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
     * List requests show the dialog here, except while isNext says a lookup already has it up.
     */
    public void launchProgress() {
        if (!isNext) {
            mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
        }
    }

    /**
     * Always dismisses, which also clears isNext through the handler.
     */
    public void cancelProgress() {
        mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
    }

    /**
     * Acts on a breadcrumb or keyword tag from NavigationView. An empty URL is the car's own
     * breadcrumb and opens its photo gallery; any other choice blanks the shown picture and loads
     * another list.
     */
    public void onItemSelect(int type, HashMap<Object, Object> keyMap) {
        String url = (String) keyMap.get(NavigationManager.URL);
        AutoShowLog.i(TAG, "URL====="+url);
        if ("".equals(url)) {
            pictureGallery();
        } else {
            ((ImageViewTouchBase) mSwitcher.getCurrentView()).setImageBitmap(null);
            Object hType = keyMap.get(NavigationManager.HTYPE);
            // A keyword tag saves the current list before the staged fields change, so back can
            // return to it. Each key the tag carries then replaces its staged value, and absent
            // keys keep theirs.
            if (type == NavigationView.TAG) {
                saveHistory();
                Object setType = keyMap.get(NavigationManager.TYPE);
                if (setType != null) {
                    // initNavigation reads this type back into mCategroy when the new list is
                    // shown, so the tag's category governs later group offers.
                    mNavigationManager.setType((Integer) setType);
                }
                mUrlStr = (String) keyMap.get(NavigationManager.URL);
                mSubTitleStr = (String) keyMap.get(NavigationManager.TITLE);
                Object keyType = keyMap.get(NavigationManager.PTYPE);
                if (keyType != null) {
                    // The Integer casts match the int values initNavigation puts under PTYPE and
                    // CTYPE.
                    mKeyType = (Integer) keyType;
                }
                Object cType = keyMap.get(NavigationManager.CTYPE);
                if (cType != null) {
                    mAutoType = (Integer) cType;
                }
                Object cid = keyMap.get(NavigationManager.CID);
                if (cid != null) {
                    mClassIdStr = (String) cid;
                }
                Object hallName = keyMap.get(NavigationManager.HNAME);
                if (hallName != null) {
                    mHallNameStr = (String) hallName;
                }
                Object hallId = keyMap.get(NavigationManager.HID);
                if (hallId != null) {
                    mHallIdStr = (String) hallId;
                }
                Object min = keyMap.get(NavigationManager.MIN);
                if (min != null) {
                    mMinStr = (String) min;
                }
                Object max = keyMap.get(NavigationManager.MAX);
                if (max != null) {
                    mMaxStr = (String) max;
                }
            } else if (hType != null) {
                // The hall breadcrumb carries HTYPE. Its answer comes back as GET_EXHI and is
                // loaded like a neighbouring booth.
                requestNextData(url, HALL);
                return;
            }
            // Tags and plain breadcrumbs reach here. A plain breadcrumb sends its URL and leaves
            // the staged fields as they were.
            requestData(url);
        }
    }

    /**
     * 初始化导航
     * 
     * @param car
     */
    private void initNavigation(Car car) {
        // A history restore reuses the saved breadcrumbs and tags once. The flag is cleared, so
        // paging afterwards rebuilds them.
        if (isHistory) {
            isHistory = false;
            mNavigationView.initData(mHistory.getNavMap(), mHistory
                    .getTagMap());
        } else {
            // Rebuilds the breadcrumbs in order: hall (exhibit lists only), then list, then car.
            // Tags linking to related lists are added after them.
            mCategroy = mNavigationManager.getType();
            mNavigationManager.clearNavigation();
            if (Constants.EXHI_CATEGORY == mCategroy) {
                HashMap<Object, Object> left = new HashMap<Object, Object>();
                left.put(NavigationManager.TITLE, mHallName);
                left.put(NavigationManager.URL,APIProtocol.getExhiHallInfo(ExhiSharePreference.getGid(mContext), mHallId));
                // HTYPE marks this crumb, so onItemSelect takes the hall lookup path for it.
                left.put(NavigationManager.HTYPE, "hall");
                mNavigationManager.putNavigation(left);
            }
            HashMap<Object, Object> center = new HashMap<Object, Object>();
            center.put(NavigationManager.TITLE, mSubTitle);
            center.put(NavigationManager.URL, mUrl);
            // The list's own category, ids, price bounds and type indexes, for handlerHistory.
            center.put(NavigationManager.TYPE, mCategroy);
            center.put(NavigationManager.CID, mClassId);
            center.put(NavigationManager.HNAME, mHallName);
            center.put(NavigationManager.HID, mHallId);
            center.put(NavigationManager.MIN, mMin);
            center.put(NavigationManager.MAX, mMax);
            center.put(NavigationManager.CTYPE, mAutoType);
            center.put(NavigationManager.PTYPE, mKeyType);
            mNavigationManager.putNavigation(center);
            HashMap<Object, Object> navigation = new HashMap<Object, Object>();
            navigation.put(NavigationManager.TITLE, car.getName());
            // An empty URL is the marker onItemSelect uses to open the photo gallery.
            navigation.put(NavigationManager.URL, "");
            mNavigationManager.putNavigation(navigation);
            mNavigationManager.refreshKeywords();
            // Tags of the list's own category are left out. The booth tag also carries its hall,
            // so choosing it stages the hall fields too.
            if (Constants.EXHI_CATEGORY != mCategroy) {
                String boothName = car.getBoothName();
                if (boothName != null && !"".equals(boothName)) {
                    HashMap<Object, Object> exhiKey = new HashMap<Object, Object>();
                    exhiKey.put(NavigationManager.TITLE, boothName);
                    exhiKey.put(NavigationManager.TYPE, Constants.EXHI_CATEGORY);
                    exhiKey.put(NavigationManager.URL,
                            APIProtocol.getSubbrandByGID(ExhiSharePreference
                                    .getGid(mContext), car.getBoothId()));
                    exhiKey.put(NavigationManager.CID, car.getBoothId());
                    exhiKey.put(NavigationManager.HNAME, car.getHallName());
                    exhiKey.put(NavigationManager.HID, car.getHallId());
                    mNavigationManager.putKeywords(exhiKey);
                }
            }
            if (Constants.PRICE_CATEGORY != mCategroy) {
                String priceText = car.getPrice();
                if (priceText != null && !"".equals(priceText)) {
                    HashMap<Object, Object> priceKey = new HashMap<Object, Object>();
                    priceKey.put(NavigationManager.TITLE, priceText);
                    priceKey.put(NavigationManager.TYPE, Constants.PRICE_CATEGORY);
                    priceKey.put(NavigationManager.URL, APIProtocol.subBrandSearch(
                            ExhiSharePreference.getGid(mContext), null, null,
                            car.getMinPrice(), car.getMaxPrice()));
                    priceKey.put(NavigationManager.MIN, car.getMinPrice());
                    priceKey.put(NavigationManager.MAX, car.getMaxPrice());
                    mNavigationManager.putKeywords(priceKey);
                }
            }
            if (Constants.TYPE_CATEGORY != mCategroy) {
                String cartype = car.getCartype();
                int type = car.getType();
                // Type 0 means the car has no type, so no tag is added.
                if (type != 0 && cartype != null && !"".equals(cartype)) {
                    HashMap<Object, Object> carKey = new HashMap<Object, Object>();
                    carKey.put(NavigationManager.TITLE, cartype);
                    carKey.put(NavigationManager.TYPE, Constants.TYPE_CATEGORY);
                    carKey.put(NavigationManager.URL, APIProtocol.subBrandSearch(
                            ExhiSharePreference.getGid(mContext), String
                                    .valueOf(type), null, null, null));
                    carKey.put(NavigationManager.CTYPE, type);
                    mNavigationManager.putKeywords(carKey);
                }
            }
            String[] keywords = car.getKeywords();
            int[] keywordOptions = car.getKeywordsOptions();
            if (keywords != null && keywordOptions != null) {
                // Each non-zero option is a 1-based index into mPType. For example, options {0, 3}
                // add one tag named mPType[2], unless that name equals the list title.
                for (int i = 0; i < keywordOptions.length; i++) {
                    if (keywordOptions[i] == 0) {
                        continue;
                    }
                    String key = mPType[keywordOptions[i] - 1];
                    if (!key.equals(mSubTitle)) {
                        HashMap<Object, Object> keyword = new HashMap<Object, Object>();
                        keyword.put(NavigationManager.TITLE, key);
                        keyword.put(NavigationManager.TYPE, Constants.KEY_CATEGORY);
                        keyword.put(NavigationManager.URL, APIProtocol.subBrandSearch(
                                ExhiSharePreference.getGid(mContext), null,
                                String.valueOf(keywordOptions[i]), null, null));
                        keyword.put(NavigationManager.PTYPE, keywordOptions[i]);
                        mNavigationManager.putKeywords(keyword);
                    }
                }
            }
            mNavigationView.initData(mNavigationManager.getNavigation(),
                    mNavigationManager.getKeywords());
        }
    }

    /**
     * 处理历史图集
     */
    private void handlerHistory() {
        // Restores the last saved list from its JSON without a network call, then posts 33 so
        // requestBigImage redraws at the saved position. With no history left, the activity
        // closes.
        mHistory = popHistory();
        if (mHistory != null) {
            isHistory = true;
            ((ImageViewTouchBase) mSwitcher.getCurrentView()).setImageBitmap(null);
            mList.clear();
            mSubTitle = mSubTitleStr = mHistory.getSubTitle();
            mCurPosition = mHistory.getCurPosition();
            mJSONData = mHistory.getJson();
            // The saved list's breadcrumb, the one before the car's, gives back its category, ids,
            // price bounds and type indexes, so the next or previous group follows from that list.
            HashMap<Object, Object> center = mHistory.getNavMap().get(
                    mHistory.getNavMap().size() - 2);
            // The Integer casts rely on initNavigation always putting TYPE, CTYPE and PTYPE into
            // the list breadcrumb.
            mCategroy = (Integer) center.get(NavigationManager.TYPE);
            mNavigationManager.setType(mCategroy);
            mUrl = mUrlStr = (String) center.get(NavigationManager.URL);
            mClassId = mClassIdStr = (String) center.get(NavigationManager.CID);
            mHallName = mHallNameStr = (String) center.get(NavigationManager.HNAME);
            mHallId = mHallIdStr = (String) center.get(NavigationManager.HID);
            mMin = mMinStr = (String) center.get(NavigationManager.MIN);
            mMax = mMaxStr = (String) center.get(NavigationManager.MAX);
            mAutoType = (Integer) center.get(NavigationManager.CTYPE);
            mKeyType = (Integer) center.get(NavigationManager.PTYPE);
            // The shown breadcrumbs and keywords are the saved ones again, so a later saveHistory
            // keeps them.
            mNavigationManager.clearNavigation();
            mNavigationManager.getNavigation().addAll(mHistory.getNavMap());
            mNavigationManager.getKeywords().addAll(mHistory.getTagMap());
            try {
                JSONObject obj = new JSONObject(mJSONData);
                String isResult = JSONUtils.getString(obj, "result");
                if (isResult != null && "succ".equals(isResult)) {
                    JSONArray jsonArray = JSONUtils.getJSONArray(obj, "data");
                    List<Car> list = JSONObjectParser.parserCarList(mContext,
                            jsonArray);
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        Message msg = new Message();
                        msg.what = 33;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            clearHistory();
            finish();
        }
    }

    /**
     * 保存历史图集
     */
    private void saveHistory() {
        AutoShowLog.i(TAG, "==saveHistory==mCurPosition=="+mCurPosition+"==mSubTitle=="+mSubTitle+"==mJSONData=="+mJSONData);
        // Each breadcrumb and keyword is copied whole, so restored entries keep their type, ids
        // and price bounds.
        HistoryNavigation history = new HistoryNavigation();
        // The JSON is what handlerHistory parses back, and the title and position put the restored
        // gallery where it was.
        history.setJson(mJSONData);
        history.setSubTitle(mSubTitle);
        history.setCurPosition(mCurPosition);
        ArrayList<HashMap<Object, Object>> navigation = mNavigationManager
                .getNavigation();
        ArrayList<HashMap<Object, Object>> navigation_bak = new ArrayList<HashMap<Object, Object>>();
        for (int i = 0; i < navigation.size(); i++) {
            navigation_bak.add(new HashMap<Object, Object>(navigation.get(i)));
        }
        history.setNavMap(navigation_bak);
        ArrayList<HashMap<Object, Object>> keywords = mNavigationManager
                .getKeywords();
        ArrayList<HashMap<Object, Object>> keywords_bak = new ArrayList<HashMap<Object, Object>>();
        for (int i = 0; i < keywords.size(); i++) {
            keywords_bak.add(new HashMap<Object, Object>(keywords.get(i)));
        }
        history.setTagMap(keywords_bak);
        pushHistory(history);
    }

    /**
     * 历史图集的存取，搜索结果图集(AutoTypeResultGallery)改用搜索结果历史
     */
    protected boolean hasHistory() {
        // True when NavigationManager has saved galleries to return to. onClick uses it to choose
        // between restoring and closing.
        return mNavigationManager.isBack();
    }

    protected void clearHistory() {
        mNavigationManager.clearHistory();
    }

    protected HistoryNavigation popHistory() {
        return mNavigationManager.getHistory();
    }

    protected void pushHistory(HistoryNavigation history) {
        mNavigationManager.putHistory(history);
    }

    /**
     * Sends a lookup whose answer names the neighbouring list rather than listing cars. The chosen
     * class parses the answer and posts it to the handler. Without a network only a toast appears,
     * since no dialog has been opened yet.
     */
    private void requestNextData(String url, int index) {
        if (NetworkState.searchCommuType(this) != NetworkState.COMMU_NULL) {
            if (!SettingSharePreference.getHasShow(mContext)) {
                tipsForFlow(mContext);
            }
            switch (index) {
            case EXHI:
                mCommonManager.asyncGetRequest(url, new GetExhiInfoJSON());
                break;
            case PRICE:
                mCommonManager.asyncGetRequest(url, new GetPriceJSON());
                break;
            case HALL:
                mCommonManager.asyncGetRequest(url, new GetHallInfoJSON());
                break;
            }
        } else {
            Toast.makeText(this, R.string.network_null, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 下一个展馆获取的数据
     *
     */
    private class GetExhiInfoJSON implements JSONInterpret {
        /**
         * A new instance is made per request, so this flag starts false for each lookup.
         */
        private boolean isSucc;

        public void interpret(StringBuilder builder) {
            try {
                String data = builder.toString();
                data = JSONUtils.replaceNullValues(data);
                JSONObject obj = new JSONObject(data);
                String isResult = JSONUtils.getString(obj, "result");
                if (isResult != null && "succ".equals(isResult)) {
                    // The answer's data is one object describing the neighbouring booth.
                    JSONObject json = JSONUtils.getJSONObject(obj, "data");
                    NextExhiInfo info = JSONObjectParser.parserExhiInfo(
                            mContext, json);
                    Message msg = new Message();
                    msg.what = GET_EXHI;
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                    isSucc = true;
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
         * Marks the dialog as held by the lookup before showing it.
         */
        public void launchProgress() {
            isNext = true;
            mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
        }

        public void cancelProgress() {
            // On success the dialog stays up for the list request the handler sends next, and that
            // request's cancelProgress closes it.
            if (!isSucc) {
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
        }
    }

    /**
     * 下一个价格范围第一个的数据
     *
     */
    private class GetPriceJSON implements JSONInterpret {
        private boolean isSucc;

        public void interpret(StringBuilder builder) {
            try {
                String data = builder.toString();
                data = JSONUtils.replaceNullValues(data);
                JSONObject obj = new JSONObject(data);
                String isResult = JSONUtils.getString(obj, "result");
                if (isResult != null && "succ".equals(isResult)) {
                    // The answer's data is one object with the neighbouring range's text and
                    // bounds, handed on as GET_PRICE.
                    JSONObject json = JSONUtils.getJSONObject(obj, "data");
                    Price price = JSONObjectParser.parserPriceInfo(mContext,
                            json);
                    Message msg = new Message();
                    msg.what = GET_PRICE;
                    msg.obj = price;
                    mHandler.sendMessage(msg);
                    isSucc = true;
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
         * Same dialog hand-off as GetExhiInfoJSON: the lookup holds the dialog until the follow-up
         * list request ends.
         */
        public void launchProgress() {
            mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
            isNext = true;
        }

        public void cancelProgress() {
            if (!isSucc) {
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
        }
    }

    /**
     * 展馆信息获取的数据
     */
    private class GetHallInfoJSON implements JSONInterpret {
        private boolean isSucc;

        public void interpret(StringBuilder builder) {
            try {
                String data = builder.toString();
                data = JSONUtils.replaceNullValues(data);
                JSONObject obj = new JSONObject(data);
                String isResult = JSONUtils.getString(obj, "result");
                if (isResult != null && "succ".equals(isResult)) {
                    // Here data is an array. It is parsed into the same NextExhiInfo shape and
                    // posted as GET_EXHI, so the handler stages and requests a booth list from it.
                    JSONArray jsonArray = JSONUtils.getJSONArray(obj, "data");
                    NextExhiInfo exhiInfo = JSONObjectParser.parserHallInfo(
                            mContext, jsonArray);
                    Message msg = new Message();
                    msg.what = GET_EXHI;
                    msg.obj = exhiInfo;
                    mHandler.sendMessage(msg);
                    isSucc = true;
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

        public void launchProgress() {
            mHandler.sendEmptyMessage(Constants.DIALOG_SHOW);
            isNext = true;
        }

        public void cancelProgress() {
            if (!isSucc) {
                mHandler.sendEmptyMessage(Constants.DIALOG_DISMISS);
            }
        }
    }
}

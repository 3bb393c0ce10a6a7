/*
 * Lays out a horizontally scrolling strip of two or three item buttons followed by tag buttons,
 * and hides buttons that fall outside the visible width behind arrow buttons on the left and
 * right. initData and refreshView rebuild the strip and record each button's start and end x in
 * mXPosotion. The touch, click and handler code then compare the scroll position against those
 * ranges to pick which children to hide and where to snap. Button clicks go to an
 * OnItemSelectListener with the button's type constant and data map. setScreenWidth must be called
 * before data is set, since every overflow test uses that width.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.auto.autoshow.R;
import com.sina.auto.autoshow.common.NavigationManager;
import com.sina.auto.autoshow.model.Navigation;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG_LOG = "NavigationView";

	/**
	 * LEFT, CENTER, RIGHT and TAG are the type values stored on each button and passed to the
	 * listener; HANDLE_RIGHT and HANDLE_LEFT are message codes for mHandler.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;
	public static final int TAG = 4;
	static final int HANDLE_RIGHT = 5;
	static final int HANDLE_LEFT = 6;

	private ArrayList<HashMap<Object, Object>> mItems;
	private ArrayList<HashMap<Object, Object>> mTags;

	private CustomScrollView mScrollView;

	private OnItemSelectListener mListener;

	private Context mContext;
	private LinearLayout mParentView;

	private ImageButton mLeftMore;
	private ImageButton mLeftTagMore;
	private ImageButton mRightMore;

	/**
	 * These lists hold child indices of mParentView that are currently hidden, either scrolled
	 * past on the left or cut off on the right; hideChildView uses the values directly as child
	 * positions.
	 */
	private ArrayList<Integer> mLeftVisible;
	private ArrayList<Integer> mRightVisible;

	/**
	 * Number of item buttons; only 2 or 3 build item buttons, and 3 changes how handlerLeft treats
	 * index 1.
	 */
	private int mTypeNum;
	// 每个view的x坐标数组
	private int[][] mXPosotion;
	// 界面宽度
	private int mWidth;

	public NavigationView(Context context) {
		this(context, null);
	}

	public NavigationView(Context context, AttributeSet set) {
		super(context, set);
		this.mContext = context;

		LayoutInflater.from(context).inflate(R.layout.navigation, this);

		// 初始化View控件
		mScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
		mScrollView.setOnTouchListener(scrollTouch);
		mParentView = (LinearLayout) findViewById(R.id.parent);
		mLeftMore = (ImageButton) findViewById(R.id.left_more);
		mLeftMore.setOnClickListener(this);
		mLeftTagMore = (ImageButton) findViewById(R.id.left_tag_more);
		mLeftTagMore.setOnClickListener(this);
		mRightMore = (ImageButton) findViewById(R.id.right_more);
		mRightMore.setOnClickListener(this);
		// 初始化集合
		mLeftVisible = new ArrayList<Integer>();
		mRightVisible = new ArrayList<Integer>();
	}

	/**
	 * 设置屏幕宽度
	 * 
	 * @param w
	 */
	public void setScreenWidth(int w) {
		this.mWidth = w;
	}

	public void refreshView() {
		initView();
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 * @param tagList
	 */
	public void initData(ArrayList<HashMap<Object, Object>> list,
			ArrayList<HashMap<Object, Object>> tagList) {
		this.mItems = list;
		this.mTags = tagList;
		initView();
	}

	/**
	 * 初始化控件数据
	 */
	private void initView() {
		// Both lists are required, so nothing is built until initData supplies them.
		if (mItems == null || mTags == null)
			return;
		// Scrolls back by the old content width so the rebuilt strip starts at scroll x 0, which
		// the recorded x ranges assume.
		mScrollView.scrollBy(-mParentView.getMeasuredWidth(), 0);
		mParentView.removeAllViews();
		mLeftVisible.clear();
		mRightVisible.clear();
		// 设置Button初始不可见
		mLeftMore.setVisibility(View.INVISIBLE);
		mLeftTagMore.setVisibility(View.INVISIBLE);
		mRightMore.setVisibility(View.INVISIBLE);

		// 判断有几个Tab项目
		mTypeNum = mItems.size();
		int width;
		int x0 = 0;
		int x1 = 0;

		// One row per item and tag plus one spare row. Each row is [start, end) in content pixels
		// and is filled cumulatively: the parent is remeasured after each add, so its measured
		// width is the right edge of the newest child. Rows that are never filled stay [0, 0].
		int idx = mTypeNum + mTags.size() + 1;
		mXPosotion = new int[idx][2];

		switch (mTypeNum) {
		case 2:// 两个
			idx = 0;
			// 添加到father中
			mParentView.addView(getButton(mItems.get(idx),
					R.drawable.left_reverse, LEFT, 0));
			// An unspecified measure lets the row report its full natural width rather than being
			// clipped to the screen.
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			// 获取View的宽度
			width = mParentView.getMeasuredWidth();
			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;
			x0 = width;

			// The -19 left margin makes each following item overlap the previous one's background.
			mParentView.addView(getButton(mItems.get(++idx),
					R.drawable.right, RIGHT, -19));
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			width = mParentView.getMeasuredWidth();

			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;
			x0 = width;

			break;
		case 3:// 三个
			idx = 0;
			// 添加到father中
			mParentView.addView(getButton(mItems.get(idx),
					R.drawable.left_reverse, LEFT, 0));
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			// 获取子View宽度，添加间距
			width = mParentView.getMeasuredWidth();

			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;
			x0 = width;

			mParentView.addView(getButton(mItems.get(++idx), R.drawable.center,
					CENTER, -19));
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			width = mParentView.getMeasuredWidth();

			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;
			x0 = width;

			mParentView.addView(getButton(mItems.get(++idx), R.drawable.right,
					RIGHT, -19));
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			width = mParentView.getMeasuredWidth();

			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;
			x0 = width;
			break;
		// With any other item count no item buttons are added, and tags start filling at row 1, so
		// row 0 stays [0, 0].
		default:
			idx = 0;
			break;
		}

		// Before the first layout pass getWidth returns 0.
		int rw = mRightMore.getWidth();
		// 记录左边间距
		int ml = mParentView.getMeasuredWidth();
		// 标签处理
		for (int i = 0; i < mTags.size(); i++) {
			// 添加到father中
			Button btn = getButton(mTags.get(i), R.drawable.tag, TAG, 1);
			// Tags use a left margin of 1 instead of the items' overlap.
			mParentView.addView(btn);
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			width = mParentView.getMeasuredWidth();

			// Tag rows continue after the item rows.
			idx += 1;
			mXPosotion[idx][0] = x0;
			mXPosotion[idx][1] = width;

			// 超出可见宽度就隐藏
			if (width > mWidth - rw) {
				// A tag whose right edge passes the screen width minus the right arrow's width is
				// hidden and its index recorded; otherwise ml moves to its right edge so the arrow
				// sits just after the last fully visible tag. Example: with mWidth 720 and an
				// arrow 60 wide, a tag ending at 700 is hidden and one ending at 640 stays.
				mRightVisible.add(idx);
				btn.setVisibility(View.INVISIBLE);
				mRightMore.setVisibility(View.VISIBLE);
			} else {
				ml = width;
			}
			// 计算x坐标
			x0 = width;
		}
		// 如果tag有隐藏
		if (mRightVisible.size() > 0) {
			int lw = mLeftTagMore.getWidth();
			// The spacer width sw is chosen so that, when scrolled fully right, the trailing rows
			// plus the spacer fill the screen. It starts at mWidth/3 plus the left tag arrow width
			// and adds row widths from the last row back. An exact hit gives mWidth/3; on
			// overshoot the last width is dropped and the spacer covers the rest. Example: mWidth
			// 900, arrow 60, widths 200, 250, 150 from the end: 360, 560, 810, then 960
			// overshoots, so sw = 900 - 810 + 300 = 390.
			int sw = mWidth / 3 + lw;
			for (int j = mXPosotion.length - 1; j > 0; j--) {
				int offset = mXPosotion[j][1] - mXPosotion[j][0];
				sw += offset;
				if (sw == mWidth) {
					sw = mWidth / 3;
					break;
				} else if (sw > mWidth) {
					sw -= offset;
					sw = mWidth - sw + mWidth / 3;
					break;
				}
			}
			AutoShowLog.i(TAG_LOG, "spaceWidth:" + sw);
			// 隐藏过的Tag就添加填充
			Button w = new Button(mContext);
			w.setWidth(sw);
			w.setBackgroundResource(R.drawable.space_normal);
			// 每次添加刷新widget
			mParentView.addView(w);
			mParentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			AutoShowLog.i(TAG_LOG, "leftMargin:" + ml);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the right arrow just past the last visible tag.
			params.leftMargin = ml;
			mRightMore.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		// The left arrows scroll back by the whole strip width to the start, then after 100 ms
		// recompute the right-side overflow for scroll x 0. The right arrow scrolls forward by the
		// whole width, then after 150 ms lets handlerLeft snap and hide what went off the left.
		switch (v.getId()) {
		case R.id.left_more:
			leftBtnAnim(false, false);
			mScrollView.smoothScrollBy(-mParentView.getWidth(), 0);
			Message lMsg = new Message();
			lMsg.what = HANDLE_RIGHT;
			lMsg.obj = 0;
			mHandler.sendMessageDelayed(lMsg, 100);
			break;
		case R.id.left_tag_more:
			leftBtnAnim(false, true);
			mScrollView.smoothScrollBy(-mParentView.getWidth(), 0);
			Message ltMsg = new Message();
			ltMsg.what = HANDLE_RIGHT;
			ltMsg.obj = 0;
			mHandler.sendMessageDelayed(ltMsg, 100);
			break;
		case R.id.right_more:
			rightBtnAnim(false);
			// Only one left arrow is dismissed, and the plain one is checked first.
			if (mLeftMore.getVisibility() == View.VISIBLE) {
				leftBtnAnim(false, false);
			} else if (mLeftTagMore.getVisibility() == View.VISIBLE) {
				leftBtnAnim(false, true);
			}
			mScrollView.smoothScrollBy(mParentView.getWidth(), 0);

			// 滚动之后延时调用
			Message msg = new Message();
			msg.what = HANDLE_LEFT;
			mHandler.sendMessageDelayed(msg, 150);
			break;
		default:
			break;
		}
	}

	/**
	 * CustomScrollView监听触屏事件
	 */
	private OnTouchListener scrollTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Snapping happens when the finger lifts; returning false leaves the scroll view's own
			// dragging in place.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				AutoShowLog.i(TAG_LOG, "ACTION_UP");
				// 抬手之后执行事件
				handlerLeft();
			}
			return false;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_RIGHT: {
				int len = (Integer) msg.obj;
				handlerRight(len);
			}
				break;
			case HANDLE_LEFT:
				handlerLeft();
				break;
			// Code 1 comes from handlerLeft with a LeftMore. The right overflow is computed for
			// the position the scroll will reach (current x plus len) before the smooth scroll
			// starts; then the left-hidden views are hidden and the matching left arrow is shown.
			case 1:
				LeftMore lm = (LeftMore) msg.obj;
				int x = mScrollView.getScrollX();
				handlerRight(x + lm.len);
				mScrollView.smoothScrollBy(lm.len, 0);

				if (mLeftVisible.size() > 0) {
					hideChildView(mLeftVisible);
					if (lm.isLeftMore) {
						leftBtnAnim(true, false);
					} else {
						leftBtnAnim(true, true);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 针对手势右滑处理,监听屏幕抬起之后
	 */
	private void handlerLeft() {
		// Finds the row that contains scroll x, marks every earlier row as hidden on the left, and
		// computes how far to scroll so the containing view ends under the left arrow. The result
		// is posted to mHandler as message 1.
		mLeftVisible.clear();
		// 滑动的长度
		int moveLen = 0;
		// 当前滚动位置
		int x = mScrollView.getScrollX();
		LeftMore lm = new LeftMore();
		for (int i = 0; i < mXPosotion.length; i++) {
			AutoShowLog.i(TAG_LOG, "x==" + mXPosotion[i][0] + "=="
					+ mXPosotion[i][1]);
			if (i == 0) {
				// 如果第一个View移出视图范围就会隐藏
				if (x >= mXPosotion[i][0] && x < mXPosotion[i][1]) {
					// 如果滑动到一个View宽度2/3的位置就会显示隐藏按钮
					int twoThirds = (mXPosotion[i][1] - mXPosotion[i][0]) * 2 / 3
							+ mXPosotion[i][0];
					// For the first view: past two thirds of its width, it snaps so that only an
					// arrow's width of it remains, hidden under the arrow; otherwise it snaps back
					// to 0. Example: view 0 spans 0 to 300, arrow 60, x 250: 250 > 200, so moveLen
					// = -(60 - 50) = -10 and x becomes 240 = 300 - 60.
					if (x > twoThirds) {
						moveLen = -(mLeftMore.getWidth() - (mXPosotion[i][1] - x));
						mLeftVisible.add(i);
					} else {
						moveLen = -x;
					}
					lm.isLeftMore = true;
					break;
				}
				mLeftVisible.add(i);
			} else if (mTypeNum == 3 && i == 1) {
				// 把这个模块放在滑动距离最后
				if (x >= mXPosotion[i][0] && x < mXPosotion[i][1]) {
					// 滑动的距离+隐藏按钮的宽度 = View右侧距边的坐标
					moveLen = mXPosotion[i][1] - x - mLeftMore.getWidth();
					// The new scroll x becomes end minus the arrow width, which lines the view's
					// right edge up with the left arrow's right edge; the view itself is hidden.
					mLeftVisible.add(i);
					lm.isLeftMore = true;
					break;
				}
				mLeftVisible.add(i);
			} else {
				// 把这个模块放在滑动距离最后
				if (x >= mXPosotion[i][0] && x < mXPosotion[i][1]) {
					// 滑动的距离+隐藏按钮的宽度 = View右侧距边的坐标
					moveLen = mXPosotion[i][1] - x - mLeftTagMore.getWidth();
					// Tag rows use the left tag arrow's width and set isLeftMore to false, so
					// message 1 shows that arrow.
					mLeftVisible.add(i);
					// tag的ViewButton，不是综合参数那里的
					lm.isLeftMore = false;
					break;
				}
				mLeftVisible.add(i);
			}
		}
		AutoShowLog.i(TAG_LOG, "moveLen:" + moveLen);

		// If x lies in no row, the loop marks every row and moveLen stays 0.
		lm.len = moveLen;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = lm;
		// 立即执行
		mHandler.sendMessage(msg);
	}

	/**
	 * 针对手势左滑处理
	 * 
	 * @param len
	 */
	private void handlerRight(int len) {
		// 滚动条位置
		int x = len;
		// len is treated as the scroll x to test, not as a distance; callers pass 0 after
		// scrolling home, or the predicted x from message 1.
		AutoShowLog.i(TAG_LOG, "scrollX:" + x);
		mRightVisible.clear();
		int lm = 0;
		int w = mRightMore.getWidth();
		// 判断每个View应该显示还是隐藏
		for (int i = 0; i < mXPosotion.length - 1; i++) {
			// The last row is skipped. A row's on-screen right edge is end minus x; past the
			// screen width minus the right arrow it is hidden, otherwise lm tracks the last
			// visible right edge for the arrow's margin.
			int ml = mXPosotion[i][1] - x;
			if (ml > mWidth - w) {
				mRightVisible.add(i);
			} else {
				// 距离左边的宽度
				lm = mXPosotion[i][1] - x;
			}
		}
		AutoShowLog.i(TAG_LOG, "leftMargin:" + lm);

		// When nothing overflows, the right arrow's visibility and position are left unchanged.
		if (mRightVisible.size() > 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = lm;
			mRightMore.setLayoutParams(params);
			hideChildView(mRightVisible);
			rightBtnAnim(true);
		}
	}

	/**
	 * 进出场动画
	 * 
	 * @param isEntry
	 */
	private void leftBtnAnim(boolean isEntry, boolean isTag) {
		// Entering shows the chosen arrow with the entry animation. Leaving plays the exit
		// animation, which reveals all children when it starts and makes the arrow invisible when
		// it ends. isTag picks mLeftTagMore over mLeftMore.
		if (isEntry) {
			if (isTag) {
				mLeftTagMore.setVisibility(View.VISIBLE);
				mLeftTagMore.setAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.entry));
			} else {
				mLeftMore.setVisibility(View.VISIBLE);
				mLeftMore.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.entry));
			}
		} else {
			if (isTag) {
				Animation as = AnimationUtils.loadAnimation(
						mContext, R.anim.exit);
				as.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						showChildView();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mLeftTagMore.setVisibility(View.INVISIBLE);
					}
				});
				mLeftTagMore.setAnimation(as);
			} else {
				Animation as = AnimationUtils.loadAnimation(
						mContext, R.anim.exit);
				as.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						showChildView();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mLeftMore.setVisibility(View.INVISIBLE);
					}
				});
				mLeftMore.setAnimation(as);
			}
		}
	}

	private void rightBtnAnim(boolean isEntry) {
		// The right arrow follows the same entry and exit pattern as the left arrows.
		if (isEntry) {
			mRightMore.setVisibility(View.VISIBLE);
			mRightMore.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.entry));
		} else {
			Animation as = AnimationUtils.loadAnimation(
					mContext, R.anim.exit);
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					showChildView();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mRightMore.setVisibility(View.INVISIBLE);
				}
			});
			mRightMore.setAnimation(as);
		}
	}

	private void showChildView() {
		// Reveals every child, spacer included, without changing the hidden-index lists.
		int size = mParentView.getChildCount();
		for (int i = 0; i < size; i++) {
			mParentView.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏views
	 * 
	 * @param children
	 */
	private void hideChildView(ArrayList<Integer> children) {
		for (int i = 0; i < children.size(); i++) {
			// Each stored index is used as a child position in mParentView, so the x rows and the
			// children must line up.
			int index = children.get(i);
			AutoShowLog.i(TAG_LOG, "==index==" + index);
			mParentView.getChildAt(index).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取按钮的样式
	 * 
	 * @param key
	 * @param id
	 * @param type
	 * @param left
	 * @return
	 */
	private Button getButton(HashMap<Object, Object> key, int id, int type,
			int left) {
		// Builds one strip button: the title comes from the map's NavigationManager.TITLE entry,
		// shown on one line of up to 8 ems ending in an ellipsis, with the id background, the
		// shared click and touch listeners, and a left margin of left.
		Button btn = new Button(mContext);
		// 设置Button文字
		btn.setText((String) key.get(NavigationManager.TITLE));
		// 设置单行显示
		btn.setSingleLine(true);
		// 设置Btn点击事件
		btn.setOnClickListener(btnOnClick);
		// 触摸事件
		btn.setOnTouchListener(btnTouch);
		// 设置最多显示的字符数
		btn.setMaxEms(8);
		// 如果单行文字溢出就显示“...”
		btn.setEllipsize(TextUtils.TruncateAt.END);
		btn.setTextColor(getResources().getColor(R.color.white));
		// 设置样式背景
		btn.setBackgroundDrawable(getResources().getDrawable(id));

		// The Navigation tag carries the map and type constant that btnOnClick passes to the
		// listener.
		Navigation navi = new Navigation();
		navi.setHashMap(key);
		navi.setType(type);
		btn.setTag(navi);

		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftParams.leftMargin = left;
		btn.setLayoutParams(leftParams);
		return btn;
	}

	/**
	 * Button事件处理
	 */
	private View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Navigation navi = (Navigation) v.getTag();
			HashMap<Object, Object> map = navi.getHashMap();
			int type = navi.getType();
			// Clicks are dropped while no listener is set or the tag has no map.
			if (map != null && mListener != null) {
				mListener.onItemSelect(type, map);
			}
		}
	};

	/**
	 * Button触摸事件
	 */
	private OnTouchListener btnTouch = new OnTouchListener() {
		// These record which arrows were showing at ACTION_DOWN so that ACTION_UP brings the same
		// ones back.
		private boolean isRightVisibility;
		private boolean isLeftVisibility;
		private boolean isLeftTagVisibility;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// On press, every visible arrow is dismissed and all children are shown; if both left
			// arrows were visible, only the tag arrow is recorded. On release, the recorded arrows
			// come back and both hidden-index lists are applied again. Returning false lets the
			// click listener still run.
			case MotionEvent.ACTION_DOWN:
				AutoShowLog.i(TAG_LOG, "Btn ACTION_DOWN");
				if (mRightMore.getVisibility() == View.VISIBLE) {
					isRightVisibility = true;
					rightBtnAnim(false);
				}
				if (mLeftMore.getVisibility() == View.VISIBLE) {
					isLeftVisibility = true;
					isLeftTagVisibility = false;
					leftBtnAnim(false, false);
				}
				if (mLeftTagMore.getVisibility() == View.VISIBLE) {
					isLeftTagVisibility = true;
					isLeftVisibility = false;
					leftBtnAnim(false, true);
				}
				showChildView();
				break;
			case MotionEvent.ACTION_UP:
				AutoShowLog.i(TAG_LOG, "Btn ACTION_UP");
				if (isRightVisibility) {
					isRightVisibility = false;
					rightBtnAnim(true);
				}
				if (isLeftVisibility) {
					isLeftVisibility = false;
					leftBtnAnim(true, false);
				}
				if (isLeftTagVisibility) {
					isLeftTagVisibility = false;
					leftBtnAnim(true, true);
				}
				hideChildView(mLeftVisible);
				hideChildView(mRightVisible);
				break;
			default:
				break;
			}
			return false;
		}
	};

	private class LeftMore {
		/**
		 * Carries handlerLeft's scroll delta and whether the plain left arrow (true) or the tag
		 * arrow (false) should appear.
		 */
		public int len;
		public boolean isLeftMore;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	public interface OnItemSelectListener {
		public void onItemSelect(int type, HashMap<Object, Object> data);
	}
}

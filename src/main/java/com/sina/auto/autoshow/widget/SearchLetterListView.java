/*
 * Splits its height into 27 equal rows and draws one letter centred in each. A finger's y position
 * maps back to the same row, so drawing and touch stay aligned, and the listener hears only about
 * changes of row.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 品牌列表右侧的字母索引条："#"和A-Z从上到下排列，触摸时回调手指下的字母
 */
public class SearchLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	/**
	 * Reset to -1 on release, so touching the same letter again reports it again.
	 */
	private int mChoose = -1;// 当前触摸的字母

	public SearchLetterListView(Context context) {
		this(context, null);
	}

	public SearchLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// Text takes 80% of a row but never more than 14dp, so tall views keep small letters.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		// ascent is negative, so this puts the middle of the glyphs at the middle of the row.
		float offset = itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + offset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// For example, height 540 and y 100 give 100/540*27 = 5, which is "E". The clamp maps
			// touches above or below the view to "#" or "Z".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
		} else {
			mChoose = -1;
		}
		// Consuming every event, DOWN included, is what makes the view receive the MOVE and UP
		// events that follow.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

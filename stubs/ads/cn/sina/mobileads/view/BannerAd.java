/*
 * Stand-in for the ad SDK, written for this project. It reaches no ad service:
 * every ad request is answered with no fill.
 */
package cn.sina.mobileads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.sina.mobileads.Ad;
import cn.sina.mobileads.AdListener;
import cn.sina.mobileads.AdRequest;

/** A banner: a plain light placeholder with "AD" on it. */
public class BannerAd extends View implements Ad {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdListener mListener;

	public BannerAd(Context context) {
		this(context, null);
	}

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEEEEEE);
		mPaint.setColor(0xFF999999);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** No ad service: the listener, if any, is told there is no fill. */
	public void loadAd(AdRequest request) {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void destroy() {
		mListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText("AD", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
	}
}

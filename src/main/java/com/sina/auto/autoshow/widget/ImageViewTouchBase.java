/*
 * After every zoom, pan or resize, apply() rebuilds the shown matrix and corrects the user pan, so
 * a small image stays centred and a large one shows no empty border. Animated zooms run frame by
 * frame through postOnAnimation. Every new zoom or scale-type change bumps a shared counter, which
 * stops any animation started earlier.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView。缩放前调用者把ScaleType设为MATRIX；
 * 图片矩阵 = 适应屏幕居中的基础矩阵 x 缩放/平移矩阵，设回其他ScaleType时缩放复位
 */
public class ImageViewTouchBase extends ImageView {
	private final Matrix mSuppMatrix = new Matrix();// 缩放和平移
	/**
	 * Rebuilt from scratch on each apply, so it only holds the combined matrix between steps.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Reused buffer for getScale, so reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private int mZoomId;// 新的缩放取消未完成的缩放动画

	public ImageViewTouchBase(Context context) {
		super(context);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		// Java runs field initialisers only after the super constructor returns, so this early
		// call sees null fields.
		if (mSuppMatrix == null) {// 父类构造时调用
			return;
		}
		if (scaleType == ScaleType.MATRIX) {
			apply();
		} else {
			// Leaving MATRIX stops any running animation and drops zoom and pan, so the next
			// switch back starts at fit size.
			mZoomId++;
			mSuppMatrix.reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getScaleType() == ScaleType.MATRIX) {
			apply();
		}
	}

	/** 相对适应屏幕大小的缩放比例，未缩放为1 */
	public float getScale() {
		// Valid because the zoom matrix only ever gets uniform scales and translations, so
		// MSCALE_X is the zoom factor.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** 以中心点缩放 */
	public void zoomTo(float scale) {
		mZoomId++;
		// Bumping the id first stops an animated zoom that would otherwise overwrite this jump on
		// its next frame.
		zoom(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** 以(centerX, centerY)为中心，在durationMs毫秒内缩放到scale */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		// Each call claims a new id. A frame that finds a different id has been overtaken, so it
		// stops without rescheduling.
		final int id = ++mZoomId;
		final float from = getScale();
		final long start = SystemClock.uptimeMillis();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				if (id != mZoomId) {
					return;
				}
				// Progress runs linearly from 0 to 1, and the max with 1 turns a zero duration
				// into an immediate jump. For example, with 300 ms asked and 150 ms gone, t is
				// 0.5, so the scale is halfway from the start.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / Math.max(durationMs, 1f));
				zoom(from + (scale - from) * t, centerX, centerY);
				if (t < 1f) {
					postOnAnimation(this);
				}
			}
		});
	}

	/** 平移，并保持图片居中或不露出边界 */
	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		apply();
	}

	private void zoom(float scale, float centerX, float centerY) {
		// Turns the absolute target into a factor on the current scale: going from 2 to 3 gives
		// postScale 1.5 around the centre.
		float s = scale / getScale();
		mSuppMatrix.postScale(s, s, centerX, centerY);
		apply();
	}

	/** 计算并设置图片矩阵：小于视图的方向居中，大于视图的方向不留空白 */
	private void apply() {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDisplayMatrix.setRectToRect(rect, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		// The zoom matrix is applied after the fit step, so its scale and translation act in view
		// coordinates.
		mDisplayMatrix.postConcat(mSuppMatrix);
		mDisplayMatrix.mapRect(rect);
		float dx = offset(rect.left, rect.right, w);
		float dy = offset(rect.top, rect.bottom, h);
		// The correction is also kept in the zoom matrix, so the next zoom or pan starts from the
		// corrected position.
		mSuppMatrix.postTranslate(dx, dy);
		mDisplayMatrix.postTranslate(dx, dy);
		setImageMatrix(mDisplayMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Content no larger than the view is centred. For example, 200 px lying at 50..250 in
			// a 400 px view gives (400-250-50)/2 = 50, which moves it to 100..300.
			return (size - end - start) / 2;
		}
		// Larger content is pulled back to whichever edge shows a gap. For example, 800 px at
		// -500..300 in 400 px gives 400-300 = 100; with both edges outside the view, it stays
		// where it is.
		return start > 0 ? -start : (end < size ? size - end : 0);
	}
}

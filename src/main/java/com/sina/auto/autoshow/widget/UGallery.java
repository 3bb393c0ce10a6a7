/*
 * A plain Gallery subclass whose two constructors only allow creation in code and from layout XML.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 列表头部的图片画廊
 */
public class UGallery extends Gallery {

	public UGallery(Context context) {
		super(context);
	}

	public UGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

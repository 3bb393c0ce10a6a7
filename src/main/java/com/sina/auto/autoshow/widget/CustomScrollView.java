/*
 * Adds nothing to HorizontalScrollView; the two constructors only let it be created in code and
 * from layout XML.
 */
package com.sina.auto.autoshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 导航条的横向滚动视图
 */
public class CustomScrollView extends HorizontalScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * HorizontalScrollView whose drag scrolling can be switched off. While disabled it neither
 * intercepts nor handles touches, so a drag does not move it; scrollTo, smoothScrollTo and
 * fullScroll still work, which the neck screens use to centre the neck.
 */
package com.mimeza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private boolean mEnableScrolling = true;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isEnableScrolling() {
		return mEnableScrolling;
	}

	public void setEnableScrolling(boolean enableScrolling) {
		mEnableScrolling = enableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEnableScrolling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mEnableScrolling && super.onTouchEvent(ev);
	}
}

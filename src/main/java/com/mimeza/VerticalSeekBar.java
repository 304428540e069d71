/*
 * SeekBar that can stand upright. SetVertical(true) (the default) measures and draws it turned a
 * quarter turn, minimum at the bottom, and reads drags along its height, calling the listener's
 * onStartTrackingTouch, onProgressChanged and onStopTrackingTouch as a plain SeekBar does;
 * SetVertical(false) makes it a plain horizontal SeekBar. setProgressAndThumb sets the progress and
 * moves the thumb to it in either mode.
 */
package com.mimeza;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	private boolean mIsVertical = true;
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetVertical(boolean vertical) {
		if (mIsVertical == vertical) {
			return;
		}
		mIsVertical = vertical;
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		// The thumb is placed from the size the bar was laid out with, so it is set again from
		// the turned size.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mIsVertical) {
			super.onSizeChanged(h, w, oldh, oldw);
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mIsVertical) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A switch of mode keeps the same size, which calls no onSizeChanged.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (mIsVertical) {
			canvas.rotate(-90);
			canvas.translate(-getHeight(), 0);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsVertical) {
			return super.onTouchEvent(event);
		}
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event);
				// falls through
			case MotionEvent.ACTION_CANCEL:
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		// The bar is turned, so its left padding lies at the bottom; y 0 is the top, the maximum.
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		float scale = Math.max(0f, Math.min(1f, fromBottom / available));
		setProgressAndThumb(Math.round(scale * getMax()));
	}
}

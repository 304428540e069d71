/*
 * Draws progress as an arc of a ring, clockwise from the top, over a faint full ring of the same
 * colour. The arc covers progress/max of the circle; a max of 0 draws the faint ring only, and
 * setProgress may come before setMax.
 */
package com.mimeza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The setters only store a value or colour and ask for a redraw, and onDraw works out all the
 * geometry from the current size and padding. Both paints share one stroke width and colour, with
 * the track at a quarter of the colour's alpha.
 */
public class CircularProgressBar extends View {

	private static final float STROKE_DIPS = 3f;

	private int mProgress = 0;
	private int mMax = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float stroke = STROKE_DIPS * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		setColor(Color.WHITE);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		mTrackPaint.setColor(color);
		// Integer division: an opaque colour (alpha 255) gives the track an alpha of 63.
		mTrackPaint.setAlpha(Color.alpha(color) / 4);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mPaint.getStrokeWidth() / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// A square no wider than the stroke leaves no room for a ring, so nothing is drawn.
		if (size <= 2 * half) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// The oval is inset by half the stroke so the stroke's outer edge lies on the square: a 6
		// px stroke in a 100 px square gives an oval from 3 to 97.
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawOval(mOval, mTrackPaint);
		if (mMax > 0 && mProgress > 0) {
			// Progress above max is clamped to a full circle; progress 3 of max 4 sweeps 270
			// degrees, starting from -90, the top.
			float sweep = 360f * Math.min(mProgress, mMax) / mMax;
			canvas.drawArc(mOval, -90f, sweep, false, mPaint);
		}
	}
}

/*
 * One colour swatch of ColorPickerDialog2: a filled circle in its colour, with a white ring and
 * dot inside when it is the selected colour. A tap hands the colour to the listener.
 */
package com.mimeza;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

	/**
	 * Told the colour of the tapped swatch.
	 */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final int mColor;
	private final boolean mChecked;
	private final OnColorSelectedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mChecked = checked;
		mListener = listener;
		setOnClickListener(this);
		setContentDescription(String.format("#%08X", color));
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onColorSelected(mColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		if (mChecked) {
			mPaint.setColor(mColor == Color.WHITE ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(cx, cy, radius / 5f, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(radius / 8f);
			canvas.drawCircle(cx, cy, radius * 0.7f, mPaint);
		}
	}
}

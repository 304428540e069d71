/*
 * The grid that holds SlidingTabLayout's tab views, seven to a row (ChordFinder's root notes are
 * three rows of seven: flats, naturals, sharps). It keeps the indicator colours, either a custom
 * TabColorizer or a circular array of colours, and draws a bar of that colour under any tab view
 * that is in the selected state.
 */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

public class SlidingTabStrip extends GridLayout {

	private static final int COLUMNS = 7;
	private static final int INDICATOR_THICKNESS_DIPS = 3;
	private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

	private final int mIndicatorThickness;
	private final Paint mIndicatorPaint = new Paint();
	private final SimpleTabColorizer mDefaultTabColorizer = new SimpleTabColorizer();
	private SlidingTabLayout.TabColorizer mCustomTabColorizer;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(COLUMNS);
		mIndicatorThickness = Math.round(INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
		mDefaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		mCustomTabColorizer = customTabColorizer;
		invalidate();
	}

	void setSelectedIndicatorColors(int... colors) {
		// A colour array replaces any custom colorizer.
		mCustomTabColorizer = null;
		mDefaultTabColorizer.setIndicatorColors(colors);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SlidingTabLayout.TabColorizer colorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			if (tab.isSelected() && tab.getVisibility() == View.VISIBLE) {
				mIndicatorPaint.setColor(colorizer.getIndicatorColor(i));
				canvas.drawRect(tab.getLeft(), tab.getBottom() - mIndicatorThickness, tab.getRight(), tab.getBottom(), mIndicatorPaint);
			}
		}
	}

	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] mIndicatorColors;

		@Override
		public final int getIndicatorColor(int position) {
			return mIndicatorColors[position % mIndicatorColors.length];
		}

		void setIndicatorColors(int... colors) {
			mIndicatorColors = colors;
		}
	}
}

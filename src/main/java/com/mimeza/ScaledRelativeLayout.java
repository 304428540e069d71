/*
 * A RelativeLayout that stores a scale factor and a pivot point, and that forces itself to a fixed
 * measured size whenever its parent constrains the width. scale only records the three values and
 * does not request a redraw. restore sets the factor back to 1 and invalidates, leaving the pivot
 * as it was.
 */
package com.mimeza;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScaledRelativeLayout extends RelativeLayout{
  /**
   * 1.0 means unscaled, and restore returns to it.
   */
  float mScaleFactor = 1.0f;
  float mPivotX;
  float mPivotY;

  public ScaledRelativeLayout(Context context) {
    super(context);
  }

  public ScaledRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ScaledRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Only stores the values; no invalidate or layout pass is triggered here.
   */
  public void scale(float scaleFactor, float pivotX, float pivotY) {
    mScaleFactor = scaleFactor;
    mPivotX = pivotX;
    mPivotY = pivotY;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(widthMeasureSpec);
    // The choice depends on the width mode alone. An UNSPECIFIED width gets normal RelativeLayout
    // measuring whatever the height mode is.
    if (mode == MeasureSpec.UNSPECIFIED) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    
    // Any constrained measure is forced to a fixed 600x150 size
    int mw = MeasureSpec.makeMeasureSpec(600,
        MeasureSpec.EXACTLY);
    int mh = MeasureSpec.makeMeasureSpec(150,
        MeasureSpec.EXACTLY);
    setMeasuredDimension(mw, mh);
    // super.onMeasure measures the children against the fixed specs and sets the final measured
    // dimensions, replacing the earlier setMeasuredDimension call.
    super.onMeasure(mw,mh);
  }
  
  /**
   * Resets only the factor; the pivot keeps its last values.
   */
  public void restore() {
	  mScaleFactor = 1.0f;
	  invalidate();
  }
}

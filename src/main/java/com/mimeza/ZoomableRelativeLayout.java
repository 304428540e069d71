/*
 * RelativeLayout that draws its children scaled about a vertical pivot and widens its measured
 * width to match the zoom. scale stores the factor, computes a width limit and requests layout;
 * dispatchDraw applies the factor to the canvas before the children draw; restore resets the
 * factor and the width to those of factor 1 and lays out again.
 */
package com.mimeza;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout {
	
	
	float mPivotX;
	float mPivotY;

	float mScaleFactor = 1.f;
	
	public boolean isPlayFragment = false;
	/**
	 * Width handed to onMeasure; it stays 5000 until scale is called.
	 */
	private int maxWidth = 5000;
	
	public ZoomableRelativeLayout(Context context) {
		super(context);
		
	}
	
	public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

	}	
	
    public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    
    public void SetPivotY( float pivotY){

        this.mPivotY = pivotY;
	}   
    
 
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The x pivot is fixed at 0, so the zoom grows rightward from the left edge, while mPivotY
        // comes from SetPivotY.
        canvas.scale(mScaleFactor, mScaleFactor, 0 , mPivotY);
        super.dispatchDraw(canvas);
    }    	

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Width is measured as UNSPECIFIED with maxWidth as the size hint, while height is forced
		// to the parent's given size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.UNSPECIFIED);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
    	
	public void scale( float scaleFactor, float pivotX, float pivotY, int width ){
		mScaleFactor = scaleFactor;
    	this.mPivotX = pivotX;
        // Example: width 1000 and factor 1.5 give 1500, so maxWidth becomes 1498.
        int newWidth = Math.round(width * scaleFactor);
        maxWidth = newWidth - 2;
        requestLayout();
	}
	
	/**
	 * maxWidth goes back to the unscaled width, and a new layout is requested.
	 */
	public void restore() {
		maxWidth = Math.round((maxWidth + 2) / mScaleFactor) - 2;
		mScaleFactor = 1.f;
        requestLayout();
        invalidate();
	}
}

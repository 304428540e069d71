/*
 * Builds a row of tab views from an array of title strings and places them in a SlidingTabStrip
 * child, which also takes the indicator colors. The custom layout, even distribution, click
 * listener and content descriptions must be set before setViewPager, because populateTabStrip
 * reads them only while building. Each tab gets the shared click listener and carries its raw
 * title as its tag, so the listener can tell tabs apart. scrollToTab scrolls the layout so a tab's
 * left edge, plus an offset, sits at the start.
 */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.mimeza.R;

/**
 * A tab indicator component whose tabs are built from an array of titles.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends RelativeLayout {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @param position Position of the tab to return the color for
         * @return Desired color for indicator of the given position.
         */
        int getIndicatorColor(int position);
    }

    /**
     * At 0 dp, mTitleOffset is always 0, so the offset subtraction in scrollToTab has no effect
     * with this value.
     */
    private static final int TITLE_OFFSET_DIPS = 0;

    /**
     * Horizontal padding of the default tab views, converted to pixels by screen density.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 2;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    private int mTitleOffset;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private boolean mDistributeEvenly;

    /**
     * The only holder of the tab views; it is created in the constructor and never replaced.
     */
    private final SlidingTabStrip mTabStrip;
    
    /**
     * Descriptions keyed by tab position, applied only when the tabs are built.
     */
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();
    private CharSequence[] mChars;	
    private View.OnClickListener mTabListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Converts dp to pixels; for example, density 2.0 would turn 8 dp into 16 px.
        mTitleOffset = (int) (getResources().getDisplayMetrics().density * TITLE_OFFSET_DIPS);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);        
    }
    
    public SlidingTabStrip GetSlidingTabStrip() {
    	return mTabStrip;
    }
    

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Sets the tab titles and rebuilds the tab strip from them.
     */
    public void setViewPager(CharSequence[] chars) {
    	// Kept so getViewPager can return the same array; the array is not copied here.
    	mChars = chars;
        // Remove any existing views
        mTabStrip.removeAllViews();

        // Populate the tabs
        populateTabStrip();
    }
    
    public CharSequence[] getViewPager() {
    	return mChars;
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {    	
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);         
        // getDimension returns pixels, so the size is set in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_view_text_size));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // These LinearLayout params are what the even-distribution branch in populateTabStrip
        // casts to.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setBackgroundResource(R.drawable.search_text_bg);        

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding,0, padding, 0);
        
        // Light gray text with a black shadow of radius 3 and no offset.
        textView.setTextColor(Color.LTGRAY);
        textView.setShadowLayer(3, 0, 0, Color.BLACK);

        return textView;
    }
    
    /**
     * Takes effect only for tabs built by a later setViewPager call; tabs built earlier keep the
     * listener they were given.
     */
    public void setTabClickListener(View.OnClickListener listener){
    	mTabListener = listener;
    }
    
    private void populateTabStrip() {
        for (int i = 0; i < mChars.length; i++) {
        	TextView textView = null;

        	View tabView = null;
            // A custom layout is used only when a layout id was set; its text view is looked up by
            // mTabViewTextViewId.
            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,false);
                textView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }
            // Falls back to the default TextView when no custom layout id is set.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A custom layout whose root is itself a TextView works even without a matching text
            // view id.
            if (textView == null && TextView.class.isInstance(tabView)) {
                textView = (TextView) tabView;
            }

            // Width 0 with weight 1 splits the strip width equally among the tabs in a
            // LinearLayout parent.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            // The tag keeps the raw title with any markup, while the shown text has the HTML
            // stripped; for example, "<b>C</b>" is displayed as C.
            textView.setTag(mChars[i]);
            textView.setText(Html.fromHtml(mChars[i].toString()).toString());
            tabView.setOnClickListener(mTabListener);
            

            // Position i must match the index passed to setContentDescription.
            String desc = mContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }
            mTabStrip.addView(tabView);
        }
        
        // Tab sizes are read in pixels, already scaled by density.
        int dimension = (int)getResources().getDimension(R.dimen.tab_width);
        int hdimension = (int)getResources().getDimension(R.dimen.tab_height);
        
        for (int i = 0; i< mTabStrip.getChildCount(); i++){
        	// Requires the tab views to carry GridLayout layout params by this point.
        	GridLayout.LayoutParams lp = (GridLayout.LayoutParams)mTabStrip.getChildAt(i).getLayoutParams();
        	lp.setGravity(Gravity.CENTER);
        	lp.setMargins(0, 0, 0, 0);
	        
	        lp.width = dimension;
	        lp.height = hdimension;
        }
    }

    /**
     * Affects only the tabs built by a later setViewPager call.
     */
    public void setContentDescription(int i, String desc) {
        mContentDescriptions.put(i, desc);
    }


    public void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Empty strips and out-of-range indexes are ignored rather than thrown.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: a tab at left 120 with offset 30 scrolls to 150, less mTitleOffset.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at offset 0 skips the title offset, so it rests at the exact
            // start.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            // Scrolls this layout's own content, and the vertical scroll is reset to 0.
            scrollTo(targetScrollX, 0);
        }
    }

}

/*
 * Shows a zoomable, horizontally scrolling guitar neck where taps place note dots, then names the
 * chord those dots form and can play it. onCreateView reads saved settings and the tuning, wires
 * the listeners and posts onWindowFocusChanged. Once views are measured, that method builds
 * per-string hit regions, fret markers, mute markers, the capo, one open-string dot per string and
 * the zoom seek bar. A tap reaching NewActionDown is mapped back to unscaled image coordinates,
 * resolved to a position and passed to AddGlow, which toggles dots, mute markers and
 * mCurrentChord; AddGlow2 then calls SetReverseText to rename the chord and LoadGlowSounds to
 * update the per-string notes that PlayClick and ArpegioClick use. mDots, mCurrentChord and the
 * two mute lists are shared state that every dot operation must keep consistent.
 */
package com.mimeza;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Positions are encoded throughout as fret*10 + string number (1 to 6), so lastDigit gives the
 * string and (pos - string)/10 the fret; for example 23 is fret 2 on string 3 and 3 is the open
 * third string.
 */
public class ReverseFragment extends Fragment {

	public static final String ARG_PLANET_NUMBER = "planet_number";
	static final String KEY_ID = "id";
	static final String KEY_TAG = "position";
	static final String KEY_X = "x";
	static final String KEY_Y = "y";

	protected TextView fingImage0;
	protected TextView fingImage1;
	protected TextView fingImage2;
	protected TextView fingImage3;
	protected TextView fingImage4;
	protected TextView fingImageM;
	protected TextView barreImage;
	protected TextView chordText;
	protected TextView mVariationsText;

	private SeekBar scaleSeekbar;
	/**
	 * Maps a touch pointer id to the last position it produced; NewActionDown uses it to drop
	 * repeats from the same pointer, and the touch listener deletes the entry when that pointer
	 * lifts.
	 */
	private SparseIntArray activeFrets;
	
	protected CustomHorizontalScrollView scrollView;
	protected Chords mChords;

	/**
	 * Stays 0 until the finger template is measured; onWindowFocusChanged uses it as a run-once
	 * gate, and every marker is sized and centred with it.
	 */
	private float mFingWidth;
	private float mScreenHeight;
	private float mScreenWidth;
	/**
	 * Width of one neck image; the whole neck is treated as three images wide, so mirrored x
	 * positions use iWidth*3 - x.
	 */
	private float iWidth;
	private float iHeight;
	private float mHeadWidth;
	/**
	 * One Region per string, index i holding string i+1, in unscaled image coordinates; null until
	 * layout, and NewActionDown ignores touches while it is null.
	 */
	private List<Region> mRegions;
	private ZoomableRelativeLayout zLayout;
	private ZoomableRelativeLayout mTuningLayout=null;
	private ZoomableRelativeLayout mHeadLayout;
	private RelativeLayout mainLayout=null;
	private RelativeLayout fLayout=null; //framelayout
	private float mScaleFactor=1f;
	private View rootView;
	private ImageView mGuitarImage;

	private LinearLayout menuLayout;
	private Menu mMenu;
	private boolean IsAnimationInProsess=false;
	private boolean showNotes=true;
	private Animation out=new AlphaAnimation(1.0f,0.0f);
	private Animation in=new AlphaAnimation(0.0f,1.0f);
	private int selectedGuitar=0;
	/**
	 * Set when a seek bar drag starts and cleared when it stops, so scroll-and-scale runnables
	 * posted by Scale2 do nothing once the final scale has been applied.
	 */
	private boolean allowScaleCallbacks=true;
	private boolean soundEnable=true;
	private int themeColor=0;
	/**
	 * Capo fret; the open position of a string under the capo is capoPos*10 + string.
	 */
	private int capoPos=0;
	/**
	 * Candidate chord names; when it holds more than one, the in and out animations cycle through
	 * them using textAnimInt as the index.
	 */
	private List<String> revChordName=new ArrayList<String>();
	private List<TextView> mFrets=null;
	/**
	 * Last position accepted by NewActionDown; the same position is ignored until a pointer lifts
	 * and resets this to 0.
	 */
	private int lastPos=0;
	private int mutedStringsCount=0;
	private int mutedStringsChordCount=0;
	private  Notes mNotes;
	private int textAnimInt=0;
	private List<String> mInterval;
	/**
	 * String number to the position of its current dot; onSaveInstanceState saves its values and
	 * onActivityCreated replays them.
	 */
	private HashMap<Integer, Integer> mCurrentChord;
	/**
	 * Every dot view placed by AddGlow2 or by AddGlow's mute branch; the tag holds the position,
	 * or position*2000 for a muted marker, so a tag above 1000 means muted.
	 */
	private List<TextView> mDots=null;
	private float oldX;
	private float oldY=0f;
	private ImageView capoView;
	/**
	 * Per-string sound flags for strings 1 to 6; 99 marks the string silent for PlayClick and
	 * ArpegioClick, and any other value lets its note play.
	 */
	private int eId=0;
	private int aId=1;
	private int dId=2;
	private int gId=3;
	private int bId=4;
	private int e2Id=5;
	/**
	 * Note numbers played per string, set by LoadGlowSounds and SetDefaultNotes from a base value
	 * plus fret plus tuning delta.
	 */
	private long noteA;
	private long noteG;
	private long noteD;
	private long noteB;
	private long noteE;
	private long noteE2=99;
	private int selectedMidi=24;
	/**
	 * Y of the neck image inside the fragment, used to turn a touch y into image coordinates.
	 */
	private float firstImageY;
	/**
	 * Set by any scroll change and reset on finger down and up, so a tap that scrolled the neck
	 * does not place a dot.
	 */
	private boolean scrollMoved=false;
	/**
	 * Open-string positions the user muted by tapping, in contrast to mutedPermanentStrings, which
	 * holds the strings whose tuning entry is 99 for the whole session.
	 */
	private List<Integer> mutedStrings;
	private List<Integer> mutedPermanentStrings;
	private boolean muted1=false;
	private boolean muted2=false;
	private boolean muted3=false;
	private boolean muted4=false;
	private boolean muted5=false;
	private boolean muted6=false;
	/**
	 * Scroll offset as a fraction of the scaled neck width, taken when a zoom drag starts so
	 * PostZLayout keeps the same part of the neck in view.
	 */
	private float mStartRatio=1f;
	private float mSoundVolumez=1f;
	private boolean isLeftHanded=false;
	private View coverView;
	/**
	 * Six per-string tuning offsets from the saved tuning, string 1 first; a value of 99 or more
	 * mutes that string.
	 */
	private List<Integer> mDeltasCurrent;
	/**
	 * A TreeMap so SetReverseText tries roots in ascending string order.
	 */
	private Map<Integer, Integer> mDotsPoses;
	boolean playing1,playing2,playing3, playing4,playing5,playing6;
	private MainActivity mActivity;
	private TextView reverseTextView;
	private boolean isLoadSoundCalled=false;
	private Toast toast;
	private boolean isLoadChordCalled=false;
	private SharedPreferences settings;

	/**
	 * Always reports the event as consumed without handling it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {     
		return true;
	}

	/**
	 * Lays out everything that depends on measured sizes; posted from onCreateView, it does its
	 * work only once, returning early while mFrets is null, once mFingWidth is set, or while the
	 * template still measures 0 wide.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {  

		// Any running chord-name crossfade is stopped on every call, even when the layout is then
		// skipped.
		StopAnim();

		if (mFrets==null) return;
		if (mFingWidth >0f) return; 
		mFingWidth = fingImage0.getWidth();
		if (mFingWidth ==0f) return;

		mGuitarImage = (ImageView) rootView.findViewById(R.id.imageView1);
		iWidth=mGuitarImage.getWidth();
		iHeight=mGuitarImage.getHeight();	
		ImageView imageLeftView = (ImageView) rootView.findViewById(R.id.headView);
		mHeadWidth=imageLeftView.getWidth();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth=dm.widthPixels;
		mScreenHeight=dm.heightPixels;
		
		// The measured image size divided by fixed reference dimensions gives the factors mChords
		// uses to scale its stored coordinates.
		float xScale = iWidth/1451f;
		float yScale= iHeight/720f;

		float mFLy=fLayout.getY();
		// The image y is relative to fLayout, so the container's y is added to get a position
		// usable for touch mapping.
		firstImageY= mGuitarImage.getY() + mFLy;
		// Pivots at half height match the vertical offset NewActionDown subtracts when mapping
		// touches back to the image.
		zLayout.SetPivotY(zLayout.getHeight()/2);
        mTuningLayout.SetPivotY(mTuningLayout.getHeight()/2);
        mHeadLayout.SetPivotY(mHeadLayout.getHeight()/2);
		if (mChords==null) return;
		 mChords.SetValues(xScale, yScale,firstImageY);
		if (mRegions!=null)
		{
			mRegions.clear(); 
			mRegions = null;
		}
		mRegions=new ArrayList<Region>();

		float[] mCP = new float[2];
		float[] mCP2 = new float[2];
		Path path = new Path();
		RectF bounds = new RectF();

		// Each call spans one string from its open position to its fret 18 position under the
		// position encoding, e.g. 1 to 181 for string 1; regions are added in string order, which
		// NewActionDown relies on.
		GenerateStringRegions(mCP, mCP2, path, bounds,1,181);
		GenerateStringRegions(mCP, mCP2, path, bounds,2,182);
		GenerateStringRegions(mCP, mCP2, path, bounds,3,183);
		GenerateStringRegions(mCP, mCP2, path, bounds,4,184);
		GenerateStringRegions(mCP, mCP2, path, bounds,5,185);
		GenerateStringRegions(mCP, mCP2, path, bounds,6,186);

		Scale();
		// The mirrored neck starts scrolled to its far right; the one-shot layout listener repeats
		// the scroll after the next layout pass, when the final width is known.
		if (isLeftHanded) {
			scrollView.fullScroll(View.FOCUS_RIGHT);
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
			        new ViewTreeObserver.OnGlobalLayoutListener()  {
			            @Override
			            public void onGlobalLayout() {
			            	scrollView.fullScroll(View.FOCUS_RIGHT);
							 removeOnGlobalLayoutListener(scrollView, this);
			            }
			        });
		} 

		
		// Markers from an earlier run are removed before new ones are added.
		if (mFrets!=null) {
			for (int k=0;k<mFrets.size();k++)
				mainLayout.removeView(mFrets.get(k));
			
			mFrets.clear();
		}
		int fretNumber=0;
		// Index i picks the marked fret for each entry: 3, 5, 7, 9, 12, 15, 17; an index past 6
		// hits default and reuses the previous fret number.
		for(int i = 0; i < mChords.fretsDataCollection.size(); i++) {
			switch (i)
			{
			case 0:
				fretNumber=3;
				break;
			case 1:
				fretNumber=5;
				break;
			case 2:
				fretNumber=7;
				break;	
			case 3:
				fretNumber=9;
				break;
			case 4:
				fretNumber=12;
				break;	
			case 5:
				fretNumber=15;
				break;
			case 6:
				fretNumber=17;
				break;	
            default:
            	break;
			}
			TextView newFing= AddFret(fingImageM,fretNumber);
			float[] coord = mChords.GetFret(fretNumber);
			// Left-handed x is mirrored across the three-image neck width; the marker is centred
			// by subtracting half the finger width.
			if (isLeftHanded)
			newFing.setX(iWidth*3f-coord[0]-mFingWidth/2);
			else
			newFing.setX(coord[0] -mFingWidth/2);
			newFing.setY(coord[1]-mFingWidth/2);     
			mFrets.add(newFing);
		}   
		

		float mTmpWidth=iWidth;
		float mTmpHeight=iHeight;
		LinearLayout portLayout = (LinearLayout) mActivity.findViewById(R.id.PortLayout);
		// Portrait is detected by the activity containing PortLayout; the height is then doubled
		// and the width halved before the zoom limits are computed.
		boolean isPort=(portLayout != null);
		if (isPort)
		{
			mTmpHeight*=2f;
			mTmpWidth/=2f;
		}
		// The largest zoom fits the neck height into the space below the layout; the smallest
		// shows 2.5 neck-image widths across the screen.
		float minScale = (mScreenHeight-mFLy)/mTmpHeight;
		float minScale2 = mScreenWidth/(mTmpWidth*2.5f);
		scaleSeekbar = (SeekBar) rootView.findViewById(R.id.seekBar1);
		
		final float maxScale=minScale;
		final float minScale1=minScale2;
		android.view.ViewGroup.LayoutParams params = scaleSeekbar.getLayoutParams();
		// Progress is the scale in hundredths above the minimum: with minimum 0.5 and maximum 1.2
		// the bar runs 0 to 70 and progress 30 means 0.80.
		scaleSeekbar.setMax(Math.round((maxScale-minScale1)*100));
		scaleSeekbar.setProgress(Math.round(((mScaleFactor-minScale1)*100)));
		scaleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the scale is saved, pending posted runnables are disabled through
				// allowScaleCallbacks, and the final scale is applied directly to all three
				// layouts.
				SharedPreferences.Editor  prefEditor = settings.edit();
				prefEditor.putFloat("saved_scaleAmountPlay",mScaleFactor);
				prefEditor.apply();
				mActivity.mScaleAmountPlay = mScaleFactor;
				zLayout.removeCallbacks(null);
				allowScaleCallbacks=false;
				zLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f));
				mTuningLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f));
				mHeadLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(mHeadWidth));
				mChords.SetScaleValue(mScaleFactor);
			}        
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Records the scroll position as a fraction of the scaled width; left-handed
				// measures to the right screen edge because that layout is anchored at the right.
				int w=Math.round(iWidth*3f*mScaleFactor);
				allowScaleCallbacks=true;
				if (!isLeftHanded)
				mStartRatio=((float)scrollView.getScrollX())/((float)w);
				else
				mStartRatio=( ((float)scrollView.getScrollX() + mScreenWidth) )/((float)w);
				Scale2();
				mChords.SetScaleValue(mScaleFactor);
			} 
			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				// Maps progress back to a scale, clamps it to the limits and rounds to two
				// decimals, e.g. progress 37 with minimum 0.5 gives 0.87.
				mScaleFactor=(progresValue+minScale1*100)/100f;
				mScaleFactor = Math.max(minScale1, Math.min(mScaleFactor, maxScale));
				mScaleFactor=Math.round(mScaleFactor*100)/100f;
				Scale2();
				if (mChords!=null)
				mChords.SetScaleValue(mScaleFactor);
			}
		});

		//insert muted points
		for(int i = 0; i < mutedPermanentStrings.size(); i++) {
			// Each permanently muted string gets a marker at its open position; x is 1 to 6, so it
			// goes into the head layout, which is already right-aligned for left-handed use and
			// therefore is not mirrored.
			int x=mutedPermanentStrings.get(i);
			float[] coord = mChords.GetPosition(x);
			TextView newFing;
			if (selectedGuitar==0)
			newFing= AddMute(fingImageM,Color.BLACK,x);
			else
			newFing= AddMute(fingImageM,Color.WHITE,x);
			if (isLeftHanded) {
				if (x<10)
				newFing.setX(coord[0]); else
				newFing.setX(iWidth*3f-coord[0]-mFingWidth/2);
			} else
			newFing.setX(coord[0] -mFingWidth/2);
			newFing.setY(mGuitarImage.getY()+coord[1] - mFingWidth/2f);   

		}


		// Chord state is cleared, then the capo and one open dot per unmuted string at the capo
		// fret are placed through AddGlowStart, which plays nothing and leaves mCurrentChord
		// empty.
		mInterval.clear();
		mCurrentChord.clear();
		AddCapo(capoPos*10);
				
		for(int i = 1; i < 7; i++) {
			if (!mutedPermanentStrings.contains(i)) {
				int mDelta=mDeltasCurrent.get(i-1);
				AddGlowStart(i,fingImage0,i+capoPos*10,mDelta);
			}
		}
	

		// The main layout was hidden in onCreateView until the markers are in place.
		mainLayout.setVisibility(View.VISIBLE);

		RelativeLayout adViewLayout=(RelativeLayout) mActivity.findViewById(R.id.adView);
		if (adViewLayout!=null)
		adViewLayout.bringToFront();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Only positions are saved, not their string keys, since the string is recovered with
		// lastDigit on restore; an empty chord saves nothing, so restore skips it.
		if (mCurrentChord.size()>0) {
			ArrayList<Integer> arrayList=new ArrayList<Integer>();
		 	for (Map.Entry<Integer, Integer> entry : mCurrentChord.entrySet()) {
			    Integer key = entry.getKey();
			    arrayList.add(entry.getValue());
			} 
		 	savedInstanceState.putIntegerArrayList("saved_reverse_chord", arrayList);
		 	String name=this.chordText.getText().toString();
		 	savedInstanceState.putString("saved_reverse_chord_name",name);
		
		}
	}

	@Override
 	public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
        savedInstanceState.getBoolean("menuLayout_invisible_reverse");
        final Bundle state=savedInstanceState;
        // Restore is posted so it runs after the layout runnable queued in onCreateView has placed
        // the default dots; each saved position is then toggled in through AddGlow with sound
        // suppressed.
        rootView.post(new Runnable() {
            @Override
            public void run() {
		 ArrayList<Integer> arrayList=state.getIntegerArrayList("saved_reverse_chord");
		 if (arrayList!=null)
			if (arrayList.size()>0)
		        {
		         String mString = state.getString("saved_reverse_chord_name");
		         chordText.setText(mString);
		         for (int i=0;i<arrayList.size();i++)
		         {
		        	 
		        	 int pos=arrayList.get(i);
		        	 // the tuning delta belongs to the string of this position
		        	 int delta=mDeltasCurrent.get(lastDigit(pos)-1);
		        	 AddGlow(lastDigit(pos),fingImage0, pos,delta,true);
		         }
		         
		        }
            }
        });
    }
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.reverse_layout, container, false);
		// The fragment argument indexes drawer_array to pick the activity title.
		int i = getArguments().getInt(ARG_PLANET_NUMBER);
		String title = getResources().getStringArray(R.array.drawer_array)[i];


		getActivity().setTitle(title);
		
		mCurrentChord =new HashMap<Integer,Integer>();
		mActivity=(MainActivity) getActivity();


		settings = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		themeColor = settings.getInt("saved_color",ContextCompat.getColor(getActivity().getApplicationContext(),  R.color.orangenew));
		mSoundVolumez=mActivity.mSoundVolume;
		soundEnable=mActivity.soundEnable;
		isLeftHanded=mActivity.isLeftHanded;
		selectedMidi=settings.getInt("saved_default_midi",24);
		zLayout = (ZoomableRelativeLayout)  rootView.findViewById(R.id.mZLayout);
		fLayout= (RelativeLayout) rootView.findViewById(R.id.mFLayout);
		mHeadLayout= (ZoomableRelativeLayout) rootView.findViewById(R.id.mHeadLayout); 
		menuLayout= (LinearLayout) rootView.findViewById(R.id.bottom_toolbar);

		mChords = new Chords();
		// Chord positions and fret coordinates are loaded from the two named asset files before
		// any lookup.
		mChords.Start(getActivity().getApplicationContext(),"positionsbig2.xml","fretsbigplay2.xml");

		scrollView=(CustomHorizontalScrollView) rootView.findViewById(R.id.mScrollView);
		scrollView.setEnableScrolling(false);

		selectedGuitar=settings.getInt("saved_selected_guitar",0);
		// Guitar 1 swaps in its own neck and head images; any other value keeps the layout's
		// images.
		if (selectedGuitar==1) {
			ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView1);
			imageView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_01));
			imageView = (ImageView) rootView.findViewById(R.id.imageView2);
			imageView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_02));
			imageView = (ImageView) rootView.findViewById(R.id.imageView3);
			imageView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_03));
			imageView = (ImageView) rootView.findViewById(R.id.headView);
			imageView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbigfirst));
		}	
		// Each neck image is mirrored, and the first and third swap bitmaps so the whole neck
		// reads right to left; the head layout moves to the right edge.
		if (isLeftHanded)
	 	{
			ImageView fourthImageView = (ImageView) rootView.findViewById(R.id.imageView1);
			Bitmap fM = ((BitmapDrawable)fourthImageView.getDrawable()).getBitmap();
			ImageView fifthImageView = (ImageView) rootView.findViewById(R.id.imageView2);
			Bitmap fM2 =((BitmapDrawable)fifthImageView.getDrawable()).getBitmap();
			ImageView sixthImageView = (ImageView) rootView.findViewById(R.id.imageView3);
			Bitmap fM3 =((BitmapDrawable)sixthImageView.getDrawable()).getBitmap();
			ImageView sevImageView = (ImageView) rootView.findViewById(R.id.headView);
			Bitmap fM4 =((BitmapDrawable)sevImageView.getDrawable()).getBitmap();
		
			fourthImageView.setImageBitmap(flip(fM3));
			fifthImageView.setImageBitmap(flip(fM2));
			sixthImageView.setImageBitmap(flip(fM));
			sevImageView.setImageBitmap(flip(fM4));
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mHeadLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
		  }
		reverseTextView=(TextView) rootView.findViewById(R.id.reverseChordText);
		reverseTextView.setVisibility(View.GONE);
		scrollView.setEnableScrolling(true);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 float x_pos = motionEvent.getX();
			     float y_pos = motionEvent.getY();
			     final int eventactionMasked = motionEvent.getActionMasked();

			     switch (eventactionMasked & MotionEvent.ACTION_MASK) {

			       case MotionEvent.ACTION_DOWN: // first finger touch
			    	   // On press, the start point is stored so the release can tell a tap from a
			    	   // drag.
			    	   scrollMoved=false; 
			    	   oldX=x_pos; //store value for validate Scrolling
			    	   oldY=y_pos;
			    	   break ;
			       case MotionEvent.ACTION_UP:  // Release
			    	  {
			    	  playing1=false;
	    				playing2=false;
	    				playing3=false;
	    				playing4=false;
	    				playing5=false;
	    				playing6=false;
	    				
			    	   // A release within 15 px of the press on both axes with no scroll in
			    	   // between counts as a tap; it goes to NewActionDown with pointer id 0 and
			    	   // string 0, so the string is found by hit testing.
			    	   float result1= Math.abs(oldX-x_pos);
	    				float result2=Math.abs(oldY-y_pos);
	    				// a tap without scrolling places a dot
	    				if (!scrollMoved && result1<15 && result2<15)
	    				{
	    					NewActionDown(0,x_pos,y_pos,0);
	    				}
	    				oldX=0f; 
	    				oldY=0f;
	    				scrollMoved=false;
			    	  }
			    	  // falls through
			       case MotionEvent.ACTION_CANCEL: // Cancel
			       case MotionEvent.ACTION_POINTER_UP: // Some finger up
			           
			           // A release falls through to here, so the pointer's activeFrets entry and
			           // lastPos are cleared and the same spot can be tapped again.
			           int id = motionEvent.getPointerId(motionEvent.getActionIndex());
			           activeFrets.delete(id); //erase key from arr
			           lastPos=0;
			           view.performClick();
			           oldX=0f;
			           oldY=0f;
			           scrollMoved=false;
			           break ;

			       case MotionEvent.ACTION_MOVE:  // Moving the finger
			    	   break ;
			   }
		      // Returns false while scrolling is enabled, leaving the event for the scroll view to
		      // scroll.
		      return !scrollView.isEnableScrolling();
			}});
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
	         @Override
	         public void onScrollChanged()
	         {
	        	 scrollMoved=true;
	         }
	      });

		mNotes=new Notes(); 

		// set OnClick listeners
		LinearLayout b = (LinearLayout) rootView.findViewById(R.id.playLayout);
		// The play, arpeggio, zoom and reset buttons are wired only when the play layout exists in
		// this layout variant.
		if (b != null) {
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayClick();
			}
		});
		LinearLayout b2 = (LinearLayout) rootView.findViewById(R.id.arpegioLayout);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArpegioClick();
			}
		});
		LinearLayout b4 = (LinearLayout) rootView.findViewById(R.id.zoomLayout);
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomClick();
			}
		});
		LinearLayout b6 = (LinearLayout) rootView.findViewById(R.id.resetLayout);
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetDots();
			}
		});
		}

		// The saved tuning is a comma list of per-string deltas, optionally wrapped in brackets;
		// "99" marks a muted string, and the index reads below need at least six entries.
		String tunesToPass=settings.getString("saved_current_tuning", "0,0,0,0,0,0");

		tunesToPass=tunesToPass.replace("[","");
		tunesToPass=tunesToPass.replace("]","");
		String pieceString[];
		pieceString=tunesToPass.split("\\,");
		String notes=TunesToNotes(pieceString);

		MakeToast(getString(R.string.current_tuning)+ notes);

		activeFrets=new SparseIntArray();
		mutedStrings=new ArrayList<Integer>();
		mutedPermanentStrings=new ArrayList<Integer>();
		
		if (pieceString[0].trim().equals("99")) {mutedPermanentStrings.add(1);}
		if (pieceString[1].trim().equals("99")) {mutedPermanentStrings.add(2);}
		if (pieceString[2].trim().equals("99")) {mutedPermanentStrings.add(3);}
		if (pieceString[3].trim().equals("99")) {mutedPermanentStrings.add(4);}
		if (pieceString[4].trim().equals("99")) {mutedPermanentStrings.add(5);}
		if (pieceString[5].trim().equals("99")) {mutedPermanentStrings.add(6);}

		mInterval =new ArrayList<String>();
		mDots=new ArrayList<TextView>();


		mTuningLayout = (ZoomableRelativeLayout)  rootView.findViewById(R.id.mTuningLayout);

		mDeltasCurrent=new ArrayList<Integer>();
		mDotsPoses= new TreeMap<Integer,Integer>();
		for (int t=0;t<pieceString.length;t++) {
			// parseInt throws on any non-numeric entry.
			int mDeltaCurrent =Integer.parseInt(pieceString[t].trim());
			mDeltasCurrent.add(mDeltaCurrent); 

		}

		capoPos=settings.getInt("saved_capopos", capoPos);
		// Chords receives the tuning and capo before any position lookup.
		mChords.SetDeltas(mDeltasCurrent,capoPos);
		if (mDeltasCurrent.get(0)>=99)
		{muted1=true;mutedStringsCount++;}
		if (mDeltasCurrent.get(1)>=99)
		{muted2=true;mutedStringsCount++;}
		if (mDeltasCurrent.get(2)>=99)
		{muted3=true;mutedStringsCount++;}
		if (mDeltasCurrent.get(3)>=99)
		{muted4=true;mutedStringsCount++;}
		if (mDeltasCurrent.get(4)>=99)
		{muted5=true;mutedStringsCount++;}
		if (mDeltasCurrent.get(5)>=99)
		{muted6=true;mutedStringsCount++;}

		SetDefaultNotes();

		// Muted strings get the 99 sound flag so Play and Arpeggio skip them.
		if (muted1) eId=99;
		if (muted2) aId=99;
		if (muted3) dId=99;
		if (muted4) gId=99;
		if (muted5) bId=99;
		if (muted6) e2Id=99;

		mainLayout = (RelativeLayout)  rootView.findViewById(R.id.mRLayout);
		mainLayout.setVisibility(View.INVISIBLE);
		mFrets=new ArrayList<TextView>();
		chordText=(TextView) getActivity().findViewById(R.id.chord_text);
		chordText.setVisibility(View.VISIBLE);
		chordText.setTextColor(getResources().getColor(R.color.white));

		// The in and out fades last 2 s each and their end listeners start each other; out
		// advances textAnimInt with wrap to 0, so the names cycle while revChordName holds more
		// than one.
		in.setDuration(2000); 
		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (revChordName.size()>1)
				{
				chordText.startAnimation(out);  
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			   
			}
		});

		out.setDuration(2000); 
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (revChordName.size()>1)
				{
					textAnimInt++;
				if (textAnimInt>= revChordName.size())
			    {
					textAnimInt=0;
			    }

				
				chordText.setText(Html.fromHtml(revChordName.get(textAnimInt)));
				chordText.startAnimation(in);  
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		fingImage0=(TextView) rootView.findViewById(R.id.Finger0Text);
		fingImage1=(TextView) rootView.findViewById(R.id.Finger1Text);
		fingImage2=(TextView) rootView.findViewById(R.id.Finger2Text);
		fingImage3=(TextView) rootView.findViewById(R.id.Finger3Text);
		fingImage4=(TextView) rootView.findViewById(R.id.Finger4Text);
		fingImageM=(TextView) rootView.findViewById(R.id.FingerMText);
		barreImage=(TextView) rootView.findViewById(R.id.BarreText);

		// Lay out the guitar once the views have been measured.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Skipped if the fragment is no longer attached when the posted layout runs.
				if (!ReverseFragment.this.isAdded()) return; 
				onWindowFocusChanged(true);
			}
		};
		rootView.post(r);

		setHasOptionsMenu(true);
		coverView= rootView.findViewById(R.id.coverView);
		// The cover view hides itself on its first tap.
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverView.setVisibility(View.GONE);
			}
		});
		return rootView;
	}

	/**
	 * Uses the saved scale when positive, otherwise fits 1.6 neck-image widths to the screen, e.g.
	 * 1920 / (1000 * 1.6) = 1.2; flipped strings mirror all three layouts vertically.
	 */
	public boolean Scale() {
		if (mActivity.mScaleAmountPlay>0f)
		mScaleFactor=mActivity.mScaleAmountPlay;
		else
		mScaleFactor = mScreenWidth/(iWidth*1.6f);

		mChords.SetScaleValue(mScaleFactor);
		zLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f)); 
		if (mActivity.isStringsFlipped) {

			zLayout.setScaleY(-1f);

			mTuningLayout.setScaleY(-1f);

			mHeadLayout.setScaleY(-1f);

			}
		mTuningLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f));
		mHeadLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(mHeadWidth));
		mChords.SetScaleValue(mScaleFactor);
		zLayout.setVisibility(View.VISIBLE);
		return true;
	}

	private void PostZLayout(final int delay)
	{
		// Runs on the zLayout queue and does nothing once the drag has ended; the target scroll is
		// mStartRatio times the new scaled width, clamped to the last full screen. With iWidth
		// 1000 and scale 0.8, w is 2400; ratio 0.25 gives 600, but a 1920 screen caps it at 480.
		zLayout.post(new Runnable(){

			@Override
			public void run() {
				if (!allowScaleCallbacks) return;
				int mInitialPosition=0;
				
				if (!isLeftHanded) {
				int w=Math.round(iWidth*3f*mScaleFactor);
				mInitialPosition=Math.round(mStartRatio*w);
				int maxScroll=Math.round(w-mScreenWidth);
				if (mInitialPosition>=maxScroll)
					scrollView.smoothScrollTo(Math.round(maxScroll), 0);
				 else
				scrollView.smoothScrollTo(Math.round(mInitialPosition), 0);
				}  else {
					int w=Math.round(iWidth*3f*mScaleFactor);
					// The left-handed ratio was taken at the right screen edge, so the screen
					// width is subtracted to get the left scroll offset.
					mInitialPosition=Math.round (mStartRatio*w - mScreenWidth);
					int maxScroll=Math.round(w-mScreenWidth);
					if (mInitialPosition>=maxScroll)
						scrollView.smoothScrollTo(Math.round(maxScroll), 0);
					 else
					scrollView.smoothScrollTo(Math.round(mInitialPosition), 0);
					
				}
				zLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f));
				mTuningLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(iWidth*3f));
				mHeadLayout.scale(mScaleFactor, 0, mScreenHeight/2,Math.round(mHeadWidth));
				
			}
			}); 
	}

	/**
	 * Returns false when scale callbacks are disabled or the chord data is gone, true after
	 * posting the rescale.
	 */
	public boolean Scale2() {
		if (!allowScaleCallbacks) return false;
		PostZLayout(5000);
		if (mChords==null) return false;
		mChords.SetScaleValue(mScaleFactor); 
		return true;
	}

	/**
	 * Returns the string number of a position, e.g. 23 gives 3.
	 */
	public int lastDigit(int x) {
		return (x % 10);
	}

	/**
	 * Builds a fret-number marker copying the template's gravity, typeface and size; with a
	 * template background it uses finger_shape tinted with the theme colour, otherwise only the
	 * width is set. Text is white on guitar 0 and black otherwise.
	 */
	private TextView AddFret(TextView fingImageM, int pos) {

		TextView newFing = new TextView(this.getActivity());
		if (fingImageM.getBackground()!=null) {
			newFing.setBackgroundResource(R.drawable.finger_shape);
			ChangeShapeColor(newFing);
			newFing.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) newFing.getLayoutParams();
			params1.width=Math.round(mFingWidth );
			params1.height=Math.round(mFingWidth);
		} else {
			newFing.setWidth(Math.round(mFingWidth));
		}
		newFing.setVisibility(View.VISIBLE);
		newFing.setText(Integer.toString(pos));
		newFing.setGravity(fingImageM.getGravity());
		
		if (selectedGuitar==0)
		newFing.setTextColor(Color.WHITE); 
		else
		newFing.setTextColor(Color.BLACK);
		newFing.setTypeface(fingImageM.getTypeface());
		newFing.setTextSize(TypedValue.COMPLEX_UNIT_PX, fingImageM.getTextSize());
		mainLayout.addView(newFing);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) newFing.getLayoutParams();
		params1.width=Math.round(mFingWidth);
		params1.height=Math.round(mFingWidth);
		if (mActivity.isStringsFlipped) {
			newFing.setScaleY(-1f);

			}
		return newFing;
	}

	/**
	 * Builds a mute marker showing the template's text at 1.5 times its size in the given colour;
	 * open positions below 10 go into the head layout and all others into the tuning layout, and
	 * the caller sets x and y.
	 */
	private TextView AddMute(TextView fingImageM,int WhiteOrBlack,int pos) { 

		TextView newFing = new TextView(this.getActivity());
		if (fingImageM.getBackground()!=null) {
			newFing.setBackgroundResource(R.drawable.finger_shape);
			ChangeShapeColor(newFing);
			newFing.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) newFing.getLayoutParams();
			params1.width=Math.round(mFingWidth);
			params1.height=Math.round(mFingWidth);
		} else {
			newFing.setWidth(Math.round(mFingWidth));
		}
		newFing.setVisibility(View.VISIBLE);
		newFing.setText(fingImageM.getText());
		newFing.setGravity(fingImageM.getGravity());
		
		newFing.setTextColor(WhiteOrBlack);
		newFing.setTypeface(fingImageM.getTypeface());                                          
		newFing.setTextSize(TypedValue.COMPLEX_UNIT_PX, fingImageM.getTextSize()*1.5f);
		if (pos<10)
		mHeadLayout.addView(newFing); 
		else
		mTuningLayout.addView(newFing);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) newFing.getLayoutParams();
		params1.width=Math.round(mFingWidth);
		params1.height=Math.round(mFingWidth);

		return newFing;
	}

	/**
	 * Toggles the dot at pos on string sN and keeps mDots, mutedStrings and mCurrentChord in step;
	 * returns the new dot only when a fresh one is placed, and null from the toggle branches.
	 */
	private TextView AddGlow(final int sN,TextView fingImage0, final int pos, final int mDeltaCurrent, boolean dontVibrate) {
		int fret =(pos-sN)/10;
        
		boolean bContains=false;
		// At most one existing dot is handled, because each branch that removes a dot then returns
		// or breaks, so the index shift after removal is never used.
		for (int i=0;i<mDots.size();i++)
		{
			
			int x = (int) mDots.get(i).getTag();
			int sNVar = lastDigit(x);
			// muted dots carry their position multiplied by 2000
			if (x>1000) {x=x/2000; sNVar=lastDigit(x);}

			int sNVarPos = lastDigit(pos);
			// Tapping an existing dot: a fretted dot above the capo falls back to the open string;
			// an open dot becomes a mute marker; a mute marker becomes an open dot again. Capo 0,
			// string 3: with dot 3, tapping 23 replaces it; tapping 23 restores 3; tapping 3 gives
			// a marker tagged 6000; tapping 3 again restores the open dot.
			if (x==pos) {

			  mHeadLayout.removeView(mDots.get(i));
			  mTuningLayout.removeView(mDots.get(i));
			  mDots.remove(mDots.get(i));
			  if (pos > 6+capoPos*10)
			  {
				   AddGlow2(fingImage0, sN+capoPos*10, (sN+capoPos*10)/10,mDeltaCurrent,dontVibrate);
				   mCurrentChord.remove(sN);
				   return null;
			  }
			 for(int k = 0; k < mutedStrings.size(); k++) {
                    if (mutedStrings.get(k) == pos) {
                        mutedStrings.remove(k);
 						mCurrentChord.remove(sN);
 						AddGlow2(fingImage0, sN+capoPos*10, fret,mDeltaCurrent,dontVibrate);
                        bContains = true;
                        break;
                    }
                }
			  if (bContains) return null;
			  float[] coord = mChords.GetPosition(pos); 
			  TextView newFing;
			  // The marker is black only on guitar 0 without a capo, white otherwise.
			  if (selectedGuitar==0 && capoPos==0) 
			  newFing =AddMute(fingImageM,Color.BLACK,pos); else
			  newFing =AddMute(fingImageM,Color.WHITE,pos);
			  if (isLeftHanded) {
					if (pos<10) 
					newFing.setX(coord[0]); else
			        newFing.setX(iWidth*3f-coord[0]-mFingWidth/2);
			     
					} else
				    newFing.setX(coord[0] -mFingWidth/2);
				    newFing.setY(mGuitarImage.getY() + coord[1] - mFingWidth/2f);
				    // Tagging with pos*2000 lets scans tell mute markers from dots and recover pos
				    // by dividing.
				    newFing.setTag(pos*2000);
				    mDots.add(newFing);
				    mutedStrings.add(pos);
					SetReverseText();
				    mCurrentChord.remove(sN);
					mCurrentChord.put(sNVarPos,pos); 
				    // The string is marked silent for playback.
				    UnLoadGlowSounds(pos);
					return null;
			}
			// A different dot on the same string is replaced; if that string's open position at
			// the capo was user-muted, its mute entry and chord entry are dropped too.
			if (sNVar == sNVarPos) {
				mTuningLayout.removeView(mDots.get(i));
				mHeadLayout.removeView(mDots.get(i));
				mDots.remove(mDots.get(i));

			    for(int k = 0; k < mutedStrings.size(); k++) {
			        if (mutedStrings.get(k) == this.capoPos*10+lastDigit(pos)) {
			            mutedStrings.remove(k);
						mCurrentChord.remove(lastDigit(pos));
			            break;
			            }
			        }
			    break;
			    }
		}
		// A new dot is placed and recorded as the string's current position.
		TextView newFing=AddGlow2(fingImage0, pos, (pos-sN)/10,mDeltaCurrent,dontVibrate);
		mCurrentChord.put(sN,pos);
		if (mActivity.isStringsFlipped) {
			newFing.setScaleY(-1f);

			}
		return newFing;
	}
	/**
	 * Places an initial open-string dot silently, without recording it in mCurrentChord.
	 */
	private TextView AddGlowStart(final int sN,TextView fingImage0, final int pos, final int mDeltaCurrent) {
	    TextView newFing=AddGlow2(fingImage0, pos, (pos-sN)/10,mDeltaCurrent,true);

	    if (mActivity.isStringsFlipped) {
			newFing.setScaleY(-1f);

			}
		return newFing;
	}

	/**
	 * Each string's note is a base of 40, 45, 50, 55, 59 or 64 plus fret plus tuning delta, e.g.
	 * fret 3 on string 2 with delta 0 gives 48; the string is flagged audible and played now
	 * unless dontVibrate is set. With sound disabled it returns at once, leaving flags and notes
	 * unchanged.
	 */
	private void LoadGlowSounds(final int pos,final int fret,int mDeltaCurrent, boolean dontVibrate) {

		int sNVarPos = lastDigit(pos);
		if (!soundEnable) return;
        switch (sNVarPos) {
		case 1:
			noteE=fret+40+mDeltaCurrent;
			eId=0;
			if (!dontVibrate)
			mActivity.playNote(fret+40L+mDeltaCurrent,selectedMidi);
			break;
		case 2:
			noteA=fret+45+mDeltaCurrent;
			aId=1;
			if (!dontVibrate)
			mActivity.playNote(fret+45L+mDeltaCurrent,selectedMidi);
			break;
		case 3:
			noteD=fret+50+mDeltaCurrent;
			dId=2;
			if (!dontVibrate)
			mActivity.playNote(fret+50L+mDeltaCurrent,selectedMidi);
			break;
		case 4:
			noteG=fret+55+mDeltaCurrent;
			gId=3;
			if (!dontVibrate)
			mActivity.playNote(fret+55L+mDeltaCurrent,selectedMidi);
			break;
		case 5:
			noteB=fret+59+mDeltaCurrent;
			bId=4;
			if (!dontVibrate)
			mActivity.playNote(fret+59L+mDeltaCurrent,selectedMidi);
			break;
		case 6:
			noteE2=fret+64+mDeltaCurrent;
			e2Id=5;
			if (!dontVibrate)
			mActivity.playNote(fret+64L+mDeltaCurrent,selectedMidi);
			break;
		default:
			break;


		}

	}

	/**
	 * Marks the string of pos silent with 99; does nothing while sound is disabled.
	 */
	private void UnLoadGlowSounds(int pos) {

		int sNVarPos = lastDigit(pos);
		if (!soundEnable) return;
		switch (sNVarPos) {
		case 1:
			eId=99;
			break;
		case 2:
			aId=99;
			break;
		case 3:
			dId=99;
			break;
		case 4:
			gId=99;
			break;
		case 5:
			bId=99;
			break;
		case 6:
			e2Id=99;
			break;
		default:
			break;


		}

	}

	/**
	 * Creates a dot labelled with the note found at key delta*10 + pos, so the tuning shifts the
	 * lookup by whole fret steps: delta 2 at position 23 uses key 43. The tag holds pos, and open
	 * positions below 10 go into the head layout.
	 */
	private TextView AddGlow2(TextView fingImage0, int pos, int fret, int mDeltaCurrent, boolean dontVibrate) { 

		TextView newFing = new TextView(this.getActivity());
		
		newFing.setBackgroundResource(R.drawable.fingerwhite2);
		newFing.setVisibility(View.VISIBLE);
		newFing.setText(mNotes.getNote(mDeltaCurrent*10+pos));
		newFing.setGravity(fingImage0.getGravity());
		newFing.setTextColor(this.getResources().getColor(R.color.finger_text_color));
		
		newFing.setTypeface(fingImage0.getTypeface());
		
		newFing.setTag(pos);
		newFing.setTextSize(TypedValue.COMPLEX_UNIT_PX, fingImage0.getTextSize());
		if (pos<10)
		mHeadLayout.addView(newFing); 
		else
		mTuningLayout.addView(newFing);

		
		// Left-handed dots are mirrored except in the head layout, which is already right-aligned.
		float[] coord = mChords.GetPosition(pos);
		if (isLeftHanded) {
			if (pos<10) 
			newFing.setX(coord[0]); else
	        newFing.setX(iWidth*3f-coord[0]-mFingWidth/2);
		} else
	    newFing.setX(coord[0] -mFingWidth/2);
	    newFing.setY(mGuitarImage.getY() + coord[1] - mFingWidth/2f);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) newFing.getLayoutParams();
		params1.width=Math.round(mFingWidth);
		params1.height=Math.round(mFingWidth);

		mDots.add(newFing);
		// After the dot is added, the chord name is recomputed and the string's sound is updated.
		SetReverseText();
		LoadGlowSounds(pos,fret,mDeltaCurrent,dontVibrate);
		return newFing;
	}

	/**
	 * Names the chord formed by the sounding dots; mute markers are skipped by their tags of 1000
	 * or more.
	 */
	private void SetReverseText() {

		int bFound=0;
		chordText.clearAnimation();
		revChordName.clear();

		mDotsPoses.clear();
		mInterval.clear();
		// First pass: for each sounding dot, records its string's position and collects its
		// distinct note names.
		for (int i=0;i<mDots.size();i++)
		{
			TextView dot= mDots.get(i);
			int fretPos= (int) dot.getTag();
			if (fretPos<1000) {
			int strng=lastDigit(fretPos);
			mDotsPoses.put(strng,fretPos);

			String currInterval=mNotes.getNote(fretPos+mDeltasCurrent.get(strng-1)*10);
			if (!mInterval.contains(currInterval))
				mInterval.add(currInterval);
			}
		}	

		// Tries each sounding string's note as root in ascending string order; a match after the
		// first failed root is shown as a slash chord over that first root, such as root + name +
		// "/" + bass.
		Iterator<Map.Entry<Integer, Integer>> it = mDotsPoses.entrySet().iterator();
		int rootsTried=0;
		String firstNoteStr="";
		while (it.hasNext())
		{
			Map.Entry<Integer, Integer> pairs = it.next();
			String rootNote=mNotes.getNote(pairs.getValue()+mDeltasCurrent.get(pairs.getKey()-1)*10);
			String chordName=mChords.ReverseChord( mInterval,rootNote);
			if (chordName!="") {
			if (rootsTried>=1) 
			chordText.setText(Html.fromHtml(rootNote  + chordName+"/"+firstNoteStr));
			else
			chordText.setText(Html.fromHtml(rootNote + chordName));
			bFound=1;
			break;
			} else
			chordText.setText(Html.fromHtml("<small>" + this.getString(R.string.no_chord_found)+ "</small>"));
			if (firstNoteStr=="") firstNoteStr=rootNote;
			rootsTried++;
			// After a failed root, the note set is rebuilt without that root's dot, so the next
			// attempt excludes the bass note.
			mInterval.clear();
						for (int i=0;i<mDots.size();i++)
			{
			TextView dot= mDots.get(i);
			int fretPos = (int) dot.getTag();
			if (fretPos<1000 && fretPos!= pairs.getValue() ) {

			int strng=lastDigit(fretPos);
			mDotsPoses.put(strng,fretPos);
			
			String currInterval=mNotes.getNote(fretPos+mDeltasCurrent.get(strng-1)*10); 
			if (!mInterval.contains(currInterval))
				mInterval.add(currInterval);
			}
		}
			// At most two roots are tried.
			if (rootsTried>1) break; 
		}


		// Fallback: the full note set goes to ReverseChord2; no names shows the no-chord message,
		// one name is shown still, and several start the out fade that cycles them from index 0.
		if (bFound==0)
		{
			mDotsPoses.clear();
			mInterval.clear();
			for (int i=0;i<mDots.size();i++)
			{
			TextView dot= mDots.get(i);
			int fretPos = (int) dot.getTag();

			if (fretPos<1000) {
			int strng=lastDigit(fretPos);
			mDotsPoses.put(strng,fretPos);
			String currInterval=mNotes.getNote(fretPos+mDeltasCurrent.get(strng-1)*10); 
			
			if (!mInterval.contains(currInterval))
				mInterval.add(currInterval);
			}
		}	
         
			it = mDotsPoses.entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<Integer, Integer> pairs = it.next();
				revChordName=mChords.ReverseChord2(mInterval);
				if (revChordName.size() == 0)  
				{
					chordText.setText(Html.fromHtml("<small>" + this.getString(R.string.no_chord_found)+"</small>"));

					if (firstNoteStr=="") firstNoteStr=mNotes.getNote(pairs.getValue());
				} else
				{
					chordText.setText("");
					if (revChordName.size() == 1) {
						chordText.clearAnimation();
						chordText.setText(Html.fromHtml( revChordName.get(0)));

						
					}
					else
					{
						textAnimInt=0;
						chordText.setText(Html.fromHtml( revChordName.get(0)));
					    chordText.startAnimation(out);	
					}
				}
			}
		}

	}



	/**
	 * Builds a string's hit region as a four-point shape from its min to its max position, one
	 * finger width tall, with the near end widened by half a finger width; left-handed takes the
	 * mirrored max position as the left end and the neck's right edge, iWidth*3, as the right end.
	 */
	private void GenerateStringRegions(float[] mCP, float[] mCP2, Path path, RectF bounds,int min,int max) {
		Region region;
		
		if (!isLeftHanded) {
		mCP[0] = mChords.GetPosition(min)[0];
		mCP[1] = mChords.GetPosition(min)[1];
		mCP2[0] = mChords.GetPosition(max)[0];
		mCP2[1] = mChords.GetPosition(max)[1];
		} else {
			
			mCP2[0] =iWidth*3f;
			mCP2[1] = mChords.GetPosition(min)[1];
			mCP[0] =iWidth*3f-mChords.GetPosition(max)[0];
			mCP[1] = mChords.GetPosition(max)[1];
		}
		
		path.reset();
		path.moveTo(mCP[0] - mFingWidth / 2, mCP[1] - mFingWidth /2);
		path.lineTo(mCP2[0], mCP2[1]- mFingWidth/2);
		path.lineTo(mCP2[0], mCP2[1] + mFingWidth/2);
		path.lineTo(mCP[0] - mFingWidth/2, mCP[1] + mFingWidth/2);
		path.close(); 

		// the region is clipped to the bounds of the path
		path.computeBounds(bounds, true);

		region = new Region();
		// The clip region is the path's own bounds, so the region covers exactly the path's area.
		region.setPath(path, new Region((int) bounds.left, (int)bounds.top, (int) bounds.right, (int)bounds.bottom));

		mRegions.add(region);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		LinearLayout b = (LinearLayout) rootView.findViewById(R.id.playLayout);
		
		inflater.inflate(R.menu.reverse_menu, menu);

		// The menu is kept so later code can reach its items.
		mMenu = menu;

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// IsAnimationInProsess blocks further taps until the 200 ms slide ends; hiding hides the
		// seek bar and slides the toolbar up by its height, then makes it invisible and reduces
		// its top margin by the same amount.
		if (item.getItemId() == R.id.menu_show && !IsAnimationInProsess) {
			IsAnimationInProsess = true;

			if (menuLayout.getVisibility()!=View.INVISIBLE ) {	
				scaleSeekbar.setVisibility(View.INVISIBLE);
				item.setIcon(R.drawable.ic_action_expand);
				ObjectAnimator transAnim = ObjectAnimator.ofFloat(menuLayout, "translationY", -menuLayout.getHeight());
				transAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						IsAnimationInProsess = false;
						menuLayout.setVisibility(View.INVISIBLE);
						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
						params.topMargin -=menuLayout.getHeight();
						menuLayout.setLayoutParams(params);
						android.widget.RelativeLayout.LayoutParams seekParams = (android.widget.RelativeLayout.LayoutParams) scaleSeekbar.getLayoutParams();
						seekParams.topMargin = 0 ;
						menuLayout.setLayoutParams(params);
					}



					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationStart(Animator animation) {

					}
				});

				transAnim.setDuration(200);
				transAnim.start();



			} else {
				// Showing makes the toolbar visible before sliding, then clears the translation
				// and resets the top margin to 0.
				menuLayout.setVisibility(View.VISIBLE);
				item.setIcon(R.drawable.ic_action_collapse);
				ObjectAnimator transAnim = ObjectAnimator.ofFloat(menuLayout, "translationY", menuLayout.getHeight());
				transAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						IsAnimationInProsess = false;
						menuLayout.setTranslationY(0);
						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
						params.topMargin =0;
						menuLayout.setLayoutParams(params);
						android.widget.RelativeLayout.LayoutParams seekParams = (android.widget.RelativeLayout.LayoutParams) scaleSeekbar.getLayoutParams();
						seekParams.topMargin += menuLayout.getHeight() ;
						menuLayout.setLayoutParams(params);
					}


					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
				});

				transAnim.setDuration(200);
				transAnim.start();

			}
		}
		return super.onOptionsItemSelected(item);

	} 


	@Override
	public void onResume() {

		super.onResume();
		rootView.requestFocus();
	}




	/**
	 * Returns a new bitmap mirrored left to right through a preScale of -1 on x, with filtering
	 * on.
	 */
	public static Bitmap flip(Bitmap src)
	{

		// create new matrix for transformation
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);

		// return transformed image

		return Bitmap.createBitmap(src, 0, 0,
								src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Resolves a touch to a position and passes it to AddGlow; returns true when the regions are
	 * not ready or the resolved string digit is outside 1 to 6, and false otherwise.
	 */
	public boolean NewActionDown(int id, float x, float y,int sN) { 

		 if (mRegions==null) return true;
		float scrollX=scrollView.getScrollX();
		// Converts screen coordinates to unscaled image coordinates; y also subtracts iHeight/2 -
		// iHeight*scale/2 because the layouts scale around their vertical centre. With iHeight 720
		// and scale 0.5 that offset is 180, so a touch at firstImageY + 280 gives yCoord 200.
		int xCoord= Math.round(x/mScaleFactor+scrollX/mScaleFactor);
		int yCoord= Math.round((y- (firstImageY + (iHeight/2f- iHeight*mScaleFactor/2f)))/mScaleFactor);
        if (sN==0) {
         
        int string=0;
		for(int i = 0; i < mRegions.size(); i++) {
			// The first region containing the point gives the string, and y is snapped to that
			// string's centre line; flipped strings use the mirrored region and string 7 - string.
			if (mRegions.get(i).contains(xCoord,yCoord)) {
				string = i + 1;

				if (mActivity.isStringsFlipped) {
					yCoord = Math.round(mRegions.get(5 - i).getBounds().top + mFingWidth / 2);
					string=7-string;
				} else {
					yCoord = Math.round(mRegions.get(i).getBounds().top + mFingWidth / 2);
				}
				break;
			}
		}

		sN=string;
        }

		if (sN==0) return false;

		if (isLeftHanded) {
			// The left-handed head sits at the right screen edge, so x is measured from the right
			// and shifted by the part of the neck right of the scroll position.
			if (x> mScreenWidth-mHeadWidth) {
				
			} else {
				int w=Math.round(iWidth*3f*mScaleFactor);
				int rightOffset= Math.round(w-mScreenWidth);
				sN= mChords.ContainsString(sN, (mScreenWidth-x)/mScaleFactor + (rightOffset-scrollX)/mScaleFactor, yCoord, mFingWidth);
			}
		} else {
       // A touch over the head keeps sN as the bare string number, its open position; elsewhere
       // ContainsString resolves the fret position.
       if (x/mScaleFactor<mHeadWidth ) {
       } else {
    	   sN= mChords.ContainsString(sN,  xCoord , yCoord, mFingWidth);
       }
		}
		if (sN==0) return false;
		// Positions behind the capo are rejected: with the capo at 2, position 15 and every head
		// touch below 20 are ignored.
		if (sN< capoPos*10) return false;
		if (lastPos==sN) return false;
		lastPos=sN;
		// SparseIntArray returns 0 for a missing id, so a pointer's first position is appended,
		// and the same position again from that pointer is dropped.
		if (activeFrets.get(id)==0)
		{
		activeFrets.append(id,sN);
		} else
		{
			if (activeFrets.get(id)==sN) return false;
			activeFrets.delete(id); //erase key from arr 
		activeFrets.append(id,sN);
		}
		  


        // Strings muted by the tuning ignore taps; the others pass their own tuning delta on to
        // AddGlow.
        switch (lastDigit(sN)) {
		case 1:
			if (muted1) return false;
			int delta;
			delta=mDeltasCurrent.get(0);
			AddGlow(1, fingImage0, sN,delta,false);

			break;
		case 2:
			if (muted2) return false;    
			delta=mDeltasCurrent.get(1);
			AddGlow(2, fingImage0, sN,delta,false);
			break;
		case 3:
			if (muted3) return false; 
			delta=mDeltasCurrent.get(2);
			AddGlow(3, fingImage0, sN,delta,false);
			break;
		case 4:
			if (muted4) return false; 
			delta=mDeltasCurrent.get(3);
			AddGlow(4, fingImage0, sN,delta,false);

			break;
		case 5:
			if (muted5) return false; 
			delta=mDeltasCurrent.get(4);
			AddGlow(5, fingImage0, sN,delta,false);

			break;
		case 6:
			if (muted6) return false;
			delta=mDeltasCurrent.get(5);
			AddGlow(6, fingImage0, sN,delta,false);

			break;

		default:
			return true;
		}

		return false;
	}


	/**
	 * Builds the tuning toast text: each string's key is 10*delta + string, and a key below 1 gets
	 * 120 added, e.g. delta -2 on string 1 gives -20 + 121 = 101. A delta of 99 or more shows X,
	 * and every name is followed by a space.
	 */
	private String TunesToNotes(String[] pieceString) {
		String note1,note2,note3,note4,note5,note6;
		int mD1 = Integer.parseInt(pieceString[0].trim());
		int mDD1=10*mD1;
		if (mDD1+1<1)
		mDD1+=121;
		else
		mDD1+=1;

		if (mD1>=99)
		note1="X";
		else
		note1=mNotes.getNote(mDD1);

		int mD2 = Integer.parseInt(pieceString[1].trim());
		int mDD2=10*mD2;
		
		if (mDD2+2<1)
		mDD2+=122;
		else
		mDD2+=2;
		if (mD2>=99)
		note2="X";
		else
		note2=mNotes.getNote(mDD2);		

		int mD3 = Integer.parseInt(pieceString[2].trim());
		int mDD3=10*mD3;
		if (mDD3+3<1)
		mDD3+=123;
		else		
		mDD3+=3;
		if (mD3>=99)
		note3="X";
		else
		note3=mNotes.getNote(mDD3);

		int mD4 = Integer.parseInt(pieceString[3].trim());
		int mDD4=10*mD4;
		if (mDD4+4<1)
		mDD4+=124;
		else
		mDD4+=4;
		if (mD4>=99)
		note4="X";
		else
		note4=mNotes.getNote(mDD4);

		int mD5 = Integer.parseInt(pieceString[4].trim());
		int mDD5=10*mD5;
	if (mDD5+5<1)
	mDD5+=125;
		else
		mDD5+=5;
		if (mD5>=99)
		note5="X";
		else
		note5=mNotes.getNote(mDD5);

		int mD6 = Integer.parseInt(pieceString[5].trim());
		int mDD6=10*mD6;
		if (mDD6+6<1)
		mDD6+=126;
		else
		mDD6+=6;
		if (mD6>=99)
		note6="X";
		else
		note6=mNotes.getNote(mDD6);
		
		return note1+" "+note2+" "+note3+" "+note4+" "+note5+" "+note6+" ";

	}

	
	private void MakeToast(String text) {

        // Any earlier toast is cancelled so repeated calls do not queue.
        if (toast != null)
        {
            toast.cancel();
        }

        if (this.getActivity().isFinishing())return;
		toast = Toast.makeText(this.getActivity(),text,Toast.LENGTH_SHORT); 
         
		// getView can return null, in which case the background and text colour are left as they
		// are.
		View view = toast.getView();
        if (view != null)
        {
			view.setBackgroundResource(R.color.blacktrans);
            // Text color
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setTextColor(0xFFFFFFFF);
        }
        // Shown text
        toast.show();
	}
	
	/**
	 * Drops references to data, views and animations; the fades are cancelled and their listeners
	 * cleared so the crossfade loop cannot restart, and the seek bar listener is removed and the
	 * bar disabled.
	 */
	public void Destroy()
	{
		if (mChords!=null)
        {
            mChords=null;
        }
        if (mRegions!=null)
        {
        	mRegions.clear();
            mRegions = null;
        }

       
        if (mNotes!=null) {
            mNotes=null;
        }
        if (mDeltasCurrent!=null)
        {
            mDeltasCurrent.clear();
            mDeltasCurrent=null;
        }
        if (in!=null) {
        	in.cancel();
        	in.setAnimationListener(null);
        	in = null;
        	out.cancel();
        	out.setAnimationListener(null);
        	out = null;
        }
       
      
        if (revChordName!=null)
        {
        	revChordName.clear();
        	revChordName=null;
        }
        if (rootView!=null)
        {
        rootView=null; 
        }
        if (scaleSeekbar!=null)
        {
        	scaleSeekbar.setOnSeekBarChangeListener(null);
        	scaleSeekbar.setEnabled(false);
        	scaleSeekbar=null;
        }
		
	}
	

	 /**
	  * Toggles the zoom seek bar between visible and invisible.
	  */
	 private void zoomClick() {
		if (scaleSeekbar!=null) 
		 if (scaleSeekbar.getVisibility()==View.INVISIBLE)
		 scaleSeekbar.setVisibility(View.VISIBLE);
		 else
		 scaleSeekbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes a verbose log line under the MyActivity tag, with the number appended after two
	 * spaces.
	 */
	private void Log(String note, float number) {
	Log.v("MyActivity", note + "  " + Float.toString(number) );	
	}
	private void Log(String note, int number) {
		Log.v("MyActivity", note + "  " + Integer.toString(number) );

	}
	private void Log(String note) {
		Log.v("MyActivity", note);
		
	}

	/**
	 * Replaces the capo image at fret pos/10, hidden when pos is 0, then scrolls the neck so the
	 * capo sits mid-screen.
	 */
	private void AddCapo(int pos)
	{
		if (capoView!=null)
		{
			mTuningLayout.removeView(capoView);
			capoView=null;
		}
		
		if (capoView==null){
			capoView=new ImageView(this.getActivity());
			Drawable mDrawable =getDrawable(getActivity().getApplicationContext(), R.drawable.capo1);
			capoView.setImageDrawable(mDrawable);
			mTuningLayout.addView(capoView);
		}
		int mCapoPos=pos;
		
		if (pos==0) {
			capoView.setVisibility(View.INVISIBLE);
		} else
		{
			capoView.setVisibility(View.VISIBLE);
		}
		int firstPos=9999999; //one string
		int lastPos=0;  //last string
		// The capo top comes from string 6 at the capo fret (pos+6) and its bottom from string 1
		// (pos+1); its height is that span plus 1.5 finger widths.
		float[] coord = mChords.GetPosition(mCapoPos+6);

		if ((int)coord[0]<9999999)
		{
			firstPos=(int)coord[0];
		}

		if (isLeftHanded) {
			capoView.setX((int)(iWidth*3f-coord[0] -mFingWidth/2f));
			} else
		    capoView.setX((int)(coord[0] -mFingWidth/2f));
		float yH=mGuitarImage.getY();
		capoView.setY(yH + coord[1] - mFingWidth/1.5f);
		float capoTop=coord[1];

		float[] coord2 = mChords.GetPosition(1+mCapoPos);
		if ((int)coord2[0]>0)
		{
			lastPos=(int)coord2[0];
		}
		int yMax=(int) (coord2[1]-capoTop);
		
		capoView.setScaleType(ImageView.ScaleType.FIT_XY);
		float capoHeight=yMax+mFingWidth*1.5f;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(mFingWidth), Math.round(capoHeight));
		capoView.setLayoutParams(layoutParams);
		if (!isLeftHanded) {
		// k is the sum of both scaled end x values, so k/2 is their midpoint; a sum below the
		// screen width scrolls to 0, otherwise to screen/2 minus midpoint. Ends at 1500 at scale 1
		// on a 1920 screen give 540, putting the capo at x 960.
		float k=firstPos*mScaleFactor+lastPos*mScaleFactor;
		final float num= Math.abs(mScreenWidth/2f-k/2f);

		if (Math.abs(k)<mScreenWidth)
		{

			scrollView.scrollTo(0,0);
		} else
		{
			scrollView.scrollTo((int)num,0);
		}
		} else
	    {
			
			// Left-handed uses mirrored x values, and the scroll waits for the next global layout
			// through a listener that removes itself after one run.
			float k=(iWidth*3f-firstPos)*mScaleFactor+(iWidth*3f-lastPos)*mScaleFactor;
			final float num= Math.abs(mScreenWidth/2f-k/2f);
			if (Math.abs(k)<mScreenWidth)
			{
				scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				        new ViewTreeObserver.OnGlobalLayoutListener()  {
				            @Override
				            public void onGlobalLayout() {
				            	scrollView.scrollTo(0,0);
								 removeOnGlobalLayoutListener(scrollView, this);
				            }
				        });
				
			} else
			{
				scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				        new ViewTreeObserver.OnGlobalLayoutListener()  {
				            @Override
				            public void onGlobalLayout() {
				            	scrollView.scrollTo((int)num,0);
								 removeOnGlobalLayoutListener(scrollView, this);
				            }
				        });
			}
		}
	}
	
	/**
	 * Below API 16 only the older, deprecated removal method exists.
	 */
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
	    if (Build.VERSION.SDK_INT < 16) {
	        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    } else {
	        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	    }
	}
	 /**
	  * From API 21 the theme-aware overload is used with a null theme.
	  */
	 public static Drawable getDrawable(Context context, int id) {
	        final int version = Build.VERSION.SDK_INT;
	        if (version >= 21) {
	            return context.getResources().getDrawable(id,null);

	        } else {
	            return context.getResources().getDrawable(id);
	        }
	    }
	 
	 /**
	  * Removes every child that is not a RelativeLayout; the scan restarts after each removal
	  * because indices shift, and it ends after a full pass removes nothing.
	  */
	 private void clearImageView(ViewGroup vg) {
		    boolean done = false;
		    while (!done) {
		        int children = vg.getChildCount();
		        int i;
		        for (i = 0; i < children; i++) {
		            View v = vg.getChildAt(i);
		            if (!(v instanceof RelativeLayout)) {
		                vg.removeView(v);
		                break;
		            }
		        }
		        if (children == i)
		            done = true;
		    }
		}
		 
	/**
	 * Returns the neck to its starting state: dots and the capo are removed, permanent mute
	 * markers and the capo are re-added, default notes reset, and open dots placed through AddGlow
	 * with sound suppressed; mCurrentChord is cleared last, so open dots are not kept as a saved
	 * chord.
	 */
	private void resetDots() {
		clearImageView(mHeadLayout);
		mHeadLayout.requestLayout();
		mHeadLayout.invalidate();
		mTuningLayout.removeAllViews();
		int i;
	
		for (i = 0; i < mDots.size(); i++) {
			mDots.remove(mDots.get(i));
		}
		mDots.clear();

		for(i = 0; i < mutedPermanentStrings.size(); i++) {
			
			int x=mutedPermanentStrings.get(i);
			
			float[] coord = mChords.GetPosition(x);
			TextView newFing;
			if (selectedGuitar==0) 
				newFing =AddMute(fingImageM,Color.BLACK,x); else
				newFing =AddMute(fingImageM,Color.WHITE,x);
			if (isLeftHanded) {
				if (x<10) 
				newFing.setX(coord[0]); else
		        newFing.setX(iWidth*3f-coord[0]-mFingWidth/2);
			     
				} else
			    newFing.setX(coord[0] -mFingWidth/2);
			    
			newFing.setY(mGuitarImage.getY() + coord[1] - mFingWidth/2f);  
		}


		mutedStrings.clear();

		mInterval.clear();
		AddCapo(capoPos*10);
		SetDefaultNotes();

		for(i = 1; i < 7; i++) {
			if (!mutedPermanentStrings.contains(i)) {
				int mDelta=mDeltasCurrent.get(i-1);
				AddGlow(i,fingImage0,i+capoPos*10,mDelta,true);
			}
		}
	
		mCurrentChord.clear();
	}
	
	/**
	 * Muted tuning strings set their flag and record the open position as their chord entry; the
	 * others reset their note to the string's base plus delta.
	 */
	private void SetDefaultNotes() {
		
		if (mDeltasCurrent.get(0)>=99)
		{
			muted1=true;
			mCurrentChord.put(1,1);
		}
		else
			noteE=(long)(mDeltasCurrent.get(0)+40);
		if (mDeltasCurrent.get(1)>=99)
		{muted2=true;mutedStringsCount++;
		mCurrentChord.put(2,2);}
		else
			noteA=(long)(mDeltasCurrent.get(1)+45);
		if (mDeltasCurrent.get(2)>=99)
		{muted3=true;mutedStringsCount++;
		mCurrentChord.put(3,3);}
		else
			noteD=(long)(mDeltasCurrent.get(2)+50);
		if (mDeltasCurrent.get(3)>=99)
		{muted4=true;mutedStringsCount++;
		mCurrentChord.put(4,4);}
		else
			noteG=(long)(mDeltasCurrent.get(3)+55);
		if (mDeltasCurrent.get(4)>=99)
		{muted5=true;mutedStringsCount++;
		mCurrentChord.put(5,5);}
		else
			noteB=(long)(mDeltasCurrent.get(4)+59);
		if (mDeltasCurrent.get(5)>=99)
		{muted6=true;mutedStringsCount++;
		mCurrentChord.put(6,6);}
		else
			noteE2=(long)(mDeltasCurrent.get(5)+64);
	
	}

	/**
	 * Plays each string's stored note unless its flag is 99; does nothing when sound is disabled.
	 */
	private void PlayClick() {
		if (!soundEnable) return;


		List<Long> notes = new ArrayList<Long>();
		

		if (eId!=99)
		mActivity.playNote(noteE,selectedMidi);
		    
		
		if (aId!=99)
		mActivity.playNote(noteA,selectedMidi);
		    
		if (dId!=99)
		mActivity.playNote(noteD,selectedMidi);
		   
		
		if (gId!=99)
		mActivity.playNote(noteG,selectedMidi);
		    
	
		if (bId!=99)
		mActivity.playNote(noteB,selectedMidi);
		    
	    
		if (e2Id!=99)
		mActivity.playNote(noteE2,selectedMidi);
		    

	}
	
	/**
	 * Clearing revChordName makes both fade listeners' size checks fail, which ends the crossfade
	 * loop even if an end event still arrives.
	 */
	public void StopAnim() {
		
		if (this.chordText!=null) {
		
		this.chordText.clearAnimation();
	   
		}
		if (revChordName!=null) {
		revChordName.clear();
		}
		if (out!=null) {
		    		out.cancel();  
 
		 }
	}

	
	/**
	 * Tints the marker background with the theme colour by drawable type; the inset case needs
	 * KitKat for getDrawable and expects the wrapped drawable to be a GradientDrawable.
	 */
	private void ChangeShapeColor(View newFing)
	{

		Drawable background = newFing.getBackground();
		if (background instanceof ShapeDrawable)
		{
			ShapeDrawable shapeDrawable = (ShapeDrawable) background;
			shapeDrawable.getPaint().setColor(themeColor);
		}  else 

			if (background instanceof GradientDrawable)
			{
				GradientDrawable gradientDrawable = (GradientDrawable) background;
				gradientDrawable.setColor(themeColor);
			} else 

				if (background instanceof ColorDrawable)
				{
					ColorDrawable colorDrawable = (ColorDrawable) background;
					colorDrawable.setColor(themeColor);
				} else

					if (background instanceof InsetDrawable && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
					{
						GradientDrawable gradientDrawable = (GradientDrawable) ((InsetDrawable) newFing.getBackground()).getDrawable();
						gradientDrawable.setColor(themeColor);
					}
	}
	
	/**
	 * Collects the audible strings' notes from string 1 to 6 and passes them to the activity to be
	 * played as an arpeggio.
	 */
	private void ArpegioClick() {
		if (!soundEnable) return;


		List<Long> notes = new ArrayList<Long>();
		

		if (eId!=99)
		notes.add(noteE);
		    
		
		if (aId!=99)
		notes.add(noteA);
		    
		if (dId!=99)
		notes.add(noteD);
		   
		
		if (gId!=99)
		notes.add(noteG);
		    
	
		if (bId!=99)
		notes.add(noteB);
		    
	    
		if (e2Id!=99)
		notes.add(noteE2);
		    
		
		mActivity.playArpegio(notes,selectedMidi);
		
	}

	/**
	 * Always returns true.
	 */
	public boolean onBackPressedz() {
		return true;
	}

}

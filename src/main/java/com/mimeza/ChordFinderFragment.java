/*
 * Runs an interactive chord finder on a zoomable guitar neck. The user builds a chord name through
 * staged tab selections. The fingering that `Chords` finds is drawn as finger dots, barre bars and
 * mute markers on a neck made of three side-by-side images. Touching or dragging across a string
 * plays it through the activity. Neck positions are integer keys of the form fret times ten plus
 * string number (1 to 6); `Chords` maps them to image coordinates, capo and per-string tuning
 * deltas shift them, and left-handed mode mirrors every x as three image widths minus x.
 * Layout-dependent setup runs once, from a runnable posted in `onCreateView` after measurement,
 * and the current chord is serialized as one space-separated string shared by favorites and saved
 * instance state.
 */
package com.mimeza;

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
import android.text.Spanned;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.android.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChordFinderFragment extends Fragment {

	/**
	 * Holds the neck images. It is scaled around a vertical pivot at half its height, set once
	 * measurement is known, and its alpha is dimmed to 0.5 while the search toolbar is open.
	 */
	private ZoomableRelativeLayout zLayout;

	/**
	 * Overlay that receives every dot, barre and mute view, so it is scaled and flipped together
	 * with `zLayout` to keep markers aligned with the neck.
	 */
	private ZoomableRelativeLayout mTuningLayout=null;
	private RelativeLayout mainLayout=null;
	private RelativeLayout fLayout=null;


	/**
	 * One touch region per string, in string order 1 to 6, built from unscaled neck coordinates.
	 * While it is null, touches are swallowed without effect.
	 */
	private List<Region> mRegions;
	
	private Notes mNotes;
	
	static final String KEY_TAG = "position";
	static final String KEY_ID = "id";
	static final String KEY_X = "x";
	static final String KEY_Y ="y";
	
	private static final String TAG = "MyActivity";
	
	private MainActivity mActivity;
	
	private float mScreenWidth;
    private float mScreenHeight;
    
    private float mFingWidth;
    private float iWidth;
	private float iHeight;
	
	/**
	 * Program or instrument value passed with every `playNote` call. It is read from settings with
	 * 24 as the default.
	 */
	private int selectedMidi=24;
	private boolean IsPortraitMode=false;
	
	/**
	 * While true, touching a string plays its open pitch plus tuning delta and capo. Once a chord
	 * is displayed it becomes false and the chord's own note for that string is played instead.
	 */
	private boolean playEmptyStrings=true;
	
	/**
	 * Current zoom of the neck. Touch mapping, scroll centering and the seekbar all divide or
	 * multiply by it, so it must never be zero.
	 */
	private float mScaleFactor = 1.0f;
	/**
	 * Each `playingN` flag blocks re-triggering string N while a finger keeps moving over it. It
	 * is cleared when the finger lifts or another string is played.
	 */
	private boolean playing1 = false;
	/**
	 * Gate for the posted re-centering runnables. The seekbar sets it true while dragging and
	 * false on release, so queued runnables that run after release do nothing.
	 */
	private boolean allowScaleCallbacks=true;
	private boolean playing2 = false;
	private boolean playing3  = false;
	private boolean playing4  = false;
	private boolean playing5  = false;
	private boolean playing6  = false;
	private boolean soundEnable=true;
	private boolean isStringsFlipped=false;
	
	/**
	 * 0 or 1, chosen in settings. Value 1 swaps in the alternate neck images, and the choice also
	 * flips several marker text colors between black and white.
	 */
	private int selectedGuitar=0;
	/**
	 * Capo fret count. Every position key is shifted by `capoPos*10`, which moves it that many
	 * frets along the same string, and MIDI values are shifted by `capoPos`.
	 */
	private int capoPos=0;
	
	protected Chords mChords;
	
	/**
	 * Dynamic marker views currently on `mTuningLayout`. Each redraw removes them from the layout
	 * and clears this list before adding new ones.
	 */
	private List<TextView> mDots=null;
	private List<ImageView> mBarreImages=null;
	/**
	 * Fret number labels. They are rebuilt on each layout setup pass.
	 */
	private List<TextView> mFrets=null;
	
	/**
	 * 1-based position index of the displayed chord as returned by `Chords`. The previous-chord
	 * action never lets it drop below 1.
	 */
	private int mChordPosition=1;
	/**
	 * The three search stages: root, chord type and sub-type. An empty string means the stage is
	 * not chosen yet; the strings are concatenated as HTML into `chordText`.
	 */
	private String mRootName="";
	private String mSecName="";
	private String mThirdName="";
	private String mCurrentChordName;
	private String mCurrentTuning;
	/**
	 * Horizontal extent, in unscaled neck coordinates, of the markers drawn for the current chord.
	 * The scroll-centering code uses it; `maxX` of 0 means nothing has been placed.
	 */
	private int minX=9999999;
	private int maxX=0;

	/**
	 * Per-string playback ids. A value of 99, for a muted tuning, makes the matching click handler
	 * return early.
	 */
	private int eId=0;
	private int aId=1;
	private int dId=2;
	private int gId=3;
	private int bId=4;
	private int e2Id=5;

	/**
	 * Y of the first neck image within the screen, used to convert raw touch y into neck
	 * coordinates. `guitarImageY` is the image's own y, used when placing markers.
	 */
	private float firstImageY=0.0f;
	private float guitarImageY=0.0f;
	
	private int themeColor=0;
	private float mSoundVolumez=1.0f;
	
	/**
	 * Set once a chord-type tab has been chosen. The home action then resets the tabs to root
	 * names.
	 */
	private boolean IsInSubMenu=false;
	
	private boolean showNotes=false;
	private boolean showTones=false;
	private boolean showFingers=true;
	private boolean isLeftHanded=false;
	
	private View rootView;
	
	protected TextView barreImage;
	protected TextView fingImage0;
	protected TextView fingImage1;
	protected TextView fingImage2;
	protected TextView fingImage3;
	protected TextView fingImage4;
	protected TextView fingImageM;
	
	protected TextView chordText;
	protected CustomHorizontalScrollView scrollView;
	
	private SlidingTabLayout mSlidingTabLayout;
	private SharedPreferences settings;
	
	private ImageButton mDoneButton;
	private LinearLayout bottomToolBar;
	private LinearLayout search_toolbars;
	
	private CircularProgressBar mVariationsBar;
	private ProgressBar mSpinner;
	
	protected TextView mVariationsText;
	private Toast toast;
	private List<Map<String, String>> mFavoritesTitles;
	private ListView mFavoritesList;
	private Set<String> mFavoritesSet;
	private List<String> mFavorites;
	private LinearLayout  favoritesLayout;
	
	/**
	 * Tuning offsets for strings 1 to 6, parsed from the comma-separated tuning setting. The value
	 * 99 marks a muted string, and every note computation indexes entries 0 to 5, so six entries
	 * are required.
	 */
	private List<Integer> mDeltasCurrent;
	/**
	 * Slash-bass suffix of the chord name. It is "/" while the bass note is being picked, then "/"
	 * plus the note; it is stripped off the name before chord lookup.
	 */
	private String bassText="";
	private boolean bassPressed=false;
	/**
	 * Tab labels shown before bass selection switched the strip to root names. They are restored
	 * once the bass note is picked or cancelled.
	 */
	private CharSequence[] prevChars;
	private Chord mChord;
	
	/**
	 * Keys 1 to 6 for strings whose tuning delta is 99. Each gets a mute marker at the nut.
	 */
	private SparseIntArray mutedStrings;
	
	/**
	 * Root-name tab labels. Entries that are empty or a single space are ignored by the tab click
	 * listener, so they act as spacers.
	 */
	private static final CharSequence[] Titles = new CharSequence[] {"Ab","Bb","","Db","Eb","","Gb","A","B","C","D","E","F","G","A#"," ","C#","D#","", "F#", "G#"};
	/**
	 * Chord-type tab labels wrapped in HTML small tags, which `Html.fromHtml` renders when the
	 * name is shown.
	 */
	private static final CharSequence[] Symbols =new CharSequence[] {"<small>m</small>","<small>(b5)</small>", "<small>5</small>", "<small>6</small>", "<small>7</small>","<small>9</small>","<small>11</small>","<small>13</small>","<small>sus</small>","<small>dim</small>","<small>Maj</small>","<small>aug</small>","<small>add9</small>"};
	
	/**
	 * Transparent overlay shown with the search or favorites panel. Tapping it closes whichever
	 * panel is open.
	 */
	private View coverView;
	private Bundle savedBundle;
	
	private Menu mMenu;
	private ImageView capoView;
	private VerticalSeekBar scaleSeekbar;
	private ImageView mGuitarImage;
	
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		bundle.putString("saved_chord", SaveCurrentChord());
		if (favoritesLayout.getVisibility() == View.VISIBLE) {
			bundle.putBoolean("favorites_open_chord",true);
		}

		if (search_toolbars.getVisibility() == View.VISIBLE) {
			bundle.putBoolean("search_open_chord", true);
		}

	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			final String chord=savedInstanceState.getString("saved_chord", "");
			final boolean IsFavoritesOpen=savedInstanceState.getBoolean("favorites_open_chord",false);
			final boolean IsSearchOpen=savedInstanceState.getBoolean("search_open_chord", false);
		    rootView.post(new Runnable() { 
				@Override
				public void run() {
					if (!chord.equals("")) {
						RestoreChord(chord);
					}

					if (IsFavoritesOpen) {
						favoritesClick();
					} else if (IsSearchOpen) {
						searchClick();
					}
				}
			});
		
		} 
	}

	/**
	 * Performs all layout-dependent setup exactly once, after measurement. The `mFingWidth` guard
	 * returns at once on repeat calls, and a zero width means the views are not measured yet, so
	 * the call is a no-op and can be retried. It measures the images, sets scale pivots, feeds
	 * scale ratios to `Chords`, builds the string touch regions, applies zoom, places fret labels,
	 * wires the portrait buttons and seekbar, and draws the capo and mute markers.
	 */
	public void onWindowFocusChangedz(boolean hasFocus) {
		if(mFingWidth>0) {
			return;
		}

		mFingWidth=fingImage0.getWidth();
		if(mFingWidth==0) {
			return;
		}

		mGuitarImage=(ImageView)rootView.findViewById(R.id.imageView1);
		iWidth = mGuitarImage.getWidth();
		iHeight=mGuitarImage.getHeight();
		
		//Retrieve the new display dimensions
	    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	    mScreenWidth = displayMetrics.widthPixels;
	    mScreenHeight=displayMetrics.heightPixels;

	    // Ratios of the measured image size to fixed reference dimensions, which
	    // `Chords.SetValues` uses to map stored coordinates onto the image as it is drawn.
	    float scX=(iWidth/1451.0f);
	    float scY=(iHeight/720.0f);
	    final float layoutY=fLayout.getY();
	    guitarImageY=mGuitarImage.getY();
	    firstImageY=layoutY+mGuitarImage.getY();
	    
	    // Pivot at half height, so zooming expands the neck up and down evenly. The touch mapping
	    // formula in `onCreateView` relies on this.
	    int halfHeight=zLayout.getHeight()/2;
	    zLayout.SetPivotY(halfHeight);
	    
	    halfHeight=mTuningLayout.getHeight()/2;
	    mTuningLayout.SetPivotY(halfHeight);

	    if (mChords==null) {
	    	return;
	    }
	    mChords.SetValues(scX,scY,firstImageY);

	    float[] pos1m=new float[2];
	    float[] pos1h=new float[2];
	    
	    Path p = new Path();
	    RectF r=new RectF();
	    
	    // Regions are recreated from scratch here because coordinates change when image sizes do.
	    if (mRegions!=null) {
	    	mRegions.clear();
	    	mRegions=null;
	    }
	    
	    mRegions=new ArrayList<Region>();
	    
	    // One region per string. Keys 1 and 181 share last digit 1, so they span string 1 from
	    // fret 0 to fret 18; the same holds for strings 2 to 6. The region list index therefore
	    // equals string number minus one.
	    GenerateStringRegions(pos1m,pos1h,p,r,1,181);
	    GenerateStringRegions(pos1m,pos1h,p,r,2,182);
	    GenerateStringRegions(pos1m,pos1h,p,r,3,183);
	    GenerateStringRegions(pos1m,pos1h,p,r,4,184);
	    GenerateStringRegions(pos1m,pos1h,p,r,5,185);
	    GenerateStringRegions(pos1m,pos1h,p,r,6,186);
	    
	    Scale();

		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) favoritesLayout.getLayoutParams();
	    // Left-handed mode mirrors the neck, so the nut end is at the right. The scroll view jumps
	    // fully right, once now and once more after the next layout pass when sizes are final. The
	    // favorites panel is anchored to the opposite side.
	    if (isLeftHanded) {
			scrollView.fullScroll(ScrollView.FOCUS_RIGHT); 
			
			 final ViewTreeObserver vto = scrollView.getViewTreeObserver();

			    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {
			            scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
			           
						ChordFinderFragment.removeOnGlobalLayoutListener(scrollView, this);

			        }
			    });
			
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	    
	    
	    
	 
	    // Removes the previous fret labels before recreating them, so repeated setup passes do not
	    // stack duplicates.
	    if (mFrets!=null) {
       	 for (int i=0;i<mFrets.size();i++) {
       		 mTuningLayout.removeView(mFrets.get(i));
            }
       	 
       	mFrets.clear(); 
        }
	    
	    int pos=0;
	    
		 // Maps the first seven fret-data entries to fret numbers 3, 5, 7, 9, 12, 15 and 17, then
		 // places a numbered label at `GetFret(pos)`, centred by subtracting half a finger width.
		 for (int i = 0; i < mChords.fretsDataCollection.size(); i++) {
			 switch(i)
			 {
				 case 0: pos=3;break;
				 case 1: pos=5;break;
				 case 2: pos=7;break;
				 case 3: pos=9;break;
				 case 4: pos=12;break;
				 case 5: pos=15;break;
				 case 6: pos=17;break;
			 }
			 
			 TextView imageN=AddFret(fingImageM,pos);
			 float[] posXY=mChords.GetFret(pos);
			 
			 if (isLeftHanded) {
				 imageN.setX(iWidth * 3 - posXY[0] - mFingWidth / 2);
			 } else {
				 imageN.setX(posXY[0] - mFingWidth / 2);
			 }
			 imageN.setY(posXY[1] - mFingWidth / 2);
			 
			 mFrets.add(imageN);
		 }
	    
	    // The search, zoom and favorites buttons only exist in the portrait layout. Their presence
	    // is what sets `IsPortraitMode`, and in landscape the same actions come from the options
	    // menu.
	    LinearLayout portrait = (LinearLayout) rootView.findViewById(R.id.searchayout);//only in portrait
        
        if(portrait != null) {
        	IsPortraitMode=true;
        	
        	portrait.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				searchClick();
    			}
    		});
        	
        	LinearLayout zoomLayout= (LinearLayout) rootView.findViewById(R.id.zoomLayout);
        	zoomLayout.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				zoomClick();
    			}
    		});
        	
        	LinearLayout favoritesButton = (LinearLayout) rootView.findViewById(R.id.favoritesLayout);
    		favoritesButton.setOnClickListener(new OnClickListener() {
    			@Override
    				public void onClick(View v) {
    					favoritesClick();
    				}
    			});
        }
        
	    // In portrait, the neck is treated as twice as tall and half as wide when limiting zoom.
	    // This lowers the maximum zoom and raises the minimum zoom.
	    float fh=iHeight;
	    float fw=iWidth;
	    
	    if (IsPortraitMode) {
	    	fh=iHeight*2.0f;
	    	 fw=iWidth/2.0f;
	    }
	    
	    // `maxScalez` fills the height below the top bar and `minScalez` shows 2.5 image widths
	    // across the screen. For example, with screen 1920x1080, `layoutY` 80 and image 1000x500 in
	    // landscape: max = 1000/500 = 2.0 and min = 1920/2500 = 0.768, so the seekbar range is
	    // round(123.2) = 123.
	    float maxScalez=(mScreenHeight-layoutY)/(fh);
	    float minScalez =(mScreenWidth)/(fw *2.5f);
	    
	    float maxValue=maxScalez-minScalez;
	    maxValue=maxValue*100.0f;
	    
	    
	   
	    scaleSeekbar=(VerticalSeekBar) rootView.findViewById(R.id.scaleSeekbar);
	    
	    ViewGroup.LayoutParams layoutParams=scaleSeekbar.getLayoutParams();
	    if (IsPortraitMode) {
	    	// In portrait the seekbar lies horizontally across a third of the screen width; in
	    	// landscape it stays vertical.
	    	layoutParams.width=Math.round(mScreenWidth/3.0f);
	    	scaleSeekbar.SetVertical(false);
	    } else {
	    	scaleSeekbar.SetVertical(true);
	    }    
	    scaleSeekbar.setLayoutParams(layoutParams);
	    scaleSeekbar.setMax(Math.round(maxValue));
	    
	
	    // Seekbar progress is the zoom offset above `minScalez` in hundredths. A zoom of 1.2 with
	    // min 0.768 gives progress 43.
	    scaleSeekbar.setProgressAndThumb(Math.round((mScaleFactor-minScalez)*100f));
	    
	    scaleSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
	            // Inverts the progress mapping, clamps to [`minScalez`, `maxScalez`] and rounds to
	            // two decimals. For example, progress 43 with min 0.768 gives (43+76.8)/100 =
	            // 1.198, which rounds to 1.2.
	            mScaleFactor = (i+(minScalez*100f))/100f;
	            mScaleFactor = Math.max(minScalez, Math.min(mScaleFactor, maxScalez));
	            mScaleFactor = Math.round(mScaleFactor*100f)/100f;
	            Scale2();
	            mChords.SetScaleValue(mScaleFactor);
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {

	        	// Re-enables the posted re-centering runnables that the last release disabled, so
	        	// `Scale2` calls during this drag take effect.
	        	allowScaleCallbacks=true;
	        	
	        	Scale2();
	        	mChords.SetScaleValue(mScaleFactor);
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	
	        	// On release, the zoom is saved to settings and mirrored on the activity. `Scale`
	        	// reuses that activity value the next time the fragment sets up.
	        	SharedPreferences.Editor editor = settings.edit();
	    		editor.putFloat("saved_scaleAmount",mScaleFactor);
	    		editor.apply();
	    		
	    		mActivity.mScaleAmount=mScaleFactor;
	    		
	        	zLayout.removeCallbacks(null);
	        	// From here on, re-centering runnables still queued from the drag return early, so
	        	// they cannot override the final scroll below.
	        	allowScaleCallbacks=false;
	        	
	        	if (!isLeftHanded) {
	        		// Centres the chord's marker span. `tMinX/2` is the scaled midpoint of `minX`
	        		// and `maxX`, and the scroll is that midpoint minus half the screen. The
	        		// scroll is 0 when the midpoint lies in the left half, and the offset is
	        		// capped at the scrollable width. For example, `minX` 800, `maxX` 1200, scale
	        		// 1 and screen 1080 give a midpoint of 1000 and a scroll of 460.
	        		float tMinX=minX*mScaleFactor + maxX*mScaleFactor;
					float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
					
					if (maxX==0) {
						translationX=0.0f;
					}
					
					int maxScrollX=Math.round(scrollView.getChildAt(0).getMeasuredWidth()-mScreenWidth);
					
					if (Math.abs(tMinX)<mScreenWidth) {
						scrollView.scrollTo(0,0);
					} else if (translationX>=maxScrollX) {
						scrollView.smoothScrollTo(Math.round(maxScrollX),0);
					} else {
						scrollView.smoothScrollTo(Math.round(translationX),0);
					}
	        	} else {
	        		// Mirrored variant: both span ends are first converted with three image widths
	        		// minus x, then centred the same way. The offset is capped at three scaled
	        		// image widths minus the screen width.
	        		float tMinX=((iWidth * 3)-minX)*mScaleFactor + ((iWidth * 3)-maxX)*mScaleFactor;
					float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
					
					int maxScrollX=Math.round(Math.round((iWidth * 3)*mScaleFactor)-mScreenWidth);
					
					if (Math.abs(tMinX)<mScreenWidth) {
						scrollView.smoothScrollTo(0,0);
					} else if (translationX>=maxScrollX) {
						scrollView.smoothScrollTo(Math.round(maxScrollX),0);
					} else {
						scrollView.smoothScrollTo((int)translationX,0);
					}
	        	}
	        	
	        	zLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));
	        	mTuningLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));
	        	mChords.SetScaleValue(mScaleFactor);
	        	
	        }
	    });
	    
	    // `capoPos*10` is the fret-only part of a position key, so `AddCapo` receives the capo
	    // fret shifted into key units.
	    AddCapo(capoPos*10);
	    AddMutedStrings();
	    
	    // Keeps the activity's ad container above the neck views, which this setup has just added
	    // or rescaled.
	    RelativeLayout adLayout=(RelativeLayout) mActivity.findViewById(R.id.adView);
	   	if(adLayout!=null){
	 		adLayout.bringToFront();
	    }
	}
	
	 @SuppressWarnings("deprecation")
	    public static void removeOnGlobalLayoutListener(View v, OnGlobalLayoutListener listener) {
	        if (Build.VERSION.SDK_INT < 16) {
	            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	        } else {
	            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	        }
	    }
	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			showFingers=true;
			showNotes=false;
			showTones=false;
			rootView = inflater.inflate(R.layout.chordfinder_layout, container, false);
			int screenNumber = getArguments().getInt(ChordFinderFragment.ARG_PLANET_NUMBER);
			String title = getResources().getStringArray(R.array.drawer_array)[screenNumber];

			getActivity().setTitle(title);

			mActivity=((MainActivity)getActivity());

			settings=getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
	    	themeColor=settings.getInt("saved_color", ContextCompat.getColor(getActivity().getApplicationContext(), R.color.materialbluegrey));
	    	
	    	mSoundVolumez=mActivity.mSoundVolume;
	    	soundEnable=mActivity.soundEnable;
	    	isLeftHanded=mActivity.isLeftHanded;
	    	isStringsFlipped=mActivity.isStringsFlipped;
	    	
	    	selectedMidi=settings.getInt("saved_default_midi",24);
	    	zLayout=(ZoomableRelativeLayout) rootView.findViewById(R.id.mZLayout);

			fLayout=(RelativeLayout) rootView.findViewById(R.id.mFLayout);

			favoritesLayout= (LinearLayout) rootView.findViewById(R.id.favorites_layout);
	        favoritesLayout.setVisibility(View.GONE);

			mSpinner=(ProgressBar)rootView.findViewById(R.id.progressBar1);
	        
	        ImageButton backButton=(ImageButton) rootView.findViewById(R.id.back_button);
	        backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickSearchBack(v);
				}
			});

	        TextView bassButton=(TextView) rootView.findViewById(R.id.bass_button);
            bassButton.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		ClickBass(v);
            	}
            });
            
            mDoneButton=(ImageButton) rootView.findViewById(R.id.done_button);
            mDoneButton.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		ClickSearchDone(v);
            	}
            });
            
		    mChords=new Chords();
		    selectedGuitar=settings.getInt("saved_selected_guitar",0);
		    
		    // Loads the position and fret data from the two named asset files. Nothing in
		    // `GetPosition` can be used before this call.
		    mChords.Start(getActivity().getApplicationContext(),"positionsbig2.xml","fretsbigplay2.xml");

		    
		    scrollView=(CustomHorizontalScrollView) rootView.findViewById(R.id.mScrollView);
			// Horizontal scrolling starts disabled so that touches play strings; the touch handler
			// turns it off again on up and cancel.
			scrollView.setEnableScrolling(false);
	        
	        if (selectedGuitar==1) {
				ImageView img1 =(ImageView)rootView.findViewById(R.id.imageView1);
				img1.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_01));
				ImageView img2 =(ImageView)rootView.findViewById(R.id.imageView2);
				img2.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_02));
				ImageView img3 =(ImageView)rootView.findViewById(R.id.imageView3);
				img3.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_03));
			}
	        
	        // Left-handed mode mirrors each image and swaps the first and third. Mirroring the
	        // whole three-image neck reverses the order of its parts as well as each part.
	        if (isLeftHanded) {
	        	ImageView img1 =(ImageView)rootView.findViewById(R.id.imageView1);
				Bitmap iBD1=((BitmapDrawable)img1.getDrawable()).getBitmap();
				
				ImageView img2 =(ImageView)rootView.findViewById(R.id.imageView2);
				Bitmap iBD2=((BitmapDrawable)img2.getDrawable()).getBitmap();
				
				ImageView img3 =(ImageView)rootView.findViewById(R.id.imageView3);
				Bitmap iBD3=((BitmapDrawable)img3.getDrawable()).getBitmap();
				
				img1.setImageBitmap(flip(iBD3));
				img2.setImageBitmap(flip(iBD2));
				img3.setImageBitmap(flip(iBD1));
	        }
	        
	        // Set the OnTouchListener
	        scrollView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent motionEvent) {
	            	// Touches are consumed but ignored until setup has built the string regions.
	            	if (mRegions==null) {
	            		return true;
	            	}
	            	
	            	int x = 0;
	    	        int y = 0;
	    	        
	    			final float xStart = motionEvent.getX();
	    			final float yStart = motionEvent.getY();
	    			final int maskedAction = motionEvent.getAction() & MotionEvent.ACTION_MASK;
	    			int index=0;
	    			
	    			switch(maskedAction) {
		    			case MotionEvent.ACTION_DOWN:{
		    				
		    				float scrollX=scrollView.getScrollX();
		    				// Converts the touch to unscaled neck coordinates. Dividing by zoom
		    				// undoes scaling, and the scrolled-off width is added back. For y, the
		    				// top edge of the vertically scaled image sits at `firstImageY +
		    				// iHeight/2 - iHeight*scale/2` because scaling pivots at half height.
		    				// For example, `firstImageY` 100, `iHeight` 400 and scale 1.5 put that
		    				// edge at 0, so a touch at y 300 maps to 200.
		    				x=Math.round((xStart/mScaleFactor+scrollX/mScaleFactor));
		    				float startPos=(firstImageY+(iHeight/2-iHeight*mScaleFactor/2));
		    				y=Math.round(((yStart-startPos)/mScaleFactor));
		    		 		
	    					for(int i=0;i<mRegions.size();i++) {
	    					  	// The first region containing the point gives a string number of
	    					  	// index plus one, and 0 means the touch missed every string.
	    					  	if(mRegions.get(i).contains(x,y)) { //region is your region selected
	    					     index=(i+1);
	    					     break;
	    					    }
	    					}
	    					
	    					if (index==0) {
	    						return true;
	    					}
	    					
	    					// When strings are drawn flipped, region 1 is the visual position of
	    					// string 6, so 7 minus index maps 1 to 6, 2 to 5 and so on.
	    					if (mActivity.isStringsFlipped) {
	    						index=7-index;
	    					}
	    					
	    					if (!soundEnable) {
	    						return true;
	    					}
	    					
	    					// `lastDigit` leaves 1 to 6 unchanged. Each case plays its string and
	    					// clears the other strings' flags, so moving back to a previous string
	    					// can sound again.
	    					int last=lastDigit(index);
	    					switch (last) {
	    					case 1:
	    						ClickE(mainLayout);
	    						playing2=false;
	    						playing3=false;
	    						playing4=false;
	    						playing5=false;
	    						playing6=false;
	    						return true;
	    					case 2:
	    						ClickA(mainLayout);
	    						playing1=false;
	    						playing3=false;
	    						playing4=false;
	    						playing5=false;
	    						playing6=false;
	    						return true;
	    					case 3:
	    						ClickD(mainLayout);
	    						playing1=false;
	    						playing2=false;
	    						playing4=false;
	    						playing5=false;
	    						playing6=false;
	    						return true;
	    					case 4:
	    						ClickG(mainLayout);
	    						playing1=false;
	    						playing2=false;
	    						playing3=false;
	    						playing5=false;
	    						playing6=false;
	    						return true;
	    					case 5:
	    						ClickB(mainLayout);
	    						playing1=false;
	    						playing2=false;
	    						playing3=false;
	    						playing4=false;
	    						playing6=false;
	    						return true;
	    					case 6:
	    						ClickE2(mainLayout);
	    						playing1=false;
	    						playing2=false;
	    						playing3=false;
	    						playing4=false;
	    						playing5=false;
	    						return true;
	    					default:
	    						return true;
	    					}
	    					
	    					
		    			}
		    			// Lifting the finger clears all play flags so the next touch can sound any
		    			// string again.
		    			case MotionEvent.ACTION_UP:{
		    				playing1=false;
		    				playing2=false;
		    				playing3=false;
		    				playing4=false;
		    				playing5=false;
		    				playing6=false;
		                    view.performClick();
		    				
		    				scrollView.setEnableScrolling(false);
		    				
		    				return true;
		    			}
		    			case MotionEvent.ACTION_MOVE:
		    				
		    				float scrollX=scrollView.getScrollX();
			    			x=Math.round((xStart/mScaleFactor+scrollX/mScaleFactor));
			    				float startPos=(firstImageY+(iHeight/2-iHeight*mScaleFactor/2));
			    				y=Math.round(((yStart-startPos)/mScaleFactor));
		    				
		    				for(int i=0;i<mRegions.size();i++) {
		    					if(mRegions.get(i).contains(x,y)) { //region is your region selected
		    						index=(i+1);
		    						break;
		    				    }
		    				}
		    				
		    				if (index==0) {
		    					return true;
		    				}
		    				
		    				if (mActivity.isStringsFlipped) {
	    						index=7-index;
	    					}
		    				
		    				if (!soundEnable) {
		    					return true;
		    				}
		    				
		    				// While scrolling is enabled, drags pan the neck instead of strumming.
		    				if (scrollView.isEnableScrolling()) {
		    					return true;
		    				}
		    				// Same dispatch as on touch down. Because each string's play flag
		    				// stays set while the finger remains on it, a drag sounds each string
		    				// once as it is crossed.
		    				switch (index) {
								  case 1: 
									  ClickE(mainLayout);
									  playing2=false;
									  playing3=false;
									  playing4=false;
									  playing5=false;
									  playing6=false;
									  break;
								  case 2:
									  ClickA(mainLayout);
									  playing1=false;
									  playing3=false;
									  playing4=false;
									  playing5=false;
									  playing6=false;
									  break;
								  case 3:
									  ClickD(mainLayout);
									  playing1=false;
									  playing2=false;
									  playing4=false;
									  playing5=false;
									  playing6=false;
									  break;
								  case 4:
									  ClickG(mainLayout);
									  playing1=false;
									  playing2=false;
									  playing3=false;
									  playing5=false;
									  playing6=false;
									  break;
								  case 5:
									  ClickB(mainLayout);
									  playing1=false;
									  playing2=false;
									  playing3=false;
									  playing4=false;
									  playing6=false;
									  break;
								  case 6:
									  ClickE2(mainLayout);
									  playing1=false;
									  playing2=false;
									  playing3=false;
									  playing4=false;
									  playing5=false;
									  break;
		    				}
	    					
		    				return true;
		    			case MotionEvent.ACTION_CANCEL:
		    				 scrollView.setEnableScrolling(false);
	    					return true;
		    	    }	 
		    				
		            return true;
	            }
	        });
	    
	        search_toolbars=(LinearLayout) rootView.findViewById(R.id.search_toolbars);
	        search_toolbars.setVisibility(View.GONE);
	         
            mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.second_sliding_tabs);
            mSlidingTabLayout.setTabClickListener(new TabClickListener());
            mSlidingTabLayout.setDistributeEvenly(false);
            
            mSlidingTabLayout.setViewPager(Titles);

	        
	        mNotes=new Notes();
	        // The tuning may be stored in a list's string form, so whitespace and brackets are
	        // stripped before splitting. For example, "[0, -2, 0, 0, 0, 0]" becomes
	        // "0,-2,0,0,0,0". Exactly six fields are expected, since entries 0 to 5 are read.
	        mCurrentTuning=settings.getString("saved_current_tuning", "0,0,0,0,0,0");
	        mCurrentTuning=mCurrentTuning.replaceAll("\\s","");
	        mCurrentTuning=mCurrentTuning.replace("[","").replace("]","");
	        String[] deltas=mCurrentTuning.split("\\,");

	        mutedStrings=new SparseIntArray();
	        // A delta of 99 marks that string muted, for playback too. The key and value are both the
	        // string number, which `AddMutedStrings` later uses as the fret-0 position key for that
	        // string.
	        if (deltas[0].trim().equals("99")) {
	        	mutedStrings.append(1,1);
	        	eId=99;
	        }

	        if (deltas[1].trim().equals("99")) {
	        	mutedStrings.append(2,2);
	        	aId=99;
	        }

	        if (deltas[2].trim().equals("99")) {
	        	mutedStrings.append(3,3);
	        	dId=99;
	        }

	        if (deltas[3].trim().equals("99")) {
	        	mutedStrings.append(4,4);	
	        	gId=99;
	        }

	        if (deltas[4].trim().equals("99")) {
	        	mutedStrings.append(5,5);
	        	bId=99;
	        }

	        if (deltas[5].trim().equals("99")) {
	        	mutedStrings.append(6,6);	
	        	e2Id=99;
	        }

	        MakeToast(getString(R.string.current_tuning)+TunesToNotes(deltas));
	        
	        mDeltasCurrent=new ArrayList<Integer>();
	        for (int i=0;i<deltas.length;i++) {
	 		   mDeltasCurrent.add(Integer.parseInt(deltas[i].trim()));
	 		}
	        
	        capoPos=settings.getInt("saved_capopos", capoPos);
	        // `Chords` receives the parsed deltas and capo before any chord lookup, because found
	        // fingerings depend on both.
	        mChords.SetDeltas(mDeltasCurrent,capoPos);
	        
	        mDots=new ArrayList<TextView>();
	        mBarreImages=new ArrayList<ImageView>();

	        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mRLayout);
	        // The neck stays hidden behind the spinner until the posted setup runnable makes it
	        // visible.
	        mainLayout.setVisibility(View.INVISIBLE);
	        mFrets=new ArrayList<TextView>();
	        
		    chordText=(TextView) getActivity().findViewById(R.id.chord_text);
		    chordText.setText(R.string.chord);
		    chordText.setTag("");
	        
	        fingImage0 = (TextView) rootView.findViewById(R.id.Finger0Text);
	        fingImage1 = (TextView) rootView.findViewById(R.id.Finger1Text);
	        fingImage2 = (TextView) rootView.findViewById(R.id.Finger2Text);
	        fingImage3 = (TextView) rootView.findViewById(R.id.Finger3Text);
	        fingImage4 = (TextView) rootView.findViewById(R.id.Finger4Text);
	        fingImageM = (TextView) rootView.findViewById(R.id.FingerMText);
	        
	        barreImage= (TextView) rootView.findViewById(R.id.BarreText);
	        
	        mTuningLayout=(ZoomableRelativeLayout) rootView.findViewById(R.id.mTuningLayout);
	  	    
	        mVariationsText=(TextView) rootView.findViewById(R.id.VariationsText);
	    
	        mVariationsBar=(CircularProgressBar) rootView.findViewById(R.id.custom_progressBar);
		    mVariationsBar.setProgress(0);
		    mVariationsBar.setColor(getResources().getColor(R.color.aliceblue));
		    mVariationsText.setText("");
		    bottomToolBar=(LinearLayout)  rootView.findViewById(R.id.bottom_toolbar);
		    bottomToolBar.setVisibility(View.GONE);
		    
		    LinearLayout notesLayout=(LinearLayout) rootView.findViewById(R.id.notesLayout);
		    final TextView notesText=(TextView) rootView.findViewById(R.id.notesText);
		    notesLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cycles the marker labels: fingers, then notes, then tones, then back to
					// fingers. The caption always names the mode the next tap will show, and
					// `SwitchToNotes` redraws the current chord in the new mode.
					if(mCurrentChordName==null) {
		    			return;
		    		}
					if (showFingers) {
						showFingers=false;
						notesText.setText(R.string.showtones);
						showNotes=true;
						SwitchToNotes();
						zLayout.invalidate();
					} else if (showNotes) {
						notesText.setText(R.string.showfingers);
						showNotes=false;
						showTones=true;
						SwitchToNotes();
						zLayout.invalidate();
					} else if (showTones) {
						notesText.setText(R.string.shownotes);
						showTones=false;
						showFingers=true;
						SwitchToNotes();
						zLayout.invalidate();
					} 
					
				}
			});
		    
		    // In left-handed mode, both the captions and the actions of the previous and next
		    // buttons are swapped, so that each button still points along the mirrored neck.
		    if (isLeftHanded) {
		    	TextView nextText=(TextView) rootView.findViewById(R.id.nextText);
		    	nextText.setText(R.string.previous);
		    	TextView prevText=(TextView) rootView.findViewById(R.id.prevText);
		    	prevText.setText(R.string.next);
		    }

		    LinearLayout nextLayout=(LinearLayout) rootView.findViewById(R.id.nextLayout);
		    nextLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLeftHanded) {
						ClickPrev(v);
					} else {
						ClickNext(v);
					}
					
				}
			});
		    
		    LinearLayout prevLayout=(LinearLayout) rootView.findViewById(R.id.prevLayout);
		    prevLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLeftHanded) {
						ClickNext(v);
					} else {
						ClickPrev(v);
					}
					
				}
			});
		    
		    LinearLayout variationsLayout=(LinearLayout) rootView.findViewById(R.id.variationLayout);
		    variationsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DisplayVariation(mCurrentChordName, mChordPosition);
				}
			});
		    
		    mFavoritesList= (ListView)  rootView.findViewById(R.id.favorites_list);
		    mFavoritesSet=new HashSet<String>();
            mFavorites = new ArrayList<String>();
            Set<String> tempSet=new HashSet<String>();
            Set<String> savedFavorites = settings.getStringSet("saved_favorite_chords", null);

            mFavoritesTitles = new ArrayList<Map <String, String>>();
           
            List<String>tempFav=new ArrayList<String>();

            // Each stored favorite begins with a three-digit order prefix, because a string set
            // keeps no order. Sorting and then dropping the first three characters recovers the
            // saved order.
            if (savedFavorites!=null) {
            	 for (String s : savedFavorites) {
            		 tempFav.add(s);
            	 }
            }
            
            Collections.sort(tempFav);

            for (int i=0;i<tempFav.size();i++) {
            	String s = tempFav.get(i).substring(3);
            	mFavorites.add(s);

				// Fields in order are name, position, bass suffix ("x" when none), capo,
				// variation, tuning and notes. Position is shown minus one, and the tuning field
				// is turned into note names for the second line.
				String[] _data=s.split("\\ ");
				String strTag=_data[0];
				String strSig =_data[2];
            	int iCapo=Integer.parseInt(_data[3]);
            	int iCur=Integer.parseInt(_data[4]);
            	int iPos=Integer.parseInt(_data[1]);
            	if (strSig.equals("x")) {
            		strSig="";
            	}
            	String favTuning=TunesToNotes(_data[5].replace("[", "").replace("]", "").split("\\,"));
            	
            	Map<String, String> temp = new HashMap<String, String>(2);
            	temp.put("title",strTag+strSig);
            	temp.put("date",  " " + getString(R.string.position)+": "+Integer.toString(iPos-1) +" "+getString(R.string.menu_capo)+": "+Integer.toString(iCapo)+" "+getString(R.string.variation)+": "+Integer.toString(iCur)+"\n  "+getString(R.string.tuning)+": "+favTuning);
           		mFavoritesTitles.add(temp);
            }
            
            tempFav.clear();
            
            SimpleAdapter favoritesAdapter = new SimpleAdapter(mActivity, 
            		mFavoritesTitles,
                    R.layout.favorites_list_item,
                    new String[] { "title", "date" }, new int[] { android.R.id.text1,
                            android.R.id.text2 });
            
            favoritesAdapter.setViewBinder(new ViewBinder() {
	            @Override
	            public boolean setViewValue(View view, Object data, String textRepresentation) {
	            	// Renders each list cell through `Html.fromHtml`, so the HTML small tags
	            	// stored in chord names display as formatted text.
	            	if (data instanceof Spanned && view instanceof TextView){
	            		((TextView)view).setText((Spanned)data);
	            	} else  {
	            		((TextView)view).setText(android.text.Html.fromHtml(String.valueOf(data))); 
	            	}
	            	
	                return true;
	            }
	        });

            mFavoritesList.setAdapter(favoritesAdapter);
            
            mFavoritesList.setOnItemClickListener(new FavoritesItemClickListener());
            
    
            ImageView addImage=(ImageView)rootView.findViewById(R.id.add_image);
            addImage.setOnClickListener(new OnClickListener(){
   		 		public void onClick(View v){
   		 			AddToAdapter();
   		 		}
            });
            
            ImageView removeImage=(ImageView)rootView.findViewById(R.id.remove_image);
            removeImage.setOnClickListener(new OnClickListener(){
   		 		public void onClick(View v){
   		 			RemoveFromAdapter();
   		 		}
            });
            
        	// Runs after the view is attached and measured. It skips the work if the fragment has
        	// been detached meanwhile, otherwise it swaps the spinner for the neck and performs
        	// the one-time layout setup.
        	rootView.post(new Runnable() {
				
				@Override
				public void run() {
					if (!isAdded()) {
						return;
					}
					
					mSpinner.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
					onWindowFocusChangedz(true);
					
					
				}
			});

          
            setHasOptionsMenu(true);
            
            coverView=(View) rootView.findViewById(R.id.coverView);
            // The cover sits over the neck while a panel is open, and a tap on it closes whichever
            // panel is showing.
            coverView.setOnClickListener(new OnClickListener() {
 			 	public void onClick(View v) {
 			 		if (favoritesLayout.getVisibility() == View.VISIBLE) {
 			 			favoritesClick();
 			 		} else {
 			 			searchClick();
 			 		}

 		
 					coverView.setVisibility(View.GONE);
 			 	}
            });
            
          
            ChangeColor(themeColor);
	    	
		return rootView;
	 
	    }


		public boolean dispatchTouchEvent(MotionEvent ev) {
		    return true;
		}
	
	 /**
	  * Applies the zoom saved on the activity, or defaults to fitting 1.6 image widths on screen;
	  * for example, screen 1920 and image width 1000 give 1.2. Both layouts scale over a width of
	  * three images. Flipped mode mirrors them vertically, and each marker is flipped again so its
	  * text reads upright.
	  */
	 public boolean Scale() {

		 if (mActivity.mScaleAmount>0) {
			mScaleFactor=mActivity.mScaleAmount;
		 } else {
		 	mScaleFactor=mScreenWidth/(iWidth*1.6f);
		 }
		 
		 mChords.SetScaleValue(mScaleFactor);
		 zLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));
		 mTuningLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));	
		 
		 if (mActivity.isStringsFlipped) {
			 zLayout.setScaleY(-1.0f);
			 mTuningLayout.setScaleY(-1.0f);
		 }
		 
		return true;
	 }
	 
	 /**
	  * Posts a re-centering of the chord span plus a rescale of both layouts, using the zoom at
	  * the time the runnable runs. It returns early once `allowScaleCallbacks` is false, so drag
	  * updates posted before release do not run after it.
	  */
	 private void PostZLayout(final int width1) {
		 zLayout.post(new Runnable() {
			 @Override
			 public void run() {
				 
				 if (!allowScaleCallbacks) {
						return;
					}
				 
				 if (!isLeftHanded) {
						float tMinX=minX*mScaleFactor + maxX*mScaleFactor;
						float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
						
						if (maxX==0) {
							translationX=0.0f;
						}
						
						int maxScrollX=Math.round(Math.round((iWidth * 3)*mScaleFactor)-mScreenWidth);
						
						if (Math.abs(tMinX)<mScreenWidth) {	
							scrollView.scrollTo(0,0);	
						} else if (translationX>=maxScrollX) {
							scrollView.smoothScrollTo(Math.round(maxScrollX),0);	
						} else {
							scrollView.smoothScrollTo(Math.round(translationX),0);	
						}
					} else {
						float tMinX=((iWidth * 3)-minX)*mScaleFactor + ((iWidth * 3)-maxX)*mScaleFactor;
						float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
						
						int maxScrollX=Math.round(Math.round((iWidth * 3)*mScaleFactor)-mScreenWidth);
						
						if (Math.abs(tMinX)<mScreenWidth) {
							scrollView.smoothScrollTo(0,0);	
						} else if (translationX>=maxScrollX) {
							scrollView.smoothScrollTo(Math.round(maxScrollX),0);	
						} else {
							scrollView.smoothScrollTo(Math.round(translationX),0);
						}
					}
					zLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));
					mTuningLayout.scale(mScaleFactor,0.0f,mScreenHeight/2f,Math.round(iWidth * 3));	
			 }
		 });
	 }

	/**
	 * Called for each seekbar change while dragging. It queues a re-centering and immediately
	 * passes the new zoom to `Chords`, and returns false only when dragging has ended.
	 */
	public boolean Scale2() {
			if (!allowScaleCallbacks) {
				return false;
			}
			 PostZLayout(5000);
	        mChords.SetScaleValue(mScaleFactor);
	       
		 return true;
	 }

	public int lastDigit(int x) {
	    return x % 10;
	}
	
	/**
	 * Asks for the next position of the current chord. `clickedNext` tells `Chords` the search
	 * direction, and `DisplayChord` only replaces `mChordPosition` if that position exists.
	 */
	public void ClickNext(View view) {
		int pos=mChordPosition+1;
		mChords.clickedNext=true;
		DisplayChord(mCurrentChordName,pos,bassText,mRootName);
	}
	
	 public void SwitchNext() {
	 }
	 
	 public void SwitchPrev() {
	 }
	 
	/**
	 * Steps back one position but never below 1, and marks the search direction as backward for
	 * `Chords`.
	 */
	public void ClickPrev(View view) {
        int pos=mChordPosition-1;
        if (pos<1) {
        	pos=1;
        }
        mChords.clickedNext=false;
        DisplayChord(mCurrentChordName,pos,bassText,mRootName);
	}

	/**
	 * Plays string 1 unless it is marked muted (99) or is already sounding under the current
	 * touch. `ClickA` to `ClickE2` do the same for strings 2 to 6.
	 */
	public void ClickE(View view) {
		if (eId==99) {
			return;
		}
		if(playing1) {
			return;
		}
		
		playing1=true;
		
		LoadSounds(1,mSoundVolumez);
            
	}
	
	public void ClickA(View view) {
		if (aId==99) {
			return;
		}
		if(playing2) {
			return;
		}
		
		playing2=true;
		LoadSounds(2,mSoundVolumez);
            
	}

	public void ClickD(View view) {
		if (dId==99) {
			return;
		}
		if(playing3) {
			return;
		}
		
		playing3=true;
		LoadSounds(3,mSoundVolumez);
            
	}
	
	public void ClickG(View view) {
		if (gId==99) {
			return;
		}
		if(playing4) {
			return;
		}
		
		playing4=true;
		LoadSounds(4,mSoundVolumez);
            
	}
	
	public void ClickB(View view) {
		if (bId==99) {
			return;
		}
		if(playing5) {
			return;
		}
		playing5=true;
	
		LoadSounds(5,mSoundVolumez);
		
            
	}
	
	public void ClickE2(View view) {
		if (e2Id==99) {
			return;
		}
		if(playing6) {
			return;
		}
		playing6=true;
		LoadSounds(6,mSoundVolumez);
	}

	/**
	 * Looks up and draws a chord. It returns false for a null or empty name, for an unchanged name
	 * and position, or when `Chords` finds nothing; a failed lookup redraws the shown chord, or
	 * without one resets the position to 1.
	 * The bass suffix is cut off the name for the lookup and passed separately. A lookup is made
	 * only when there is no cached chord or its name or position differs. Old markers are then
	 * cleared, each finger drawn as dots or a barre, and the neck scrolled to centre the span.
	 */
	private boolean DisplayChord(String name, int position, String bass,String root) {
		if (name==null) {
			return false;
		}
		
		if (name.length()==0) {
			return false;
		}
		
		if (mChordPosition==position && mCurrentChordName==name) {
			return false;
		}
		

		// Removes the bass suffix by length. For example, "C/G" with `bassText` "/G" leaves "C"
		// for the lookup.
		String chord=name.substring(0, name.length() - bassText.length());
		
		if (mChord!=null) {
			if (position!=mChord.position || name!=mChord.name) {
				mChord=null;
		 		mChord=mChords.FindChord2(chord,position,bass,root);
		 		
		 		if (mChord.found==false) {
		 			// The search emptied the one chord that Chords reuses, the shown one too (a
		 			// previous position before the first): find the shown one again.
		 			mChords.clickedNext=true;
		 			mChord=mChords.FindChord2(chord,mChordPosition,bass,root);
		 			if (mChord.found==false) {
		 				mChordPosition=1;
		 				return false;
		 			}
		 		}
		 		
		 		mChordPosition=mChord.position;
			} 
			
			
		} else {
			mChord=null;
			mChord=mChords.FindChord2(chord,position,bass,root);
			
			if (mChord.found==false) {
	 			mChordPosition=1;
	 			return false;
	 		}
	 		
	 		mChordPosition=mChord.position;
		}

		for (int i=0;i<mDots.size();i++) {
     		 mTuningLayout.removeView(mDots.get(i));
        }
		
		mDots.clear();
		
		for (int i=0;i<mBarreImages.size();i++) {
     		 mTuningLayout.removeView(mBarreImages.get(i));
        }
		
		mBarreImages.clear();
		
		// Resets the extent before drawing, so `AddDots` and `AddBarreNew` can widen it to cover
		// just this chord's markers.
		minX=999999;
	    maxX=0;
	    
	    // Shows the variation count on the text and the circular bar. A newly found chord starts
	    // with the bar full.
	    mVariationsText.setText(Integer.toString(mChords.GetVariationSize()));
	    mVariationsBar.setMax(mChords.GetVariationSize());
	    mVariationsBar.setProgress(mChords.GetVariationSize());
	    
	    if (mChord==null) {
	    	return false;
	    }
	    
	     AddDots(mChord.f0,fingImage0);
	    
	    // A finger entry with more than one position covers several strings, so it is drawn as a
	    // single barre labelled with the finger number.
	    SparseIntArray f1=mChord.f1;
	    if (f1.size()>1) {
	    	AddBarreNew(f1,barreImage,"1");
	    } else {
	    AddDots(f1,fingImage1);
	    }
	    
	    SparseIntArray f2=mChord.f2;
	    if (f2.size()>1) {
	    	AddBarreNew(f2,barreImage,"2");
	    } else {
	    	AddDots(f2,fingImage2);
	    }
	    
	    SparseIntArray f3=mChord.f3;
	    if (f3.size()>1) {
	    	AddBarreNew(f3,barreImage,"3");
	    } else {
	    	 AddDots(f3,fingImage3);
	    }
	    
	    SparseIntArray f4=mChord.f4;
	    if (f4.size()>1) {
	    	AddBarreNew(f4,barreImage,"4");
	    } else {
	    	AddDots(f4,fingImage4);
	    }
	     AddDots(mChord.fm,fingImageM);
	    
	    // Centres the marker span the same way as the seekbar release. In left-handed mode, a span
	    // starting near the screen edge scrolls to one scaled image width minus the screen width.
	    if (!isLeftHanded) {
			float tMinX=minX*mScaleFactor + maxX*mScaleFactor;
			float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
			if (Math.abs(tMinX)<mScreenWidth) {
				scrollView.smoothScrollTo(0,0);
			} else {
				scrollView.smoothScrollTo((int)translationX,0);
			}
	    } else {
	    	float tMinX=((iWidth * 3)-minX)*mScaleFactor + ((iWidth * 3)-maxX)*mScaleFactor;
			float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
			
			if (Math.abs(tMinX)<mScreenWidth) {
				int maxScrollX=Math.round(Math.round(iWidth*mScaleFactor)-mScreenWidth);
				scrollView.smoothScrollTo(Math.round(maxScrollX),0);
			} else {
				scrollView.smoothScrollTo((int)translationX,0);
			}
	    }
	    
	    zLayout.invalidate();
	    
	    return true;
	}

	/**
	 * Replaces the capo marker. It is drawn at the capo's fret from string 6, key `pos`+6, down to
	 * string 1, key `pos`+1; its height is the gap between the two plus one and a half finger
	 * widths, and it is hidden when `pos` is 0. It then scrolls to centre the capo. In left-handed
	 * mode the scroll waits for the next layout pass, so it uses final sizes.
	 */
	private void AddCapo(int pos) {
		
		if (capoView!=null) {
			mTuningLayout.removeView(capoView);
			capoView=null;
		}
		
    	if (capoView==null) {
    		capoView=new ImageView(getActivity());
    		capoView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.capo1));
    		mTuningLayout.addView(capoView);
    	}
    	
    	
    	 if(pos==0) {
		 	capoView.setVisibility(View.INVISIBLE);
		 } else {
		 	capoView.setVisibility(View.VISIBLE);
		}

	    int left=9999999;
	    int right=0;
    	// `left` stays at its sentinel unless the returned x is smaller, and `right` stays 0
    	// unless x is positive. Both feed the centering below.
    	float[] posd=mChords.GetPosition(pos+6);
    	if ((int)posd[0]<9999999) {
			left=(int)posd[0];
		}

		if(isLeftHanded) {
			capoView.setX((int)(iWidth * 3 - posd[0] - mFingWidth / 2));
		} else {
			capoView.setX((int)(posd[0] - mFingWidth / 2));
		}
		
		capoView.setY(guitarImageY+posd[1] - mFingWidth / 1.5f);
		
    	float top=posd[1];
    	
        float[] posd2=mChords.GetPosition(pos + 1);
        float bottom = 0;
        if ((int)posd2[0]>0) {
            right=(int)posd2[0];
        }

        bottom=posd2[1];
    	
    	
    	int height=(int)(bottom-top);

    	capoView.setScaleType(ScaleType.FIT_XY);
    	
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(Math.round(mFingWidth),Math.round(height+mFingWidth * 1.5f));
    	capoView.setLayoutParams(params);
    	
    	if (isLeftHanded) {
			float tMinX=(iWidth * 3 - left)*mScaleFactor + (iWidth * 3 - right)*mScaleFactor;
			float translationX = Math.abs(mScreenWidth / 2f - tMinX / 2);
			
			if (Math.abs(tMinX)<mScreenWidth) {
				 scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
 				     @Override 
 				     public void onGlobalLayout() { 
 				     	scrollView.scrollTo(0,0);	
 				     	ChordFinderFragment.removeOnGlobalLayoutListener(scrollView, this);
 				     } 
 				  });
			} else {
				   scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
 				     @Override 
 				     public void onGlobalLayout() { 
 				     	scrollView.scrollTo((int)translationX,0);	
 				     	ChordFinderFragment.removeOnGlobalLayoutListener(scrollView, this);
 				     } 
 				  }); 
				
			}
		} else {
			float tMinX=left*mScaleFactor + right*mScaleFactor;
			float translationX = Math.abs(mScreenWidth / 2f - tMinX / 2);
			
			if (Math.abs(tMinX)<mScreenWidth) {
				scrollView.scrollTo(0,0);
			} else {
				scrollView.scrollTo((int)translationX,0);	
				
			}
			
		}
	}

	/**
	 * Reapplies the current tab labels so the strip can lay them out again for the new
	 * configuration. This only happens while the strip is visible.
	 */
	public void onConfigurationChanged() {
	  	if (mSlidingTabLayout.getVisibility()== View.VISIBLE ) {
			mSlidingTabLayout.setViewPager(mSlidingTabLayout.getViewPager());
	  	}
	  	
	}
	
	/**
	 * Builds one fret number label. With a background, it uses the themed finger shape sized to
	 * one finger width. It copies gravity, typeface and pixel text size from the template, and is
	 * added to `mainLayout`.
	 */
	private TextView AddFret(TextView image, int pos) {
		TextView imageN= new TextView(getActivity()); 

		// The template's background decides whether the new view gets the shape drawable or just a
		// fixed width.
		if (image.getBackground()!=null) {
	    	 imageN.setBackgroundResource(R.drawable.finger_shape);
	    	 ChangeShapeColor(imageN);
		     imageN.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		     RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
		    	params.width=Math.round(mFingWidth);
		    	params.height= Math.round(mFingWidth);
		} else {
	    	imageN.setWidth(Math.round(mFingWidth));
	    }
		
     	imageN.setVisibility(View.VISIBLE);
     	imageN.setText(Integer.toString(pos));
     	imageN.setGravity(image.getGravity());
     	if (selectedGuitar==0) {
     		imageN.setTextColor(Color.WHITE);
     	} else {
     		imageN.setTextColor(Color.BLACK);
     	}
     	
     	imageN.setTypeface(image.getTypeface());
     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.getTextSize());
     	
     	mainLayout.addView(imageN);
     	
     	
     	
     	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
     	params.width=Math.round(mFingWidth);
    	params.height= Math.round(mFingWidth);
	   
     	if (mActivity.isStringsFlipped) {
    		imageN.setScaleY(-1.0f);
    	}
     	
    	return imageN;
	}
	
	 /**
	  * Creates a finger dot that copies the template's text, the finger number, along with its
	  * gravity, typeface and size. It is added to `mTuningLayout` at one finger width square, and
	  * the caller positions it.
	  */
	 private TextView AddDot(TextView image) {
	    	TextView imageN= new TextView(getActivity()); 
	
	    	if (image.getBackground()!=null) {
	    		imageN.setBackgroundResource(R.drawable.fingerwhite2);
	    	} else {
	    		imageN.setWidth(Math.round(mFingWidth));
	    	}

	     	imageN.setVisibility(View.VISIBLE);
	     	imageN.setText(image.getText());
	     	imageN.setGravity(image.getGravity());
	     	imageN.setTextColor(getResources().getColor(R.color.finger_text_color));
	     	imageN.setTypeface(image.getTypeface());
	     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.getTextSize());
			
	     	mTuningLayout.addView(imageN);
	     	
	     	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
	    	params.width=Math.round(mFingWidth);
	    	params.height= Math.round(mFingWidth);
	     	return imageN;
	    }
	    
	    /**
	     * Same as the one-argument `AddDot`, except the label is the given note name or tone
	     * degree instead of the finger number.
	     */
	    private TextView AddDot(TextView image, String tone) {
	    	TextView imageN= new TextView(getActivity()); 
	
	    	if (image.getBackground()!=null) {
	    		imageN.setBackgroundResource(R.drawable.fingerwhite2);
	    	} else {
	    		imageN.setWidth(Math.round(mFingWidth));
	    	}

	     	imageN.setVisibility(View.VISIBLE);
	     	imageN.setText(tone);
	     	imageN.setGravity(image.getGravity());

	     	imageN.setTextColor(getResources().getColor(R.color.finger_text_color));
	     	
	     	imageN.setTypeface(image.getTypeface());
	     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.getTextSize());

	     	mTuningLayout.addView(imageN);
	     	
	     	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
	    	params.width=Math.round(mFingWidth);
	    	params.height= Math.round(mFingWidth);
	     	return imageN;
	    }
	    
	    /**
	     * Creates a mute marker in the given color, with text one and a half times the template's
	     * size so it stands out from finger numbers.
	     */
	    private TextView AddMute(TextView image, int color) {
	    	TextView imageN= new TextView(getActivity()); 
	
	    	if (image.getBackground()!=null) {
		    	 imageN.setBackgroundResource(R.drawable.finger_shape);
		    	 ChangeShapeColor(imageN);
			     imageN.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			     RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
			    	params.width=Math.round(mFingWidth);
			    	params.height= Math.round(mFingWidth);
			} else {
		    	imageN.setWidth(Math.round(mFingWidth));
		    }

	     	imageN.setVisibility(View.VISIBLE);
	     	imageN.setText(image.getText());
	     	imageN.setGravity(image.getGravity());
	     	imageN.setTextColor(color);
	     	imageN.setTypeface(image.getTypeface());
	     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, (image.getTextSize())*1.5f);

			
	     	mTuningLayout.addView(imageN);
	     	
	     	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imageN.getLayoutParams();
	    	params.width=Math.round(mFingWidth);
	    	params.height= Math.round(mFingWidth);
	     	return imageN;
	    }

	/**
	 * Places one marker per position in `fingers`, shifted by the capo, and widens `minX` and
	 * `maxX` to include it. The label depends on the mode. In notes mode it shows the pitch name:
	 * the string's tuning delta times ten is added to the key, so the lookup moves that many frets
	 * along the same string. In tones mode it shows the interval degree. Otherwise it shows the
	 * finger number; mute entries always get a mute marker.
	 */
	private void AddDots(final SparseIntArray fingers, final TextView image) {
		for (int i=0;i<fingers.size();i++) {
			int key=fingers.keyAt(i);
			final int value=fingers.get(key);	
			float[] posd=mChords.GetPosition(value+capoPos*10);
	    	if ((int)posd[0]<minX) {
				minX=(int)posd[0];
			}
	    	if ((int)posd[0] > maxX) {
	    		maxX = (int)posd[0];
	    	}
	    	
	    	TextView imageN;
	    	// The last digit of a position key is its string number. For example, key 23 is fret 2
	    	// on string 3.
	    	int last=lastDigit(value);
	    	
	    	if (showNotes) {
	    		if (fingImageM!=image) {
		    		int delta=GetDelta(last);
		    		String note=mNotes.getNote(value+capoPos*10+delta*10);
		    		imageN=AddDot(image, note);
		    	} else if (fingImageM==image) {
		    		// A value below 10 is a fret-0 key. With a capo it is drawn in white,
		    		// presumably over the capo graphic. Without one the color follows the neck
		    		// images: black on guitar 0, white otherwise.
		    		if (value<10 && capoPos>0) {
		    			imageN=AddMute(image, Color.WHITE);
		    		} else {
		    			if (selectedGuitar==0) {
		    				imageN=AddMute(image, Color.BLACK);
		    			} else {
		    				imageN=AddMute(image, Color.WHITE);
		    			}
		    		}
		    	} else {
		    		imageN=AddDot(image);
		    	}
	    	} else if (showTones) {
	    		if (fingImageM!=image) {
		    		int interval=fingers.get(key);
		    		String toneText=IntervalsToTones(mChord.tones.get(interval));
		    		imageN=AddDot(image, toneText);
		    	} else if (fingImageM==image) {
		    		if (value<10 && capoPos>0) {
		    			imageN=AddMute(image, Color.WHITE);
		    		} else {
		    			if (selectedGuitar==0) {
		    				imageN=AddMute(image, Color.BLACK);
		    			} else {
		    				imageN=AddMute(image, Color.WHITE);
		    			}
		    		}
		    	} else {
		    		imageN=AddDot(image);
		    	}
	    	} else {
	    		if (fingImageM==image) {
		    		if (value<10 && capoPos>0) {
		    			imageN=AddMute(image, Color.WHITE);
		    		} else {
		    			if (selectedGuitar==0) {
		    				imageN=AddMute(image, Color.BLACK);
		    			} else {
		    				imageN=AddMute(image, Color.WHITE);
		    			}
		    		}
		    	} else {
		    		imageN=AddDot(image);
		    	}
	    	}
	    	
	    	// Markers are centred on the position by subtracting half a finger width. In
	    	// left-handed mode x is mirrored across the three-image width.
	    	if (isLeftHanded) {
				imageN.setX(iWidth * 3 - posd[0] - mFingWidth / 2);
			} else {
				imageN.setX(posd[0] - mFingWidth / 2);
			}

	    	if (imageN.getBackground()!=null) {
	    		imageN.setY(guitarImageY+posd[1] - mFingWidth / 2);
	    	} else {
	    		imageN.setY(guitarImageY+posd[1] - mFingWidth / 2);
			}
	    	
	    	if (mActivity.isStringsFlipped) {
	    		imageN.setScaleY(-1.0f);
	    	}
	    
	    	mDots.add(imageN);
		}
	}
	
	/**
	 * Returns the tuning offset for string 1 to 6. For any other digit it returns 0, so non-string
	 * keys get no shift.
	 */
	private int GetDelta(int last) {
		int delta=0;
		switch (last) {
		case 1:
			delta=mDeltasCurrent.get(0);
			break;
		case 2:
			delta=mDeltasCurrent.get(1);
			break;
		case 3:
			delta=mDeltasCurrent.get(2);
			break;
		case 4:
			delta=mDeltasCurrent.get(3);
			break;
		case 5:
			delta=mDeltasCurrent.get(4);
			break;
		case 6:
			delta=mDeltasCurrent.get(5);
			break;
		}
		
		return delta;
	}
	
	/**
	 * Draws a barre as a labelled text view plus three images: a top cap, a connecting bar, and a
	 * bottom cap colored with the theme. It spans from the highest capo-shifted key to the lowest.
	 * When labels are not finger numbers, individual dots are added on top as well.
	 */
	private void AddBarre(final SparseIntArray fingers, final TextView image,String text) {
		int mMinValue=999999;
		int mMaxValue=0;
		for (int i=0;i<fingers.size();i++) {
			int key=fingers.keyAt(i);

			int value=fingers.get(key)+capoPos*10;
			
			if (value<mMinValue) mMinValue=value;
			
			if (value>mMaxValue) mMaxValue=value;
		}
		
		// The largest key gives the top anchor and the span's left x; the smallest key, used
		// below, gives the bottom anchor and right x.
		float[]dMin=mChords.GetPosition(mMaxValue);
    	if ((int)dMin[0]<minX) {
			minX=(int)dMin[0];
		}
		
		
		TextView imageN= new TextView(getActivity()); 
		imageN.setVisibility(View.VISIBLE);
     	
		if (showFingers) {
     	imageN.setText(text);
     	imageN.setGravity(image.getGravity());
     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.getTextSize());
		}
		
     	if (mActivity.isStringsFlipped) {
    		imageN.setScaleY(-1.0f);
    	}
     	
     	mTuningLayout.addView(imageN);
     	
     	if (isLeftHanded) {
			imageN.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			imageN.setX(dMin[0] - mFingWidth / 2);
		}
     	imageN.setY(guitarImageY+dMin[1] - mFingWidth / 2);
    	
    	mDots.add(imageN);
    	
    
		ImageView image2 = new ImageView(getActivity());
		image2.setBackgroundResource(R.drawable.fingerwhite2);
		mTuningLayout.addView(image2);
		  
		RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams) image2.getLayoutParams();
		params2.height=Math.round(mFingWidth);
		params2.width= Math.round(mFingWidth);
    	image2.setY(guitarImageY+dMin[1] - mFingWidth / 2);
    	
    	if (isLeftHanded) {
    		image2.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			image2.setX(dMin[0] - mFingWidth / 2);
		}
    	
    	mBarreImages.add(image2);

    	
    	ImageView image1 = new ImageView(getActivity());
    	image1.setBackgroundResource(R.drawable.fingerwhite2);
    	if (isLeftHanded) {
    		image1.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			image1.setX(dMin[0] - mFingWidth / 2);
		}
    	
    	ChangeShapeColor(image1);
    	
     	mTuningLayout.addView(image1);
     	
     	ImageView image3 = new ImageView(getActivity());
     	image3.setBackgroundResource(R.drawable.fingerblackbar2);
     	ChangeShapeColor(image3);
     	image3.setY(guitarImageY+dMin[1]);
     	
     	if (isLeftHanded) {
     		image3.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			image3.setX(dMin[0] - mFingWidth / 2);
		}
     	
     	mTuningLayout.addView(image3);
     	
     	float top=dMin[1];
     	float[] dMax=mChords.GetPosition(mMinValue);
     	
     	if ((int)dMax[0] > maxX) {
        	maxX = (int)dMax[0];
        }
     	
     	float bottom=dMax[1];
     	
     	int barreHeight=Math.round(bottom-top);
     	
     	imageN.setWidth(Math.round(mFingWidth));
     	imageN.setHeight(Math.round(mFingWidth+barreHeight));
     	
     	image1.setY(guitarImageY+dMax[1] - mFingWidth / 2);
    	image3.setScaleType(ScaleType.FIT_XY);
    	
    	image3.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(mFingWidth),Math.round(barreHeight)));
    	image3.bringToFront();
    	mBarreImages.add(image3);
    	
    	RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) image1.getLayoutParams();
    	params1.height=Math.round(mFingWidth);
    	params1.width= Math.round(mFingWidth);
    	
     	mBarreImages.add(image1);
     	imageN.bringToFront();
		
		if (!showFingers) {
			AddDots(fingers,image);
		}
	}
	
	/**
	 * Draws a barre as one stretched background image behind a text view. The view is one finger
	 * wide and tall enough to reach from the highest capo-shifted key to the lowest. For example,
	 * a fret-1 barre on keys 11 to 16 with capo 0 runs from `GetPosition(16)` down to
	 * `GetPosition(11)`. It updates `minX` and `maxX`. In notes or tones mode the label is left
	 * empty and a dot is drawn for each string instead.
	 */
	private void AddBarreNew(final SparseIntArray fingers, final TextView image,String text) {
		int mMinValue=999999;
		int mMaxValue=0;
		for (int i=0;i<fingers.size();i++) {
			int key=fingers.keyAt(i);
			int value=fingers.get(key)+capoPos*10;
			if (value<mMinValue) mMinValue=value;
			if (value>mMaxValue) mMaxValue=value;
		}
		
		float[]dMin=mChords.GetPosition(mMaxValue);
    	if ((int)dMin[0]<minX) {
			minX=(int)dMin[0];
		}
		
		
		TextView imageN= new TextView(getActivity()); 
		imageN.setVisibility(View.VISIBLE);
     	
		if (showFingers) {
     	imageN.setText(text);
     	imageN.setGravity(image.getGravity());
     	imageN.setTextSize(TypedValue.COMPLEX_UNIT_PX, image.getTextSize());
		}
		
		if (mActivity.isStringsFlipped) {
    		imageN.setScaleY(-1.0f);
    	}
		
     	mTuningLayout.addView(imageN);
     	imageN.setTextColor(getResources().getColor(R.color.finger_text_color));
    	if (isLeftHanded) {
     		imageN.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			imageN.setX(dMin[0] - mFingWidth / 2);
    }
     	imageN.setY(guitarImageY + dMin[1] - mFingWidth / 2);

    	

    	mDots.add(imageN);
    	
    
		ImageView imageZZ = new ImageView(getActivity());
		if (mActivity.isStringsFlipped) {
			imageZZ.setScaleY(-1.0f);
		}
		imageZZ.setBackgroundResource(R.drawable.fingerwhitezz2);
		mTuningLayout.addView(imageZZ);
		  
		RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)imageZZ.getLayoutParams();
		
		params2.width=Math.round(mFingWidth);
     	
    	imageZZ.setY(guitarImageY + dMin[1] - mFingWidth / 2);
    	
    	if (isLeftHanded) {
    		imageZZ.setX(iWidth * 3 - dMin[0] - mFingWidth / 2);
		} else {
			imageZZ.setX(dMin[0] - mFingWidth / 2);
			
		}

    	mBarreImages.add(imageZZ);

    	
    	float top=dMin[1];
     	float[] dMax=mChords.GetPosition(mMinValue);
     	
     	if ((int)dMax[0]>maxX) {
        	maxX = (int)dMax[0];
        }
     	
     	float bottom=dMax[1];

     	int barreHeight = Math.round(bottom - top);
     	 	
     	// Height is the vertical gap between the two end positions plus one finger width, so the
     	// image covers both end dots fully.
     	params2.height=Math.round(mFingWidth+barreHeight);
     
     	imageN.setWidth(Math.round(mFingWidth));
     	imageN.setHeight(Math.round(barreHeight+mFingWidth));

     	imageN.bringToFront();
     	
		
		if (!showFingers) {
			AddDots(fingers,image);
		}
	}
	
	private void Log(final String d, float f) {
		Log.v(TAG,d+"  "+Float.toString(f));
	}
	
	private void Log(final String d, int f) {
		Log.v(TAG,d+"  "+Integer.toString(f));
	}
	
	private void Log(final String d) {
		Log.v(TAG,d);
	}
	
	/**
	 * Plays one string. Before a chord is shown, it plays the string's base value plus tuning
	 * delta and capo. After that, the chord's note offset for the string is added on top. A chord
	 * note of 99, a string that chord mutes, plays nothing.
	 */
	private void LoadSounds(final int id, float volume) {
		if (!soundEnable) {
			return;
		}
		
 		  
		switch (id) {
		
			case 1:
				
	        	if (playEmptyStrings) {
	        		 mActivity.playNote(40L + mDeltasCurrent.get(0)+capoPos,selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(1);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+40L) + mDeltasCurrent.get(0)+capoPos,selectedMidi);
		        	}
	        	}

				break;
				
			case 2:
				
				if (playEmptyStrings) {
	        		 mActivity.playNote(45L + mDeltasCurrent.get(1)+capoPos, selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(2);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+45L) + mDeltasCurrent.get(1)+capoPos, selectedMidi);
		        	}
	        	}
				break;
					
			case 3:	 
				
				if (playEmptyStrings) {
					mActivity.playNote(50L + mDeltasCurrent.get(2)+capoPos, selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(3);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+50L) + mDeltasCurrent.get(2)+capoPos, selectedMidi);
		        	}
	        	}

				break;
			
			case 4:
				if (playEmptyStrings) {
					mActivity.playNote(55L + mDeltasCurrent.get(3)+capoPos, selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(4);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+55L) + mDeltasCurrent.get(3)+capoPos, selectedMidi);
		        	}
	        	}
				
				break;

			case 5:
				
				if (playEmptyStrings) {
					mActivity.playNote(59L + mDeltasCurrent.get(4)+capoPos, selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(5);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+59L) + mDeltasCurrent.get(4)+capoPos, selectedMidi);
		        	}
	        	}
				
				break;
				
			case 6:
				if (playEmptyStrings) {
					mActivity.playNote(64L + mDeltasCurrent.get(5)+capoPos, selectedMidi);
	        	} else {
	        		int note=mChord.notes.get(6);
	        		if (note==99) {
		        		return;
		        	} else {
		        		mActivity.playNote((note+64L) + mDeltasCurrent.get(5)+capoPos, selectedMidi);
		        	}
	        	}
				break;
            
			
		}
	
	}
	
	/**
	 * Undoes the most recent search stage. Clearing the type stage shows the type tabs again,
	 * clearing the root stage shows the root tabs, and the name text is rebuilt. It does nothing
	 * while a bass note is being picked.
	 */
	public void ClickSearchBack(View view) {
		if (bassPressed) {
			return;
		}
		
		if (mThirdName!="") {
			mThirdName="";
		} else if (mSecName!="") { 
			mSecName="";
			mSlidingTabLayout.setViewPager(Symbols);
		} else if (mRootName!="") {
			mRootName="";
			mSlidingTabLayout.setViewPager(Titles);
		}
		
		chordText.setText(Html.fromHtml(mRootName+mSecName+mThirdName+bassText));
		chordText.setTag(mRootName+mSecName+mThirdName);
	}
	
	/**
	 * Finishes the search with the name shown in `chordText`. A lone "/" bass suffix, where no
	 * note was picked, is dropped first. Nothing happens without a root or when `Chords` knows no
	 * interval for the name. On success the toolbar switches back and chord notes become what
	 * strings play. On failure all stages reset, a toast says no chord was found, and open strings
	 * play again.
	 */
	public void ClickSearchDone(View view) {
		
		if (mRootName=="") {
			return;
		}
		
		if(bassText.length()==1){
			bassText="";
			bassPressed=false;
			chordText.setText(Html.fromHtml(mRootName+mSecName+bassText));
		}
		
		String name=chordText.getText().toString();
		
		String chord=name.substring(0, name.length() - bassText.length());
		if (mChords.GetInterval(chord)==null) {
			return;
		}
		coverView.setVisibility(View.GONE);
		zLayout.setAlpha(1.0f);
		mChords.clickedNext=true;
			
	   	boolean displayChord=DisplayChord(name,mChordPosition,bassText,mRootName);
		if (displayChord) {
		
			mCurrentChordName=name;
			bottomToolBar.setVisibility(View.VISIBLE);
			search_toolbars.setVisibility(View.GONE);
			bassPressed=false;

			setOptionTitle(R.id.menu_search,"");
			
			playEmptyStrings=false;
			
			
		} else {
			mCurrentChordName="";
			bottomToolBar.setVisibility(View.VISIBLE);
			search_toolbars.setVisibility(View.GONE);
			mRootName="";
			mSecName="";
			mThirdName="";

		    setOptionTitle(R.id.menu_search, getString(R.string.menu_search));
			
		
			MakeToast(getString(R.string.no_chord_found));
		    chordText.setText(R.string.chord);
		    chordText.setTag("");
		    mVariationsText.setText("");
		    
		    bassText="";
		    
		    mVariationsBar.setProgress(0);
		    
		    playEmptyStrings=true;
		}
	}

	
	/**
	 * Toggles bass entry. Starting entry remembers the current tabs, shows root names and appends
	 * "/". Toggling again restores those tabs and drops the suffix. Entry is refused with a toast
	 * until a root is chosen.
	 */
	public void ClickBass(View view) {
		if (bassPressed) {
			mSlidingTabLayout.setViewPager(prevChars);
			
			bassText="";
			chordText.setText(Html.fromHtml(mRootName+mSecName));
			chordText.setTag(mRootName+mSecName);
			bassPressed=false;
			return;
		}
		
		if (mRootName!="") {	
			prevChars=mSlidingTabLayout.getViewPager();
			mSlidingTabLayout.setViewPager(Titles);
			
			bassText="/";
			chordText.setText(Html.fromHtml(mRootName+mSecName+bassText));
			chordText.setTag(mRootName+mSecName);
			bassPressed=true;
		} else {
			MakeToast(getString(R.string.root_error));
		}
	}
	
	   /**
	    * Drives the staged chord search from tab taps. The first tap sets the root and shows chord
	    * types. The second stores the type from the tab's tag, not its text, and shows sub-types
	    * from `GetChordNames4`, or finishes at once if there are none. The third sets the sub-type
	    * and finishes. While bass entry is active, the tap instead appends the bass note and
	    * restores the previous tabs.
	    */
	   public class TabClickListener implements View.OnClickListener {
		
		   @Override
		   public void onClick(View v) {
			   TextView intext=(TextView) v;
			   if (intext.getText()==" ") {
				   return;
			   }
			   
			   if (bassPressed) {
				   String newName=intext.getText().toString();
				   mSlidingTabLayout.setViewPager(prevChars);
				   bassText=bassText+newName;
				   chordText.setText(Html.fromHtml(mRootName+mSecName+bassText));
				   chordText.setTag(mRootName+mSecName);
				   bassPressed=false;
		   		   return;
		   		 }

			   for (int i = 0; i < mSlidingTabLayout.GetSlidingTabStrip().getChildCount(); i++) {
			   // Only taps on views that belong to the tab strip count. Empty spacer labels are
			   // ignored.
			   if (v == mSlidingTabLayout.GetSlidingTabStrip().getChildAt(i)) {
				   TextView textV=(TextView) v;
				   String newName=textV.getText().toString();

				   if (newName.equals("")) {
					   return;
				   }

				   newName=textV.getText().toString();
				   CharSequence tag=textV.getTag().toString();

				   if (mRootName=="") {
					   mRootName=newName;
					   mSlidingTabLayout.setViewPager(Symbols);
				   } else if (mSecName=="") {
					   mSecName=newName.toString();
					   List<? extends CharSequence> chordNames=mChords.GetChordNames4(mSecName);
					   mSecName=tag.toString();

					   if (chordNames==null) {
						   chordText.setText(Html.fromHtml(mRootName+mSecName+bassText));
						   chordText.setTag(mRootName+mSecName);

						   ClickSearchDone(chordText);
						   return;
					   }

					   CharSequence[] charSequenceItems = chordNames.toArray(new CharSequence[chordNames.size()]);
					   mSlidingTabLayout.setViewPager(charSequenceItems);
				   } else if (mThirdName=="") {
					   mThirdName=tag.toString();
					   chordText.setText(Html.fromHtml(mRootName+mSecName+mThirdName+bassText));
					   chordText.setTag(mRootName+mSecName+mThirdName);
					   ClickSearchDone(chordText);
					   return;
				   }

				   chordText.setText(Html.fromHtml(mRootName+mSecName+mThirdName+bassText));
				   chordText.setTag(mRootName+mSecName+mThirdName);
				   IsInSubMenu=true;
				   return;
			   		}
			   	}
		   }
		}
	
	 private class FavoritesItemClickListener implements ListView.OnItemClickListener {
			@Override
	        public void onItemClick(AdapterView parent, View view, int position, long id) {
				
					selectItem(position);
					zLayout.invalidate();
	         
	        }
	}
	 
	/**
	 * Toggles the favorites panel with its cover. Opening it first closes the search panel and
	 * hides the zoom seekbar, so only one of them shows at a time.
	 */
	private void favoritesClick() {
		if (favoritesLayout.getVisibility() == View.VISIBLE) {
			favoritesLayout.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
		}  else {
	        
			if (search_toolbars.getVisibility() == View.VISIBLE) {
				searchClick();
	        }
			
			if (scaleSeekbar!=null) {
				 if (scaleSeekbar.getVisibility()==View.VISIBLE) {
					 scaleSeekbar.setVisibility(View.INVISIBLE);
				 }
	         }

			 favoritesLayout.setVisibility(View.VISIBLE);
			 coverView.setVisibility(View.VISIBLE);
	        
	        
	     }
		
	}
	
	/**
	 * Toggles the zoom seekbar, but will not show it while the search or favorites panel is open.
	 * It does nothing before setup has found the seekbar.
	 */
	private void zoomClick(){
		if (scaleSeekbar!=null) {
			if (scaleSeekbar.getVisibility()==View.INVISIBLE) {
				if (search_toolbars.getVisibility() == View.VISIBLE) {
					return;
		        }
				
				if (favoritesLayout.getVisibility() == View.VISIBLE) {
					return;
		        }     
				
				scaleSeekbar.setVisibility(View.VISIBLE);
			} else {
				 scaleSeekbar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Opens or closes the search panel. Either way it resets the chord position, unchecks the
	 * favorites list, and marks strings whose tuning delta is 99 or more as muted for playback.
	 * Opening also re-reads capo and tuning from settings and applies any change. It dims the
	 * neck, shows root tabs, clears every search stage and removes the drawn chord. Closing clears
	 * the chord as well and restores full opacity.
	 */
	private void searchClick() {
		playEmptyStrings=true;
		mChordPosition=1;
		mFavoritesList.clearChoices();
		((SimpleAdapter)mFavoritesList.getAdapter()).notifyDataSetChanged();
		
		if (mChord!=null) {
			mChord.found=false;
		}
		
		if (soundEnable) {
		  if (mDeltasCurrent.get(0)>=99) {
			  eId=99;
		  }
		
		  if (mDeltasCurrent.get(1)>=99) {
			  aId=99;
		  }
		
		  if (mDeltasCurrent.get(2)>=99) {
			  dId=99;
		  }
		
		  if (mDeltasCurrent.get(3)>=99) {
			  gId=99;
		  }
		
		  if (mDeltasCurrent.get(4)>=99) {
			  bId=99;
		  }
		  
		  if (mDeltasCurrent.get(5)>=99) {
			  e2Id=99;
		  }
		}
		
		if (search_toolbars.getVisibility() == View.GONE) {
			bottomToolBar.setVisibility(View.GONE);
			favoritesLayout.setVisibility(View.GONE);
			search_toolbars.setVisibility(View.VISIBLE);

			if (scaleSeekbar!=null) {
				 if (scaleSeekbar.getVisibility()==View.VISIBLE) {
					 scaleSeekbar.setVisibility(View.INVISIBLE);
				 }
	         }

			// Capo and tuning may have been changed in settings since the last check, so they are
			// compared with the saved values and reapplied to the capo view and `Chords` only on
			// change.
			int checkCapo = settings.getInt("saved_capopos", capoPos);
			if (checkCapo!=capoPos) {
				capoPos=checkCapo;
				AddCapo(capoPos * 10);
				mChords.SetDeltas(mDeltasCurrent,capoPos);
			}
			
			String checkTunings = settings.getString("saved_current_tuning", "0,0,0,0,0,0");
			checkTunings=checkTunings.replaceAll("\\s","");
			checkTunings=checkTunings.replace("[", "").replace("]", "");
			if (!mCurrentTuning.equals(checkTunings)) {
				mCurrentTuning=checkTunings;
				
				String[] strings=mCurrentTuning.split("\\,");
				MakeToast(getString(R.string.current_tuning) + TunesToNotes(strings));
		        
		        mDeltasCurrent.clear();
		        for (int i=0;i<strings.length;i++) {
		 		   mDeltasCurrent.add(Integer.parseInt(strings[i].trim()));
		 		}
		        
		        mChords.SetDeltas(mDeltasCurrent,capoPos);
			}
			   coverView.setVisibility(View.VISIBLE);
			   // The cover is fully transparent here: it only catches taps to close search, while
			   // the neck is dimmed through `zLayout` instead.
			   coverView.setAlpha(0.0f);
			   zLayout.setAlpha(0.5f);
			   mSlidingTabLayout.setViewPager(Titles);
			   mRootName="";
			   mSecName="";
			   mThirdName="";
			   bassText="";
			   bassPressed=false;
			   
			   chordText.setText("");
			   chordText.setTag("");
			   
		       for (int i=0;i<mDots.size();i++) {
		     		 mTuningLayout.removeView(mDots.get(i));
		        }
				
				mDots.clear();
				
				for (int i=0;i<mBarreImages.size();i++) {
		     		 mTuningLayout.removeView(mBarreImages.get(i));
		        }
				
				mBarreImages.clear();

				mVariationsText.setText("");
			    mVariationsBar.setProgress(0);
		} else {
			setOptionTitle(R.id.menu_search, getString(R.string.menu_search));
			search_toolbars.setVisibility(View.GONE);
			   coverView.setVisibility(View.GONE);
			   chordText.setText(R.string.chord);
			   chordText.setTag("");
			   mCurrentChordName="";
			   mRootName="";
			   mSecName="";
			   mThirdName="";
			   bassText="";
			   bassPressed=false;
			   
			   for (int i=0;i<mDots.size();i++) {
		     		 mTuningLayout.removeView(mDots.get(i));
		        }
				
				mDots.clear();
				
				for (int i=0;i<mBarreImages.size();i++) {
		     		 mTuningLayout.removeView(mBarreImages.get(i));
		        }
				
				mBarreImages.clear();

				mVariationsText.setText("");
			    mVariationsBar.setProgress(0);
			    zLayout.setAlpha(1.0f);
		}
	}
	
	/**
	 * Builds a touch region for one string as a quadrilateral one finger width tall around the
	 * line between its two end positions. Both ends are mirrored in left-handed mode, with the
	 * roles of the two arrays swapped. The shared `Path` is reset first, so each region holds its
	 * own string only.
	 */
	private void GenerateStringRegions(float[] pos1m, float[] pos1h, Path p,
			RectF r, final int startKey, final int endKey) {
		if (!isLeftHanded) {
		    pos1m[0]=mChords.GetPosition(startKey)[0];
		    pos1m[1]=mChords.GetPosition(startKey)[1];
		    pos1h[0]=mChords.GetPosition(endKey)[0];
		    pos1h[1]=mChords.GetPosition(endKey)[1];
		} else {
			pos1h[0] = (iWidth * 3)-mChords.GetPosition(startKey)[0];
		    pos1h[1] = mChords.GetPosition(startKey)[1];
		    pos1m[0] = (iWidth * 3)-mChords.GetPosition(endKey)[0];
		    pos1m[1] = mChords.GetPosition(endKey)[1];
		}

	    p.reset();
	    p.moveTo(pos1m[0], pos1m[1]-mFingWidth/2);
	    p.lineTo(pos1h[0],  pos1h[1]-mFingWidth/2);
	    p.lineTo(pos1h[0],  pos1h[1]+mFingWidth/2);
	    p.lineTo(pos1m[0], pos1m[1]+mFingWidth/2);
	    p.close();

	    p.computeBounds(r, true);
	    
	    
	    Region region = new Region();
	    // The clip region is the path's bounding box, so the resulting region is the path's fill
	    // restricted to those bounds.
	    region.setPath(p, new Region((int)r.left,  (int)r.top, (int)r.right, (int)r.bottom));
	    
	    mRegions.add(region);
	}

	/**
	 * Redraws the current chord's markers after a mode switch, using the same barre-or-dots rule
	 * as `DisplayChord`. It removes the dot views and the barre images, and leaves the
	 * extent and scroll unchanged.
	 */
	private void SwitchToNotes() {
		if (mChord==null) {
			return;
		}
		
		 for (int i=0;i<mDots.size();i++) {
     		 mTuningLayout.removeView(mDots.get(i));
        }
		mDots.clear();
		for (int i=0;i<mBarreImages.size();i++) {
     		 mTuningLayout.removeView(mBarreImages.get(i));
        }
		mBarreImages.clear();
        
		 AddDots(mChord.f0,fingImage0);
		 
		 SparseIntArray f1=mChord.f1;
		 if (f1.size()>1) {
			 AddBarreNew(f1,barreImage,"1");
		 } else {
		 	AddDots(f1,fingImage1);
		 }
		    
		 SparseIntArray f2=mChord.f2;
		 if (f2.size() > 1) {
		     AddBarreNew(f2, barreImage,"2");
		 } else {
		     AddDots(f2, fingImage2);
		 }
		    
		 SparseIntArray f3=mChord.f3;
		 if (f3.size() > 1) {
		     AddBarreNew(f3, barreImage,"3");
		 } else {
		 	 AddDots(f3, fingImage3);
		 }

		 SparseIntArray f4=mChord.f4;
		 if (f4.size() > 1) {
		 	AddBarreNew(f4, barreImage,"4");
		 } else {
		 	AddDots(f4, fingImage4);
		 }

		 AddDots(mChord.fm, fingImageM);
	}

	/**
	 * Shows the next variation of the current chord from `Chords` and redraws it like
	 * `DisplayChord`. The counter shows size minus the zero-based current index, so with five
	 * variations and current variation 2 it reads 4. It returns false without a chord name or when
	 * no variation is returned.
	 */
	private boolean DisplayVariation(String name,int position) {
	
		if (name==null) {
			return false;
		}
		
		if (mCurrentChordName=="") {
			return false;	
		}
		
		
		 for (int i=0;i<mDots.size();i++) {
     		 mTuningLayout.removeView(mDots.get(i));
        }
		
		mDots.clear();
		
		for (int i=0;i<mBarreImages.size();i++) {
     		 mTuningLayout.removeView(mBarreImages.get(i));
        }
		
		mBarreImages.clear();
		
		minX=999999;
	    maxX=0;
	    	
	    mChord=mChords.GetVariation();

		int curVar=mChords.GetCurrentVariation() - 1;
	    mVariationsText.setText(Integer.toString(mChords.GetVariationSize()-curVar));
	    mVariationsBar.setProgress(mChords.GetVariationSize()-curVar);
	    
	    if (mChord==null) {
	    	return false;
	    }
	    
	     AddDots(mChord.f0,fingImage0);
	    
	    SparseIntArray f1=mChord.f1;
	    if (f1.size() > 1) {
	    	AddBarreNew(f1,barreImage,"1");
	    } else {
	    AddDots(f1,fingImage1);
	    }
	    
	    SparseIntArray f2=mChord.f2;
	    if (f2.size() > 1) {
	    	AddBarreNew(f2,barreImage,"2");
	    } else {
	    	AddDots(f2,fingImage2);
	    }
	    
	    SparseIntArray f3=mChord.f3;
	    if (f3.size() > 1) {
	    	AddBarreNew(f3,barreImage,"3");
	    } else {
	    	 AddDots(f3,fingImage3);
	    }
	    
	    SparseIntArray f4=mChord.f4;
	    if (f4.size() > 1) {
	    	AddBarreNew(f4,barreImage,"4");
	    } else {
	    	AddDots(f4,fingImage4);
	    }
	     AddDots(mChord.fm,fingImageM);   
		
	    if (!isLeftHanded) {
			float tMinX=minX*mScaleFactor + maxX*mScaleFactor;
			float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
			
			if (Math.abs(tMinX)<mScreenWidth) {
				scrollView.smoothScrollTo(0,0);
			} else {
				scrollView.smoothScrollTo((int)translationX,0);
			}
	    } else {
	    	float tMinX=((iWidth * 3)-minX)*mScaleFactor + ((iWidth * 3)-maxX)*mScaleFactor;
			float translationX = Math.abs(mScreenWidth/2f-tMinX/2);
			
			if (Math.abs(tMinX)<mScreenWidth) {
				scrollView.smoothScrollTo(0,0);
			} else {
				scrollView.smoothScrollTo((int)translationX,0);
			}
	    }
	    
	    zLayout.invalidate();
	    
	    return true;
	  }
	
	 @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		 
		LinearLayout portrait = (LinearLayout) rootView.findViewById(R.id.searchayout);//only in portrait
		 if (portrait==null) {
			 mMenu=menu;
			 inflater.inflate(R.menu.menu, menu);  
		 } 

		 super.onCreateOptionsMenu(menu, inflater);   
	}  
	 
	 @Override  
	 public boolean onOptionsItemSelected(MenuItem item) {  
		 
		 switch (item.getItemId()) {
		
		case R.id.menu_search:
			searchClick();	
			break;
		case R.id.menu_favorites:
			favoritesClick();
			break;
		case R.id.menu_zoom:
			zoomClick();
			break;
		case R.id.menu_notes:
			// Same three-mode cycle as the notes button in `onCreateView`. Here the menu item's
			// title names the next mode.
			if(mCurrentChordName==null) {
    			break;
    		}
			if (showFingers) {
				showFingers=false;
				item.setTitle(R.string.showtones);
				showNotes=true;
				SwitchToNotes();
				zLayout.invalidate();
			} else if (showNotes) {
				item.setTitle(R.string.showfingers);
				showNotes=false;
				showTones=true;
				SwitchToNotes();
				zLayout.invalidate();
			} else if (showTones) {
				item.setTitle(R.string.shownotes);
				showTones=false;
				showFingers=true;
				SwitchToNotes();
				zLayout.invalidate();
			} 
			break;
		case android.R.id.home:
			if (IsInSubMenu) {
				mSlidingTabLayout.setViewPager(Titles);
	    	   	IsInSubMenu=false;
	    	}
			break;
		}
		 return super.onOptionsItemSelected(item);   
	 }
	 
	 
	 @Override  
	  public void onResume() {
		 super.onResume();
		    
		 rootView.requestFocus();

	 }
	 
	 /**
	  * Closes the search panel and clears its stages, or else closes the favorites panel. It
	  * returns false when a panel was closed, and true only when neither panel was open.
	  */
	 public boolean onBackPressedz() {
		 
		 if (search_toolbars.getVisibility() == View.VISIBLE) {//search open
			   mCurrentChordName="";
			   bottomToolBar.setVisibility(View.GONE);
			   search_toolbars.setVisibility(View.GONE);
			   coverView.setVisibility(View.GONE);
			   mRootName="";
			   mSecName="";
			   mThirdName="";
			   chordText.setText(R.string.chord);
			   chordText.setTag("");
			   mVariationsText.setText("");
			   bassText="";
			   mVariationsBar.setProgress(0);
			   zLayout.setAlpha(1.0f);
			   return false;
	        } else if (favoritesLayout.getVisibility() == View.VISIBLE) {//favorites open
	        	favoritesLayout.setVisibility(View.GONE);
	        	coverView.setVisibility(View.GONE);
	        	return false;
	        }
		   
	       return true;
	}
	 
	 /**
	  * Returns a horizontally mirrored copy of the bitmap, scaling x by -1 with filtering.
	  */
	 public static Bitmap flip(Bitmap src) {
			Matrix m = new Matrix();
			m.preScale(-1, 1);
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		}
	 
	 /**
	  * Saves the displayed chord as a favorite. Without premium the limit is five entries, and
	  * with it twenty. A root and a found chord are required. The entry string has the same fields
	  * `selectItem` parses, and an exact duplicate is not added. New entries go to the top and are
	  * checked, then the whole list is written back to preferences with fresh order prefixes.
	  */
	 private void AddToAdapter() {
		 	if (!mActivity.mIsPremium) {
				if (mFavoritesTitles.size() > 4) {
					MakeToast(getString(R.string.max_fav_warning));
					return;
				}
			}
		 
		 	if (mFavoritesTitles.size()>19) {
		 		MakeToast(getString(R.string.max_favorites));
		 		return;
		 	}
		 	
		 	if (mRootName=="") {
		 		return;
		 	}
		 	
		 	String mCurrentSig=bassText;
		 	
		 	if (mCurrentSig=="") {
				mCurrentSig="x";
			}
		 	
		 	String mFavCapo=Integer.toString(capoPos);
		 	String mFavCurrent=Integer.toString(mChords.GetCurrentVariation() - 1);
		 	if (mChord==null) {
		 		return;
		 	}
			String mFavNotes="";
		 	
			// Builds the notes field from string keys in ascending order. Key 1 assigns rather
			// than appends, which resets the text for each entry. Each value is the chord note
			// offset plus the string's base, capo and tuning delta, and 99 becomes 0. String 6
			// adds no trailing comma.
			for (int i=0;i<mChord.notes.size();i++) {
				int key=mChord.notes.keyAt(i);
				int note=mChord.notes.get(key);
				
				switch (key) {
				case 1:
					if (note==99) {
						mFavNotes="0,";
					} else {
	    				note+=40;
						mFavNotes=Integer.toString(note + capoPos + mDeltasCurrent.get(0))+",";
					}
					break;
				case 2:
					if (note==99) {
						mFavNotes+="0,";
					} else {
	    				note+=45;
						mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(1))+",";
					}
					break;
				case 3:
					if (note==99) {
						mFavNotes+="0,";
					} else {
	    				note+=50;
						mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(2))+",";
					}
					break;
				case 4:
					if (note==99) {
						mFavNotes+="0,";
					} else {
	    				note+=55;
						mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(3))+",";
					}
					break;
				case 5:
					if (note==99) {
						mFavNotes+="0,";
					} else {
	    				note+=59;
						mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(4))+",";
					}
					break;
				case 6:
					if (note==99) {
						mFavNotes+="0";
					} else {
	    				note+=64;
						mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(5));
					}
					break;
				}
			}
			
			String title=(String) chordText.getTag();
			
			String favChord= title + " " + Integer.toString(mChord.position) + " " + mCurrentSig + " " + mFavCapo + " " + mFavCurrent + " "+mCurrentTuning+ " "+mFavNotes;

			if(!mFavorites.contains(favChord)) {
				mFavorites.add(0,favChord);
				
				String favTuning=TunesToNotes(mCurrentTuning.replace("[", "").replace("]", "").split("\\,"));
				
				Map<String, String> temp = new HashMap<String, String>(2);
				if (mCurrentSig.equals("x")) {
					temp.put("title",title);
				} else {
					temp.put("title",title+mCurrentSig);
				}
				temp.put("date",  " " + getString(R.string.position)+": "+Integer.toString(mChord.position-1) + " " +getString(R.string.menu_capo) + ": " + mFavCapo + " "+getString(R.string.variation)+": "+mFavCurrent + "\n  "+getString(R.string.tuning)+": "+favTuning);
				
           		mFavoritesTitles.add(0,temp);
				((SimpleAdapter)mFavoritesList.getAdapter()).notifyDataSetChanged();
				
				mFavoritesList.setItemChecked(0, true);
		 		
		 		mFavoritesSet.clear();
		 		for (int i=0;i<mFavorites.size();i++) {
		 			// Prefix 100 plus the index keeps every prefix three digits, since there are
		 			// at most twenty entries. The lexicographic sort at load time therefore
		 			// restores this order, and `substring(3)` strips it off.
		 			mFavoritesSet.add(Integer.toString(i+100)+mFavorites.get(i));
		 		}
				
		 		SharedPreferences.Editor editor = settings.edit();
				editor.putStringSet("saved_favorite_chords", mFavoritesSet);
				editor.apply();	
			}

	} 
	
	/**
	 * Deletes the checked favorite from both the data list and the display list. If the last row
	 * was removed, the new last row becomes checked. It then rewrites the stored set with
	 * renumbered prefixes. Nothing happens when no row is checked.
	 */
	private void RemoveFromAdapter() {
		int pos=mFavoritesList.getCheckedItemPosition();
		  if (pos<0) {
		  	return;
		  }
		  
		  mFavorites.remove(pos);
		  mFavoritesTitles.remove(pos);
		  
		  if (pos==mFavoritesTitles.size()) {
			  mFavoritesList.setItemChecked(mFavoritesTitles.size()-1, true);
		  }
		
		  ((SimpleAdapter) mFavoritesList.getAdapter()).notifyDataSetChanged();
		  
		  mFavoritesList.requestLayout();
		   
		  mFavoritesSet.clear();
		  for (int i=0;i<mFavorites.size();i++) {
			  mFavoritesSet.add(Integer.toString(i+100)+mFavorites.get(i));
		  }
				
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putStringSet("saved_favorite_chords", mFavoritesSet);
		  editor.apply();	
	}
	  
	/**
	 * Loads a favorite by replaying a search. It parses the stored fields and applies the capo and
	 * tuning if they differ. It sets the root and bass, puts the name into `chordText`, and calls
	 * `ClickSearchDone`. A saved variation above 0 is then restored through `DisplayVariation`.
	 */
	private void selectItem(final int position) {
		
		mFavoritesList.setItemChecked(position, true);
		
		String favChord=mFavorites.get(position);
		String[] _data=favChord.split("\\ ");
		String mChordName=_data[0];
		mChordPosition=Integer.parseInt(_data[1]);
		String mCurrentSig =_data[2];
		int favCapo=Integer.parseInt(_data[3]);
		if (mCurrentSig.equals("x")) {
			mCurrentSig="";
		}
		
		if (favCapo!=capoPos) {
			capoPos=favCapo;
			AddCapo(capoPos * 10);
			mChords.SetDeltas(mDeltasCurrent,capoPos);
		}
		
		String checkTunings = _data[5].replace("[", "").replace("]", "");
		
		if (!mCurrentTuning.equals(checkTunings)) {
			mCurrentTuning=checkTunings;
			String[] strings=mCurrentTuning.split("\\,");
			MakeToast(getString(R.string.current_tuning) + TunesToNotes(strings));
	        
	        mDeltasCurrent.clear();
	        for (int i=0;i<strings.length;i++) {
	 		   mDeltasCurrent.add(Integer.parseInt(strings[i].trim()));
	 		}
	        
	        mChords.SetDeltas(mDeltasCurrent,capoPos);
		}
		
		int favVariation=Integer.parseInt(_data[4]);
		
		String mRootNamez=mChordName;
		
		// Recovers the root from the stored name: the first two characters when the second is '#'
		// or 'b', otherwise the first. For example, "Bbm7" gives "Bb", "C#m" gives "C#" and "Dm"
		// gives "D".
		if (mChordName.length()>1) {
			mRootNamez=mChordName.substring(0, 2);
			int find=mRootNamez.indexOf("#");
	    	int findB=mRootNamez.indexOf("b");
	    	
	    	if (find>0 || findB>0) {
	    		
	    		if (find>0) {
	    			mRootNamez=mChordName.substring(0, find+1);
	    		} else if (findB>0) {
	    			mRootNamez=mChordName.substring(0, findB+1);
	    		}
	    	} else {
	    		mRootNamez=mChordName.substring(0, 1);
		    }
		}
		
		mRootName=mRootNamez;
		bassText=mCurrentSig;
		
		chordText.setText(Html.fromHtml(mChordName+mCurrentSig));
		chordText.setTag(mChordName);
		ClickSearchDone(chordText);
	    
		if (favVariation>0) {
			mChords.SetCurrentVariation(favVariation);
			DisplayVariation(mChordName,mChordPosition);
			
		}
		
		coverView.setVisibility(View.VISIBLE);
	} 
	
	/**
	 * Same replay as `selectItem`, for the string saved in instance state. It does not touch the
	 * favorites list or the cover view.
	 */
	private void RestoreChord(String chord) {
		String[] _data=chord.split("\\ ");
		String mChordName=_data[0];
		mChordPosition=Integer.parseInt(_data[1]);
		String mCurrentSig =_data[2];
		int favCapo=Integer.parseInt(_data[3]);
		if (mCurrentSig.equals("x")) {
			mCurrentSig="";
		}
		
		if (favCapo!=capoPos) {
			capoPos=favCapo;
			AddCapo(capoPos * 10);
			mChords.SetDeltas(mDeltasCurrent,capoPos);
		}
		
		String checkTunings = _data[5].replace("[", "").replace("]", "");
		
		if (!mCurrentTuning.equals(checkTunings)) {
			mCurrentTuning=checkTunings;
			String[] strings=mCurrentTuning.split("\\,");
			MakeToast(getString(R.string.current_tuning) + TunesToNotes(strings));
	        
	        mDeltasCurrent.clear();
	        for (int i=0;i<strings.length;i++) {
	 		   mDeltasCurrent.add(Integer.parseInt(strings[i].trim()));
	 		}
	        
	        mChords.SetDeltas(mDeltasCurrent,capoPos);
		}
		
		int favVariation=Integer.parseInt(_data[4]);
		
		
		String mRootNamez=mChordName;
		
		if (mChordName.length()>1) {
			mRootNamez=mChordName.substring(0, 2);
			int find=mRootNamez.indexOf("#");
	    	int findB=mRootNamez.indexOf("b");
	    	
	    	if (find>0 || findB>0) {
	    		
	    		if (find>0) {
	    			mRootNamez=mChordName.substring(0, find+1);
	    		} else if (findB>0) {
	    			mRootNamez=mChordName.substring(0, findB+1);
	    		}
	    	} else {
	    		mRootNamez=mChordName.substring(0, 1);
		    }
		}
		
		mRootName=mRootNamez;
		bassText=mCurrentSig;
		
		chordText.setText(Html.fromHtml(mChordName+mCurrentSig));
		chordText.setTag(mChordName);
		
		ClickSearchDone(chordText);
	    
		if (favVariation>0) {
			mChords.SetCurrentVariation(favVariation);
			DisplayVariation(mChordName,mChordPosition);
		}
	}

	
	/**
	 * Converts six tuning deltas to note names, with "X" for a delta of 99 or more. Each lookup
	 * key is the delta times ten plus the string number. A key below 1 is raised by 120, which is
	 * twelve frets in key units. For example, delta -2 on string 1 gives -19, which becomes 101.
	 */
	private String TunesToNotes(String[] strings) {
		
		int idz=Integer.parseInt(strings[0].trim());
		idz=idz*10;
		
		idz+=1;
		
		if (idz<1) {
			idz+=120;
		}
		
		String ez;
		
		if (Integer.parseInt(strings[0].trim())>=99) {
			ez="X";
		} else {
			ez=mNotes.getNote(idz);
		}
		
		
		idz=Integer.parseInt(strings[1].trim());
		idz=idz*10;
		
		idz+=2;
		
		if (idz<1) {
			idz+=120;
		}
		
		String az;
		if (Integer.parseInt(strings[1].trim())>=99) {
			az="X";
		} else {
			az=mNotes.getNote(idz);
		}
		
		idz=Integer.parseInt(strings[2].trim());
		idz=idz*10;
		
		idz+=3;
		
		if (idz<1) {
			idz+=120;
		}
		
		 
		
		String dz;
		if (Integer.parseInt(strings[2].trim())>=99) {
			dz="X";
		} else {
			dz=mNotes.getNote(idz);
		}
		
		idz=Integer.parseInt(strings[3].trim());
		idz=idz*10;
		
		idz+=4;
		
		if (idz<1) {
			idz+=120;
		}
		
		 
		
		String gz;
		if (Integer.parseInt(strings[3].trim())>=99) {
			gz="X";
		} else {
			gz=mNotes.getNote(idz);
		}
		
		idz=Integer.parseInt(strings[4].trim());
		idz=idz*10;
		
		idz+=5;
		
		if (idz<1) {
			idz+=120;
		}
		
		 
		
		String bz;
		if (Integer.parseInt(strings[4].trim())>=99) {
			bz="X";
		} else {
			bz=mNotes.getNote(idz);
		}
		
		idz=Integer.parseInt(strings[5].trim());
		idz=idz*10;
		
		idz+=6;
		
		if (idz<1) {
			idz+=120;
		}
		
		 
		
		String e2z;
		if (Integer.parseInt(strings[5].trim())>=99) {
			e2z="X";
		} else {
			e2z=mNotes.getNote(idz);
		}
		
		return ez + " "+az + " "+dz + " "+gz + " "+bz + " "+e2z+" ";
		
		
	}

	/**
	 * Cancels any previous toast so that messages replace each other instead of queueing. It
	 * builds a short toast with a translucent background and white text, and skips it entirely
	 * while the activity is finishing. When the toast has no view, nothing is shown.
	 */
	private void MakeToast(String text) {
	    if (toast != null) {
			toast.cancel();
	    }
	    if (!getActivity().isFinishing()) {
	    	toast = Toast.makeText(getActivity(), text,
					Toast.LENGTH_SHORT);
		    View toastView = toast.getView();
		    if (toastView != null) {
				toastView.setBackgroundResource(R.color.blacktrans);
				TextView text2 = (TextView) toastView.findViewById(android.R.id.message);
				text2.setTextColor(Color.WHITE);
			}
			toast.show();
	     }
	}

	
	/**
	 * Fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_PLANET_NUMBER = "planet_number";

	/**
	 * Drops references to the lookup data, lists and regions, clearing lists first. Later calls
	 * that use them would fail, so this must run only when the fragment is finished.
	 */
	public void Destroy() {
		if (mChords!=null) {
			mChords=null;
		}
		
		if (mFavoritesTitles!=null) {
			mFavoritesTitles.clear();
			mFavoritesTitles=null;
		}
		
		if (mRegions!=null) {
			mRegions.clear();
			mRegions=null;
		}
		
		if (mNotes!=null) {
			mNotes=null;
		}
		
		if (mDeltasCurrent!=null) {
			mDeltasCurrent.clear();
			mDeltasCurrent=null;
		}
		
		if (mDots!=null) {
		   mDots.clear();
		   mDots=null;
		}
		
		if (mBarreImages!=null) {
			mBarreImages.clear();
			mBarreImages=null;
		}
		
		if (mFrets!=null) {
			mFrets.clear();
			mFrets=null;
		}
		
		if (mFrets!=null) {
			mVariationsBar=null;
		}
	}
	
	/**
	 * Draws a mute marker at fret 0, shifted by the capo, for each string whose tuning delta was
	 * 99. The marker is black only on guitar 0 without a capo, and white otherwise.
	 */
	private void AddMutedStrings() {
		for (int u=0;u<mutedStrings.size();u++) {
			int key=mutedStrings.keyAt(u);
			int value=mutedStrings.get(key);
			float[] pos=mChords.GetPosition(value+capoPos*10);
			
			TextView temp;
			
			if (selectedGuitar==0 && capoPos==0) {
				temp=AddMute(fingImageM,Color.BLACK);
	    	} else {
	    		temp=AddMute(fingImageM,Color.WHITE);
	    	}
			
			if (isLeftHanded) {
				temp.setX(iWidth * 3 - pos[0] - mFingWidth / 2);
			} else {
				temp.setX(pos[0] - mFingWidth / 2);
			}

			temp.setY(guitarImageY+pos[1] - mFingWidth / 2);
			
			}
		}
	
	/**
	 * Does nothing when the options menu was not inflated, as in portrait.
	 */
	private void setOptionTitle(int id, String title) {
		if (mMenu!=null) {
			mMenu.findItem(id).setTitle(title);
		}
	}
	
	/**
	 * Applies the theme color to the favorites panel and its list.
	 */
	private void ChangeColor(int color) {
		LinearLayout fav= (LinearLayout) rootView.findViewById(R.id.favorites_layout);
		fav.setBackgroundColor(color);
		
		ListView favList= (ListView) rootView.findViewById(R.id.favorites_list);
		favList.setBackgroundColor(color);
		
		ImageButton doneBut=(ImageButton) rootView.findViewById(R.id.done_button);
		ImageButton backBut=(ImageButton) rootView.findViewById(R.id.back_button);
		TextView basBut=(TextView) rootView.findViewById(R.id.bass_button);
		

	}

	/**
	 * Serializes the displayed chord in the favorites format: name, position, bass suffix ("x"
	 * when none), capo, variation, tuning and notes. `RestoreChord` parses it. It returns an empty
	 * string when no chord is displayed, which makes restore skip replaying.
	 */
	private String SaveCurrentChord() {
		String mCurrentSig=bassText;
		if (mCurrentSig=="") {
			mCurrentSig="x";
		}
		
		String mFavCapo=Integer.toString(capoPos);
	 	String mFavCurrent=Integer.toString(mChords.GetCurrentVariation() - 1);
	 	if (mChord==null) {
	 		return "";
	 	}
		String mFavNotes="";
	 	
		for (int i=0;i<mChord.notes.size();i++) {
			int key=mChord.notes.keyAt(i);
			int note=mChord.notes.get(key);
			
			
			switch (key) {
			case 1:
				if (note==99) {
					mFavNotes="0,";
				} else {
    				note+=40;
					mFavNotes=Integer.toString(note + capoPos + mDeltasCurrent.get(0))+",";
				}
				break;
			case 2:
				if (note==99) {
					mFavNotes+="0,";
				} else {
    				note+=45;
					mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(1))+",";
				}
				break;
			case 3:
				if (note==99) {
					mFavNotes+="0,";
				} else {
    				note+=50;
					mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(2))+",";
				}
				break;
			case 4:
				if (note==99) {
					mFavNotes+="0,";
				} else {
    				note+=55;
					mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(3))+",";
				}
				break;
			case 5:
				if (note==99) {
					mFavNotes+="0,";
				} else {
    				note+=59;
					mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(4))+",";
				}
				break;
			case 6:
				if (note==99) {
					mFavNotes+="0";
				} else {
    				note+=64;
					mFavNotes+=Integer.toString(note+ capoPos + mDeltasCurrent.get(5));
				}
				break;
			}
		}
		
		String title=(String) chordText.getTag();
		
		return title + " " + Integer.toString(mChord.position) + " " + mCurrentSig + " " + mFavCapo + " " + mFavCurrent + " "+mCurrentTuning+ " "+mFavNotes;
	}
	
	/**
	 * Tints a marker background with the theme color according to its drawable type. An inset
	 * drawable is treated as wrapping a gradient, and is recolored only on KitKat and later.
	 */
	private void ChangeShapeColor(View view) {
		Drawable mDrawable=view.getBackground();
		if (mDrawable instanceof ShapeDrawable) {
		((ShapeDrawable)mDrawable).getPaint().setColor(themeColor);

		} else if (mDrawable instanceof GradientDrawable) {
			((GradientDrawable)mDrawable).setColor(themeColor);

		} else if (mDrawable instanceof ColorDrawable) {
			((ColorDrawable)mDrawable).setColor(themeColor);

		} else if (mDrawable instanceof InsetDrawable) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				((GradientDrawable) ((InsetDrawable) view.getBackground()).getDrawable()).setColor(themeColor);
			}

		}
	}
	
	@SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getResources().getDrawable(id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
	
	/**
	 * Maps a semitone interval to a chord degree label. For example, 3 gives "b3", 7 gives "5" and
	 * 14 gives "9". Both 0 and 12 give "R", 150 gives "B", and any other value gives an empty
	 * label.
	 */
	private String IntervalsToTones(int i) {
	      String toneVal="";
	      switch (i) {
	         case 0:
	         case 12:
	         	toneVal="R";
	           		break;

	         case 1:
	         	toneVal="b2";
	            	break;

	         case 2:
	         	toneVal="2";
	            	 break;

	         case 3:
	         	toneVal="b3";
		            break;

	         case 4:
	         	toneVal="3";
		            break;

	         case 5:
	         	toneVal="4";
		            break;

	         case 6:
	         	toneVal="b5";
		            break;

	         case 7:
	         	toneVal="5";
		            break;

	         case 8:
	            	toneVal="#5";
		            break;

	            case 9:
	            	toneVal="6";
		            break;

	            case 10:
	            	toneVal="b7";
		            break;

	            case 11:
	            	toneVal="7";
		            break;

	            case 13:
	            	toneVal="b9";
		            break;

	            case 14:
	            	toneVal="9";
		            break;

	            case 15:
	            	toneVal="#9";
		           break;


	            case 17:
	            	toneVal="11";
		           break;

	            case 18:
	            	toneVal="#11";
		           break;

	            case 21:
	            	toneVal="13";
		           break;

	            case 150:
	            	toneVal="B";
		           break;
	      }

	      return toneVal;
	   }
	

}

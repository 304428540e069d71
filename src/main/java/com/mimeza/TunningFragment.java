/*
 * Shows a three-panel guitar neck on which the user retunes six strings, mutes them, sets a capo,
 * plays notes by touching strings, and keeps a list of saved tunings. onCreateView reads
 * preferences, builds the tuning lists and listeners, then posts onWindowFocusChanged, which
 * measures the views, scales the Chords coordinates, builds touch regions, fret markers, string
 * dots and the capo. Touches are mapped into image coordinates and matched against the regions;
 * Press* methods select a string and Click* methods sound it through MainActivity.playNote.
 * mString1..6 hold the per-string state. mTunings and mTuningsTitles are parallel lists offset by
 * one, and every change is written back to SharedPreferences.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fragment that owns all views, touch handling and tuning persistence for the tuner screen. Most
 * methods read mString1..6, so they depend on DisplayTunes having run inside onWindowFocusChanged
 * first.
 */
public class TunningFragment extends Fragment {

    public static final String ARG_PLANET_NUMBER = "planet_number";
    private static final String TAG = "MyActivity";
    /**
     * Note names indexed 0..11 starting at A, so a string's open note plus its delta, wrapped into
     * 0..11, indexes this array directly; E is 7, D is 5, G is 10 and B is 2.
     */
    private static final CharSequence[] NOTE_NAMES = { "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#" };

    static final String KEY_ID = "id";
    static final String KEY_TAG = "position";
    static final String KEY_X = "x";
    static final String KEY_Y = "y";

    /**
     * Width in pixels of the template finger view, read once it has been laid out; it sets the
     * size of every marker and the thickness of every touch region, and a positive value marks
     * layout as done.
     */
    private float mFingWidth;
    /**
     * Scratch set rebuilt before each save, holding every saved tuning except the current one, as
     * List.toString strings.
     */
    private Set<String> mTunningSet;
    /**
     * Row titles shown in the presets list: index 0 is the fixed default, index 1 the current
     * tuning, and later rows are saved tunings.
     */
    private List<String> mTuningsTitles = new ArrayList<String>();
    private ListView mTuningsList;

    protected Chords mChords;
    private float mScreenWidth, mScreenHeight;

    /**
     * One touch region per string, in string order 1..6, in unscaled image coordinates.
     */
    private List<Region> mRegions;
    protected AutoCompleteTextView chordSearch;
    private TextView mTuneView;
    protected TextView fingImage0, fingImage1, fingImage2, fingImage3, fingImage4, fingImageM;
    private ImageView capoView, mGuitarImage;
    private ZoomableRelativeLayout zLayout;
    private RelativeLayout mainLayout = null;
    private RelativeLayout fLayout = null;
    private ZoomableRelativeLayout mTuningLayout = null;
    /**
     * Measured size of one guitar image panel; the full neck is three panels wide, which is why
     * mirrored x values use iWidth * 3.
     */
    private float iWidth, iHeight;

    /**
     * Zoom applied to both zoomable layouts; touch coordinates are divided by it to get back to
     * image coordinates.
     */
    private float mScaleFactor = 1;

    /**
     * Per-string "already sounding" flags, so a finger resting on or sliding within the same
     * string plays its note once, not on every move event.
     */
    private boolean playing1 = false;
    private boolean playing2 = false;
    private boolean playing3 = false;
    private boolean playing4 = false;
    private boolean playing5 = false;
    private boolean playing6 = false;
    private boolean soundEnable = true;

    private boolean isLoadSoundCalled = false;
    private int loadedSoundCount = 0;
    private int mutedStringsCount = 0;

    private int selectedGuitar = 0;
    /**
     * Capo fret, 0 for none; it is added to every note number as semitones and also picks the fret
     * block in the Chords position table.
     */
    private int capoPos = 0;

    private View rootView;
    private View coverView;
    protected CustomHorizontalScrollView scrollView;
    private List<TextView> mDots = null;

    /**
     * Sound setting forwarded unchanged as the second argument to playNote; the value comes from
     * the activity in onCreateView.
     */
    private int selectedMidi = 24;
    private int eId = 0;
    private int aId = 1;
    private int dId = 2;
    private int gId = 3;
    private int bId = 4;
    private int e2Id = 5;

    /**
     * Sum of the frame layout's y and the first guitar image's y, used as the top of the neck when
     * mapping touches.
     */
    private float firstImageY; // Y position of first image for calculating positions later

    private MainActivity mActivity;
    private SharedPreferences settings;

    private Toast toast;
    private int themeColor = 0;
    private List<TextView> mFrets = null;

    /**
     * Volume copied from the activity in onCreateView; no method shown here reads it afterwards.
     */
    private float mSoundVolumez = 1;
    private boolean IsInSubMenu = false;
    private boolean isLeftHanded = false;

    /**
     * True while the capo mode is active; in that mode the next and previous buttons move the capo
     * instead of retuning a string.
     */
    private boolean IsCapoMenuOpen = false;

    /**
     * The string that the next, previous and mute controls act on; it is set by the Press* methods
     * and stays null until a string is first selected.
     */
    private Strings mCurrentString;
    private Strings mString1;
    private Strings mString2;
    private Strings mString3;
    private Strings mString4;
    private Strings mString5;
    private Strings mString6;

    private LinearLayout presets_layout;
    private LinearLayout search_toolbars;

    /**
     * Reused list for the current deltas; UpdateAdapter clears and refills this same object and
     * stores it at mTunings index 0.
     */
    private List<Integer> mDeltas;
    /**
     * Delta lists in string order. Index 0 is the current tuning and index i matches title i + 1,
     * because the default row has no entry here.
     */
    private List<List<Integer>> mTunings;
    private TextView muteText;

    /**
     * Per-string state. mTune is the open note's NOTE_NAMES index, mDelta is the semitone offset
     * from it, with 99 used as the muted marker, and mString is the 1..6 number used to pick the
     * base note when playing.
     */
    private class Strings {
        public int mDelta = 0;
        public TextView mView;
        public int mTune;
        public int mString = 0;
        public boolean IsMuted = false;

        public Strings(TextView view, int tune) {
            this.mView = view;
            this.mTune = tune;
        }
    }

    private TextView capoText;

    /**
     * Removes a layout listener using the old method name below API 16, where
     * removeOnGlobalLayoutListener does not exist.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if(Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    } // --

    /**
     * Applies the tapped preset, then redraws the neck so the dot labels update.
     */
    private class TuningsItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
            zLayout.invalidate();
        }
    } // --

    /**
     * Does the one-time geometry setup. It is called from the runnable posted in onCreateView
     * rather than by the system, and returns early until the finger view has a width, so it only
     * does its work once.
     */
    public void onWindowFocusChanged (boolean hasFocus) {
        if (mFingWidth > 0) {
            return;
        }

        // A zero width means layout has not happened yet; the method bails out and leaves
        // mFingWidth at 0, so a later call can retry.
        mFingWidth = fingImage0.getWidth(); // Get the size of visualizer text views we have
        if (mFingWidth == 0) {
            return;
        }

        mGuitarImage = (ImageView) rootView.findViewById(R.id.imageView1);
        iWidth = mGuitarImage.getWidth();
        iHeight = mGuitarImage.getHeight();

        // We assume that all three are the same sizes;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        // Get first image's global y position
        {
            float layY = fLayout.getY();
            float imaY = mGuitarImage.getY();
            // Absolute top of the neck within the scroll content, used by the touch mapping in
            // onCreateView.
            firstImageY = layY + imaY;
        }

        // Pivoting both zoomable layouts on their vertical centre is what the touch mapping's
        // (iHeight/2 - iHeight*scale/2) term assumes.
        zLayout.SetPivotY(zLayout.getHeight() / 2);
        mTuningLayout.SetPivotY(mTuningLayout.getHeight() / 2);

        // Chord values are calculated from 1451x720 size image
        float origValW = 1451;
        float origValH = 720;
        // Maps table coordinates to the measured panel size; for example a 1088-pixel-wide panel
        // gives xScale 1088 / 1451 = 0.75.
        float xScale = iWidth / origValW;
        float yScale = iHeight / origValH;

        if (mChords == null) {
            return;
        }
        // Chords must be scaled before any GetPosition or GetFret call below, or the regions and
        // markers would sit in 1451x720 units.
        mChords.SetValues(xScale, yScale, firstImageY);

        // Drops regions from any earlier run so the list does not grow past six entries.
        if (mRegions != null) {
            mRegions.clear();
            mRegions = null;
        }
        mRegions = new ArrayList<Region>();

        float[] tp = new float[2];
        float[] tp2 = new float[2];
        {
            Path rgnPath = new Path();
            RectF rgn = new RectF();

            // Generate 6 regions for touch
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 1, 181);
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 2, 182);
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 3, 183);
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 4, 184);
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 5, 185);
            GenerateStringRegions(tp, tp2, rgnPath, rgn, 6, 186);
        }

        // Scale needs iWidth and the screen size read above, so it runs only after they are set.
        Scale();
        if (isLeftHanded) { // TODO: This might be a little performance action since it's run on onWindowFocusChanged
            // In left-handed mode the mirrored neck starts at the right end, so the view is
            // scrolled right now and again after the next layout pass, when the content width is
            // final.
            scrollView.fullScroll(View.FOCUS_RIGHT);

            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                    removeOnGlobalLayoutListener(scrollView, this);
                }
            });
        }

        {
            // Removes markers from a previous run before adding new ones, so repeated calls do not
            // stack duplicates.
            if (mFrets != null) {
                for (int i = 0 ; i < mFrets.size(); i++)
                {
                    mainLayout.removeView(mFrets.get(i));
                }
                mFrets.clear();
            }

            int fret = 0;
            // Entry i of the frets collection is labelled with fret 3, 5, 7, 9, 12, 15 or 17 in
            // turn; an index past 6 keeps the previous value, because fret is declared outside the
            // loop.
            for (int i = 0; i < mChords.fretsDataCollection.size(); i++) {
                switch (i) {
                    case 0:
                        fret = 3;
                        break;
                    case 1:
                        fret = 5;
                        break;
                    case 2:
                        fret = 7;
                        break;
                    case 3:
                        fret = 9;
                        break;
                    case 4:
                        fret = 12;
                        break;
                    case 5:
                        fret = 15;
                        break;
                    case 6:
                        fret = 17;
                        break;
                }

                TextView m = AddFret(fingImageM, fret);
                float[] tmpPos = mChords.GetFret(fret);
                if (isLeftHanded) {
                    // Mirrors the x position across the three-panel neck, then centres the marker:
                    // with iWidth 1000 and a table x of 400, the left edge is 3000 - 400 - half
                    // the marker width.
                    m.setX((iWidth * 3) - tmpPos[0] - (mFingWidth / 2));
                }
                else {
                    m.setX(tmpPos[0] - (mFingWidth / 2));
                }
                m.setY(tmpPos[1] - (mFingWidth / 2));
                mFrets.add(m);
            }
        }

        // DisplayTunes replaces mString1..6 with fresh objects, so every mString access below must
        // come after it.
        DisplayTunes();
        // Capo and dots use index 10 * capoPos because the position table holds one block of ten
        // entries per fret, with the strings at offsets 1..6.
        AddCapo(10 * capoPos);
        MoveTunes(10 * capoPos);

        // Update text views as well
        String[] tuneModeArray = mTuningsList.getItemAtPosition(1).toString().split("\\ ");
        if (tuneModeArray[0].equals("X")) {
            // An "X" label marks a saved muted string; the fresh Strings objects start unmuted, so
            // the flag is restored here.
            mString1.IsMuted = true;
            this.mutedStringsCount++;
        }

        if (tuneModeArray[1].equals("X")) {
            mString2.IsMuted = true;
            this.mutedStringsCount++;
        }

        if (tuneModeArray[2].equals("X")) {
            mString3.IsMuted = true;
            this.mutedStringsCount++;
        }

        if (tuneModeArray[3].equals("X")) {
            mString4.IsMuted = true;
            this.mutedStringsCount++;
        }

        if (tuneModeArray[4].equals("X")) {
            mString5.IsMuted = true;
            this.mutedStringsCount++;
        }

        if (tuneModeArray[5].equals("X")) {
            mString6.IsMuted = true;
            this.mutedStringsCount++;
        }
        mString1.mView.setText(tuneModeArray[0]);
        mString2.mView.setText(tuneModeArray[1]);
        mString3.mView.setText(tuneModeArray[2]);
        mString4.mView.setText(tuneModeArray[3]);
        mString5.mView.setText(tuneModeArray[4]);
        mString6.mView.setText(tuneModeArray[5]);

        // Update string structures so that we can get playing strings' tunings properly
        mString1.mString = 1;
        mString2.mString = 2;
        mString3.mString = 3;
        mString4.mString = 4;
        mString5.mString = 5;
        mString6.mString = 6;

        // Restores the current deltas from mTunings index 0, so notes and later edits continue
        // from the saved tuning rather than from standard tuning.
        List<Integer> integerList = mTunings.get(0);
        mString1.mDelta = integerList.get(0);
        mString2.mDelta = integerList.get(1);
        mString3.mDelta = integerList.get(2);
        mString4.mDelta = integerList.get(3);
        mString5.mDelta = integerList.get(4);
        mString6.mDelta = integerList.get(5);

        // Otherwise ads stay at background.
        RelativeLayout adLayout = (RelativeLayout) mActivity.findViewById(R.id.adView);
        if (adLayout != null) {
            adLayout.bringToFront();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        int selectedString = 0;
        // The selected string is found by its label colour, since ChangeTextColor paints only the
        // selected label black; if none is black, 0 is saved.
        if (mString1.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 1;
        }
        else if (mString2.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 2;
        }
        else if (mString3.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 3;
        }
        else if (mString4.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 4;
        }
        else if (mString5.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 5;
        }
        else if (mString6.mView.getCurrentTextColor() == Color.BLACK)
        {
            selectedString = 6;
        }

        if (presets_layout.getVisibility() == View.VISIBLE) {
            savedState.putBoolean("presets_layout_tuning", true);

            int checkedPos = mTuningsList.getCheckedItemPosition();
            savedState.putInt("presets_checked_position_tuning", checkedPos);
        }

        savedState.putInt("selected_string_tuning", selectedString);
        savedState.putBoolean("capomenu_tuning", IsCapoMenuOpen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rotated
        if(savedInstanceState != null) {
            final int selectedString = savedInstanceState.getInt("selected_string_tuning", 0);
            IsCapoMenuOpen = savedInstanceState.getBoolean("capomenu_tuning", false);

            final boolean IsPresetsOpen = savedInstanceState.getBoolean("presets_layout_tuning", false);
            // The checked row defaults to 1, the current tuning, matching what the presets menu
            // checks when it opens.
            final int pos = savedInstanceState.getInt("presets_checked_position_tuning", 1);

            // Posted after the runnable queued in onCreateView, which builds mString1..6 through
            // onWindowFocusChanged, so the string views exist when this runs.
            rootView.post(new Runnable() {
                @Override
                public void run()
                {
                    // Reselecting a string also sets IsCapoMenuOpen to false, so this step is
                    // skipped when the capo mode was open, to keep that mode.
                    if (selectedString != 0 && !IsCapoMenuOpen) {
                        switch (selectedString) {
                            case 1:
                                mString1.mView.setTextColor(Color.BLACK);
                                PressE();
                                break;
                            case 2:
                                mString2.mView.setTextColor(Color.BLACK);
                                PressA();
                                break;
                            case 3:
                                mString3.mView.setTextColor(Color.BLACK);
                                PressD();
                                break;
                            case 4:
                                mString4.mView.setTextColor(Color.BLACK);
                                PressG();
                                break;
                            case 5:
                                mString5.mView.setTextColor(Color.BLACK);
                                PressB();
                                break;
                            case 6:
                                mString6.mView.setTextColor(Color.BLACK);
                                PressE2();
                                break;
                        }

                        zLayout.invalidate();
                    }

                    if (IsCapoMenuOpen) {
                        search_toolbars.setVisibility(View.VISIBLE);
                        mTuneView.setText(Integer.toString(capoPos));

                        // White labels show that no string is selected while the capo mode is
                        // open.
                        for (int i = 0; i < mDots.size(); i++) {
                            mDots.get(i).setTextColor(Color.WHITE);
                        }

                        capoText.setText(R.string.fret);
                        muteText.setVisibility(View.GONE);
                    }
                    else {
                        if (IsPresetsOpen) {
                            mTuningsList.setItemChecked(pos, true);

                            // Open presets screen
                            presets_layout.setVisibility(View.VISIBLE);
                            coverView.setVisibility(View.VISIBLE);
                            search_toolbars.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tunning_layout, container, false);
        // The argument is an index into the drawer titles array, used only to set the activity
        // title.
        int i = getArguments().getInt(ARG_PLANET_NUMBER);
        String title = getResources().getStringArray(R.array.drawer_array)[i];

        getActivity().setTitle(title);
        mActivity = (MainActivity)getActivity();

        settings = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The saved theme colour, falling back to the blue-grey resource, tints the presets panel,
        // the list and the fret markers.
        themeColor = settings.getInt("saved_color", ContextCompat.getColor(getActivity().getApplicationContext(), R.color.materialbluegrey));

        mSoundVolumez = mActivity.mSoundVolume;
        soundEnable = mActivity.soundEnable;
        selectedMidi = mActivity.selectedMidi;
        isLeftHanded = mActivity.isLeftHanded;
        // The saved capo fret is restored before the geometry pass, so AddCapo places it on the
        // first layout.
        capoPos = settings.getInt("saved_capopos", capoPos);

        mFrets = new ArrayList<TextView>();
        mDeltas = new ArrayList<Integer>();
        mTunings = new ArrayList<List<Integer>>();
        mTunningSet = new HashSet<String>();

        zLayout = (ZoomableRelativeLayout) rootView.findViewById(R.id.mZLayout);
        fLayout = (RelativeLayout) rootView.findViewById(R.id.mFLayout);

        LinearLayout nexl = (LinearLayout) rootView.findViewById(R.id.nextLayout);
        nexl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTuneNext(v);
            }
        });

        LinearLayout prevl = (LinearLayout) rootView.findViewById(R.id.prevLayout);
        prevl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTunePrev(v);
            }
        });

        mChords = new Chords();
        // Loads the string positions and the fret marker positions from the two named asset files;
        // their coordinates are in the 1451x720 space that onWindowFocusChanged rescales.
        mChords.Start(getActivity().getApplicationContext(), "positionsbig2.xml", "fretsbigplay2.xml");

        scrollView = (CustomHorizontalScrollView)rootView.findViewById(R.id.mScrollView);
        // Scrolling starts disabled, so touches on the neck play strings; the touch listener below
        // returns true while it stays disabled, which consumes the event.
        scrollView.setEnableScrolling(false); // Disable scrolling at the beginning

        selectedGuitar = settings.getInt("saved_selected_guitar", 0);
        // Guitar choice 1 swaps in a different set of three panel images; any other value keeps
        // the layout's images.
        if (selectedGuitar == 1) {
            ImageView image1 = (ImageView)rootView.findViewById(R.id.imageView1);
            image1.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_01));

            ImageView image2 = (ImageView)rootView.findViewById(R.id.imageView2);
            image2.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_02));

            ImageView image3 = (ImageView)rootView.findViewById(R.id.imageView3);
            image3.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_03));
        }

        if (isLeftHanded) {
            ImageView image1 = (ImageView)rootView.findViewById(R.id.imageView1);
            Bitmap bmp1 = ((BitmapDrawable) image1.getDrawable()).getBitmap();

            ImageView image2 = (ImageView)rootView.findViewById(R.id.imageView2);
            Bitmap bmp2 = ((BitmapDrawable) image2.getDrawable()).getBitmap();

            ImageView image3 = (ImageView)rootView.findViewById(R.id.imageView3);
            Bitmap bmp3 = ((BitmapDrawable) image3.getDrawable()).getBitmap();

            // Mirroring the full neck needs each panel flipped and the outer panels swapped: panel
            // 3's flipped bitmap goes first and panel 1's goes last.
            image1.setImageBitmap(flip(bmp3));
            image2.setImageBitmap(flip(bmp2));
            image3.setImageBitmap(flip(bmp1));
        }

        // So that we can check if any finger click is intersected with any string
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = motionEvent.getAction();

                final float x = motionEvent.getX();
                final float y = motionEvent.getY();

                switch (action & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        {
                            float scrollX = scrollView.getScrollX();
                            // Top of the zoomed content on screen: with scaling pivoted at the
                            // centre, a 720-pixel image at scale 0.5 shrinks by 180 pixels at the
                            // top, so this is firstImageY + 180.
                            float mLayoutYF = firstImageY + ((iHeight / 2) - (iHeight * mScaleFactor / 2));
                            // Undoes scroll and zoom: at scale 0.5 with scrollX 200, a touch at x
                            // = 100 maps to 100/0.5 + 200/0.5 = 600 in image space.
                            int xx = Math.round((x / mScaleFactor) + (scrollX / mScaleFactor));
                            int yy = Math.round((y - mLayoutYF) / mScaleFactor);
                            int touchedString = 0;

                            // The first matching region wins; if the point is in no region,
                            // touchedString stays 0 and the event is ignored.
                            for (int h=0; h < mRegions.size(); h++) {
                                Region region = mRegions.get(h);

                                if (!region.contains(xx, yy)) {
                                    continue;
                                }

                                touchedString = h + 1; // Remember that starts from 1
                                float harmonicsPosY = 0;

                                if (mActivity.isStringsFlipped) {
                                    // Also fix value
                                    touchedString = 7 - touchedString;
                                    harmonicsPosY = mRegions.get(5-h).getBounds().top + (mFingWidth / 2);
                                }
                                else {
                                    harmonicsPosY = region.getBounds().top + (mFingWidth / 2);
                                }

                                break;
                            }

                            if (touchedString == 0) {
                                break;
                            }

                            // lastDigit returns touchedString unchanged for 1..6, so each case is
                            // one string: it plays the note, selects the string, and clears the
                            // other strings' flags so they can sound again.
                            switch (lastDigit(touchedString)) // play the note
                            {
                                case 1:
                                    ClickE(mainLayout);
                                    PressE();
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;
                                    break;
                                case 2:
                                    ClickA(mainLayout);
                                    PressA();
                                    playing1 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 3:
                                    ClickD(mainLayout);
                                    PressD();
                                    playing1 = false;
                                    playing2 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 4:
                                    ClickG(mainLayout);
                                    PressG();
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 5:
                                    ClickB(mainLayout);
                                    PressB();
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing6 = false;

                                    break;
                                case 6:
                                    ClickE2(mainLayout);
                                    PressE2();
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;

                                    break;
                            }

                        }
                        break;

                    // Lifting the finger clears every playing flag so the next touch sounds again,
                    // and scrolling is disabled again.
                    case MotionEvent.ACTION_UP: {
                        playing1 = false;
                        playing2 = false;
                        playing3 = false;
                        playing4 = false;
                        playing5 = false;
                        playing6 = false;

                        view.performClick();
                        scrollView.setEnableScrolling(false);

                        return true;

                    }

                    // Sliding plays each newly entered string but does not change the selected
                    // string, because only the Click* method runs here.
                    case MotionEvent.ACTION_MOVE: {
                        float scrollX = scrollView.getScrollX();
                        float mLayoutYF = firstImageY + ((iHeight / 2) - (iHeight * mScaleFactor / 2));
                        int xx = Math.round((x / mScaleFactor) + (scrollX / mScaleFactor));
                        int yy = Math.round((y - mLayoutYF) / mScaleFactor);
                        int touchedString = 0;

                        for (int h=0; h < mRegions.size(); h++) {
                            Region region = mRegions.get(h);

                            if (!region.contains(xx, yy)) {
                                continue;
                            }

                            touchedString = h + 1; // Remember that starts from 1
                            float harmonicsPosY = 0;

                            if (mActivity.isStringsFlipped) {
                                // Also fix value
                                touchedString = 7 - touchedString;
                                harmonicsPosY = mRegions.get(5-h).getBounds().top + (mFingWidth / 2);
                            }
                            else {
                                harmonicsPosY = region.getBounds().top + (mFingWidth / 2);
                            }

                            break;
                        }

                        if (touchedString == 0) {
                            break;
                        }

                        // Skipping this while scrolling is enabled stops a scroll gesture from
                        // strumming strings.
                        if (soundEnable && !scrollView.isEnableScrolling()) {
                            switch (touchedString)
                            {
                                case 1:
                                    ClickE(mainLayout);
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 2:
                                    ClickA(mainLayout);
                                    playing1 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 3:
                                    ClickD(mainLayout);
                                    playing1 = false;
                                    playing2 = false;
                                    playing4 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 4:
                                    ClickG(mainLayout);
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing5 = false;
                                    playing6 = false;

                                    break;
                                case 5:
                                    ClickB(mainLayout);
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing6 = false;

                                    break;
                                case 6:
                                    ClickE2(mainLayout);
                                    playing1 = false;
                                    playing2 = false;
                                    playing3 = false;
                                    playing4 = false;
                                    playing5 = false;

                                    break;
                            }
                        }

                        // Returning true consumes the move, which blocks the scroll view's own
                        // scrolling unless scrolling was enabled.
                        return !scrollView.isEnableScrolling();
                    }

                    // A cancelled gesture resets scrolling to disabled, the same as lifting the
                    // finger.
                    case MotionEvent.ACTION_CANCEL: {
                        scrollView.setEnableScrolling(false);
                        return true;
                    }
                }

                return !scrollView.isEnableScrolling();
            }
        });

        search_toolbars = (LinearLayout) rootView.findViewById(R.id.search_toolbars);
        search_toolbars.setVisibility(View.GONE);

        mDots = new ArrayList<TextView>();

        // Add visualize view
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mRLayout);
        mainLayout.setVisibility(View.INVISIBLE);

        mTuningLayout = (ZoomableRelativeLayout) rootView.findViewById(R.id.mTuningLayout);

        fingImage0 = (TextView)rootView.findViewById(R.id.Finger0Text);
        fingImage1 = (TextView)rootView.findViewById(R.id.Finger1Text);
        fingImage2 = (TextView)rootView.findViewById(R.id.Finger2Text);
        fingImage3 = (TextView)rootView.findViewById(R.id.Finger3Text);
        fingImage4 = (TextView)rootView.findViewById(R.id.Finger4Text);
        fingImageM = (TextView)rootView.findViewById(R.id.FingerMText);

        mTuneView = (TextView)rootView.findViewById(R.id.tune_text);
        capoText = (TextView)rootView.findViewById(R.id.capoText);

        muteText = (TextView) rootView.findViewById(R.id.muteText);
        // Toggles mute on the selected string; mCurrentString is only set by the Press* methods,
        // so a string must have been selected first.
        muteText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentString.IsMuted == false) {
                    // Set tune text view as X
                    mCurrentString.mView.setText("X");
                    mTuneView.setText("X");

                    mCurrentString.IsMuted = true;
                    // 99 is the mute marker: GetNoteText and UpdateTuneView show "X" for deltas of
                    // 99 or more, and the value is saved with the tuning.
                    mCurrentString.mDelta = 99;
                    muteText.setActivated(true);

                    mutedStringsCount++;
                }
                else {
                    mCurrentString.IsMuted = false;
                    // Unmuting resets the string to its open note, with delta 0, rather than to
                    // the delta it had before muting.
                    mCurrentString.mView.setText(NOTE_NAMES[mCurrentString.mTune]);
                    mTuneView.setText(NOTE_NAMES[mCurrentString.mTune]);

                    mCurrentString.mDelta = 0;
                    muteText.setActivated(false);

                    mutedStringsCount--;
                }

                // Saves the change as the current tuning and refreshes row 1 of the presets list.
                UpdateAdapter();
                zLayout.invalidate();
            }
        });

        presets_layout = (LinearLayout) rootView.findViewById(R.id.presets_layout);
        presets_layout.setVisibility(View.GONE);
        presets_layout.setBackgroundColor(themeColor);

        coverView = rootView.findViewById(R.id.coverView);
        // Tapping the dimmed cover closes the presets panel and hides the cover.
        coverView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (presets_layout.getVisibility() == View.VISIBLE) {
                    presets_layout.setVisibility(View.GONE);
                }
                coverView.setVisibility(View.INVISIBLE);
            }
        });

        ImageView addImageView = (ImageView) rootView.findViewById(R.id.add_image);
        addImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddToAdapter();
            }
        });

        ImageView removeImageView = (ImageView) rootView.findViewById(R.id.remove_image);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RemoveFromAdapter();
            }
        });

        // Set default tuning
        mTuningsTitles.add("E A D G B E (Default)");

        // Get user saved tuning modes
        String tuning_pref = settings.getString("saved_current_tuning", "0,0,0,0,0,0");
        // Saved lists are stored with List.toString, such as "[0, -2, 0, 0, 0, 0]", so brackets
        // are stripped and each comma-separated part is trimmed before parsing.
        tuning_pref = tuning_pref.replace("[", "").replace("]", "");
        String[] tuningModeArray = tuning_pref.split("\\,");
        List<Integer> integerList = new ArrayList<Integer>();

        for(int loops = 0; loops < tuningModeArray.length; loops++)
        {
            integerList.add(Integer.parseInt(tuningModeArray[loops].trim()));
        }

        // The current tuning always becomes mTunings index 0, matching title index 1.
        mTunings.add(integerList);

        // Add Current tune
        String current_tuning_mode = GetNoteText(7, integerList.get(0)) + " " + GetNoteText(0, integerList.get(1)) + " " +
                GetNoteText(5, integerList.get(2)) + " " + GetNoteText(10, integerList.get(3)) + " " +
                GetNoteText(2, integerList.get(4)) + " " + GetNoteText(7, integerList.get(5)) + " ";

        mTuningsTitles.add(current_tuning_mode + "(Current)");

        Set<String> fsetPref = new HashSet<String>();
        // Saved presets come back from a Set, so their order here follows the set's iteration
        // rather than the order they were added in.
        fsetPref = settings.getStringSet("saved_tuning", null);

        if (fsetPref != null) {
            Iterator<String> iterator = fsetPref.iterator();

            while (iterator.hasNext()) {
                tuningModeArray = iterator.next().replace("[", "").replace("]", "").split("\\,");
                integerList = new ArrayList<Integer>();

                for(int loops = 0; loops < tuningModeArray.length; loops++)
                {
                    integerList.add(Integer.parseInt(tuningModeArray[loops].trim()));
                }

                mTunings.add(integerList);
                current_tuning_mode = GetNoteText(7, integerList.get(0)) + " " + GetNoteText(0, integerList.get(1)) + " " +
                                    GetNoteText(5, integerList.get(2)) + " " + GetNoteText(10, integerList.get(3)) + " " +
                                    GetNoteText(2, integerList.get(4)) + " " + GetNoteText(7, integerList.get(5)) + " ";

                mTuningsTitles.add(current_tuning_mode);
            }
        }

        // mTunings already holds the current tuning here, so its size is at least 1 at this point.
        if (mTunings.size() == 0) {
            mTunings.add(mDeltas);
        }

        mTuningsList = (ListView) rootView.findViewById(R.id.presets_list);
        mTuningsList.setAdapter(new ArrayAdapter(mActivity, R.layout.tunings_list_item, mTuningsTitles));
        mTuningsList.setOnItemClickListener(new TuningsItemClickListener());
        // Row 1, the current tuning, starts checked, so RemoveFromAdapter refuses to act until
        // another row is chosen.
        mTuningsList.setItemChecked(1, true);
        mTuningsList.setBackgroundColor(themeColor);

        // Runs after the view is attached and queued for layout; isAdded guards against the
        // fragment having been removed before the runnable runs.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                mainLayout.setVisibility(View.VISIBLE);

                TunningFragment.this.onWindowFocusChanged(true);
            }
        });

        setHasOptionsMenu(true);
        return rootView;
    } // --

    // Generates a lovely note text
    private String GetNoteText(int n, int delta)
    {
        int step = n + delta;
        if (step > 11)
        {
            // For steps from 12 to 23, 12 - step is negative, so its absolute value is step - 12;
            // the loop repeats this until the step is within 0..11.
            for (;step > 11;)
            {
                step = Math.abs(12 - step);
            }
        }
        else if (step < 0)
        {
            for (;step < 0;)
            {
                step = step + 12;
            }
        }

        // The mute check comes after the wrapping, so a delta of 99 still reduces to a valid index
        // but returns "X".
        if (delta >= 99) {
            return "X";
        } else {
            return NOTE_NAMES[step].toString();
        }
    } // --

    public boolean Scale2() {
        return true;
    } // --

    /**
     * Picks the zoom from the screen width: the portrait layout fits one panel across the screen
     * and any other layout fits one and a half. A 1080-pixel screen with a 1080-pixel panel gives
     * 1.0 in portrait.
     */
    public boolean Scale() {
        // Calculate scale factor
        LinearLayout portLayout = (LinearLayout) mActivity.findViewById(R.id.PortLayout);
        if (portLayout != null) {
            mScaleFactor = mScreenWidth / (iWidth * 1.0f);
        }
        else {
            mScaleFactor = mScreenWidth / (iWidth * 1.5f);
        }

        mChords.SetScaleValue(mScaleFactor);
        // Both zoomable layouts get the same factor, a pivot at half the screen height and the
        // full three-panel width, so the dots overlay stays aligned with the neck.
        zLayout.scale(mScaleFactor, 0, mScreenHeight / 2, Math.round(iWidth * 3));
        mTuningLayout.scale(mScaleFactor, 0, mScreenHeight / 2, Math.round(iWidth * 3));

        // A vertical flip mirrors the neck top to bottom; AddFret and AddDot give their labels
        // scaleY -1 too, so the text is flipped twice and reads upright.
        if (mActivity.isStringsFlipped) {
            zLayout.setScaleY(-1);
            mTuningLayout.setScaleY(-1);
        }

        mChords.SetScaleValue(mScaleFactor);
        return true;
    } // --

    public int lastDigit(int n)
    {
        // Returns the units digit; the touch handler passes 1..6, which come back unchanged.
        return  n % 10;
    }

    /**
     * Selects string 1 for editing: it shows the edit toolbar and mute control, syncs the mute
     * button to the string, shows its note, highlights its label and leaves capo mode. The other
     * Press* methods do the same for their strings.
     */
    public void PressE()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString1;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    /**
     * Plays string 1 unless sound is off, the string is muted, or it is already sounding under the
     * finger. Its note is base 40 plus the delta and the capo, both in semitones; a capo at 2 on a
     * drop-D string gives 40 - 2 + 2 = 40.
     */
    public void ClickE(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString1.IsMuted) // If muted
        {
            return;
        }

        if (playing1) {
            return;
        }

        playing1 = true;

        // The other strings' bases are 45, 50, 55, 59 and 64, steps of 5, 5, 5, 4 and 5 semitones,
        // matching E A D G B E in NOTE_NAMES.
        mActivity.playNote(40L + mString1.mDelta + capoPos, selectedMidi);
    }

    public void PressA()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString2;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    public void ClickA(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString2.IsMuted) // If muted
        {
            return;
        }

        if (playing2) {
            return;
        }

        playing2 = true;

        mActivity.playNote(45L + mString2.mDelta + capoPos, selectedMidi);
    }

    public void PressD()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString3;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    public void ClickD(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString3.IsMuted) // If muted
        {
            return;
        }

        if (playing3) {
            return;
        }

        playing3 = true;

        mActivity.playNote(50L + mString3.mDelta + capoPos, selectedMidi);
    }

    public void PressG()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString4;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    public void ClickG(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString4.IsMuted) // If muted
        {
            return;
        }

        if (playing4) {
            return;
        }

        playing4 = true;

        mActivity.playNote(55L + mString4.mDelta + capoPos, selectedMidi);
    }

    public void PressB()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString5;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    public void ClickB(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString5.IsMuted) // If muted
        {
            return;
        }

        if (playing5) {
            return;
        }

        playing5 = true;

        mActivity.playNote(59L + mString5.mDelta + capoPos, selectedMidi);
    }

    public void PressE2()
    {
        if (search_toolbars.getVisibility() == View.GONE) {
            search_toolbars.setVisibility(View.VISIBLE);
        }

        if (muteText.getVisibility() == View.GONE) {
            muteText.setVisibility(View.VISIBLE);
        }

        mCurrentString = mString6;

        if (mCurrentString.IsMuted) {
            muteText.setActivated(true);
        }
        else {
            muteText.setActivated(false);
        }

        UpdateTuneView();
        ChangeTextColor(mCurrentString.mView);

        IsCapoMenuOpen = false;
    }

    public void ClickE2(View v) {
        if (soundEnable == false) {
            return;
        }

        if(mString6.IsMuted) // If muted
        {
            return;
        }

        if (playing6) {
            return;
        }

        playing6 = true;

        mActivity.playNote(64L + mString6.mDelta + capoPos, selectedMidi);
    }

    // If backgroud resource is shape, change back ground color and keep the shape
    private void ChangeShapeColor(final View view) {
        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).getPaint().setColor(themeColor);
        }
        else if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(themeColor);
        }
        else if (background instanceof ColorDrawable) {
            ((ColorDrawable)background).setColor(themeColor);
        }
        else if (background instanceof InsetDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GradientDrawable gradientDrawable = (GradientDrawable) ((InsetDrawable)view.getBackground()).getDrawable();
            gradientDrawable.setColor(themeColor);
        }
    }

    /**
     * Loads a drawable with the two-argument call from API 21, passing no theme, and with the
     * one-argument call on older versions.
     */
    public static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getResources().getDrawable(id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Creates a round fret-number marker on the neck layout that copies the template's gravity,
     * typeface and pixel text size. When the template has a background it uses the tinted finger
     * shape, sized mFingWidth square.
     */
    private TextView AddFret(final TextView view, int txt) {
        TextView v = new TextView(getActivity()); // Use this to remain visual visualizer text views properties

        if (view.getBackground() != null) {
            v.setBackgroundResource(R.drawable.finger_shape);
            ChangeShapeColor(v);

            v.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = Math.round(mFingWidth);
            params.height = Math.round(mFingWidth);
        }
        else {
            v.setWidth(Math.round(mFingWidth));
        }

        v.setVisibility(View.VISIBLE);
        v.setText(Integer.toString(txt));
        v.setGravity(view.getGravity());
        // Guitar 0 gets white numbers and any other guitar gets black, for contrast with the panel
        // images.
        if (selectedGuitar == 0) {
            v.setTextColor(Color.WHITE);
        }
        else {
            v.setTextColor(Color.BLACK);
        }
        v.setTypeface(view.getTypeface());
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize());
        mainLayout.addView(v);

        // Sizing is set again after addView, because addView can replace the layout params when
        // the view had none.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);

        if (mActivity.isStringsFlipped) {
            v.setScaleY(-1.0f);
        }
        return v;
    }

    /**
     * Creates a string-label dot on the tuning overlay, sized like the finger template;
     * DisplayTunes overwrites the copied text with the note name.
     */
    private TextView AddDot(final TextView view) {
        TextView v = new TextView(getActivity()); // Use this to remain visual visualizer text views properties

        if (view.getBackground() != null) {
            v.setBackgroundResource(R.drawable.fingerwhite2);
        }
        else {
            v.setWidth((int)mFingWidth);
        }

        v.setVisibility(View.VISIBLE);
        v.setText(view.getText());
        v.setGravity(view.getGravity());
        v.setTextColor(getResources().getColor(R.color.finger_text_color));
        v.setTypeface(view.getTypeface());
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize());
        mTuningLayout.addView(v);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);

        if (mActivity.isStringsFlipped) {
            v.setScaleY(-1.0f);
        }
        return v;
    }

    private void Log(String msg) {
        Log.v("MyActivity", msg);
    } // --

    private void Log(String msg, int value) {
        Log.v("MyActivity", msg + "  " + Integer.toString(value));
    } // --

    private void Log(String msg, float value) {
        Log.v("MyActivity", msg + "  " + Float.toString(value));
    } // --

    /**
     * Plays each of the six open-string notes once, with the current deltas and capo, unless sound
     * is disabled.
     */
    private void LoadSounds() {
        if (soundEnable == false) {
            return;
        }

        for (int i = 1; i < 7; i++) {
            switch (i) {
                case 1:
                    mActivity.playNote(40L + mString1.mDelta + capoPos, selectedMidi);
                    break;
                case 2:
                    mActivity.playNote(45L + mString2.mDelta + capoPos, selectedMidi);
                    break;
                case 3:
                    mActivity.playNote(50L + mString3.mDelta + capoPos, selectedMidi);
                    break;
                case 4:
                    mActivity.playNote(55L + mString4.mDelta + capoPos, selectedMidi);
                    break;
                case 5:
                    mActivity.playNote(59L + mString5.mDelta + capoPos, selectedMidi);
                    break;
                case 6:
                    mActivity.playNote(64L + mString6.mDelta + capoPos, selectedMidi);
                    break;
            }
        }
    }

    /**
     * In tuning mode this raises the selected string one semitone, shows and plays the new note,
     * and saves it as current. In capo mode it moves the capo one fret, toward the body for
     * right-handed players; the left-handed neck is mirrored, so there it moves the other way.
     */
    public void ClickTuneNext(View view) {
        if (!IsCapoMenuOpen) {
            int newz = mCurrentString.mTune;
            // A muted string holds delta 99, so it restarts from 0: A (tune 0) muted becomes delta
            // 1, "A#", rather than 100.
            mCurrentString.mDelta = (mCurrentString.IsMuted ? 0 : mCurrentString.mDelta) + 1; // A muted string steps from its open note
            newz = newz + mCurrentString.mDelta;

            if (newz > 11) {
                for (;newz > 11;)
                {
                    newz = Math.abs(12 - newz);
                }
            }
            else if (newz < 0)
            {
                for (;newz < 0;)
                {
                    newz = newz + 12;
                }
            }

            mCurrentString.mView.setText(NOTE_NAMES[newz]);
            mTuneView.setText(NOTE_NAMES[newz]);
            mCurrentString.IsMuted = false;
            muteText.setActivated(false);

            UpdateAdapter();

            if (soundEnable) {
                // Uses the base note of the selected string's number, so mString must already have
                // been set by onWindowFocusChanged.
                switch (mCurrentString.mString) {
                    case 1:
                        mActivity.playNote(40L + mString1.mDelta + capoPos, selectedMidi);
                        break;
                    case 2:
                        mActivity.playNote(45L + mString2.mDelta + capoPos, selectedMidi);
                        break;
                    case 3:
                        mActivity.playNote(50L + mString3.mDelta + capoPos, selectedMidi);
                        break;
                    case 4:
                        mActivity.playNote(55L + mString4.mDelta + capoPos, selectedMidi);
                        break;
                    case 5:
                        mActivity.playNote(59L + mString5.mDelta + capoPos, selectedMidi);
                        break;
                    case 6:
                        mActivity.playNote(64L + mString6.mDelta + capoPos, selectedMidi);
                        break;
                }
            }
        }
        else {
            if (!isLeftHanded) {
                capoPos += 1;

                // Without premium the capo stops at fret 3 with a warning; with premium it stops
                // at 12. Hitting a limit returns before the capo is moved or saved.
                if ((!mActivity.mIsPremium) && (capoPos > 3)) {
                    capoPos = 3;
                    MakeToast(getString(R.string.max_capo_warning));
                    return;
                }
                else if (capoPos > 12) {
                    capoPos = 12;
                    return;
                }
            }
            else {
                capoPos -= 1;

                if (capoPos < 0) {
                    capoPos = 0;
                    return;
                }
            }

            // The view and the saved preference are updated only after the limit checks have
            // passed.
            AddCapo(10 * capoPos);
            MoveTunes(10 * capoPos);
            mTuneView.setText(Integer.toString(capoPos));

            // Update user settings with the selected capo pos
            SharedPreferences.Editor editorz = settings.edit();
            editorz.putInt("saved_capopos", capoPos);
            editorz.apply();
        }

        zLayout.invalidate();
    }

    /**
     * The mirror of ClickTuneNext: it lowers the selected string one semitone in tuning mode, or
     * moves the capo the other way in capo mode, with the same limits and saving.
     */
    public void ClickTunePrev(View view)
    {
        if (!IsCapoMenuOpen) {
            int newz = mCurrentString.mTune;
            // A muted string restarts from its open note, so it lands at delta -1; for E (tune 7)
            // that is 6, "D#".
            mCurrentString.mDelta = (mCurrentString.IsMuted ? 0 : mCurrentString.mDelta) - 1; // A muted string steps from its open note
            newz = newz + mCurrentString.mDelta;

            if (newz > 11) {
                for (; newz > 11; ) {
                    newz = Math.abs(12 - newz);
                }
            } else if (newz < 0) {
                for (; newz < 0; ) {
                    newz = newz + 12;
                }
            }

            mCurrentString.mView.setText(NOTE_NAMES[newz]);
            mTuneView.setText(NOTE_NAMES[newz]);
            mCurrentString.IsMuted = false;
            muteText.setActivated(false);

            UpdateAdapter();

            if (soundEnable) {
                switch (mCurrentString.mString) {
                    case 1:
                        mActivity.playNote(40L + mString1.mDelta + capoPos, selectedMidi);
                        break;
                    case 2:
                        mActivity.playNote(45L + mString2.mDelta + capoPos, selectedMidi);
                        break;
                    case 3:
                        mActivity.playNote(50L + mString3.mDelta + capoPos, selectedMidi);
                        break;
                    case 4:
                        mActivity.playNote(55L + mString4.mDelta + capoPos, selectedMidi);
                        break;
                    case 5:
                        mActivity.playNote(59L + mString5.mDelta + capoPos, selectedMidi);
                        break;
                    case 6:
                        mActivity.playNote(64L + mString6.mDelta + capoPos, selectedMidi);
                        break;
                }
            }
        }
        else {
            if (!isLeftHanded) {
                capoPos -= 1;

                if (capoPos < 0) {
                    capoPos = 0;
                    return;
                }
            }
            else {
                capoPos += 1;
                if ((!mActivity.mIsPremium) && (capoPos > 3)) {
                    capoPos = 3;
                    MakeToast(getString(R.string.max_capo_warning));
                    return;
                }
                else if (capoPos > 12) {
                    capoPos = 12;
                    return;
                }
            }

            AddCapo(10 * capoPos);
            MoveTunes(10 * capoPos);
            mTuneView.setText(Integer.toString(capoPos));

            // Update user settings with the selected capo pos
            SharedPreferences.Editor editorz = settings.edit();
            editorz.putInt("saved_capopos", capoPos);
            editorz.apply();
        }

        zLayout.invalidate();
    }

    /**
     * Rebuilds the current tuning's row title from the six labels, stores the deltas as mTunings
     * index 0, and saves both the current tuning and all presets.
     */
    private void UpdateAdapter() {
        String current_tuning_mode = mString1.mView.getText().toString() + " " + mString2.mView.getText().toString() + " " +
                mString3.mView.getText().toString() + " " + mString4.mView.getText().toString() + " " +
                mString5.mView.getText().toString() + " " + mString6.mView.getText().toString() + " ";

        mDeltas.clear();

        mDeltas.add(mString1.mDelta);
        mDeltas.add(mString2.mDelta);
        mDeltas.add(mString3.mDelta);
        mDeltas.add(mString4.mDelta);
        mDeltas.add(mString5.mDelta);
        mDeltas.add(mString6.mDelta);

        mTunings.set(0, mDeltas);
        // Row 1 is always the current tuning; the trailing space before "(Current)" matches the
        // format built in onCreateView.
        mTuningsTitles.set(1, current_tuning_mode + "(Current)");

        ArrayAdapter adapter = (ArrayAdapter) mTuningsList.getAdapter();
        adapter.notifyDataSetChanged();

        SharedPreferences.Editor editor = settings.edit();

        mTunningSet.clear();

        // Index 0 is skipped because the current tuning is saved under its own key, not in the
        // preset set.
        for (int i = 0; i < mTunings.size(); i++) {
            if (i == 0)
                    continue;

            mTunningSet.add(mTunings.get(i).toString());
        }

        editor.putString("saved_current_tuning", mTunings.get(0).toString());
        editor.putStringSet("saved_tuning", mTunningSet);
        editor.apply();
    } // --

    /**
     * Saves the current labels as a new preset just below the current row. Without premium, only
     * the default and current rows may exist, so adding is blocked; with premium it stops once
     * there are more than 20 rows.
     */
    private void AddToAdapter() {
        if ((!mActivity.mIsPremium) && mTuningsTitles.size() > 2) {
            MakeToast(getString(R.string.add_tuning_warning));
            return;
        }
        else if (mTuningsTitles.size() > 20) {
            MakeToast(getString(R.string.max_tunings));
            return;
        }

        // Get current tunings
        String current_tuning_mode = mString1.mView.getText().toString() + " " + mString2.mView.getText().toString() + " " +
                mString3.mView.getText().toString() + " " + mString4.mView.getText().toString() + " " +
                mString5.mView.getText().toString() + " " + mString6.mView.getText().toString() + " ";

        // Don't add default and duplicated ones
        if ("E A D G B E ".equals(current_tuning_mode))
            return;

        if (mTuningsTitles.contains(current_tuning_mode))
            return;

        for (int i = 0; i < mTuningsTitles.size(); i++) {
            if (mTuningsTitles.get(i).equals(current_tuning_mode))
                return;
        }

        // The title goes in at row 2 and its deltas at mTunings index 1, keeping the rule that row
        // i matches mTunings index i - 1.
        mTuningsTitles.add(2, current_tuning_mode);

        ArrayAdapter adapter = (ArrayAdapter) mTuningsList.getAdapter();
        adapter.notifyDataSetChanged();

        List<Integer> integerList = new ArrayList<Integer>();
        integerList.add(mString1.mDelta);
        integerList.add(mString2.mDelta);
        integerList.add(mString3.mDelta);
        integerList.add(mString4.mDelta);
        integerList.add(mString5.mDelta);
        integerList.add(mString6.mDelta);

        mTunings.add(1, integerList);

        SharedPreferences.Editor editor = settings.edit();

        mTunningSet.clear();

        for (int i = 0; i < mTunings.size(); i++) {
            if (i == 0)
                continue;

            mTunningSet.add(mTunings.get(i).toString());
        }

        editor.putString("saved_current_tuning", mTunings.get(0).toString());
        editor.putStringSet("saved_tuning", mTunningSet);
        editor.apply();
    } // --

    /**
     * Deletes the checked saved preset and saves the remaining list; rows 0 and 1, the default and
     * the current tuning, cannot be removed.
     */
    private void RemoveFromAdapter() {
        // We cant delete current tuning and default ones
        int loc = mTuningsList.getCheckedItemPosition();
        if (loc < 2) {
            return;
        }

        // Last check
        if (mTuningsTitles.size() < 1 || loc >= mTuningsTitles.size()) {
            return;
        }

        mTuningsTitles.remove(loc);
        // Row loc matches mTunings index loc - 1, because the default row has no deltas entry.
        mTunings.remove(loc-1);

        ArrayAdapter adapter = (ArrayAdapter) mTuningsList.getAdapter();
        adapter.notifyDataSetChanged();

        // After removing the last row, the checked position can point one past the end, so the
        // check moves to the new last row.
        if (mTuningsList.getCheckedItemPosition() == mTuningsTitles.size()) {
            mTuningsList.setItemChecked(mTuningsTitles.size()-1, true);
        }

        SharedPreferences.Editor editor = settings.edit();

        mTunningSet.clear();

        for (int i = 0; i < mTunings.size(); i++) {
            if (i == 0)
                continue;

            mTunningSet.add(mTunings.get(i).toString());
        }

        editor.putString("saved_current_tuning", mTunings.get(0).toString());
        editor.putStringSet("saved_tuning", mTunningSet);
        editor.apply();
    } // --

    /**
     * Adds a touch region for one string: a four-cornered band from the first position to the
     * second, mFingWidth tall, with the left end widened by half a finger. The caller passes the
     * tp and tp2 scratch arrays so no new arrays are made per string.
     */
    private void GenerateStringRegions(float[] tp, float[] tp2, Path rgnPath, RectF rgn, int index1, int index2)
    {
        if (!isLeftHanded) {
            tp[0] = mChords.GetPosition(index1)[0];
            tp[1] = mChords.GetPosition(index1)[1];
            tp2[0] = mChords.GetPosition(index2)[0];
            tp2[1] = mChords.GetPosition(index2)[1];

        }
        else {
            // In left-handed mode both ends are mirrored across the three-panel width and swapped,
            // so tp stays the left end and the same path code works.
            tp2[0] = (iWidth * 3) - mChords.GetPosition(index1)[0] + (mFingWidth/2);
            tp2[1] = mChords.GetPosition(index1)[1];
            tp[0] = (iWidth * 3) - mChords.GetPosition(index2)[0];
            tp[1] = mChords.GetPosition(index2)[1];
        }

        // Add shifts
        rgnPath.reset();
        rgnPath.moveTo(tp[0]-(mFingWidth/2), tp[1]-(mFingWidth/2));
        rgnPath.lineTo(tp2[0], tp2[1]-(mFingWidth/2));
        rgnPath.lineTo(tp2[0], tp2[1]+(mFingWidth/2));
        rgnPath.lineTo(tp[0]-(mFingWidth/2), tp[1]+(mFingWidth/2));
        rgnPath.close();

        rgnPath.computeBounds(rgn, true);

        Region r = new Region();
        // A Region needs a clip; the path's own rounded bounds are used, so the region covers only
        // the band itself.
        r.setPath(rgnPath, new Region((int)rgn.left, (int)rgn.top, (int)rgn.right, (int)rgn.bottom));

        mRegions.add(r);
    } // --

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tuning_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                if (IsInSubMenu) {
                    IsInSubMenu = false;
                }

                break;
            // Toggles capo mode. Opening it closes the presets panel, shows the toolbar with the
            // capo fret, whitens every string label and hides the mute control; closing it hides
            // the toolbar and resets the caption.
            case R.id.menu_capo:
                if (IsCapoMenuOpen) {
                    IsCapoMenuOpen = false;

                    if (presets_layout.getVisibility() == View.VISIBLE) {
                        presets_layout.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                    }

                    search_toolbars.setVisibility(View.GONE);

                    mTuneView.setText("");
                    capoText.setText(R.string.tune);
                }
                else {
                    IsCapoMenuOpen = true;
                    if (presets_layout.getVisibility() == View.VISIBLE) {
                        presets_layout.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                    }

                    search_toolbars.setVisibility(View.VISIBLE);
                    mTuneView.setText(Integer.toString(capoPos));

                    for (int i = 0; i < mDots.size(); i++) {
                        mDots.get(i).setTextColor(Color.WHITE);
                    }

                    capoText.setText(R.string.fret);
                    muteText.setVisibility(View.GONE);
                }

                break;
            // Toggles the presets panel and the cover behind it, checking the current row when
            // opening, and always leaves capo mode.
            case R.id.menu_presets:
                if (presets_layout.getVisibility() == View.VISIBLE) {
                    presets_layout.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
                else {
                    mTuningsList.setItemChecked(1, true);

                    // Open presets screen
                    presets_layout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                }

                search_toolbars.setVisibility(View.GONE);

                IsCapoMenuOpen = false;
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the capo image at the fret block starting at table index pos, which is 10 times the
     * fret, spanning from string 6 to string 1, then scrolls so the capo is in view. At fret 0 the
     * image is placed but hidden.
     */
    private void AddCapo(final int pos) {
        // Add capo image
        if (capoView != null) {
            // The old capo view is removed and a new one created on every call, so at most one
            // capo is ever on the layout.
            mTuningLayout.removeView(capoView);
            capoView = null;
        }

        if (capoView == null)
        {
            capoView = new ImageView(getActivity());
            capoView.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.capo1));
            mTuningLayout.addView(capoView);
        }

        if (pos == 0) {
            capoView.setVisibility(View.INVISIBLE);
        }
        else {
            capoView.setVisibility(View.VISIBLE);
        }

        int fretz = 9999999;
        float[] tmpPos = mChords.GetPosition(pos + 6);

        if ((int)tmpPos[0] < 9999999) {
            fretz = (int) tmpPos[0];
        }

        if (isLeftHanded) {
            capoView.setX((int)((iWidth * 3) - tmpPos[0] - (mFingWidth / 2)));
        }
        else {
            capoView.setX((int) (tmpPos[0] - (mFingWidth / 2)));
        }

        float y = this.mGuitarImage.getY();
        capoView.setY(y + tmpPos[1] - (mFingWidth / 1.5f));

        float yz = tmpPos[1];
        tmpPos = mChords.GetPosition(pos + 1);

        int fretz2 = 0;
        if ((int)tmpPos[0] > 0) {
            fretz2 = (int) tmpPos[0];
        }

        // The height covers the vertical gap from string 6 to string 1 plus one and a half finger
        // widths, so the capo overhangs both outer strings.
        int capozLenzz = (int)(tmpPos[1] - yz);
        capoView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams parasm = new RelativeLayout.LayoutParams(Math.round(mFingWidth), Math.round(mFingWidth + capozLenzz + mFingWidth/2));
        capoView.setLayoutParams(parasm);

        if (!isLeftHanded) {
            // xz is twice the scaled midpoint of the two x positions. With a 1500-pixel midpoint
            // on a 1080-pixel screen, it scrolls to |540 - 1500| = 960, which centres the capo; a
            // midpoint under half the screen scrolls to 0.
            float xz = (fretz * mScaleFactor) + (fretz2 * mScaleFactor);
            float oz = Math.abs((mScreenWidth / 2) - (xz / 2));

            if (Math.abs(xz) < mScreenWidth) {
                scrollView.scrollTo(0, 0);
            }
            else {
                scrollView.scrollTo((int) oz, 0);
            }
        }
        else {
            // The left-handed case mirrors both x values and waits for the next layout pass before
            // scrolling, so the scroll lands on the final content width.
            final float xz = (((iWidth * 3) - fretz) * mScaleFactor) + (((iWidth * 3) - fretz2) * mScaleFactor);
            final float oz = Math.abs((mScreenWidth / 2) - (xz / 2));

            if (Math.abs(xz) < mScreenWidth) {
                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        scrollView.scrollTo(0, 0);
                        removeOnGlobalLayoutListener(scrollView,this);
                    }
                });
            }
            else {
                ViewTreeObserver vto = scrollView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        scrollView.scrollTo((int) oz, 0);
                        removeOnGlobalLayoutListener(scrollView,this);
                    }
                });
            }
        }
    }

    /**
     * Moves the six string dots to the capo's fret block: with the capo at 2, pos is 20 and the
     * dots use table indexes 21 to 26, then each is raised above the capo image.
     */
    private void MoveTunes(final int pos) {
        for (int i = 0; i < mDots.size(); i++) {
            PositionTunes(mDots.get(i), pos + i + 1);
            mDots.get(i).bringToFront();
        }
    }

    /**
     * Shows the selected string's note in the toolbar, or "X" for the 99 mute marker, and sets the
     * caption to the tuning label; the wrapping matches GetNoteText.
     */
    private void UpdateTuneView() {
        int newz = mCurrentString.mTune + mCurrentString.mDelta;

        if (newz > 11)
        {
            for (; newz > 11; ) {
                newz = Math.abs(12 - newz);
            }
        }
        else if (newz < 0)
        {
            for (; newz < 0; ) {
                newz = newz + 12;
            }
        }

        if (mCurrentString.mDelta >= 99) {
            mTuneView.setText("X");
        }
        else {
            mTuneView.setText(NOTE_NAMES[newz]);
        }

        capoText.setText(R.string.tune);
    }

    /**
     * Clears any previous dots, then creates the six string dots with fresh Strings objects in
     * standard tuning, with deltas 0 and unmuted; callers must restore saved deltas and mutes
     * afterwards.
     */
    private boolean DisplayTunes() {
        for (int i = 0; i < mDots.size(); i++) {
            mTuningLayout.removeView(mDots.get(i));
        }
        mDots.clear();

        TextView v = AddDot(fingImage0);
        v.setText("E");
        PositionTunes(v, 1);
        mString1 = new Strings(v, 7);
        mDots.add(v);

        TextView v2 = AddDot(fingImage0);
        v2.setText("A");
        PositionTunes(v2, 2);
        mString2 = new Strings(v2, 0);
        mDots.add(v2);

        TextView v3 = AddDot(fingImage0);
        v3.setText("D");
        PositionTunes(v3, 3);
        mString3 = new Strings(v3, 5);
        mDots.add(v3);

        TextView v4 = AddDot(fingImage0);
        v4.setText("G");
        PositionTunes(v4, 4);
        mString4 = new Strings(v4, 10);
        mDots.add(v4);

        TextView v5 = AddDot(fingImage0);
        v5.setText("B");
        PositionTunes(v5, 5);
        mString5 = new Strings(v5, 2);
        mDots.add(v5);

        TextView v6 = AddDot(fingImage0);
        v6.setText("E");
        PositionTunes(v6, 6);
        mString6 = new Strings(v6, 7);
        mDots.add(v6);

        return true;
    }

    /**
     * Paints every string label white and the given one black; onSaveInstanceState relies on this
     * colour to find the selected string.
     */
    private void ChangeTextColor(final TextView view) {
        mString1.mView.setTextColor(Color.WHITE);
        mString2.mView.setTextColor(Color.WHITE);
        mString3.mView.setTextColor(Color.WHITE);
        mString4.mView.setTextColor(Color.WHITE);
        mString5.mView.setTextColor(Color.WHITE);
        mString6.mView.setTextColor(Color.WHITE);

        view.setTextColor(Color.BLACK);
        zLayout.invalidate();
    }

    /**
     * Places a dot by its layout margins at table position stringIndex, mirrored across the three
     * panels for left-handed players, with the top offset by the guitar image's y.
     */
    private void PositionTunes(TextView view, int stringIndex) {
        float y = this.mGuitarImage.getY();
        float[] tmpPos = mChords.GetPosition(stringIndex);

        RelativeLayout.LayoutParams parasm = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (isLeftHanded) {
            parasm.leftMargin = (int) ((iWidth * 3) - tmpPos[0] - (mFingWidth / 2));
        }
        else {
            parasm.leftMargin = (int) (tmpPos[0] - (mFingWidth / 2));
        }

        parasm.topMargin = (int) (y + tmpPos[1] - (mFingWidth / 2));
        view.setLayoutParams(parasm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on the root view each time the fragment resumes.
        rootView.requestFocus();
    } // --

    /**
     * Closes the presets panel or the edit toolbar, leaving capo mode as well, and returns false
     * in those cases; it returns true only when neither was open.
     */
    public boolean onBackPressedz() {
        if (presets_layout.getVisibility() == View.VISIBLE) {
            presets_layout.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);

            return false;
        }
        else if (search_toolbars.getVisibility() == View.VISIBLE) {
            search_toolbars.setVisibility(View.GONE);

            if (IsCapoMenuOpen) {
                IsCapoMenuOpen = false;

                return false;
            }
            else {
                return false;
            }
        } else {
            return true;
        }
    } // --

    /**
     * Returns a new bitmap mirrored left to right, made by scaling x by -1 through a matrix, with
     * filtering on.
     */
    public static Bitmap flip(Bitmap src)
    {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Applies the preset at a list row. Row 0 resets to standard tuning, row 1 is already current
     * and is left alone, and any other row takes its labels from the title and its deltas from
     * mTunings; UpdateAdapter then saves it as current.
     */
    private void selectItem(int position) {
        mTuningsList.setItemChecked(position, true);

        if (position == 0) {
            mString1.mView.setText("E");
            mString2.mView.setText("A");
            mString3.mView.setText("D");
            mString4.mView.setText("G");
            mString5.mView.setText("B");
            mString6.mView.setText("E");

            mString1.mDelta = 0;
            mString1.IsMuted = false;

            mString2.mDelta = 0;
            mString2.IsMuted = false;

            mString3.mDelta = 0;
            mString3.IsMuted = false;

            mString4.mDelta = 0;
            mString4.IsMuted = false;

            mString5.mDelta = 0;
            mString5.IsMuted = false;

            mString6.mDelta = 0;
            mString6.IsMuted = false;

            UpdateAdapter();
            return;
        }

        if (position == 1) {
            return;
        }

        // Titles are six space-separated labels followed by a trailing space, so tokens 0..5 are
        // the string labels in order.
        String[] tuneModeArray = mTuningsList.getItemAtPosition(position).toString().split("\\ ");

        mString1.mView.setText(tuneModeArray[0]);
        mString2.mView.setText(tuneModeArray[1]);
        mString3.mView.setText(tuneModeArray[2]);
        mString4.mView.setText(tuneModeArray[3]);
        mString5.mView.setText(tuneModeArray[4]);
        mString6.mView.setText(tuneModeArray[5]);

        if (tuneModeArray[0].equals("X")) {
            mString1.IsMuted = true;
        }
        else {
            mString1.IsMuted = false;
        }

        if (tuneModeArray[1].equals("X")) {
            mString2.IsMuted = true;
        }
        else {
            mString2.IsMuted = false;
        }

        if (tuneModeArray[2].equals("X")) {
            mString3.IsMuted = true;
        }
        else {
            mString3.IsMuted = false;
        }

        if (tuneModeArray[3].equals("X")) {
            mString4.IsMuted = true;
        }
        else {
            mString4.IsMuted = false;
        }

        if (tuneModeArray[4].equals("X")) {
            mString5.IsMuted = true;
        }
        else {
            mString5.IsMuted = false;
        }

        if (tuneModeArray[5].equals("X")) {
            mString6.IsMuted = true;
        }
        else {
            mString6.IsMuted = false;
        }


        // Row position matches mTunings index position - 1; muted strings bring back their 99
        // deltas here too.
        List<Integer> integerList = mTunings.get(position - 1);

        mString1.mDelta = integerList.get(0);
        mString2.mDelta = integerList.get(1);
        mString3.mDelta = integerList.get(2);
        mString4.mDelta = integerList.get(3);
        mString5.mDelta = integerList.get(4);
        mString6.mDelta = integerList.get(5);

        UpdateAdapter();
    } // --

    /**
     * Cancels any toast still showing so rapid presses do not queue messages, and shows nothing
     * while the activity is finishing.
     */
    private void MakeToast(String text) {
        if (toast != null) {
            toast.cancel();
        }

        if (getActivity().isFinishing()) {
            return;
        }

        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        toastView.setBackgroundResource(R.color.blacktrans);
        TextView tv = (TextView) toastView.findViewById(android.R.id.message);
        tv.setTextColor(Color.WHITE);
        toast.show();
    }

    /**
     * Releases the chord data, regions, dots and fret markers; any geometry or touch method called
     * afterwards would find these null.
     */
    public void Destroy() {
        mChords = null;
        mRegions.clear();
        mRegions = null;

        mDots.clear();
        mDots = null;

        mFrets.clear();
        mFrets = null;
    } // --
}

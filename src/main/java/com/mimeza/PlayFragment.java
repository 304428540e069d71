/*
 * A fragment that shows a zoomable, horizontally scrolled guitar neck made of three images and
 * turns touches on it into played notes. It also offers favorite-chord buttons, a zoom slider and
 * a metronome. onCreateView reads preferences (tuning offsets, capo, neck image set, handedness,
 * saved favorites), builds the views and posts a call to onWindowFocusChanged, which waits for
 * measured sizes, then builds one touch Region per string, places fret and mute markers and wires
 * the zoom slider. Touch handlers map screen coordinates to unscaled neck coordinates, find the
 * string region, get a position code of the form fret*10+string from Chords, then play a note
 * through the activity's playNote and draw a fading glow. mScaleFactor, the scroll offset and the
 * activity's seek bar are kept in step by Scale, Scale2 and PostZLayout, while the playing, muted
 * and activeFrets fields are shared by all the touch paths.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Most view fields stay null until onCreateView runs, and the size fields (mFingWidth, iWidth,
 * iHeight, the screen sizes) stay 0 until onWindowFocusChanged has run, so methods that read them
 * depend on that order.
 */
public class PlayFragment extends Fragment {

    /**
     * Argument key whose int value indexes R.array.drawer_array to pick the activity title in
     * onCreateView; the creator must put it in the arguments bundle.
     */
    public static final String ARG_PLANET_NUMBER = "planet_number";
    private static final String TAG = "MyActivity";
    /**
     * Base size for chord button text; AddChordButtons multiplies it by mScreenDensity before
     * calling setTextSize.
     */
    private static final int TAB_VIEW_TEXT_SIZE_SP = 22;
    protected Chords mChords;


    private RelativeLayout mainLayout = null;
    private HorizontalScrollView chordButtonsLayout;
    private LinearLayout chordButtonsLayout2;
    private ZoomableRelativeLayout zLayout;
    private ImageView mHeadImage;
    private View rootView;
    private View coverView;

    /**
     * Maps a pointer id to the last position code that pointer sounded. SparseIntArray.get returns
     * 0 for a missing key, and the touch handlers read 0 as "no fret yet". An entry is deleted
     * when its pointer lifts or the gesture is cancelled.
     */
    private SparseIntArray activeFrets;
    /**
     * Key and value are both the string number 1-6, added in onCreateView for each tuning entry
     * equal to "99"; onWindowFocusChanged draws one mute mark per entry.
     */
    private SparseIntArray mutedStrings;
    /**
     * Stays 0 until onWindowFocusChanged reads fingImage0's width; a nonzero value is that
     * method's run-once guard, and all marker and glow sizes derive from it.
     */
    public float mFingWidth;       // finger circle diameter
    /**
     * Zoom applied to zLayout. Touch coordinates are divided by it to get back to unscaled neck
     * coordinates, and it is also pushed to Chords through SetScaleValue.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Y of the first neck image plus zLayout's own Y; the touch handlers subtract it (with a scale
     * correction) to find the vertical neck coordinate.
     */
    private float firstImageY;
    private Notes mNotes;
    /**
     * Passed as the second argument to every playNote call in this class; onCreateView overwrites
     * the initial value with the saved_default_midi preference.
     */
    private int selectedMidi = 24;      // selectedMidi sound source
    /**
     * 0 or 1 from saved_selected_guitar. 1 swaps in the alternate neck and head images, and the
     * value also chooses text colour for fret markers (white on 0) and mute marks (black on 0).
     */
    private int selectedGuitar = 0;
    private MainActivity mActivity;
    private Toast toast;
    public float iWidth;
    public float iHeight;
    public float mScreenWidth;
    public float mScreenHeight;
    /**
     * playing1 to playing6 are per-string latches. ClickE to ClickE2 return early while their flag
     * is set, a note played by touch sets its own flag and clears the other five, and any pointer
     * up or cancel clears all six.
     */
    private boolean playing1 = false;

    /**
     * Gate for Scale2 and for the runnable posted by PostZLayout. It is set true when a zoom drag
     * starts and false when it stops, so rescroll runnables still queued after the drag return
     * without doing anything.
     */
    private boolean allowScaleCallbacks = true;

    /**
     * Six polygon regions in unscaled neck coordinates, added for strings 1 to 6 in order, so list
     * index plus one is the string number.
     */
    private List<Region> mRegions;
    private boolean playing2 = false;

    protected CustomHorizontalScrollView scrollView;
    private boolean scrollLocked = false;
    private LinearLayout favoritesLayout;
    private boolean playing3 = false;
    private VerticalSeekBar scaleSeekbar;
    /**
     * Tuning offsets parsed from saved_current_tuning; index 0 belongs to string 1. An entry of 99
     * or more marks that string muted, otherwise the value is added to the string's base note
     * number.
     */
    private List<Integer> mDeltasCurrent;
    /**
     * Note arrays of the favorite chords, added in the same order as mFavoritesTitles, so one list
     * position indexes both.
     */
    private List<int[]> mTones;
    private List<TextView> mChordButtons;
    /**
     * Fret-number markers added to mainLayout, kept so they can be removed from it before markers
     * are placed again.
     */
    private List<TextView> mFrets = null;
    private SharedPreferences settings;
    private boolean soundEnable = true;
    private boolean showNotes = true;
    private boolean playing4 = false;
    private int lastDownY = 0;
    /**
     * Position code last sounded by NewActionDown or NewActionMove. A touch that maps to the same
     * code is ignored until an up or cancel event resets this to 0; NewPointerDown compares
     * against it but never sets it.
     */
    private int lastPos = 0;
    protected TextView fingImage0;
    protected TextView fingImage1;
    protected TextView fingImage2;
    protected TextView fingImage3;
    protected TextView fingImage4;
    protected TextView fingImageM;
    protected TextView barreImage;
    /**
     * Capo fret from saved_capopos. ClickE to ClickE2 add it to the note number, and Chords
     * receives it together with the tuning offsets through SetDeltas.
     */
    private int capoPos = 0;
    private List<String> mFavoritesTitles;
    private ListView mFavoritesList;
    /**
     * Stays 1.0 until onWindowFocusChanged reads the display density.
     */
    private float mScreenDensity = 1.0f;
    private int loadedChordSoundCount = 0;
    private boolean playing5 = false;
    private int mutedStringsChordCount = 0;
    /**
     * eId to e2Id are set to 99 by LoadSounds2 when the chosen favorite chord has 0 for that
     * string; ClickE to ClickE2 then return without playing.
     */
    private int eId = 0;
    private int aId = 0;
    private int dId = 0;
    private int gId = 0;
    private int bId = 0;
    private int e2Id = 0;
    private int zId = 0;
    private int ezId = 0;
    private int azId = 0;
    private int dzId = 0;
    private int gzId = 0;
    private int bzId = 0;
    private int ez2Id = 0;
    private int zeId = 0;
    /**
     * Player for the metronome MIDI file written to the cache directory. metronomeClick resets and
     * restarts it, and Destroy releases it.
     */
    private MediaPlayer mPlayer;
    private boolean playing6 = false;
    /**
     * Metronome tempo. The number picker sets it within 20-200, and the metronome seek bar sets it
     * to twice its 0-100 progress.
     */
    private int tempo = 100;
    /**
     * muted1 to muted6 are set in onCreateView when the matching tuning offset is 99 or more.
     * TouchSounds and NewPointerDown then return false for that string, with no sound and no glow.
     */
    private boolean muted1 = false;
    private boolean muted2 = false;
    private boolean muted3 = false;
    private boolean muted4 = false;
    private boolean muted5 = false;
    private boolean muted6 = false;
    protected TextView chordText;
    private float mHeadWidth;
    /**
     * Returns the string number held in a position code's last digit: code 52 (fret 5, string 2)
     * gives 2.
     */
    public int lastDigit(int i) {
        return i % 10;
    }
    /**
     * Scroll offset as a fraction of the scaled neck width, captured when a zoom drag starts, so
     * PostZLayout can return to the same relative spot at the new scale.
     */
    private float mStartRatio = 1.0f;
    private ImageView mMetronomePlay;
    private SeekBar mMetronomeSeekBar;
    private SeekBar mSeekBar;
    /**
     * Copied from the activity's mSoundVolume and used for both channels of the metronome player.
     */
    private float mSoundVolumez = 1.0f;
    private LinearLayout metronomeLayout;
    protected TextView metronomeText;
    /**
     * When true, the neck images are mirrored and swapped, every x is reflected across the full
     * neck width iWidth*3, the position seek bar runs reversed, and the favorites panel moves to
     * the left.
     */
    private boolean isLeftHanded = false;
    private boolean isFavoritesOpen = false;
    private boolean isLoadChordCalled = false;

    public PlayFragment() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Does the setup that needs measured view sizes; onCreateView posts the first call. It returns
     * early while fingImage0 has no width yet, and once mFingWidth is nonzero every later call
     * returns at once. The order inside matters: Chords gets its layout values before the regions
     * are built from its positions, Scale runs before the seek bar ranges are used, and the
     * markers can only be placed once mFingWidth is known.
     */
    public void onWindowFocusChanged() {

        // call only once on start app
        if (mFingWidth > 0) return;

        mFingWidth = fingImage0.getWidth();
        if (mFingWidth == 0) {
            // No inflating layout as yet
            return;
        }

        // The first of the three neck images; its size stands for each segment, so the whole neck
        // is taken as iWidth*3 wide throughout the class.
        ImageView iv1 = (ImageView) rootView.findViewById(R.id.imageView1);

        iWidth = iv1.getWidth();
        mHeadWidth = mHeadImage.getWidth();
        iHeight = iv1.getHeight();

        // Screen width and height
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        // Measured width and height divided by fixed constants; Chords receives these with the Y
        // origin through SetValues before any position is read from it.
        final float xCor = iWidth / 1451f;
        final float yCor = iHeight / 720f;
        final float zy = zLayout.getY();
        firstImageY = iv1.getY() + zy;
        zLayout.SetPivotY(zLayout.getHeight() / 2);

        // used in Play
        if (mChords == null) return;
        mChords.SetValues(xCor, yCor, firstImageY);


        // Regions are rebuilt from scratch. The Path, RectF and two point arrays below are shared
        // scratch objects across the six calls, which works because each call copies its result
        // into a new Region before the next call resets them.
        if (mRegions != null) {
            mRegions.clear();
            mRegions = null;
        }
        mRegions = new ArrayList<Region>();
        Path path = new Path();
        float[] pos1m = new float[2];
        float[] pos1h = new float[2];
        RectF rect = new RectF();

        // Each call pairs a start code 1-6 with an end code 181-186 of the same string. Under the
        // fret*10+string scheme these are fret 0 and fret 18 of strings 1 to 6, so each region
        // spans the string from fret 0 to fret 18.
        GenerateStringRegions(pos1m, pos1h, path, rect, 1, 181);
        GenerateStringRegions(pos1m, pos1h, path, rect, 2, 182);
        GenerateStringRegions(pos1m, pos1h, path, rect, 3, 183);
        GenerateStringRegions(pos1m, pos1h, path, rect, 4, 184);
        GenerateStringRegions(pos1m, pos1h, path, rect, 5, 185);
        GenerateStringRegions(pos1m, pos1h, path, rect, 6, 186);

        // Scale sets mScaleFactor, applies it to zLayout and sets the position seek bar's range;
        // it needs the sizes and the Chords values set above.
        Scale();

        RelativeLayout.LayoutParams favoritesLayoutParams = (RelativeLayout.LayoutParams) favoritesLayout.getLayoutParams();

        // Left-handed mode starts scrolled to the right end and rotates the position seek bar 180
        // degrees. addRule with anchor 0 removes a rule, so each branch sets one side and clears
        // the other for the favorites panel.
        if (isLeftHanded == true) {
            scrollView.fullScroll(View.FOCUS_RIGHT);
            mSeekBar.setRotation(180);
            favoritesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            favoritesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            mSeekBar.setRotation(0);
            favoritesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            favoritesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mSeekBar.setVisibility(View.VISIBLE);

        // Add frets to interface based on chords
        if (mFrets != null) {
            for (int i = 0; i < mFrets.size(); i++) {
                mainLayout.removeView(mFrets.get(i));
            }
            mFrets.clear();
        }

        // Marker frets for collection indices 0-6 are 3, 5, 7, 9, 12, 15 and 17. An index above 6
        // keeps the previous value, and the loop runs once per entry of fretsDataCollection.
        int fret = 0;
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
            TextView fret1 = AddFret(fingImageM, fret);
            float[] fretPos = mChords.GetFret(fret);
            if (isLeftHanded == true) {
                // Mirroring: x becomes iWidth*3 - x, then half a finger is subtracted to centre
                // the circle. With iWidth 1000, x 450 and finger 40 this gives 3000 - 450 - 20 =
                // 2530.
                fret1.setX(iWidth * 3 - fretPos[0] - (mFingWidth / 2));
            } else {
                fret1.setX(fretPos[0] - (mFingWidth / 2));
            }
            fret1.setY(fretPos[1] - (mFingWidth / 2));
            mFrets.add(fret1);
        }

        // Moves the head image to the top of its parent's drawing order after the new markers have
        // been added.
        mHeadImage.bringToFront();

        float h = iHeight;
        float w = iWidth;
        // PortLayout exists only in the portrait layout, so finding it selects portrait. There the
        // neck is treated as twice as tall and half as wide when the zoom limits are computed.
        LinearLayout layout = (LinearLayout) mActivity.findViewById(R.id.PortLayout);
        final boolean isPortraitView = (layout != null);
        if (isPortraitView == true) {
            h = h * 2;
            w = w / 2;
        }
        final float hz = (mScreenHeight - zy) / h;      // scroll scale to fit screen into height
        final float wz = mScreenWidth / (w * 2.5f);     // scroll scale to fit screeen into width
        // The zoom slider covers factors wz to hz in hundredths: progress 0 is wz and the maximum
        // is (hz-wz)*100. For example, wz 0.4 and hz 1.2 give a maximum of 80, and progress 30
        // maps to 0.7.
        final float diff = hz-wz;
        final float maxfac = diff*100;

        scaleSeekbar = (VerticalSeekBar) rootView.findViewById(R.id.seekBar2);
        final ViewGroup.LayoutParams sbParams = scaleSeekbar.getLayoutParams();

        // The slider is half the screen height long in landscape and half the screen width in
        // portrait.
        if (isPortraitView == false)
            sbParams.height = Math.round(mScreenHeight / 2);
        else sbParams.height = Math.round(mScreenWidth / 2);
        scaleSeekbar.setLayoutParams(sbParams);

        scaleSeekbar.setMax(Math.round(maxfac));

        // Puts the thumb where the current factor lies on that same scale: factor 0.75 with wz 0.4
        // gives 35. A factor below wz gives a negative position.
        int scalepos = Math.round((mScaleFactor - wz)*100);

        scaleSeekbar.setProgressAndThumb(scalepos);

        scaleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                // Turns progress back into a factor, clamps it to [wz, hz] and rounds to two
                // decimals: progress 37 with wz 0.4 gives (37 + 40) / 100 = 0.77.
                mScaleFactor = (progresValue + (wz*100))/100;
                mScaleFactor = Math.max(wz, Math.min(mScaleFactor, hz));
                mScaleFactor = (float) Math.round(mScaleFactor * 100) / 100;
                Scale2();
                // call chord diagram scaler
                mChords.SetScaleValue(mScaleFactor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records where the view sits within the full scaled width before the scale
                // changes. Right-handed mode uses the left edge; left-handed mode adds the screen
                // width and so records the right edge. For example, scrollX 600 with size 3000
                // gives 0.2.
                allowScaleCallbacks = true;
                int size = Math.round((iWidth * 3) * mScaleFactor);
                if (isLeftHanded == false)
                    mStartRatio = scrollView.getScrollX() / (float) size;
                else
                    mStartRatio = (scrollView.getScrollX() + mScreenWidth) / (float) size;
                Scale2();
                // call chord diagram scaler
                mChords.SetScaleValue(mScaleFactor);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // On release the factor is saved to preferences and to the activity, so the next
                // Scale call starts from it instead of the computed default.
                SharedPreferences.Editor editor = settings.edit();
                editor.putFloat("saved_scaleAmountPlay", mScaleFactor);
                editor.apply();
                mActivity.mScaleAmountPlay = mScaleFactor;

                zLayout.removeCallbacks(null);
                // From here, queued PostZLayout runnables return immediately; the final seek bar
                // range and scale are applied directly below.
                allowScaleCallbacks = false;
                if (isLeftHanded == false) {
                    // The seek bar maximum is the scaled neck width minus the screen width, which
                    // is the furthest possible scroll. With iWidth 1000, factor 0.8 and screen
                    // 1080: 2400 - 1080 = 1320.
                    int size = Math.round((iWidth * 3) * mScaleFactor);
                    size = Math.round(size - mScreenWidth);
                    mSeekBar.setMax(size);

                } else {
                    int size = Math.round((iWidth * 3) * mScaleFactor);
                    mSeekBar.setMax(Math.round(size - mScreenWidth));
                }
                zLayout.scale(mScaleFactor, 0, (mScreenHeight / 2), Math.round((iWidth * 3)));
                // call chord diagram scaler
                mChords.SetScaleValue(mScaleFactor);
            }
        });

        // Places one mute mark per muted tuning string at position code value, which as a bare
        // string number is fret 0 of that string. The mark is black on neck 0 and white otherwise.
        for (int i = 0; i < mutedStrings.size(); i++) {
            int key = mutedStrings.keyAt(i);
            int value = mutedStrings.get(key);  // value = string
            float[] mutePos = mChords.GetPosition(value);
            TextView fing;
            if (selectedGuitar == 0)
                 fing = AddMute(fingImageM, Color.BLACK);
            else fing = AddMute(fingImageM, Color.WHITE);

            if (isLeftHanded == true) {
                fing.setX(iWidth * 3 - mutePos[0] - (mFingWidth / 2));
            } else {
                fing.setX(mutePos[0] - (mFingWidth / 2));
            }
            fing.setY(mutePos[1] - (mFingWidth / 2));
        }

        // make views visible
        mainLayout.setVisibility(View.VISIBLE);

        // Density is read here, after onCreateView has already built the chord buttons with the
        // initial 1.0.
        mScreenDensity = getResources().getDisplayMetrics().density;

        // Brings the activity's adView layout, when the current layout has one, to the front.
        RelativeLayout layout2 = (RelativeLayout) mActivity.findViewById(R.id.adView);
        if (layout2 != null) {
            layout2.bringToFront();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (chordButtonsLayout.getVisibility() == View.VISIBLE) {
            outState.putBoolean("chordButtonsLayout_play", true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("chordButtonsLayout_play", false)) {
                chordButtonsLayout.setVisibility(View.VISIBLE);
                isFavoritesOpen = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.play_layout, container, false);
        // The arguments must contain ARG_PLANET_NUMBER; its int selects the title from the drawer
        // array.
        int i = getArguments().getInt(ARG_PLANET_NUMBER);
        String title = getResources().getStringArray(R.array.drawer_array)[i];

        getActivity().setTitle(title);

        mActivity = (MainActivity) getActivity();

        settings = getActivity().getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Set default values that are controlled from drawer menu
        mSoundVolumez = mActivity.mSoundVolume;
        soundEnable = mActivity.soundEnable;
        isLeftHanded = mActivity.isLeftHanded;
        showNotes = mActivity.showNotes;
        // The saved default sound source replaces the field's initial 24, which is also the
        // fallback when nothing is saved.
        selectedMidi = settings.getInt("saved_default_midi", 24);

        zLayout = (ZoomableRelativeLayout) rootView.findViewById(R.id.mZLayout);
        mHeadImage = (ImageView) rootView.findViewById(R.id.imageViewHead);
        mHeadImage.bringToFront();

        mPlayer = new MediaPlayer();

        // Chords loads its position and fret data from the two named files, then later receives
        // layout values through SetValues, tuning through SetDeltas and zoom through
        // SetScaleValue.
        mChords = new Chords();
        mChords.Start(getActivity().getApplicationContext(),
                "positionsbig2.xml", "fretsbigplay2.xml");

        scrollView = (CustomHorizontalScrollView) rootView.findViewById(R.id.mScrollView);
        // With finger scrolling off, the touch listener below returns true and consumes touches,
        // so they play notes; the view moves only through smoothScrollTo and fullScroll calls.
        scrollView.setEnableScrolling(false);

        selectedGuitar = settings.getInt("saved_selected_guitar", 0);

        // load gibson guitar images
        if (selectedGuitar == 1) {
            ImageView gIm1 = (ImageView) rootView.findViewById(R.id.imageView1);
            gIm1.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_01));
            ImageView gIm2 = (ImageView) rootView.findViewById(R.id.imageView2);
            gIm2.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_02));
            ImageView gIm3 = (ImageView) rootView.findViewById(R.id.imageView3);
            gIm3.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbig5_03));
            mHeadImage.setImageDrawable(getDrawable(getActivity().getApplicationContext(), R.drawable.gibbigfirst));
        }

        // Left-handed: each image is mirrored and the first and third are swapped, so the
        // three-part neck reads right to left. This casts the drawables to BitmapDrawable, so the
        // images must be bitmaps.
        if (isLeftHanded == true) {
            ImageView iv1 = (ImageView) rootView.findViewById(R.id.imageView1);
            Bitmap mBitmap1 = ((BitmapDrawable)iv1.getDrawable()).getBitmap();

            ImageView iv2 = (ImageView) rootView.findViewById(R.id.imageView2);
            Bitmap mBitmap2 = ((BitmapDrawable)iv2.getDrawable()).getBitmap();

            ImageView iv3 = (ImageView) rootView.findViewById(R.id.imageView3);
            Bitmap mBitmap3 = ((BitmapDrawable)iv3.getDrawable()).getBitmap();

            iv1.setImageBitmap(flip(mBitmap3));
            iv2.setImageBitmap(flip(mBitmap2));
            iv3.setImageBitmap(flip(mBitmap1));
        }

        // Touch routing: a first finger down goes to NewActionDown, moves go to NewActionMove
        // (which follows pointer index 0 only), extra fingers go to NewPointerDown, and any up or
        // cancel clears that pointer's entry, lastPos and all playing flags.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                float x = event.getX();   // gets x for finger0
                float y = event.getY();   // gets y for finger0

                final int action = event.getActionMasked();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        lastDownY = Math.round(y);
                        NewActionDown(0, x, y, 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        NewActionMove(event, x, y);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastDownY = Math.round(y);
                        NewPointerDown(event, 0);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        int pointerId = event.getPointerId(event.getActionIndex());

                        // Removing only the lifting pointer keeps other fingers' stored frets,
                        // while resetting lastPos lets the next touch play the same position
                        // again.
                        activeFrets.delete(pointerId);
                        lastDownY = 0;
                        lastPos = 0;
                        playing1 = false;
                        playing2 = false;
                        playing3 = false;
                        playing4 = false;
                        playing5 = false;
                        playing6 = false;

                        v.performClick();
                        break;
                    }
                }
                return !scrollView.isEnableScrolling();
            }
        });

        // initialize notes
        mNotes = new Notes();

        // get tuning from preferences (0 - 99 number indicates deviation)
        String currentTuning = settings.getString("saved_current_tuning", "0,0,0,0,0,0");

        // reformat for array
        currentTuning = currentTuning.replace("[","");
        // The stored value may be a bracketed list such as "[0, 0, 0, 0, 0, 0]". The brackets are
        // stripped so the split yields bare numbers, which are trimmed before each comparison and
        // parse.
        currentTuning = currentTuning.replace("]","");

        // parts[0] to parts[5] are read below, so the preference must hold at least six
        // comma-separated entries. Fewer entries throw ArrayIndexOutOfBoundsException, and a
        // non-numeric entry throws NumberFormatException when parsed.
        String[] parts = currentTuning.split("\\,");

        // make toast of tuning
        String tuning = TunesToNotes(parts);
        MakeToast(
                getString(R.string.current_tuning)
                        + tuning);

        // is used to find muted strings while playing
        // multiple choice because multiple strings could be muted for different chords
        activeFrets = new SparseIntArray();
        mutedStrings = new SparseIntArray();

        // Only an entry that is exactly "99" after trimming gets a mute mark, whereas the muted
        // flags below use 99 or more.
        if (parts[0].trim().equals("99")) {
            mutedStrings.append(1, 1);
        }
        if (parts[1].trim().equals("99")) {
            mutedStrings.append(2, 2);
        }
        if (parts[2].trim().equals("99")) {
            mutedStrings.append(3, 3);
        }
        if (parts[3].trim().equals("99")) {
            mutedStrings.append(4, 4);
        }
        if (parts[4].trim().equals("99")) {
            mutedStrings.append(5, 5);
        }
        if (parts[5].trim().equals("99")) {
            mutedStrings.append(6, 6);
        }

        mDeltasCurrent = new ArrayList<Integer>();

        // Reuses i, whose title index is no longer needed, as the loop counter; every part is
        // parsed, so extra entries beyond six are kept in mDeltasCurrent too.
        for (i=0; i < parts.length; i++) {
            mDeltasCurrent.add(Integer.parseInt(parts[i].trim()));
        }

        // Keeps the field's 0 when no capo is saved; Chords must receive the offsets and the capo
        // before any position lookups.
        capoPos = settings.getInt("saved_capopos", capoPos);
        // call to Chords for to reset muted positions for chords
        mChords.SetDeltas(mDeltasCurrent, capoPos);

        // the rest is used to silence muted strings while playing
        if (mDeltasCurrent.get(0) >= 99) muted1 = true;
        // mDeltasCurrent.get(0) to get(5) need at least six parsed entries, which the part checks
        // above already required.
        if (mDeltasCurrent.get(1) >= 99) muted2 = true;
        if (mDeltasCurrent.get(2) >= 99) muted3 = true;
        if (mDeltasCurrent.get(3) >= 99) muted4 = true;
        if (mDeltasCurrent.get(4) >= 99) muted5 = true;
        if (mDeltasCurrent.get(5) >= 99) muted6 = true;

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mRLayout);
        // mainLayout stays invisible until onWindowFocusChanged has placed the markers and makes
        // it visible.
        mainLayout.setVisibility(View.INVISIBLE);

        metronomeLayout = (LinearLayout) rootView.findViewById(R.id.metronome_layout);
        metronomeLayout.setVisibility(View.GONE);

        mFrets = new ArrayList<TextView>();

        // chord_text is looked up in the activity's layout rather than in rootView.
        chordText = (TextView) getActivity().findViewById(R.id.chord_text);
        chordText.setText(R.string.chord);

        // fingImage0 is the style template for the note glows, and its width becomes the finger
        // diameter; fingImageM is the template for fret and mute markers.
        fingImage0 = (TextView) rootView.findViewById(R.id.Finger0Text);
        fingImage1 = (TextView) rootView.findViewById(R.id.Finger1Text);
        fingImage2 = (TextView) rootView.findViewById(R.id.Finger2Text);
        fingImage3 = (TextView) rootView.findViewById(R.id.Finger3Text);
        fingImage4 = (TextView) rootView.findViewById(R.id.Finger4Text);
        fingImageM = (TextView) rootView.findViewById(R.id.FingerMText);
        barreImage = (TextView) rootView.findViewById(R.id.BarreText);

        // get stored chords if any
        String s;

        // Set favorite tones list view
        mTones = new ArrayList<int[]>();
        mFavoritesList = (ListView) rootView.findViewById(R.id.favorites_list);
        // getStringSet returns an unordered set. Sorting fixes the order of the buttons and the
        // list, and with it the index shared by mTones and mFavoritesTitles.
        Set<String> svset = settings.getStringSet("saved_favorite_chords", null);
        mFavoritesTitles = new ArrayList<String>();
        // build chords data list
        List<String> chordsDataSaved = new ArrayList<String>();
        if (svset != null) {
            for (String aSet : svset) {
                chordsDataSaved.add(aSet);
            }
        }
        Collections.sort(chordsDataSaved);

        // fill chord preset buttons
        chordButtonsLayout = (HorizontalScrollView) rootView.findViewById(R.id.chordbuttons_layout);

        final boolean mIsPremium = mActivity.mIsPremium;
        chordButtonsLayout2 = (LinearLayout) rootView.findViewById(R.id.chordbuttons_layout2);
        mChordButtons = new ArrayList<TextView>();

        // Each entry loses its first three characters and is split on single spaces: field 0 is
        // the chord name, field 2 the suffix, and field 6 six comma-separated note numbers.
        // Entries without a field 6 are skipped, and a suffix of "x" means the name is shown
        // without a suffix.
        for (i = 0; i < chordsDataSaved.size(); i++) {
            s = chordsDataSaved.get(i);
            s = s.substring(3);
            String[] array = s.split("\\ ");
            String chord = array[0];
            String suffix = array[2];
            if (array.length > 6) {
                final String[] tNotes = array[6].split("\\,");
                final int[] tDeltas = new int[6];
                // tDeltas has six slots. Fewer values leave the rest 0, which later counts as a
                // silent string, and more than six throws ArrayIndexOutOfBoundsException.
                for (int j = 0; j < tNotes.length; j++) {
                    tDeltas[j] = Integer.parseInt(tNotes[j]);
                }
                mTones.add(tDeltas);
                // make chord buttons
                if (suffix.equals("x")) {
                    AddChordButtons(chord, tDeltas);   // unformatted name
                } else {
                    AddChordButtons(chord + suffix, tDeltas);
                }
                if (suffix.equals("x")) suffix = "";    // for favorites list only
                mFavoritesTitles.add(chord + suffix);
            }
        }
        // done with list
        chordsDataSaved.clear();

        // The adapter shows mFavoritesTitles, so list positions match mTones indices in
        // selectItem.
        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(getActivity().getApplicationContext(), mFavoritesTitles);
        mFavoritesList.setAdapter(adapter);
        mFavoritesList.setOnItemClickListener(new FavoritesItemClickListener());

        rootView.post(new Runnable() {
            @Override
            public void run() {

                if (!isAdded()) return;     // Fragment was not added to an activity yet

                // view sizes are known only after layout
                onWindowFocusChanged();
            }
        });

        setHasOptionsMenu(true);

        // Add capo image at zero position
        TextView capo = new TextView(getActivity());
        capo.setBackgroundResource(R.drawable.capo1);
        capo.setVisibility(View.INVISIBLE);
        capo.setGravity(Gravity.CENTER);
        mainLayout.addView(capo);


        coverView = rootView.findViewById(R.id.coverView);
        // Tapping the cover view hides it with GONE, so it no longer takes space or touches.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverView.setVisibility(View.GONE);
            }
        });

        // The position seek bar belongs to the activity's layout. Scale and the zoom listeners set
        // its maximum to the furthest scroll offset, and its progress drives the scroll below.
        mSeekBar = (SeekBar) mActivity.findViewById(R.id.seekBar1);
        mSeekBar.setProgress(0);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                if (isLeftHanded == false) {
                    progress = progresValue;
                } else {
                    // progresValue oscilates from zero to max: 0,1,2,3...max; max,max-1,max-2...0
                    // so we need to subtract it from the max for opposite behavior
                    progress = mSeekBar.getMax() - progresValue;
                }
                scrollView.smoothScrollTo(progress, 0);
                if (isLeftHanded == false) {
                    // The head image's x is the scroll offset divided by the scale: scroll 400 at
                    // 0.8 gives 500. Left-handed mode adds the screen width minus the head width,
                    // both divided by the scale.
                    mHeadImage.setX(scrollView.getScrollX() / mScaleFactor);
                }
                else {
                    mHeadImage.setX((scrollView.getScrollX() / mScaleFactor) + (mScreenWidth / mScaleFactor) - (mHeadWidth / mScaleFactor));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mMetronomePlay = (ImageView) rootView.findViewById(R.id.metronomePlay);
        mMetronomePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                metronomeClick();
                // The selection toggles after metronomeClick runs, so metronomeClick sees the
                // state from before the tap: unselected starts the track, selected stops it.
                if (!mMetronomePlay.isSelected()) {
                    mMetronomePlay.setSelected(true);
                }  else {
                    mMetronomePlay.setSelected(false);
                }
            }
        });

        // The picker covers 20-200 and starts at tempo's 100. Its listener writes metronomeText,
        // which is assigned just after, but the listener is only called on later user changes.
        NumberPicker metronomeNumberPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        metronomeNumberPicker.setMinValue(20);
        metronomeNumberPicker.setMaxValue(200);
        metronomeNumberPicker.setValue(tempo);
        metronomeNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tempo = newVal;
                metronomeText.setText(Integer.toString(tempo));
            }
        });
        metronomeText = (TextView) rootView.findViewById(R.id.metronomeText);

        mMetronomeSeekBar = (SeekBar) rootView.findViewById(R.id.metronomeSeekBar);
        // Progress maps to tempo at twice its value, so the initial 50 matches tempo 100;
        // metronomeClick raises values below 20 to 20.
        mMetronomeSeekBar.setProgress(50);
        mMetronomeSeekBar.setMax(100);
        mMetronomeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                tempo = progresValue*2;
                metronomeText.setText(Integer.toString(tempo));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Looked up last, which is enough because onWindowFocusChanged, which reads its layout
        // params, runs only after this method returns.
        favoritesLayout = (LinearLayout) rootView.findViewById(R.id.favorites_layout);

        return rootView;
    }

    /**
     * Sets the starting zoom: the activity's saved factor if it is positive, otherwise the factor
     * that fits 1.6 image widths on screen (screen 1080 and iWidth 900 give 0.75). It applies the
     * scale to zLayout, mirrors it vertically when strings are flipped, shows it, and sets the
     * position seek bar maximum to the scaled neck width minus the screen width. It always returns
     * true.
     */
    public boolean Scale() {

        if (mActivity.mScaleAmountPlay > 0) {
            mScaleFactor = mActivity.mScaleAmountPlay;
        } else {
            mScaleFactor = mScreenWidth / (iWidth * 1.6f);
        }

        mChords.SetScaleValue(mScaleFactor);
        zLayout.scale(mScaleFactor, 0, (mScreenHeight / 2), Math.round(iWidth * 3));
        if (mActivity.isStringsFlipped) {
            zLayout.setScaleY(-1.0f);
        }

        // call chord diagram scaler
        mChords.SetScaleValue(mScaleFactor);

        zLayout.setVisibility(View.VISIBLE);

        int size = Math.round((iWidth * 3) * mScaleFactor);
        size = Math.round(size - mScreenWidth);

        mSeekBar.setMax(size);

        return true;

    }

    /**
     * Posts a rescroll that runs after the pending layout pass, while a zoom drag is active. It
     * restores the relative position stored in mStartRatio, clamped to the new maximum, updates
     * the seek bar range and applies the scale to zLayout again.
     */
    private void PostZLayout() {

        zLayout.post(new Runnable() {
            @Override
            public void run() {
                if (allowScaleCallbacks == false) return;

                if (isLeftHanded == false) {
                    // Right-handed: width 3000 at factor 0.9 is 2700; ratio 0.2 gives offset 540,
                    // and the maximum is 2700 - 1080 = 1620, so 540 is used unclamped.
                    float sp = Math.round((iWidth * 3) * mScaleFactor);
                    int oldScrollX = Math.round(sp * mStartRatio);
                    int sizex = Math.round(sp - mScreenWidth);
                    mSeekBar.setMax(sizex);
                    if (oldScrollX >= sizex) {
                        scrollView.smoothScrollTo(Math.round(sizex), 0);
                    }
                    else {
                        scrollView.smoothScrollTo(Math.round(oldScrollX), 0);
                    }

                    // to advance seekbar in accord with scroll view
                    mSeekBar.setProgress(scrollView.getScrollX());

                } else {
                    float sp2 = Math.round((iWidth * 3) * mScaleFactor);
                    // The left-handed ratio was measured at the right edge, so the screen width is
                    // subtracted to get back a left offset. Only the unclamped branch syncs the
                    // seek bar, using the same inverted mapping as the position listener.
                    int oldScrollX2 = Math.round(sp2 * mStartRatio - mScreenWidth);
                    int sizex2 = Math.round(sp2 - mScreenWidth);
                    mSeekBar.setMax(sizex2);
                    if (oldScrollX2 >= sizex2) {
                        scrollView.smoothScrollTo(Math.round(sizex2), 0);
                    }
                    else {
                        scrollView.smoothScrollTo(Math.round(oldScrollX2), 0);
                        // to advance seekbar in accord with scroll view
                        mSeekBar.setProgress(mSeekBar.getMax() - scrollView.getScrollX());
                    }
                }
                zLayout.scale(mScaleFactor, 0, (mScreenHeight / 2), Math.round((iWidth * 3)));
            }
        });
    }

    /**
     * Schedules PostZLayout and passes the factor to Chords at once. It returns false without
     * doing either while zoom callbacks are disabled, and true otherwise.
     */
    public boolean Scale2() {
        if (allowScaleCallbacks == false) return false;

        PostZLayout();
        // call chord diagram scaler
        mChords.SetScaleValue(mScaleFactor);

        return true;

    }

    /**
     * Plays string 1 open: its tuning offset plus 40 plus the capo, so offset 0 with capo 2 gives
     * 42. Nothing plays if LoadSounds2 marked the string silent (eId 99) or playing1 is still set
     * from an earlier note.
     */
    public void ClickE() {

        if (eId == 99) return;
        if (playing1) return;

        playing1 = true;

        long note = mDeltasCurrent.get(0) + 40L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    /**
     * Same pattern for string 2 with base 45; ClickD, ClickG, ClickB and ClickE2 use bases 50, 55,
     * 59 and 64 with flags playing3 to playing6.
     */
    public void ClickA() {

        if (aId == 99) return;
        if (playing2) return;

        playing2 = true;

        long note = mDeltasCurrent.get(1) + 45L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    public void ClickD() {

        if (dId == 99) return;
        if (playing3) return;

        playing3 = true;

        long note = mDeltasCurrent.get(2) + 50L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    public void ClickG() {

        if (gId == 99) return;
        if (playing4) return;

        playing4 = true;
        long note = mDeltasCurrent.get(3) + 55L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    public void ClickB() {

        if (bId == 99) return;
        if (playing5) return;

        playing5 = true;
        long note = mDeltasCurrent.get(4) + 59L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    public void ClickE2() {

        if (e2Id == 99) return;
        if (playing6) return;

        playing6 = true;
        long note = mDeltasCurrent.get(5) + 64L + capoPos;
        mActivity.playNote(note, selectedMidi);
    }

    /**
     * Creates a fret-number circle in mainLayout sized to the finger diameter, copying gravity,
     * typeface and pixel text size from the template. If the template has a background it uses the
     * white finger drawable, otherwise it only sets a width. Size params are set again after
     * addView, because addView gives a view without params the parent's default params. The text
     * is white on neck 0 and black otherwise, and it is flipped vertically when strings are
     * flipped.
     */
    private TextView AddFret(TextView finger, int i) {
        TextView fing = new TextView(getActivity());

        if (finger.getBackground() != null) {
            fing.setBackgroundResource(R.drawable.fingerwhite);
            fing.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();
            params.width = Math.round(mFingWidth);
            params.height = Math.round(mFingWidth);
        } else {
            fing.setWidth(Math.round(mFingWidth));
        }

        fing.setVisibility(View.VISIBLE);
        fing.setText(Integer.toString(i));
        fing.setGravity(finger.getGravity());
        if (selectedGuitar == 0) {
            fing.setTextColor(Color.WHITE);
        } else {
            fing.setTextColor(Color.BLACK);
        }
        fing.setTypeface(finger.getTypeface());
        fing.setTextSize(TypedValue.COMPLEX_UNIT_PX, finger.getTextSize());
        mainLayout.addView(fing);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();
        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);

        if (mActivity.isStringsFlipped) {
            fing.setScaleY(-1.0f);
        }

        return fing;
    }

    /**
     * Like AddFret, but it copies the template's text, draws it 1.5 times larger in the given
     * colour, and does not apply the flipped-strings scale.
     */
    private TextView AddMute(TextView finger, int color) {
        TextView fing = new TextView(getActivity());
        if (finger.getBackground() != null) {
            fing.setBackgroundResource(R.drawable.fingerwhite);
            fing.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();
            params.width = Math.round(mFingWidth);
            params.height = Math.round(mFingWidth);
        } else {
            fing.setWidth(Math.round(mFingWidth));
        }

        fing.setVisibility(View.VISIBLE);
        fing.setText(finger.getText());
        fing.setGravity(finger.getGravity());
        fing.setTextColor(color);
        fing.setTypeface(finger.getTypeface());
        fing.setTextSize(TypedValue.COMPLEX_UNIT_PX, finger.getTextSize() * 1.5f);
        mainLayout.addView(fing);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();
        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);

        return fing;
    }

    /**
     * Adds a short-lived note label at position code i. The note name comes from Notes code
     * tune*10 + i, so tune 2 at code 31 looks up 51. The label is centred on the finger circle,
     * mirrored in left-handed mode, animated with touch_anim, and removed by SetListener when the
     * animation ends. touch_bg must be a GradientDrawable, since it is cast to set the radius.
     */
    private TextView AddGlow(TextView finger, final int i, final int tune) {

        TextView fing = new TextView(getActivity());
        fing.setBackgroundResource(R.drawable.touch_bg);
        fing.setVisibility(View.VISIBLE);
        // Fing is chord diagram element
        int notePos = (tune * 10) + i;
        fing.setText(mNotes.getNote(notePos));
        fing.setGravity(finger.getGravity());
        fing.setTextColor(finger.getTextColors());
        fing.setTypeface(finger.getTypeface());
        fing.setTextSize(TypedValue.COMPLEX_UNIT_PX, finger.getTextSize());
        mainLayout.addView(fing);

        float[] pos = mChords.GetPosition(i);
        if (isLeftHanded == true) {
            fing.setX(iWidth * 3 - pos[0] - (mFingWidth / 2));
        } else {
            fing.setX(pos[0] - (mFingWidth / 2));
        }
        fing.setY(pos[1] - (mFingWidth / 2));

        GradientDrawable bgShape = (GradientDrawable) fing.getBackground();
        bgShape.setGradientRadius(mFingWidth / 2);

        Animation touch_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.touch_anim);

        SetListener(touch_anim, fing);

        fing.startAnimation(touch_anim);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();
        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);

        if (mActivity.isStringsFlipped) {
            fing.setScaleY(-1.0f);
        }

        return fing;
    }

    /**
     * Same fading circle without a label, used when showNotes is off; its size params are set
     * after the animation starts and take effect on the next layout.
     */
    private void AddGlow(final int pos) {
        final ImageView fing = new ImageView(getActivity());
        fing.setBackgroundResource(R.drawable.touch_bg);
        fing.setAlpha(1.0f);
        mainLayout.addView(fing);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fing.getLayoutParams();

        float[] pos1 = mChords.GetPosition(pos);
        if (isLeftHanded == true) {
            fing.setX(iWidth * 3 - pos1[0] - (mFingWidth / 2));
        } else {
            fing.setX((pos1[0] - (mFingWidth / 2)));
        }
        fing.setY((pos1[1] - (mFingWidth / 2)));

        GradientDrawable bgShape = (GradientDrawable) fing.getBackground();
        bgShape.setGradientRadius(mFingWidth / 2);

        Animation touch_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.touch_anim);
        SetListener(touch_anim, fing);

        fing.startAnimation(touch_anim);

        params.width = Math.round(mFingWidth);
        params.height = Math.round(mFingWidth);
    }

    /**
     * Removes the glow from mainLayout once its animation ends. The removal is posted to a Handler
     * so it runs after the animation callback returns, not while the parent is still handling the
     * animation.
     */
    private void SetListener(Animation touch_anim, final ImageView fing) {
        touch_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.removeView(fing);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    /**
     * TextView version of the ImageView listener above, with the same posted removal.
     */
    private void SetListener(Animation touch_anim, final TextView fing) {
        touch_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mainLayout.removeView(fing);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    private void LoadSounds2(int notes[]) {
        // Called once chordbutton is clicked
        // puts data flag for each string indicating whether it is muted or not

        if (!soundEnable) return;

        isLoadChordCalled = true;

        // notes[k] belongs to string k+1. A 0 marks the string silent by setting its id to 99 and
        // counting it; any other value is played at once. The method needs at least six entries.
        for (int i = 1; i < 7; i++) {
            switch (i) {
                case 1:
                    if (notes[0] == 0) {
                        eId = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[0], selectedMidi);
                    break;
                case 2:
                    if (notes[1] == 0) {
                        aId = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[1], selectedMidi);
                    break;
                case 3:
                    if (notes[2] == 0) {
                        dId = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[2], selectedMidi);
                    break;
                case 4:
                    if (notes[3] == 0) {
                        gId = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[3], selectedMidi);
                    break;
                case 5:
                    if (notes[4] == 0) {
                        bId = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[4], selectedMidi);
                    break;
                case 6:
                    if (notes[5] == 0) {
                        e2Id = 99;
                        ++mutedStringsChordCount;
                    } else mActivity.playNote(notes[5], selectedMidi);
                    break;

            }
        }
    }

    /**
     * Strums a favorite chord by playing each nonzero entry of the six in string order, without
     * touching the silence ids or the playing flags; nothing plays when sound is off.
     */
    private void LoadSounds3(int notes[]) {
        if (soundEnable) {
            if (notes[0] != 0) mActivity.playNote(notes[0], selectedMidi);
            if (notes[1] != 0) mActivity.playNote(notes[1], selectedMidi);
            if (notes[2] != 0) mActivity.playNote(notes[2], selectedMidi);
            if (notes[3] != 0) mActivity.playNote(notes[3], selectedMidi);
            if (notes[4] != 0) mActivity.playNote(notes[4], selectedMidi);
            if (notes[5] != 0) mActivity.playNote(notes[5], selectedMidi);
        }
    }

    /**
     * Builds one string's touch region: a quadrilateral from code m to code h, one finger tall at
     * each end, with the start point moved half a finger left. Region.setPath needs a clip region,
     * so the path's bounds, truncated to ints, are used. In left-handed mode the mirrored end
     * position becomes the left point, and the right edge iWidth*3 becomes the right point.
     */
    private void GenerateStringRegions(float [] pos1m, float [] pos1h, Path path, RectF rect, int m, int h) {
        if (isLeftHanded == false) {
            pos1m[0] = mChords.GetPosition(m)[0];
            pos1m[1] = mChords.GetPosition(m)[1];
            pos1h[0] = mChords.GetPosition(h)[0];
            pos1h[1] = mChords.GetPosition(h)[1];
        } else {
            // string region is mirrored: it runs from the flipped end position to the right edge
            pos1h[0] = iWidth * 3;
            pos1h[1] = mChords.GetPosition(m)[1];
            pos1m[0] = iWidth * 3 - mChords.GetPosition(h)[0];
            pos1m[1] = mChords.GetPosition(h)[1];
        }
        path.reset();
        path.moveTo(pos1m[0] - (mFingWidth / 2), pos1m[1] - (mFingWidth / 2));
        path.lineTo(pos1h[0], pos1h[1] - (mFingWidth / 2));
        path.lineTo(pos1h[0], pos1h[1] + (mFingWidth / 2));
        path.lineTo(pos1m[0] - (mFingWidth / 2), pos1m[1] + (mFingWidth / 2));
        path.close();
        path.computeBounds(rect, true);
        Region region = new Region();
        region.setPath(path, new Region(
                (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        mRegions.add(region);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Zoom and metronome toggle their panels. Favorites toggles the chord bar only when at
        // least one favorite exists and otherwise shows a toast. Lock enables or disables the
        // position seek bar and swaps the icon. Every branch, including unknown ids, returns the
        // superclass result.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_zoom:
                zoomClick();
                break;
            case R.id.menu_metronome:
                metronomeShowHide();
                break;
            case R.id.menu_favorites:
                if (mFavoritesTitles.size() == 0) {
                    MakeToast(getString(R.string.add_fav_alert));
                } else {
                    if (chordButtonsLayout.getVisibility() == View.VISIBLE) {
                        chordButtonsLayout.setVisibility(View.GONE);
                        isFavoritesOpen = false;
                    } else {
                        chordButtonsLayout.setVisibility(View.VISIBLE);
                        isFavoritesOpen = true;
                    }
                }
                break;
            case R.id.menu_lock:
                if (mSeekBar.isEnabled() == false) {
                    mSeekBar.setEnabled(true);
                    item.setIcon(R.drawable.ic_action_lock_open);
                } else {
                    mSeekBar.setEnabled(false);
                    item.setIcon(R.drawable.ic_action_lock_outline);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        rootView.requestFocus();    // for back button to work
    }


    /**
     * Returns a horizontally mirrored copy with filtering on, built through a -1 x-scale matrix.
     */
    public static Bitmap flip(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Creates a favorite chord button styled after the layout's sample button and stores its notes
     * as the tag. A touch down plays the notes with LoadSounds3 and turns the button orange; a
     * touch up clicks it and restores the dark background. Returning true claims the whole
     * gesture, which is what lets the ACTION_UP branch run. The title goes through Html.fromHtml,
     * so tags in it are rendered, not shown as text.
     */
    private TextView AddChordButtons(String title, final int tone[]) {

        TextView sampleChordButton = (TextView) rootView.findViewById(R.id.chordButtonText);

        final TextView chordButton = new TextView(getActivity());

        chordButton.setText(Html.fromHtml(title));
        chordButton.setTextColor(Color.WHITE);
        chordButton.setGravity(sampleChordButton.getGravity());
        chordButton.setPadding(sampleChordButton.getPaddingLeft(), 5,
                sampleChordButton.getPaddingRight(), 5    );
        chordButton.setBackgroundResource(R.drawable.chord_buttons_bg);
        chordButton.setVisibility(View.VISIBLE);
        chordButton.setClickable(true);
        chordButton.setTextSize(TAB_VIEW_TEXT_SIZE_SP * mScreenDensity);
        chordButton.setSingleLine(true);
        chordButton.setHorizontallyScrolling(true);
        chordButton.setEllipsize(sampleChordButton.getEllipsize());
        chordButton.setTag(tone);

        chordButtonsLayout2.addView(chordButton);
        chordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    LoadSounds3(tone);
                    v.setBackgroundColor(getResources().getColor(R.color.orangenew));
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    v.setBackgroundColor(getResources().getColor(R.color.blacktrans));
                }
                return true;
            }
        });

        mChordButtons.add(chordButton);

        return chordButton;
    }

    public boolean dispatchTouchEvent() {
        return true;
    }

    /**
     * Handles drags for pointer index 0 only: it maps the touch to neck coordinates, finds the
     * string region, asks Chords for the position code, and plays it when it differs from lastPos
     * and from that pointer's stored code. It returns true when sound is off, there are no
     * pointers, or the regions are not built, and false otherwise.
     */
    public boolean NewActionMove(MotionEvent ev, float x, float y) {
        int pointerCount = ev.getPointerCount();
        int scroll = scrollView.getScrollX();

        int temp = 0;
        if (mRegions == null) return true;

        int pointerId = 0;

        if (soundEnable && pointerCount > 0) {
            pointerId = ev.getPointerId(0);
            float xx = ev.getX(0);
            float yy = ev.getY(0);
            // Get the center touch coordinates of the finger
            int posX = Math.round((xx / mScaleFactor) + (scroll / mScaleFactor));
            // posY removes the neck's top and the gap left by scaling the image height about its
            // middle, then undoes the scale. With iHeight 600, factor 0.5 and firstImageY 100 the
            // offset is 100 + (300 - 150) = 250, so touch y 400 gives (400 - 250) / 0.5 = 300.
            int posY = Math.round((yy - (firstImageY + ((iHeight / 2) - (iHeight * mScaleFactor / 2)))) / mScaleFactor);
            for (int i = 0; i < mRegions.size(); i++) {
                if (mRegions.get(i).contains(posX, posY)) {
                    // temp becomes the 1-based string number. With flipped strings the mirrored
                    // region 5-(i-1) supplies the y, and the number becomes 7 - temp, so region 1
                    // reports string 6. yy is moved to that region's top plus half a finger, and
                    // that is the y Chords is asked about.
                    temp = ++i;
                    if (mActivity.isStringsFlipped) {
                        yy = mRegions.get(5 - (i - 1)).getBounds().top + (mFingWidth / 2);
                        temp = 7 - temp;
                    } else {
                        yy = mRegions.get(i - 1).getBounds().top + (mFingWidth / 2);
                    }
                    break;
                }
            }
            if (temp == 0) return false;        // we are outside chord diagram
            if (isLeftHanded == false)
                temp = mChords.ContainsString(temp, posX, yy, mFingWidth);
            else {
                // Left-handed x is mirrored: the touch's distance from the screen width plus the
                // remaining scroll (maximum offset minus current), both divided by the scale,
                // before Chords is asked.
                int size = Math.round((iWidth * 3) * mScaleFactor);
                size = Math.round(size - mScreenWidth);
                // mini swim lane
                temp = mChords.ContainsString(temp, (mScreenWidth - posX) / mScaleFactor + ((size - scroll) / mScaleFactor), yy, mFingWidth);
            }
            if (temp == 0) return false;
            if (lastPos == temp) return false;

            lastPos = temp;

            // A pointer with no stored code gets the new one; an unchanged code for the same
            // pointer is dropped; a different code replaces the old one before the note plays.
            if ((activeFrets.get(pointerId)) == 0) {
                activeFrets.append(pointerId, temp);
            } else {
                if ((activeFrets.get(pointerId)) == temp)
                    return false;   // chord positions are the same
                else {
                    // chord positions are different delete and add
                    activeFrets.delete(pointerId);
                    activeFrets.append(pointerId, temp);
                }
            }

            TouchSounds(temp);
            return false;

        }
        return true;
    }

    public boolean onBackPressedz() {
        return true;
    }

    /**
     * Handles a first touch at raw x, y. string 0 means look up the string in mRegions, while a
     * nonzero value skips the lookup. pointerIndex is used directly as the activeFrets key. The
     * mapping matches NewActionMove, except that without flipped strings posY is kept as computed.
     * The method returns TouchSounds' result, or false when nothing is sounded.
     */
    public boolean NewActionDown(int pointerIndex, float x, float y, int string) {

        int pointerId = pointerIndex;   // we change to this for first finger
        // get scroll value
        int scroll = scrollView.getScrollX();
        float xx = x;
        float yy = y;
        int posX = Math.round((xx / mScaleFactor) + (scroll / mScaleFactor));
        int posY = Math.round((yy - (firstImageY + ((iHeight / 2) - (iHeight * mScaleFactor / 2)))) / mScaleFactor);
        if (string == 0) {
            if (mRegions == null) return false;
            int temp = 0;
            for (int i = 0; i < mRegions.size(); i++) {
                if (mRegions.get(i).contains(posX, posY)) {
                    temp = ++i;
                    if (mActivity.isStringsFlipped) {
                        posY = Math.round(mRegions.get(5 - (i - 1)).getBounds().top + (mFingWidth / 2));
                        temp = 7 - temp;
                    }
                    break;
                }
            }
            string = temp;
        }
        if (string == 0) return false;        // we are outside chord diagram
        if (isLeftHanded == false) {
            // this is main mapping algorithm
            string = mChords.ContainsString(string, posX, posY, mFingWidth);
        }
        else {
            int size = Math.round((iWidth * 3) * mScaleFactor);
            size = Math.round(size - mScreenWidth);
            // mini swim lane
            string = mChords.ContainsString(string, (mScreenWidth - xx) / mScaleFactor + ((size - scroll) / mScaleFactor), posY, mFingWidth);
        }
        if (string == 0) return false;

        if (lastPos == string) return false;

        lastPos = string;

        if ((activeFrets.get(pointerId)) == 0) {
            activeFrets.append(pointerId, string);
        } else {
            if ((activeFrets.get(pointerId)) == string)
                return false;   // chord positions are the same
            else {
                // chord positions are different delete and add
                activeFrets.delete(pointerId);
                activeFrets.append(pointerId, string);
            }
        }

        return TouchSounds(string);

    }

    /**
     * Handles an extra finger through the event's action index and its pointer id, and acts only
     * when two or more pointers are down. It stores the code in activeFrets before comparing it
     * with lastPos, never updates lastPos, and plays the note inline with the same per-string
     * logic as TouchSounds. It returns true when fewer than two pointers are down, sound is off,
     * or the code's last digit is not 1-6.
     */
    public boolean NewPointerDown(MotionEvent ev, int string) {
        // get pointer index from the event object
        int actionPointerIndex = ev.getActionIndex();
        int pointerCount = ev.getPointerCount();

        // get pointer ID
        int pointerId = ev.getPointerId(actionPointerIndex);

        // Touch positions
        float xx;
        float yy;

        if (pointerCount >= 2) {
            xx = ev.getX(actionPointerIndex); // gets x for last finger
            yy = ev.getY(actionPointerIndex); // gets y for last finger

            // get scroll value
            int scroll = scrollView.getScrollX();
            int posX = Math.round((xx / mScaleFactor) + (scroll / mScaleFactor));
            int posY = Math.round((yy - (firstImageY + ((iHeight / 2) - (iHeight * mScaleFactor / 2)))) / mScaleFactor);
            if (string == 0) {
                int temp = 0;
                for (int i = 0; i < mRegions.size(); i++) {
                    if (mRegions.get(i).contains(posX, posY)) {
                        temp = ++i;
                        if (mActivity.isStringsFlipped) {
                            posY = Math.round(mRegions.get(5 - (i - 1)).getBounds().top + (mFingWidth / 2));
                            temp = 7 - temp;
                        }
                        break;
                    }
                }
                string = temp;
            }
            if (string == 0) return false;        // we are outside chord diagram
            if (isLeftHanded == false) {
                string = mChords.ContainsString(string, posX, posY, mFingWidth);
            }
            else {
                int size = Math.round((iWidth * 3) * mScaleFactor);
                size = Math.round(size - mScreenWidth);
                // mini swim lane
                string = mChords.ContainsString(string, (mScreenWidth - xx) / mScaleFactor + ((size - scroll) / mScaleFactor), posY, mFingWidth);
            }
            if (string == 0) return false;

            if ((activeFrets.get(pointerId)) == 0) {
                activeFrets.append(pointerId, string);
            } else {
                if ((activeFrets.get(pointerId)) == string)
                    return false;   // chord positions are the same
                else {
                    // chord positions are different delete and add
                    activeFrets.delete(pointerId);
                    activeFrets.append(pointerId, string);
                }
            }
            if (lastPos == string) return false;

            if (soundEnable) {
                int i = lastDigit(string); // finds last digit that signifies string
                int pos;

                switch (i) {

                    case 1:  // E string
                        if (muted1) return false;
                        pos = (string - i) / 10;    // pos = fret number
                        // Code 51 gives fret 5, so a zero tuning offset plays 45; unlike ClickE,
                        // the capo is not added on this path.
                        long note = pos + 40L + mDeltasCurrent.get(0);
                        mActivity.playNote(note, selectedMidi);
                        playing1 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(0));
                        }
                        playing2 = false;
                        playing3 = false;
                        playing4 = false;
                        playing5 = false;
                        playing6 = false;
                        return false;
                    case 2:  // A string
                        if (muted2) return false;
                        pos = (string - i) / 10;
                        note = pos + 45L + mDeltasCurrent.get(1);
                        mActivity.playNote(note, selectedMidi);
                        playing2 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(1));
                        }
                        playing1 = false;
                        playing3 = false;
                        playing4 = false;
                        playing5 = false;
                        playing6 = false;
                        return false;
                    case 3:  // D string

                        if (muted3) return false;
                        pos = (string - i) / 10;
                        note = pos + 50L + mDeltasCurrent.get(2);
                        mActivity.playNote(note, selectedMidi);
                        playing3 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(2));
                        }
                        playing1 = false;
                        playing2 = false;
                        playing4 = false;
                        playing5 = false;
                        playing6 = false;
                        return false;

                    case 4:  // G string

                        if (muted4) return false;
                        pos = (string - i) / 10;
                        note = pos + 55L + mDeltasCurrent.get(3);
                        mActivity.playNote(note, selectedMidi);
                        playing4 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(3));
                        }
                        playing1 = false;
                        playing2 = false;
                        playing3 = false;
                        playing5 = false;
                        playing6 = false;
                        return false;

                    case 5:  // B string

                        if (muted5) return false;
                        pos = (string - i) / 10;
                        note = pos + 59L + mDeltasCurrent.get(4);
                        mActivity.playNote(note, selectedMidi);
                        playing5 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(4));
                        }
                        playing1 = false;
                        playing2 = false;
                        playing3 = false;
                        playing4 = false;
                        playing6 = false;
                        return false;

                    case 6:  // E2 string

                        if (muted6) return false;
                        pos = (string - i) / 10;
                        note = pos + 64L + mDeltasCurrent.get(5);
                        mActivity.playNote(note, selectedMidi);
                        playing6 = true;
                        if (showNotes == false) {
                            AddGlow(string);
                        } else {
                            AddGlow(fingImage0, string, mDeltasCurrent.get(5));
                        }
                        playing1 = false;
                        playing2 = false;
                        playing3 = false;
                        playing4 = false;
                        playing5 = false;
                        return false;


                }

            }
        }
        return true;
    }


    /**
     * Tapping a favorites row checks it, loads that chord's notes by list position, and then
     * invalidates zLayout so it redraws.
     */
    private class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long l) {
            selectItem(position);
            zLayout.invalidate();
        }
    }

    /**
     * position indexes mTones because mTones and the list titles were filled in the same order.
     */
    private void selectItem(int position) {
        mFavoritesList.setItemChecked(position, true);
        LoadSounds2(mTones.get(position));
    }

    /**
     * Builds the tuning toast text. For string k (1-6) the offset becomes the Notes code offset*10
     * + k, and a code below 1 (a negative offset) is raised by 120, that is twelve frets. Offset
     * -2 on string 1 gives -19, then 101. Offsets of 99 or more show "X", and every name is
     * followed by a space.
     */
    private String TunesToNotes(String[] parts) {

        int pos;
        int note;
        String e, a, d, g, b, e2;


        pos = Integer.parseInt(parts[0].trim());
        note = pos * 10 + 1;
        if (note < 1) {
            note = pos * 10 + 121;
        }
        if (pos >= 99) e = "X";
        else e = mNotes.getNote(note);

        pos = Integer.parseInt(parts[1].trim());
        note = pos * 10 + 2;
        if (note < 1) {
            note = pos * 10 + 122;
        }
        if (pos >= 99) a = "X";
        else a = mNotes.getNote(note);

        pos = Integer.parseInt(parts[2].trim());
        note = pos * 10 + 3;
        if (note < 1) {
            note = pos * 10 + 123;
        }
        if (pos >= 99) d = "X";
        else d = mNotes.getNote(note);

        pos = Integer.parseInt(parts[3].trim());
        note = pos * 10 + 4;
        if (note < 1) {
            note = pos * 10 + 124;
        }
        if (pos >= 99) g = "X";
        else g = mNotes.getNote(note);

        pos = Integer.parseInt(parts[4].trim());
        note = pos * 10 + 5;
        if (note < 1) {
            note = pos * 10 + 125;
        }
        if (pos >= 99) b = "X";
        else b = mNotes.getNote(note);

        pos = Integer.parseInt(parts[5].trim());
        note = pos * 10 + 6;
        if (note < 1) {
            note = pos * 10 + 126;
        }
        if (pos >= 99) e2 = "X";
        else e2 = mNotes.getNote(note);

        return e + " " + a + " " + d + " " + g + " " + b + " " + e2 + " ";
    }

    /**
     * Cancels the previous toast so messages replace each other instead of queuing, skips showing
     * while the activity is finishing, and restyles the toast only when getView returns a view.
     */
    private void MakeToast(String s) {
        if (toast != null) {
            toast.cancel();
        }

        if (getActivity().isFinishing()) return;

        toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundResource(R.color.blacktrans);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(Color.WHITE);
        }
        toast.show();
    }

    /**
     * Releases the metronome player, drops the chords, notes, titles, buttons, regions and
     * offsets, and hides the shared position seek bar. Afterwards mChords and mDeltasCurrent are
     * null, so the touch and zoom paths that use them must not run again.
     */
    public void Destroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mChords != null) {
            mChords = null;
        }
        if (mFavoritesTitles != null) {
            mFavoritesTitles.clear();
            mFavoritesTitles = null;
        }
        if (mChordButtons != null) {
            mChordButtons.clear();
            mChordButtons = null;
        }
        if (mRegions != null) {
            mRegions.clear();
            mRegions = null;
        }
        if (mNotes != null) {
            mNotes = null;
        }
        if (mDeltasCurrent != null) {
            mDeltasCurrent.clear();
            mDeltasCurrent = null;
        }
        if (mSeekBar != null) {
            mSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the zoom slider, which exists only after onWindowFocusChanged has looked it
     * up.
     */
    private void zoomClick() {

        if (scaleSeekbar.getVisibility() == View.GONE) {
            scaleSeekbar.setVisibility(View.VISIBLE);
        } else {
            scaleSeekbar.setVisibility(View.GONE);
        }
    }

    /**
     * Plays a position code: the last digit is the string, the remaining digits are the fret, and
     * the note is fret + string base + tuning offset, with bases 40, 45, 50, 55, 59 and 64 for
     * strings 1-6. Code 32 with offset 0 gives fret 3 and note 48. A muted string returns false
     * silently; a played note sets its flag, clears the others and adds a glow, labelled when
     * showNotes is on. It returns true when sound is off or the digit is not 1-6.
     */
    private boolean TouchSounds(int pos) {
        if (soundEnable) {
            int i = lastDigit(pos); // finds last digit that signifies string
            int fret;

            switch (i) {

                case 1:  // E string

                    if (muted1) return false;

                    fret = (pos - i) / 10;
                    long note = fret + 40L + mDeltasCurrent.get(0);
                    mActivity.playNote(note, selectedMidi);
                    playing1 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(0));
                    }
                    playing2 = false;
                    playing3 = false;
                    playing4 = false;
                    playing5 = false;
                    playing6 = false;

                    return false;

                case 2:  // A string

                    if (muted2) return false;

                    fret = (pos - i) / 10;
                    note = fret + 45L + mDeltasCurrent.get(1);
                    mActivity.playNote(note, selectedMidi);
                    playing2 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(1));
                    }
                    playing1 = false;
                    playing3 = false;
                    playing4 = false;
                    playing5 = false;
                    playing6 = false;

                    return false;

                case 3:  // D string

                    if (muted3) return false;

                    fret = (pos - i) / 10;
                    note = fret + 50L + mDeltasCurrent.get(2);
                    mActivity.playNote(note, selectedMidi);
                    playing3 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(2));
                    }
                    playing1 = false;
                    playing2 = false;
                    playing4 = false;
                    playing5 = false;
                    playing6 = false;
                    return false;

                case 4:  // G string

                    if (muted4) return false;

                    fret = (pos - i) / 10;
                    note = fret + 55L + mDeltasCurrent.get(3);
                    mActivity.playNote(note, selectedMidi);
                    playing4 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(3));
                    }
                    playing1 = false;
                    playing2 = false;
                    playing3 = false;
                    playing5 = false;
                    playing6 = false;
                    return false;

                case 5:  // B string

                    if (muted5) return false;

                    fret = (pos - i) / 10;
                    note = fret + 59L + mDeltasCurrent.get(4);
                    mActivity.playNote(note, selectedMidi);
                    playing5 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(4));
                    }
                    playing1 = false;
                    playing2 = false;
                    playing3 = false;
                    playing4 = false;
                    playing6 = false;
                    return false;

                case 6:  // E2 string

                    if (muted6) return false;

                    fret = (pos - i) / 10;
                    note = fret + 64L + mDeltasCurrent.get(5);
                    mActivity.playNote(note, selectedMidi);
                    playing6 = true;
                    if (showNotes == false) {
                        AddGlow(pos);
                    } else {
                        AddGlow(fingImage0, pos, mDeltasCurrent.get(5));
                    }
                    playing1 = false;
                    playing2 = false;
                    playing3 = false;
                    playing4 = false;
                    playing5 = false;
                    return false;
            }

        }
        return true;
    }

    private void PlayClick() {



    }

    /**
     * Toggles the metronome panel between VISIBLE and GONE.
     */
    private void metronomeShowHide() {
        if (metronomeLayout.getVisibility() == View.GONE) {
            metronomeLayout.setVisibility(View.VISIBLE);
        } else {
            metronomeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Writes a metronome MIDI file into the cache directory through MidiMaker and plays it with
     * mPlayer. reset returns the player to its idle state, which setDataSource requires. The
     * method stops if the file cannot be made, and any playback error resets the player again.
     */
    private void metronomeClick() {
        mPlayer.reset();    // a second tap stops the click track
        if (mMetronomePlay.isSelected()) return;
        String dir = getActivity().getCacheDir().getAbsolutePath();
        MidiMaker midi = new MidiMaker();
        midi.setDirecyory(dir);
        // the seek bar gives 0 at its low end: play no slower than the number picker's minimum
        if (!midi.startMetronome("metronome", Math.max(tempo, 20))) return;
        try {
            // Reads the file from the same cache directory, under the name given to startMetronome
            // with ".mid" appended.
            mPlayer.setDataSource(dir + "/metronome.mid");
            // The drawer volume goes to both channels before prepare and start.
            mPlayer.setVolume(mSoundVolumez, mSoundVolumez);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            mPlayer.reset();
        }
    }

    /**
     * Verbose log helpers under TAG that append the number after two spaces; the overloads differ
     * only in how the number is formatted.
     */
    private void Log(String s, float n) {
        Log.v(TAG, s + "  " + Float.toString(n));
    }

    private void Log(String s, long n) {
        Log.v(TAG, s + "  " + Long.toString(n));
    }

    private void Log(String s, int n) {
        Log.v(TAG, s + "  " + Integer.toString(n));
    }

    private void Log(String s) {
        Log.v(TAG, s);
    }

    /**
     * Uses the getDrawable overload that takes a theme (passing null) on API 21 and later, and the
     * older one-argument form below that.
     */
    public static Drawable getDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getResources().getDrawable(id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
}

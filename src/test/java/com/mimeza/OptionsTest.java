/*
 * Robolectric tests of the Options screen, reached through the drawer as a user would reach it.
 * They cover the check rows, the volume bar, the two spinners, zoom reset and the premium-only
 * colour pickers. Each test checks the saved setting and its effect on a neck, on the drawer and
 * frame colours, or on the next launch. The helpers turn a neck position into touch coordinates on
 * the scroll view, drag a seek bar thumb, and pick a swatch in the colour dialog. The fixed screen
 * qualifiers keep the layout sizes that the tap and zoom arithmetic depends on.
 */
package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Options screen (drawer entry 5), reached from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class OptionsTest {

	private static void open(MainActivity activity, int screen) {
		MainActivityTest.open(activity, screen);
		// Besides the drawer switch, this also runs tasks posted up to 500 ms ahead, which the
		// plain idle in MainActivityTest.open leaves queued.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Taps a neck where position id lies on the unflipped neck (mirrored in x when left-handed,
	 * as the screens draw it), through the mapping of the screen's touch listener, and returns the
	 * notes heard.
	 */
	private static List<Integer> tapChordFinder(MainActivity activity, int id) throws Exception {
		// Chord Finder's neck is offset by mFLayout and Play's by mZLayout, so each helper passes
		// its own layout's y.
		return tap(activity, id, activity.findViewById(R.id.mFLayout).getY());
	}

	private static List<Integer> tapPlay(MainActivity activity, int id) throws Exception {
		return tap(activity, id, activity.findViewById(R.id.mZLayout).getY());
	}

	/**
	 * Builds the touch from the screen's own position table and undoes left-handed mirroring and
	 * zoom before dispatching it, so the coordinates land where the spot is drawn.
	 */
	private static List<Integer> tap(MainActivity activity, int id, float layoutY) throws Exception {
		View scroll = activity.findViewById(R.id.mScrollView);
		ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
		// The zoom layout scales the whole neck, so both the x and the y of the spot are
		// multiplied by this factor.
		float scale = ((ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout)).mScaleFactor;
		Fragment screen = MainActivityTest.screen(activity);
		float[] spot = (screen instanceof PlayFragment ? ((PlayFragment) screen).mChords
				: ((ChordFinderFragment) screen).mChords).GetPosition(id);
		float x = spot[0];
		float y = spot[1];
		if (activity.isLeftHanded) {
			// The neck is three image widths wide, so mirroring reflects x across that span: with
			// an image 100 wide, x 40 becomes 260.
			x = image.getWidth() * 3 - x;
		}
		// Scaling about the vertical centre moves the neck's top down by height*(1-scale)/2: with
		// height 200 and scale 0.5, the top sits 50 below the image's y.
		float top = layoutY + image.getY()
				+ image.getHeight() / 2f - image.getHeight() * scale / 2f;
		Sounds.listen();
		long now = SystemClock.uptimeMillis();
		// The scroll offset is subtracted because the event is dispatched in the scroller's
		// coordinates, not in the neck's.
		float ex = x * scale - scroll.getScrollX();
		float ey = y * scale + top;
		// A down followed 50 ms later by an up at the same point, so the screen's touch listener
		// sees a tap.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ex, ey, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, ex, ey, 0));
		return Sounds.notes(activity.getCacheDir());
	}

	private static View options(MainActivity activity, int id) {
		// Searched within the current fragment's view rather than the activity, because ids such
		// as seekBar1 are also used by the activity's own layout.
		return MainActivityTest.screen(activity).getView().findViewById(id);
	}

	/** A visible text (fret number or note) placed over the shown neck. */
	private static TextView label(MainActivity activity, String text) {
		// The tuning screen keeps its labels in mTuningLayout; the other necks use mRLayout.
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.mTuningLayout);
		if (layout == null) {
			layout = (ViewGroup) activity.findViewById(R.id.mRLayout);
		}
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Returns the first visible match, or null when no visible label carries the text.
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())
					&& child.getVisibility() == View.VISIBLE) {
				return (TextView) child;
			}
		}
		return null;
	}

	/** Drags the bar's thumb from its left end to progress, as a finger does. */
	private static void drag(SeekBar bar, int progress) {
		float left = bar.getPaddingLeft();
		// The thumb travels only between the paddings, so progress maps onto this inner width.
		float width = bar.getWidth() - left - bar.getPaddingRight();
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, y, 0));
		// For example, with an inner width of 300 and a max of 100, progress 40 moves to left +
		// 120.
		float x = left + width * progress / bar.getMax();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the colour row, then the swatch of color in the picker that opens. */
	private static void pick(MainActivity activity, int row, int color) {
		Sounds.listen();
		options(activity, row).performClick();
		// Runs the dialog fragment's commit so that it can be found by its tag.
		activity.getSupportFragmentManager().executePendingTransactions();
		ColorPickerDialog2 picker = (ColorPickerDialog2) activity.getSupportFragmentManager()
				.findFragmentByTag("colorpicker");
		assertTrue(picker.getDialog().isShowing());
		ArrayList<View> swatches = new ArrayList<View>();
		// Each swatch is found by its content description, the colour as eight hex digits:
		// 0xFF112233 gives "#FF112233".
		picker.getDialog().getWindow().getDecorView().findViewsWithText(swatches,
				String.format("#%08X", color), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		swatches.get(0).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Picking a swatch must dismiss and remove the dialog.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("colorpicker"));
	}

	private static int background(MainActivity activity, int id) {
		// The cast assumes that the background is a plain ColorDrawable.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void rowsToggleTheirSettingsWhichAreSavedAndInForceOnTheNecks() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		// Reference note for spot 31 on Chord Finder with the default settings; later taps on the
		// same spot show how each option changes it.
		assertEquals(Arrays.asList(40), tapChordFinder(activity, 31));
		open(activity, 5);
		assertTrue(((CheckBox) options(activity, R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) options(activity, R.id.checkBoxLeft)).isChecked());
		assertFalse(((CheckBox) options(activity, R.id.checkFlipStrings)).isChecked());
		assertFalse(((CheckBox) options(activity, R.id.checkBoxNotes)).isChecked());
		// Clicks go to the row layouts, and the check boxes inside must follow.
		options(activity, R.id.checkBoxLayoutLeft).performClick();
		options(activity, R.id.checkBoxLayoutNotes).performClick();
		assertTrue(((CheckBox) options(activity, R.id.checkBoxLeft)).isChecked());
		assertTrue(((CheckBox) options(activity, R.id.checkBoxNotes)).isChecked());
		assertTrue(MainActivityTest.prefs().getBoolean("saved_leftHanded", false));
		assertTrue(MainActivityTest.prefs().getBoolean("saved_shownotes_play", false));

		// Play, left-handed with notes shown: fret 3 sits on the right, a tap there shows its note.
		open(activity, 2);
		ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
		// Since the neck is three image widths, 1.5 widths is its middle, so label "3" lies in the
		// right half.
		assertTrue(label(activity, "3").getX() > image.getWidth() * 1.5f);
		assertEquals(Arrays.asList(43), tapPlay(activity, 31));
		assertTrue(label(activity, "G") != null);

		open(activity, 5);
		options(activity, R.id.flipStringsLayout).performClick();
		// checkBoxLayout is the sound row: it unchecks checkBox1 and saves saved_soundEnable as
		// false.
		options(activity, R.id.checkBoxLayout).performClick();
		assertTrue(((CheckBox) options(activity, R.id.checkFlipStrings)).isChecked());
		assertFalse(((CheckBox) options(activity, R.id.checkBox1)).isChecked());
		assertTrue(MainActivityTest.prefs().getBoolean("saved_flipStrings", false));
		assertFalse(MainActivityTest.prefs().getBoolean("saved_soundEnable", true));
		open(activity, 0);
		// Flipped strings are drawn by mirroring the zoom layout vertically.
		assertEquals(-1f, activity.findViewById(R.id.mZLayout).getScaleY(), 0f);
		// With sound off, the tap produces no note at all.
		assertEquals(Arrays.asList(), tapChordFinder(activity, 31));

		// Sound back on: the low E string's place now holds the high E string.
		open(activity, 5);
		options(activity, R.id.checkBoxLayout).performClick();
		assertTrue(MainActivityTest.prefs().getBoolean("saved_soundEnable", false));
		open(activity, 0);
		assertEquals(Arrays.asList(64), tapChordFinder(activity, 31));
	}

	@Test
	public void volumeBarSetsTheVolumeAndReplaysTheArpeggio() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		open(activity, 5);
		SeekBar volume = (SeekBar) options(activity, R.id.seekBar1);
		assertEquals(100, volume.getProgress());
		Sounds.listen();
		// The drag goes from progress 0 to 40 of the bar's max of 100.
		drag(volume, 40);
		// The volume is the progress divided by 100.
		assertEquals(volume.getProgress() / 100f, activity.mSoundVolume, 0.001f);
		// The 0.02 tolerance leaves room for the drag to land a step or two away from 40.
		assertEquals(0.4f, activity.mSoundVolume, 0.02f);
		assertEquals(activity.mSoundVolume, MainActivityTest.prefs().getFloat("saved_soundVolume", 0), 0f);
		List<int[]> played = Sounds.played(activity.getCacheDir());
		// Moving the bar plays exactly one arpeggio: the instrument code 24 first, then the notes.
		assertEquals(1, played.size());
		assertArrayEquals(new int[] { 24, 40, 45, 50, 55, 59, 64 }, played.get(0));
	}

	@Test
	public void defaultScreenSpinnerChoosesTheScreenOfTheNextStart() {
		MainActivity activity = MainActivityTest.launch();
		open(activity, 5);
		Spinner screens = (Spinner) options(activity, R.id.spinner1);
		assertEquals(0, screens.getSelectedItemPosition());
		screens.setSelection(2);
		// Spinner selection callbacks are posted, so the looper must run before the saved value is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(2, MainActivityTest.prefs().getInt("saved_default_fragment", 0));
		// A fresh launch reads the saved index 2, which is PlayFragment in SCREENS.
		assertTrue(MainActivityTest.screen(MainActivityTest.launch()) instanceof PlayFragment);
	}

	@Test
	public void soundSpinnerSetsTheInstrumentOfEveryNote() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		open(activity, 5);
		Spinner sounds = (Spinner) options(activity, R.id.spinner2);
		assertEquals(0, sounds.getSelectedItemPosition());
		// Indexed by spinner position: the spinner keeps the position, but the setting and the
		// replayed arpeggio carry the code.
		int[] codes = { 24, 25, 26, 27, 28, 31, 32, 1 };
		// Counting down from the last position means that each call changes the selection away
		// from the initial 0, so each one fires the listener.
		for (int i = codes.length - 1; i >= 0; i--) {
			Sounds.listen();
			sounds.setSelection(i);
			ShadowLooper.idleMainLooper();
			assertEquals(codes[i], MainActivityTest.prefs().getInt("saved_default_midi", 0));
			assertEquals(codes[i], activity.selectedMidi);
			assertArrayEquals(new int[] { codes[i], 40, 45, 50, 55, 59, 64 },
					Sounds.played(activity.getCacheDir()).get(0));
		}
		// Position 5 is code 31; the single tap afterwards plays {31, 40}, the instrument code and
		// then the tapped note.
		sounds.setSelection(5);
		ShadowLooper.idleMainLooper();
		open(activity, 0);
		tapChordFinder(activity, 31);
		assertArrayEquals(new int[] { 31, 40 }, Sounds.played(activity.getCacheDir()).get(0));
	}

	@Test
	public void resetZoomClearsBothSavedZooms() throws Exception {
		// Both zooms are saved before launch; Chord Finder restores 1.3 on its neck.
		MainActivityTest.prefs().edit().putFloat("saved_scaleAmount", 1.3f).putFloat("saved_scaleAmountPlay", 0.9f).commit();
		MainActivity activity = MainActivityTest.launch();
		ZoomableRelativeLayout neck = (ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout);
		assertEquals(1.3f, neck.mScaleFactor, 0f);
		open(activity, 5);
		TextView reset = (TextView) options(activity, R.id.reset_scale_text);
		// The reset row is shown fully opaque while a saved zoom exists, and dimmed to 0.5 once it
		// is cleared.
		assertEquals(1f, reset.getAlpha(), 0f);
		options(activity, R.id.reset_scaleLayout).performClick();
		assertEquals(0.5f, reset.getAlpha(), 0f);
		// Reset stores 0 rather than removing the keys; the last test shows that the row writes
		// nothing when no zoom was saved.
		assertEquals(0f, MainActivityTest.prefs().getFloat("saved_scaleAmount", -1), 0f);
		assertEquals(0f, MainActivityTest.prefs().getFloat("saved_scaleAmountPlay", -1), 0f);
		open(activity, 0);
		neck = (ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout);
		ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
		float screen = activity.getResources().getDisplayMetrics().widthPixels;
		// A zero zoom makes the neck fit 1.6 image widths to the screen: a screen 1000 wide and an
		// image 500 wide give 1000/800 = 1.25.
		assertEquals(screen / (image.getWidth() * 1.6f), neck.mScaleFactor, 0.001f);
	}

	@Test
	public void colourRowsNeedPremiumThenSaveAndApplyThePick() {
		MainActivity activity = MainActivityTest.launch();
		open(activity, 5);
		options(activity, R.id.color_picker_layout).performClick();
		// Without premium, each colour row only shows the toast, and no picker dialog is added.
		assertEquals("Premium only", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		options(activity, R.id.selectBackground).performClick();
		assertEquals("Premium only", ShadowToast.getTextOfLatestToast());
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("colorpicker"));

		// The premium flag is set directly on the activity to unlock the pickers.
		activity.mIsPremium = true;
		int red = activity.getResources().getColor(R.color.red);
		pick(activity, R.id.color_picker_layout, red);
		assertEquals(red, MainActivityTest.prefs().getInt("saved_color", 0));
		assertEquals(red, background(activity, R.id.left_drawer));

		int green = activity.getResources().getColor(R.color.materialgreen);
		pick(activity, R.id.color_picker_layout, green);
		assertEquals(green, MainActivityTest.prefs().getInt("saved_color", 0));
		assertEquals(green, background(activity, R.id.left_drawer));

		int blue = activity.getResources().getColor(R.color.lightskyblue);
		pick(activity, R.id.selectBackground, blue);
		assertEquals(blue, MainActivityTest.prefs().getInt("saved_bg_color", 0));
		// The background colour is applied to the content frame and also to chord_text.
		assertEquals(blue, background(activity, R.id.content_frame));
		assertEquals(blue, background(activity, R.id.chord_text));

		// A new launch reads both saved colours back.
		MainActivity next = MainActivityTest.launch();
		assertEquals(green, background(next, R.id.left_drawer));
		assertEquals(blue, background(next, R.id.content_frame));
	}

	@Test
	public void colourResetGoesBackToOrange() {
		MainActivity activity = MainActivityTest.launch();
		activity.mIsPremium = true;
		open(activity, 5);
		pick(activity, R.id.color_picker_layout, activity.getResources().getColor(R.color.red));
		// The reset row restores orangenew as saved_color and as the drawer background.
		options(activity, R.id.color_reset_layout).performClick();
		int orange = activity.getResources().getColor(R.color.orangenew);
		assertEquals(orange, MainActivityTest.prefs().getInt("saved_color", 0));
		assertEquals(orange, background(activity, R.id.left_drawer));
	}

	@Test
	public void optionsShowTheSavedSettingsAtTheNextStartAndSoundOnlyOnAPick() throws Exception {
		// Every option is saved before launch, so the Options screen must show all of them without
		// being touched.
		MainActivityTest.prefs().edit().putBoolean("saved_leftHanded", true).putBoolean("saved_flipStrings", true)
				.putBoolean("saved_shownotes_play", true).putFloat("saved_soundVolume", 0.736f)
				.putInt("saved_default_fragment", 3).putInt("saved_default_midi", 1).commit();
		MainActivity activity = MainActivityTest.launch();
		assertTrue(MainActivityTest.screen(activity) instanceof TunningFragment);
		Sounds.listen();
		open(activity, 5);
		assertTrue(((CheckBox) options(activity, R.id.checkBox1)).isChecked());
		assertTrue(((CheckBox) options(activity, R.id.checkBoxLeft)).isChecked());
		assertTrue(((CheckBox) options(activity, R.id.checkFlipStrings)).isChecked());
		assertTrue(((CheckBox) options(activity, R.id.checkBoxNotes)).isChecked());
		// Volume 0.736 shows as progress 74, which is 73.6 rounded.
		assertEquals(74, ((SeekBar) options(activity, R.id.seekBar1)).getProgress());
		assertEquals(3, ((Spinner) options(activity, R.id.spinner1)).getSelectedItemPosition());
		Spinner sounds = (Spinner) options(activity, R.id.spinner2);
		// MIDI code 1 is at index 7 of the codes list in the sound spinner test, so the spinner
		// shows position 7.
		assertEquals(7, sounds.getSelectedItemPosition());
		assertEquals(0.5f, options(activity, R.id.reset_scale_text).getAlpha(), 0f);
		options(activity, R.id.reset_scaleLayout).performClick();
		assertFalse(MainActivityTest.prefs().contains("saved_scaleAmount"));
		// Nothing played from the listen call up to here, so setup, opening Options and the reset
		// click make no sound.
		assertEquals(0, Sounds.played(activity.getCacheDir()).size());

		sounds.setSelection(6);
		ShadowLooper.idleMainLooper();
		// Choosing position 6, code 32, replays the arpeggio with that instrument.
		assertArrayEquals(new int[] { 32, 40, 45, 50, 55, 59, 64 }, Sounds.played(activity.getCacheDir()).get(0));
	}
}

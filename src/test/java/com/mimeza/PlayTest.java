/*
 * Robolectric tests of the Play screen: taps, multi-finger touches and strums sound notes, the
 * scroll and zoom bars and the lock act on the neck, Chord Finder favourites become buttons and
 * list rows, and the metronome builds a click track. Every test first calls openPlay, which saves
 * settings, launches the app, opens Play and sets the three fields the other helpers read. spot
 * and touch turn neck positions into multi-pointer events on the scroller. heard reads the notes
 * played and restarts listening, and clickTrackTempo reads the tempo out of the one click-track
 * file that was started.
 */
package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class PlayTest {


	// Chord Finder's favourites: order prefix, title, position, bass ("x": none), capo, variation,
	// tuning, the six notes (0: a muted string).
	private static final String G = "100G 1 x 0 0 0,0,0,0,0,0 43,47,50,55,59,67";
	/**
	 * A first note of 0 marks a muted string, so this chord sounds five notes.
	 */
	private static final String CM = "101C<small>m</small> 3 x 0 0 0,0,0,0,0,0 0,48,55,60,63,67";

	/**
	 * Set by openPlay; a second call in the same test replaces all three fields.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private PlayFragment play;

	/** Saves the given settings (key, value pairs), starts the app and opens Play from the drawer. */
	private void openPlay(Object... prefs) {
		SharedPreferences.Editor editor = MainActivityTest.prefs().edit();
		// Every test starts Play at zoom 0.5, which the loop cannot override because it writes
		// only booleans, strings and string sets.
		editor.putFloat("saved_scaleAmountPlay", 0.5f);
		// Arguments come in key, value pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < prefs.length; i += 2) {
			String key = (String) prefs[i];
			if (prefs[i + 1] instanceof Boolean) {
				editor.putBoolean(key, (Boolean) prefs[i + 1]);
			} else if (prefs[i + 1] instanceof String) {
				editor.putString(key, (String) prefs[i + 1]);
			} else {
				// Any value that is neither Boolean nor String must be a String[]; anything else
				// fails the cast.
				editor.putStringSet(key, new HashSet<String>(Arrays.asList((String[]) prefs[i + 1])));
			}
		}
		editor.commit();
		Sounds.listen();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Uses the plain drawer open, without OptionsTest's extra 500 ms of looper time.
		MainActivityTest.open(activity, 2);
		play = (PlayFragment) MainActivityTest.screen(activity);
	}

	/** Where the spot `id` shows on the neck, in the scroller's coordinates. */
	private float[] spot(int id) {
		float s = activity.mScaleAmountPlay;
		float h = play.iHeight;
		float[] p = play.mChords.GetPosition(id);
		// With flipped strings, y is mirrored within the image height so that the spot lands on
		// the string as drawn.
		float y = activity.isStringsFlipped ? h - p[1] : p[1];
		// Scales about the vertical centre: with h 200, s 0.5 and y 40, the touch is at 20 + 50 =
		// 70.
		return new float[] { p[0] * s - play.scrollView.getScrollX(), y * s + h / 2 * (1 - s) };
	}

	/** A touch with one finger per spot; action applies to the last finger. */
	private void touch(int action, int... ids) {
		int n = ids.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids are 0..n-1 in the order the spots are given.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			float[] xy = spot(ids[i]);
			coords[i].x = xy[0];
			coords[i].y = xy[1];
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A pointer-down must carry the index of the finger that went down; here it is the
			// last one, so with two spots index 1 is shifted into the action.
			action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		// Builds one event carrying every finger's coordinates, with precision 1 and times 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		play.scrollView.dispatchTouchEvent(event);
	}

	private void tap(int id) {
		touch(MotionEvent.ACTION_DOWN, id);
		touch(MotionEvent.ACTION_UP, id);
	}

	/** The notes heard since the last call. */
	private List<Integer> heard() throws Exception {
		// Listening restarts after the read, so the next call reports only newer notes.
		List<Integer> notes = Sounds.notes(activity.getCacheDir());
		Sounds.listen();
		return notes;
	}

	private MenuItem menu(int id) {
		// Sent as if the item had been picked from the options menu; it is returned so that a test
		// can check the icon the activity set.
		MenuItem item = new RoboMenuItem(id);
		activity.onMenuItemSelected(0, item);
		return item;
	}

	private List<String> glows() {
		List<String> texts = new ArrayList<String>();
		ViewGroup neck = (ViewGroup) play.getView().findViewById(R.id.mRLayout);
		for (int i = 0; i < neck.getChildCount(); i++) {
			View v = neck.getChildAt(i);
			// Lit note labels are the TextViews on the neck that carry a running animation.
			if (v instanceof TextView && v.getAnimation() != null) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void tapsFingersAndAStrumSoundTheNotesUnderThemAndAMutedStringIsSilent() throws Exception {
		openPlay("saved_current_tuning", "[0, 2, 0, 0, 0, 99]", "saved_shownotes_play", true);
		tap(32);     // fret 3 of the A string, tuned up 2
		assertEquals(Arrays.asList(50), heard());
		assertEquals(Arrays.asList("D"), glows());

		// A first finger on 11, then a second on 54 while 11 is held; both notes sound.
		touch(MotionEvent.ACTION_DOWN, 11);
		touch(MotionEvent.ACTION_POINTER_DOWN, 11, 54);
		touch(MotionEvent.ACTION_UP, 11, 54);
		assertEquals(Arrays.asList(41, 60), heard());

		// The down on spot 1 and the moves across spots 2 to 6 sweep over the strings, and the
		// list is checked once after the final tap on 76.
		touch(MotionEvent.ACTION_DOWN, 1);
		for (int string = 2; string <= 6; string++) {
			touch(MotionEvent.ACTION_MOVE, string);
		}
		touch(MotionEvent.ACTION_UP, 6);
		tap(76);
		assertEquals(Arrays.asList(40, 47, 50, 55, 59), heard());
	}

	@Test
	public void scrollBarScrollsLocksAndZoomRescalesUntilTheScreenIsLeft() throws Exception {
		openPlay();
		SeekBar scroll = (SeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(View.VISIBLE, scroll.getVisibility());
		// Progress maps one to one onto the scroller's x offset.
		scroll.setProgress(300);
		assertEquals(300, play.scrollView.getScrollX());
		// spot subtracts the scroll, so the same id still lands on its drawn place.
		tap(51);    // still the spot under the finger after scrolling
		assertEquals(Arrays.asList(45), heard());

		// Locking disables the bar and swaps the menu icon; a second lock click enables the bar
		// again.
		MenuItem lock = menu(R.id.menu_lock);
		assertFalse(scroll.isEnabled());
		assertEquals(R.drawable.ic_action_lock_outline, shadowOf(lock.getIcon()).getCreatedFromResId());
		menu(R.id.menu_lock);
		assertTrue(scroll.isEnabled());

		VerticalSeekBar zoom = (VerticalSeekBar) play.getView().findViewById(R.id.seekBar2);
		assertEquals(View.GONE, zoom.getVisibility());
		menu(R.id.menu_zoom);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		ShadowLooper.idleMainLooper();
		// A drag from the bottom to the top of the vertical bar raises the zoom from its starting
		// 0.5 to above 0.9.
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, zoom.getHeight() - 1, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
		ShadowLooper.idleMainLooper();
		float zoomed = MainActivityTest.prefs().getFloat("saved_scaleAmountPlay", 0);
		assertTrue(zoomed > 0.9f);
		// The new zoom is saved, kept on the activity and applied to the neck layout.
		assertEquals(zoomed, activity.mScaleAmountPlay, 0);
		ZoomableRelativeLayout neck = (ZoomableRelativeLayout) play.getView().findViewById(R.id.mZLayout);
		assertEquals(zoomed, neck.mScaleFactor, 0);
		// The scroll range is the scaled neck width minus the screen width: iWidth 400 at zoom 1
		// on a 1000 screen gives 1200 - 1000 = 200.
		assertEquals(Math.round(Math.round(3 * play.iWidth * zoomed) - play.mScreenWidth), scroll.getMax());
		tap(51);
		assertEquals(Arrays.asList(45), heard());

		MainActivityTest.open(activity, 3);
		// The scroll bar belongs to the activity and is hidden once another screen is opened.
		assertEquals(View.GONE, scroll.getVisibility());
	}

	@Test
	public void favouritesFromChordFinderBecomeButtonsAndRowsThatPlayTheirChords() throws Exception {
		openPlay();
		menu(R.id.menu_favorites);
		// With no saved favourites, the menu item only shows a toast.
		assertEquals(activity.getString(R.string.add_fav_alert), ShadowToast.getTextOfLatestToast());

		openPlay("saved_favorite_chords", new String[] { CM, G });
		View buttons = play.getView().findViewById(R.id.chordbuttons_layout);
		assertEquals(View.GONE, buttons.getVisibility());
		menu(R.id.menu_favorites);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		ViewGroup row = (ViewGroup) play.getView().findViewById(R.id.chordbuttons_layout2);
		assertEquals(3, row.getChildCount());    // the hidden sample button, then one a chord
		// Buttons follow the order prefix ("100" before "101"), not the order in which the strings
		// were given.
		assertEquals("G", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals("Cm", ((TextView) row.getChildAt(2)).getText().toString());
		heard();
		// A down on the button is enough to play G's six notes.
		row.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Arrays.asList(43, 47, 50, 55, 59, 67), heard());

		ListView list = (ListView) play.getView().findViewById(R.id.favorites_list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		// Row 1 is Cm; its muted first string is left out.
		assertEquals(Arrays.asList(48, 55, 60, 63, 67), heard());
	}

	@Test
	public void aFavouriteSavedWithoutItsNotesGetsNoRowSoTheNextRowPlaysItsOwnChord() throws Exception {
		openPlay("saved_favorite_chords", new String[] { "100G 1 x 0 0 0,0,0,0,0,0", CM });
		ListView list = (ListView) play.getView().findViewById(R.id.favorites_list);
		// The entry with no notes gets no row, so row 0 belongs to Cm.
		assertEquals(1, list.getCount());
		heard();
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(48, 55, 60, 63, 67), heard());
	}

	@Test
	public void metronomeShowsItsTempoAndPlaysAClickTrackUntilTappedAgain() throws Exception {
		openPlay();
		View panel = play.getView().findViewById(R.id.metronome_layout);
		menu(R.id.menu_metronome);
		assertEquals(View.VISIBLE, panel.getVisibility());
		NumberPicker picker = (NumberPicker) play.getView().findViewById(R.id.numberPicker);
		picker.setValue(120);
		// setValue does not notify the listener, so the change callback is called by hand.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 100, 120);
		assertEquals("120", play.metronomeText.getText().toString());
		SeekBar bar = (SeekBar) play.getView().findViewById(R.id.metronomeSeekBar);
		bar.setProgress(45);
		// Moving the seek bar to 45 overrides the picker's 120 and shows 90.
		assertEquals("90", play.metronomeText.getText().toString());

		ImageView button = (ImageView) play.getView().findViewById(R.id.metronomePlay);
		button.performClick();
		assertTrue(button.isSelected());
		assertEquals(90, clickTrackTempo());
		button.performClick();
		assertFalse(button.isSelected());
		// The second click stops the track, and no file is left started.
		assertTrue(Sounds.startedFiles(activity.getCacheDir()).isEmpty());
	}

	@Test
	public void aRotationStopsThePlayingMetronome() throws Exception {
		openPlay();
		menu(R.id.menu_metronome);
		play.getView().findViewById(R.id.metronomePlay).performClick();
		// The metronome starts at 100 when nothing has been changed.
		assertEquals(100, clickTrackTempo());
		// recreate destroys and rebuilds the activity as a rotation does.
		controller.recreate();
		assertTrue(Sounds.startedFiles(activity.getCacheDir()).isEmpty());
	}

	@Test
	public void metronomeAtTheSeekBarsLowEndPlaysAtTheLowestTempoThePickerAllows() throws Exception {
		openPlay();
		menu(R.id.menu_metronome);
		((SeekBar) play.getView().findViewById(R.id.metronomeSeekBar)).setProgress(0);
		play.getView().findViewById(R.id.metronomePlay).performClick();
		// Progress 0 gives 20, the picker's lowest value.
		assertEquals(20, clickTrackTempo());
	}

	@Test
	public void withFlippedStringsTapsAndSecondFingersSoundTheStringShownUnderThem() throws Exception {
		openPlay("saved_flipStrings", true);
		// The mirrored spot is where the string is drawn once flipped, so the note heard is that
		// string's.
		tap(32);
		assertEquals(Arrays.asList(48), heard());
		touch(MotionEvent.ACTION_DOWN, 11);
		touch(MotionEvent.ACTION_POINTER_DOWN, 11, 54);
		assertEquals(Arrays.asList(41, 60), heard());
	}

	@Test
	public void aFavouritesMutedStringStaysSilentFromItsButton() throws Exception {
		openPlay("saved_favorite_chords", new String[] { CM });
		menu(R.id.menu_favorites);
		heard();
		ViewGroup row = (ViewGroup) play.getView().findViewById(R.id.chordbuttons_layout2);
		row.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Arrays.asList(48, 55, 60, 63, 67), heard());
	}

	/** The tempo (bpm) of the one click track that plays. */
	private int clickTrackTempo() throws Exception {
		// Exactly one click track must have been started.
		List<File> files = Sounds.startedFiles(activity.getCacheDir());
		assertEquals(1, files.size());
		// The result is not used; the call only checks that the track parses.
		Sounds.played(activity.getCacheDir());    // a well-formed track
		byte[] midi = Files.readAllBytes(files.get(0).toPath());
		// Scans for the standard MIDI Set Tempo meta event (FF 51 03), followed by three bytes of
		// microseconds per quarter note; the bound keeps i+5 in range.
		for (int i = 0; i < midi.length - 5; i++) {
			if ((midi[i] & 0xFF) == 0xFF && midi[i + 1] == 0x51 && midi[i + 2] == 3) {
				int perBeat = (midi[i + 3] & 0xFF) << 16 | (midi[i + 4] & 0xFF) << 8 | (midi[i + 5] & 0xFF);
				// Beats per minute are 60,000,000 divided by that value: 600000 gives 100.
				return Math.round(60000000f / perBeat);
			}
		}
		// Fails the test when the track holds no tempo event.
		throw new AssertionError("no tempo");
	}
}

/*
 * Drives the reverse-chord screen under Robolectric by touching the neck where its dots are drawn,
 * then checks the dots, the chord name and the notes heard through Sounds. open() builds
 * MainActivity, switches to drawer screen 1 and lets frames run only as the clock moves, so each
 * test calls it, after prefs() when a tuning or capo is wanted, before any other helper. tap()
 * turns a position id into window pixels through the fragment's GetPosition and the zoom layout's
 * scale and pivot. dot() finds the visible label centred on that same spot.
 */
package com.mimeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class ReverseTest {

	/**
	 * Null until open() runs; every helper below reads it, and a second open() replaces it.
	 */
	private MainActivity activity;

	private void open() {
		// Frames only as the clock moves: the chord names' endless fade never lets the looper idle.
		ShadowChoreographer.setPaused(true);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to drawer screen 1, the screen these tests drive; idle(100) then lets the
		// switch and its layout finish.
		MainActivityTest.open(activity, 1);
		idle(100);
	}

	private static void idle(int ms) {
		// Moves the clock forward by ms and runs every main-looper task due by then, paused frames
		// included.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void prefs(String tuning, int capo) {
		// commit() writes at once, so open() afterwards reads these values.
		MainActivityTest.prefs()
				.edit().putString("saved_current_tuning", tuning).putInt("saved_capopos", capo).commit();
	}

	private String chord() {
		return ((TextView) activity.findViewById(R.id.chord_text)).getText().toString().trim();
	}

	/** Where position id pos (fret*10+string) is in the neck images, in pixels. */
	private float[] spot(int pos) {
		// clone() copies the two coordinates, so no caller can change the array the fragment
		// keeps.
		return ((ReverseFragment) MainActivityTest.screen(activity)).mChords.GetPosition(pos).clone();
	}

	/** Taps the spot of pos where the user sees it: the zoom layouts draw scaled about their half height. */
	private void tap(int pos) {
		View neck = activity.findViewById(R.id.mScrollView);
		ZoomableRelativeLayout zoom = (ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout);
		float[] spot = spot(pos);
		int[] at = new int[2];
		neck.getLocationInWindow(at);
		// Open-string spots (ids below 10, fret 0) do not scroll with the neck, while fretted ones
		// do. For example, spot x 200 at scale 1.5 with the neck at window x 0 scrolled by 50
		// gives 0 + 300 - 50 = 250.
		float x = at[0] + spot[0] * zoom.mScaleFactor - (pos < 10 ? 0 : neck.getScrollX());
		// The scale pulls y toward the pivot. With pivot 300, spot y 100 and scale 1.5 this gives
		// top + 300 + (100 - 300) * 1.5 = top + 0.
		float y = at[1] + zoom.mPivotY + (spot[1] - zoom.mPivotY) * zoom.mScaleFactor;
		// Equal start and end points make touch() send a plain down and up with no moves.
		touch(x, y, x, y);
	}

	private void touch(float x, float y, float x2, float y2) {
		// All events share down time t, so the framework sees them as one gesture; only the event
		// times step on.
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Only a sideways drag gets the two moves, through the midpoint and then the end, both at
		// height y2.
		if (x2 != x) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, y2, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
		// Lets the work that the touch posts run before the caller looks at the result.
		idle(20);
	}

	/** The text of the dot drawn on the spot of pos, or null if none is there. */
	private String dot(int pos) {
		// Open-string dots live in the head layout and fretted ones in the tuning layout, split at
		// the same id 10 that tap() uses.
		ViewGroup layer = (ViewGroup) activity.findViewById(pos < 10 ? R.id.mHeadLayout : R.id.mTuningLayout);
		float[] spot = spot(pos);
		for (int i = 0; i < layer.getChildCount(); i++) {
			View v = layer.getChildAt(i);
			// The first visible TextView whose centre, from its position plus half its layout
			// size, lies within 2 px of the spot on both axes counts as the dot; hidden views are
			// skipped.
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE
					&& Math.abs(v.getX() + v.getLayoutParams().width / 2f - spot[0]) < 2
					&& Math.abs(v.getY() + v.getLayoutParams().height / 2f - spot[1]) < 2) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	private List<Integer> heard(int... taps) throws Exception {
		// Clears the players recorded so far, so the list holds only the notes of these taps.
		Sounds.listen();
		for (int pos : taps) {
			tap(pos);
		}
		return Sounds.notes(activity.getCacheDir());
	}

	private List<Integer> click(int id) throws Exception {
		// As in heard(), only the players made after this call are read back.
		Sounds.listen();
		activity.findViewById(id).performClick();
		idle(20);
		return Sounds.notes(activity.getCacheDir());
	}

	/**
	 * Position ids, fret*10+string: 31 is fret 3 on string 1, 1 is the open spot of string 1.
	 */
	private static final int[] G = { 31, 22, 36 }, C_OVER_G = { 32, 23, 15 }, C = { 31, 1, 36 };

	/** Taps each shape in turn; gives the chord name after each. */
	private List<String> names(int[]... shapes) {
		List<String> names = new ArrayList<String>();
		for (int[] shape : shapes) {
			for (int pos : shape) {
				tap(pos);
			}
			// The name is read once the whole shape is tapped, so the names between its taps are
			// not kept.
			names.add(chord());
		}
		return names;
	}

	/** Lets the clock run frame by frame, so animations move on. */
	private static void frames(int ms) {
		// Steps of 16 ms; 2500 gives t = 0, 16, ... 2496, which is 157 steps or 2512 ms.
		for (int t = 0; t < ms; t += 16) {
			idle(16);
		}
	}

	private View screenView(int id) {
		// Looks only inside the current screen's own view, not the whole window.
		return MainActivityTest.screen(activity).getView().findViewById(id);
	}

	@Test
	public void tappingFretsMovesTheDotsPlaysTheNotesAndNamesTheChord() throws Exception {
		open();
		// 320003 then 332013 (tapping a fretted dot, 31, takes it back to open) then x32010
		assertEquals(Arrays.asList(43, 47, 67), heard(G));
		// The tapped fret holds string 1's dot, and its open spot is left empty.
		assertEquals("G", dot(31));
		assertNull(dot(1));
		assertEquals("G", chord());
		assertEquals(Arrays.asList("C /G", "C"), names(C_OVER_G, C));
		assertEquals("C", dot(32));
		// String 2's dot has moved to fret 3, so its open spot shows nothing.
		assertNull(dot(2));
	}

	@Test
	public void notesOfNoChordSayNoneAndSeveralCandidatesTakeTurns() throws Exception {
		open();
		// Tapping three open dots mutes strings 1, 2 and 6, and the three notes left fit more than
		// one chord name.
		tap(1); tap(2); tap(6);
		assertEquals("Bm#5", chord());
		// After about 2.5 s the label has moved on to the next candidate, and after 4 s more it is
		// back on the first.
		frames(2500);
		assertEquals("G", chord());
		frames(4000);
		assertEquals("Bm#5", chord());
		// Mutes strings 3 and 4 and reopens string 2; the test expects the two strings left to
		// match no chord, and the label then never changes.
		tap(3); tap(4); tap(2);
		assertEquals("No chord found", chord());
		frames(4000);
		assertEquals("No chord found", chord());
	}

	@Test
	public void tappingAnOpenDotMutesTheStringAndTappingTheXOpensIt() throws Exception {
		open();
		// Tapping an open dot plays nothing and turns the dot into an X.
		assertEquals(Arrays.asList(), heard(1));
		assertEquals("X", dot(1));
		assertEquals("A9sus4", chord());
		// Play sounds each open string from the lowest up and leaves out the muted one.
		assertEquals(Arrays.asList(45, 50, 55, 59, 64), click(R.id.playLayout));
		tap(1);
		assertEquals("E", dot(1));
		assertEquals("Em11", chord());
		assertEquals(Arrays.asList(40, 45, 50, 55, 59, 64), click(R.id.playLayout));
		// a fret on a muted string opens it there
		tap(1);
		assertEquals(Arrays.asList(43), heard(31));
		assertNull(dot(1));
		assertEquals(Arrays.asList(43, 45, 50, 55, 59, 64), click(R.id.playLayout));
	}

	@Test
	public void playArpeggioAndResetWorkOnTheDots() throws Exception {
		open();
		tap(32); tap(23); tap(6);
		assertEquals(Arrays.asList(40, 48, 52, 55, 59), click(R.id.playLayout));
		// Read through played() rather than notes(), so the program number at the front of the
		// single file is checked too.
		Sounds.listen();
		activity.findViewById(R.id.arpegioLayout).performClick();
		idle(20);
		List<int[]> played = Sounds.played(activity.getCacheDir());
		assertEquals(1, played.size());
		// One file holding a program number and then the five sounding strings, lowest first.
		assertArrayEquals(new int[] { 24, 40, 48, 52, 55, 59 }, played.get(0));
		// Reset plays nothing and puts each dot back on its open spot, string 1 lowest.
		assertEquals(Arrays.asList(), click(R.id.resetLayout));
		for (int pos = 1; pos <= 6; pos++) {
			assertEquals("EADGBE".substring(pos - 1, pos), dot(pos));
		}
		assertNull(dot(32));
		assertEquals("Em11", chord());
		assertEquals(Arrays.asList(40, 45, 50, 55, 59, 64), click(R.id.playLayout));
	}

	@Test
	public void theZoomBarRescalesTheNeckAndIsSaved() throws Exception {
		open();
		View bar = screenView(R.id.seekBar1);
		// The zoom item shows the bar; clicking it again at the end hides it.
		activity.findViewById(R.id.zoomLayout).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		ZoomableRelativeLayout zoom = (ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout);
		float before = zoom.mScaleFactor;
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float y = at[1] + bar.getHeight() / 2f;
		// Drags along the bar's middle from a tenth to six tenths of its width, moving the thumb
		// right to zoom in.
		touch(at[0] + bar.getWidth() * 0.1f, y, at[0] + bar.getWidth() * 0.6f, y);
		idle(100);
		float saved = MainActivityTest.prefs()
				.getFloat("saved_scaleAmountPlay", 0f);
		assertTrue(saved > before);
		// The value saved is exactly the scale the neck now uses.
		assertEquals(saved, zoom.mScaleFactor, 0f);
		// tap() reads the new scale, so a fret still lands on its spot after the zoom.
		assertEquals(Arrays.asList(46), heard(12));
		assertEquals("A#", dot(12));
		activity.findViewById(R.id.zoomLayout).performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// Building a new activity reads the saved zoom back.
		open();
		assertEquals(saved, ((ZoomableRelativeLayout) activity.findViewById(R.id.mZLayout)).mScaleFactor, 0f);
	}

	@Test
	public void theToolbarItemHidesTheToolbarAndShowsItBackInItsPlace() throws Exception {
		open();
		View toolbar = activity.findViewById(R.id.bottom_toolbar);
		int top = toolbar.getTop();
		android.view.MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_show);
		// Calls the handler directly with the options-panel feature, as a menu press would.
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
		// Lets the hide animation run to its end.
		frames(400);
		assertEquals(View.INVISIBLE, toolbar.getVisibility());
		assertEquals(R.drawable.ic_action_expand, shadowOf(item.getIcon()).getCreatedFromResId());
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
		frames(400);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(R.drawable.ic_action_collapse, shadowOf(item.getIcon()).getCreatedFromResId());
		// The toolbar comes back by translation: its top plus translation equals where it started.
		assertEquals(top, toolbar.getTop() + toolbar.getTranslationY(), 0f);
		// The zoom bar sits right under the toolbar.
		assertEquals(toolbar.getBottom(), screenView(R.id.seekBar1).getTop());
	}

	@Test
	public void theSavedTuningAndCapoMoveTheDotsAndTheNotes() throws Exception {
		// Tuning as a bracketed list of per-string offsets from string 1 up, with capo at fret 2;
		// the 99 on string 6 shows as an X.
		prefs("[-2, 0, 0, 0, 0, 99]", 2);
		open();
		// With the capo at 2, the open dots of strings 1 and 2 sit on fret 2.
		assertEquals("E", dot(21));
		assertEquals("B", dot(22));
		assertEquals("X", dot(6));
		assertNull(dot(1));
		// E B E A C#: the bass is the tuned and capoed low string
		assertEquals("B9sus4/E", chord());
		assertEquals(Arrays.asList(40, 47, 52, 57, 61), click(R.id.playLayout));
		// The test expects silence both for fret 1, below the capo, and for string 6, whose tuning
		// entry shows X.
		assertEquals(Arrays.asList(), heard(13, 36));
		assertEquals(Arrays.asList(53), heard(33));
		assertEquals("F", dot(33));
	}

	@Test
	public void resetKeepsTheCapoInThePlayedNotes() throws Exception {
		// The same tuning key also takes a plain comma list with no brackets.
		prefs("0,0,0,0,0,0", 2);
		open();
		tap(33);
		click(R.id.resetLayout);
		// Reset puts string 1 back on the capo fret, not fret 0.
		assertEquals("F#", dot(21));
		// Each open string sounds two semitones above the plain tuning: 40 becomes 42 and 64
		// becomes 66.
		assertEquals(Arrays.asList(42, 47, 52, 57, 61, 66), click(R.id.playLayout));
	}

	@Test
	public void underAnAlteredTuningTheChordNameTakesTheTunedNotes() throws Exception {
		prefs("[-2, -2, -2, -2, -2, -2]", 0);
		open();
		// With every string two semitones down, the G, C/G and C shapes are named two semitones
		// lower.
		assertEquals(Arrays.asList("F", "A# /F", "A#"), names(G, C_OVER_G, C));
		// Only string 1 is tuned down here, so only that string's note changes in the name.
		prefs("-2,0,0,0,0,0", 0);
		open();
		tap(24); tap(35); tap(26);
		assertEquals("D", chord());
	}
}

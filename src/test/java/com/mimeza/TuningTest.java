/*
 * Checks the Tuning screen by driving it the way a user would, in Robolectric on a 400 by 700 dp
 * screen. Each test seeds the saved settings, opens the screen from the drawer, then sends
 * touches, clicks and menu picks. It asserts on the note dots, the toolbars, the saved preferences
 * and the notes played. Sounds.notes returns the notes heard so far as a list that keeps growing,
 * so each heard() assertion lists every sound since the test began.
 */
package com.mimeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class TuningTest {


	/**
	 * Kept so a test can run the later lifecycle steps itself, as the back-button test does when
	 * it destroys the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Set only by openTuning; every view helper reads it, so call openTuning first and again
	 * whenever activity is replaced.
	 */
	private View root;

	@Before
	public void startApp() {
		Sounds.listen();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Opens Tuning from the drawer (again, after a change to the saved settings). */
	private void openTuning() {
		MainActivityTest.open(activity, 3);
		root = MainActivityTest.screen(activity).getView();
	}

	/** The note dots of strings 1 (low E) .. 6, in mTuningLayout. */
	private List<TextView> dots() {
		// The dots are the layout's TextView children in child order, so index 0 is string 1 and
		// index 5 is string 6.
		ViewGroup layout = (ViewGroup) root.findViewById(R.id.mTuningLayout);
		List<TextView> dots = new ArrayList<TextView>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TextView) {
				dots.add((TextView) layout.getChildAt(i));
			}
		}
		return dots;
	}

	private String dotTexts() {
		StringBuilder texts = new StringBuilder();
		for (TextView dot : dots()) {
			texts.append(dot.getText()).append(' ');
		}
		// The trim drops the space appended after the last dot, giving for example "E A D G B E".
		return texts.toString().trim();
	}

	/** The capo image, made by code in mTuningLayout. */
	private ImageView capo() {
		ViewGroup layout = (ViewGroup) root.findViewById(R.id.mTuningLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageView) {
				return (ImageView) layout.getChildAt(i);
			}
		}
		// Null when the layout holds no ImageView child.
		return null;
	}

	private void touch(int action, int string) {
		touch(action, string, 0.5f);
	}

	/** Touches the neck at the fraction `at` of the string's dot (both layouts zoom about their half height). */
	private void touch(int action, int string, float at) {
		ZoomableRelativeLayout layout = (ZoomableRelativeLayout) root.findViewById(R.id.mTuningLayout);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) dots().get(string - 1).getLayoutParams();
		View scroll = root.findViewById(R.id.mScrollView);
		// The dot's horizontal point in layout space is scaled by the zoom, then the scroll offset
		// is taken away; with leftMargin 100, width 40, at 0.5, scale 2 and scrollX 30 it gives
		// (100 + 20) * 2 - 30 = 210.
		float x = (p.leftMargin + p.width * at) * layout.mScaleFactor - scroll.getScrollX();
		// Zooms the dot's vertical centre about mPivotY; with pivot 100, centre 160 and scale 2 it
		// gives 100 + 60 * 2 = 220.
		float y = layout.mPivotY + (p.topMargin + p.height / 2f - layout.mPivotY) * layout.mScaleFactor;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event goes to the scroll view rather than straight to the dot, so it passes through
		// the same parent handling as a real finger.
		scroll.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(int string) {
		touch(MotionEvent.ACTION_DOWN, string);
		touch(MotionEvent.ACTION_UP, string);
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			root.findViewById(id).performClick();
		}
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return root.findViewById(id).getVisibility();
	}

	private List<Integer> heard() throws Exception {
		return Sounds.notes(activity.getCacheDir());
	}

	private ListView presets() {
		return (ListView) root.findViewById(R.id.presets_list);
	}

	private List<String> presetTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < presets().getCount(); i++) {
			titles.add(presets().getItemAtPosition(i).toString());
		}
		return titles;
	}

	@Test
	public void tappingOrStrummingPlaysTheStringsWithTheirTuningAndCapoAndATapSelectsTheString() throws Exception {
		// Open low E is note 40, so string 1 tuned down 2 with the capo at 3 should sound 40 - 2 +
		// 3 = 41, while its dot shows D.
		MainActivityTest.prefs().edit().putString("saved_current_tuning", "[-2, 0, 0, 0, 0, 0]").putInt("saved_capopos", 3).commit();
		openTuning();
		assertEquals("D A D G B E", dotTexts());
		tap(1);
		assertEquals(Arrays.asList(41), heard());
		assertEquals(View.VISIBLE, visibility(R.id.search_toolbars));
		assertEquals("Tune", text(R.id.capoText));
		assertEquals("D", text(R.id.tune_text));
		assertEquals(Color.BLACK, dots().get(0).getCurrentTextColor());
		assertEquals(Color.WHITE, dots().get(5).getCurrentTextColor());

		touch(MotionEvent.ACTION_DOWN, 6);
		// A strum goes down on string 6 and moves across 5..1; each newly crossed string sounds
		// once, at its open note plus 3: 67, 62, 58, 53, 48, 41.
		for (int string = 5; string >= 1; string--) {
			touch(MotionEvent.ACTION_MOVE, string);
		}
		touch(MotionEvent.ACTION_UP, 1);
		assertEquals(Arrays.asList(41, 67, 62, 58, 53, 48, 41), heard());
		assertEquals("E", text(R.id.tune_text));
		assertEquals(Color.BLACK, dots().get(5).getCurrentTextColor());
	}

	@Test
	public void nextAndPreviousRetuneTheSelectedStringBySemitonesAndSaveIt() throws Exception {
		openTuning();
		tap(2);
		// One semitone up from A gives A#, which is saved as offset 1.
		click(R.id.nextLayout, 1);
		assertEquals("E A# D G B E", dotTexts());
		assertEquals("A#", text(R.id.tune_text));
		assertEquals("[0, 1, 0, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		click(R.id.prevLayout, 3);
		assertEquals("E G D G B E", dotTexts());
		assertEquals("G", text(R.id.tune_text));
		// Tapping string 2 plays 45; each of the four steps then plays the new note: 46, then 45,
		// 44, 43.
		assertEquals(Arrays.asList(45, 46, 45, 44, 43), heard());
		assertEquals("[0, -2, 0, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		assertEquals("E G D G B E (Current)", presetTitles().get(1));
	}

	@Test
	public void muteShowsXIsSilentAndSaves99AndUnmuteRestoresTheString() throws Exception {
		openTuning();
		tap(3);
		// The mute is saved as the offset 99 rather than a semitone step.
		click(R.id.muteText, 1);
		assertEquals("E A X G B E", dotTexts());
		assertEquals("X", text(R.id.tune_text));
		assertTrue(root.findViewById(R.id.muteText).isActivated());
		assertEquals("[0, 0, 99, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		tap(3);
		// Only the tap made before muting was heard; the muted tap added nothing.
		assertEquals(Arrays.asList(50), heard());

		click(R.id.muteText, 1);
		assertEquals("E A D G B E", dotTexts());
		assertEquals("D", text(R.id.tune_text));
		assertFalse(root.findViewById(R.id.muteText).isActivated());
		assertEquals("[0, 0, 0, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		tap(3);
		assertEquals(Arrays.asList(50, 50), heard());
	}

	@Test
	public void capoMovesBetweenFretsZeroAndTwelveWithPremiumAboveThreeAndIsSaved() throws Exception {
		openTuning();
		menu(R.id.menu_capo);
		assertEquals(View.VISIBLE, visibility(R.id.search_toolbars));
		assertEquals(View.GONE, visibility(R.id.muteText));
		assertEquals("Fret 0", text(R.id.capoText) + " " + text(R.id.tune_text));
		assertEquals(View.INVISIBLE, capo().getVisibility());
		// At fret 0, previous leaves the capo where it is.
		click(R.id.prevLayout, 1);
		assertEquals("0", text(R.id.tune_text));

		// Four steps up stop at fret 3, and the refused step shows the premium toast.
		click(R.id.nextLayout, 4);
		assertEquals("3", text(R.id.tune_text));
		assertEquals("A capo above fret 3 needs premium", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MainActivityTest.prefs().getInt("saved_capopos", -1));
		assertEquals(View.VISIBLE, capo().getVisibility());
		// The capo lies at the dots, which move to its fret.
		float atThree = capo().getX();
		assertEquals(((RelativeLayout.LayoutParams) dots().get(5).getLayoutParams()).leftMargin, atThree, 1);

		activity.mIsPremium = true;
		// With premium, ten steps from 3 stop at 12 rather than 13.
		click(R.id.nextLayout, 10);
		assertEquals("12", text(R.id.tune_text));
		click(R.id.prevLayout, 1);
		assertEquals("11", text(R.id.tune_text));
		assertEquals(11, MainActivityTest.prefs().getInt("saved_capopos", -1));
		assertTrue(capo().getX() > atThree);
		assertEquals(((RelativeLayout.LayoutParams) dots().get(5).getLayoutParams()).leftMargin, capo().getX(), 1);
		tap(1);
		// Open low E 40 plus the capo at 11 gives 51.
		assertEquals(Arrays.asList(51), heard());
	}

	@Test
	public void presetsSaveTheTuningOnceWithoutPremiumApplyItOrTheDefaultAndDeleteIt() throws Exception {
		openTuning();
		tap(1);
		click(R.id.nextLayout, 1);
		menu(R.id.menu_presets);
		assertEquals(View.VISIBLE, visibility(R.id.presets_layout));
		assertEquals(View.VISIBLE, visibility(R.id.coverView));
		assertEquals(View.GONE, visibility(R.id.search_toolbars));
		click(R.id.add_image, 1);
		// The rows are the default, the current tuning, then the saved copy of it.
		assertEquals(Arrays.asList("E A D G B E (Default)", "F A D G B E (Current)", "F A D G B E "), presetTitles());
		assertEquals(Collections.singleton("[1, 0, 0, 0, 0, 0]"), MainActivityTest.prefs().getStringSet("saved_tuning", null));

		// Row 0 is the default row; picking it applies the default tuning and saves it as current.
		presets().performItemClick(null, 0, 0);
		assertEquals("E A D G B E", dotTexts());
		assertEquals("[0, 0, 0, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		tap(6);
		click(R.id.nextLayout, 1);
		menu(R.id.menu_presets);
		click(R.id.add_image, 1);
		// A second save without premium is refused, so the list keeps its 3 rows.
		assertEquals("Only one saved tuning without premium", ShadowToast.getTextOfLatestToast());
		assertEquals(3, presets().getCount());

		openTuning();
		// Reopening keeps the unsaved current tuning, with string 6 raised to F.
		assertEquals("E A D G B F", dotTexts());
		// Row 2 is the one saved tuning, which becomes current again.
		presets().performItemClick(null, 2, 2);
		assertEquals("F A D G B E", dotTexts());
		assertEquals("[1, 0, 0, 0, 0, 0]", MainActivityTest.prefs().getString("saved_current_tuning", null));
		click(R.id.remove_image, 1);
		assertEquals(2, presets().getCount());
		// After removal, the saved-tuning set is empty rather than absent.
		assertEquals(new HashSet<String>(), MainActivityTest.prefs().getStringSet("saved_tuning", null));
	}

	@Test
	public void withPremiumMorePresetsAreSavedButNeitherTheDefaultNorADuplicate() {
		openTuning();
		activity.mIsPremium = true;
		tap(1);
		click(R.id.nextLayout, 1);
		menu(R.id.menu_presets);
		click(R.id.add_image, 1);
		presets().performItemClick(null, 0, 0);
		// Saving while the default is current adds no row, so the count stays at 3.
		click(R.id.add_image, 1);
		assertEquals(3, presets().getCount());
		menu(R.id.menu_presets);
		tap(6);
		click(R.id.nextLayout, 1);
		menu(R.id.menu_presets);
		// The first click saves the new tuning; the second is a duplicate and adds no row, giving
		// 4.
		click(R.id.add_image, 2);
		assertEquals(4, presets().getCount());

		openTuning();
		// Reopening rebuilds the list from the saved set, which still yields 4 rows.
		assertEquals(4, presets().getCount());
		assertEquals(new HashSet<String>(Arrays.asList("[1, 0, 0, 0, 0, 0]", "[0, 0, 0, 0, 0, 1]")),
				MainActivityTest.prefs().getStringSet("saved_tuning", null));
	}

	@Test
	public void backClosesThePresetsPanelThenTheTuneToolbarThenLeaves() {
		openTuning();
		menu(R.id.menu_presets);
		// The first back only closes the presets panel and its cover.
		activity.onBackPressed();
		assertEquals(View.GONE, visibility(R.id.presets_layout));
		assertEquals(View.GONE, visibility(R.id.coverView));
		tap(1);
		// With the tune toolbar shown by the tap, the second back hides it without leaving.
		activity.onBackPressed();
		assertEquals(View.GONE, visibility(R.id.search_toolbars));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aTapPlaysTheInstrumentChosenInOptions() throws Exception {
		MainActivityTest.open(activity, 5);
		((Spinner) MainActivityTest.screen(activity).getView().findViewById(R.id.spinner2)).setSelection(7);
		// Runs pending main-thread work so the spinner's selection is handled before Tuning opens.
		ShadowLooper.idleMainLooper();
		openTuning();
		// Called again just before the tap, so the first entry played is expected to be that tap.
		Sounds.listen();
		tap(1);
		assertArrayEquals(new int[] { 1, 40 }, Sounds.played(activity.getCacheDir()).get(0));
	}

	@Test
	public void leftHandedATapAnywhereOnAStringsDotPlaysIt() throws Exception {
		MainActivityTest.prefs().edit().putBoolean("saved_leftHanded", true).commit();
		// A newly launched activity reads the left-handed setting, and root must be refetched from
		// it.
		activity = MainActivityTest.launch();
		openTuning();
		List<Integer> expected = new ArrayList<Integer>();
		// Touches at 10%, 50% and 90% of each dot's width; every pass must play the six open notes
		// 40, 45, 50, 55, 59, 64.
		for (float at : new float[] { 0.1f, 0.5f, 0.9f }) {
			for (int string = 1; string <= 6; string++) {
				touch(MotionEvent.ACTION_DOWN, string, at);
				touch(MotionEvent.ACTION_UP, string, at);
			}
			expected.addAll(Arrays.asList(40, 45, 50, 55, 59, 64));
		}
		assertEquals(expected, heard());
	}

	/** Muted when loaded (99 saved) or by the mute button: no tap or strum sounds it (no note 139+), and next /
	 * previous unmute it one semitone from its open note (not from 99). */
	@Test
	public void aMutedStringStaysSilentHoweverMutedAndNextOrPreviousStepFromItsOpenNote() throws Exception {
		// String 1 loads muted from the saved 99.
		MainActivityTest.prefs().edit().putString("saved_current_tuning", "[99, 0, 0, 0, 0, 0]").commit();
		openTuning();
		assertEquals("X A D G B E", dotTexts());
		tap(1);
		touch(MotionEvent.ACTION_DOWN, 2);
		touch(MotionEvent.ACTION_MOVE, 1);
		touch(MotionEvent.ACTION_UP, 1);
		tap(6);
		click(R.id.muteText, 1);
		tap(6);
		// Only string 2 at the strum's start (45) and string 6 before its mute (64) sounded.
		assertEquals(Arrays.asList(45, 64), heard());

		tap(1);
		click(R.id.nextLayout, 1);
		assertEquals("F", text(R.id.tune_text));
		tap(6);
		click(R.id.prevLayout, 1);
		assertEquals("F A D G B D#", dotTexts());
		// Stepping a muted string starts from its open note: string 1 goes up to 41 (F) and string
		// 6 down to 63 (D#), saved as 1 and -1.
		assertEquals(Arrays.asList(45, 64, 41, 63), heard());
		assertEquals("[1, 0, 0, 0, 0, -1]", MainActivityTest.prefs().getString("saved_current_tuning", null));
	}
}

/*
 * Robolectric tests that drive the Chord Finder screen of MainActivity as a user would: through
 * the drawer, the search tabs, the toolbar buttons, touches on the neck and the back key. Helpers
 * turn the screen back into comparable values. marks() reads the label views on the neck layer,
 * and strum() sweeps a finger over the strings and returns the notes Sounds reports from the cache
 * directory. Every start() replaces the activity and finder fields. Preferences written through
 * MainActivityTest.prefs() before a start() therefore shape the screen that start builds, and a
 * later start sees what an earlier screen saved.
 */
package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fixed 400 by 700 dp screen keeps marker positions and tab sizes repeatable; single tests add
 * xhdpi or switch to landscape on top of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class ChordFinderTest {

	private MainActivity activity;
	/**
	 * Reassigned by start() and after a recreate, so the helpers below read the screen of the
	 * latest start.
	 */
	private ChordFinderFragment finder;

	/** Starts the app and opens Chord Finder from the drawer. */
	private void start() {
		// setup() takes the activity to the resumed, visible state before drawer entry 0 is
		// opened.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.open(activity, 0);
		finder = (ChordFinderFragment) MainActivityTest.screen(activity);
	}

	private View view(int id) {
		return finder.getView().findViewById(id);
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so a missing handler
		// fails here; idling the main looper then runs whatever the click posted.
		assertTrue(view(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	private List<String> tabs() {
		ViewGroup strip = ((SlidingTabLayout) view(R.id.second_sliding_tabs)).GetSlidingTabStrip();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			labels.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return labels;
	}

	/** Taps the tabs with these labels, in turn. */
	private void tap(String... labels) {
		for (String label : labels) {
			// The strip is read afresh for every label because the tabs change as the search moves
			// on, from roots to chord types and so on.
			int i = tabs().indexOf(label);
			assertTrue("no tab " + label + " in " + tabs(), i >= 0);
			((SlidingTabLayout) view(R.id.second_sliding_tabs)).GetSlidingTabStrip().getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Opens the search with the portrait button and taps the tabs. */
	private void search(String... labels) {
		click(R.id.searchayout);
		tap(labels);
	}

	private String chordText() {
		return ((TextView) activity.findViewById(R.id.chord_text)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Spot of a position id on the neck, in unscaled neck pixels. */
	private float[] neck(int id) {
		// The copy keeps the arithmetic in screen() from writing into the array GetPosition
		// returns.
		return finder.mChords.GetPosition(id).clone();
	}

	/**
	 * The labelled markers on the neck as "label fret/string" (a barre as "label fret/low-high"),
	 * found from where they are drawn, sorted.
	 */
	private List<String> marks() {
		ViewGroup layer = (ViewGroup) view(R.id.mTuningLayout);
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (!(layer.getChildAt(i) instanceof TextView)) {
				continue;
			}
			TextView t = (TextView) layer.getChildAt(i);
			// Both probes lie half a width in from each end, so a square marker gives one spot and
			// a tall barre marker gives its top and bottom strings.
			float half = t.getWidth() / 2f;
			int top = nearest(t.getX() + half, t.getY() + half);
			int bottom = nearest(t.getX() + half, t.getY() + t.getHeight() - half);
			// Ids are fret*10+string, so for top 15 and bottom 13 the result is "1 1/3-5": fret 1
			// from string 3 up to string 5.
			String mark = t.getText() + " " + top / 10 + "/" + bottom % 10;
			marks.add(top == bottom ? mark : mark + "-" + top % 10);
		}
		Collections.sort(marks);
		return marks;
	}

	private int nearest(float x, float y) {
		int best = 0;
		double distance = Double.MAX_VALUE;
		// Tries all 114 spots, frets 0 to 18 by strings 1 to 6; on a tie the strict < keeps the
		// first one found.
		for (int fret = 0; fret <= 18; fret++) {
			for (int string = 1; string <= 6; string++) {
				float[] p = neck(fret * 10 + string);
				double d = Math.hypot(p[0] - x, p[1] - y);
				if (d < distance) {
					distance = d;
					best = fret * 10 + string;
				}
			}
		}
		return best;
	}

	/** Where the spot of a position id is shown on screen, in the scroll view's coordinates. */
	private float[] screen(int id) {
		float[] p = neck(id);
		ZoomableRelativeLayout zoomed = (ZoomableRelativeLayout) view(R.id.mZLayout);
		// x is scaled from 0 and shifted by the scroll, while y is scaled about the zoomed
		// layout's vertical centre. With scale 2, a pivot of 300 and a neck y of 350, that gives
		// 400 plus mFLayout's offset.
		float scale = zoomed.mScaleFactor, pivot = zoomed.getHeight() / 2f;
		return new float[] { p[0] * scale - view(R.id.mScrollView).getScrollX(),
				view(R.id.mFLayout).getY() + pivot + (p[1] - pivot) * scale };
	}

	private void touch(int action, int id) {
		float[] p = screen(id);
		MotionEvent e = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
		// The event goes to the scroll view, so it passes through the same interception a real
		// finger would.
		view(R.id.mScrollView).dispatchTouchEvent(e);
		e.recycle();
	}

	/** Sweeps a finger across the six strings at a fret and returns the notes heard. */
	private List<Integer> strum(int fret) throws Exception {
		// listen() before the touches and notes() after them bracket this one sweep.
		Sounds.listen();
		// Down on string 1, moves over strings 2 to 6 and up on 6 cross every string at the one
		// fret.
		touch(MotionEvent.ACTION_DOWN, fret * 10 + 1);
		for (int string = 2; string <= 6; string++) {
			touch(MotionEvent.ACTION_MOVE, fret * 10 + string);
		}
		touch(MotionEvent.ACTION_UP, fret * 10 + 6);
		return Sounds.notes(activity.getCacheDir());
	}

	private static List<Integer> notes(Integer... notes) {
		return Arrays.asList(notes);
	}

	/** The marks and the sound of the shown chord, to compare one state of the screen with another. */
	private String shown() throws Exception {
		// The sweep is made at fret 6, so two states compare equal only if they show the same name
		// and markers and sound the same notes.
		return chordText() + " " + marks() + " " + strum(6);
	}

	private int favourites() {
		return ((ListView) view(R.id.favorites_list)).getAdapter().getCount();
	}

	private String favourite(int row) {
		ListView list = (ListView) view(R.id.favorites_list);
		// A null convertView makes the adapter build a fresh row, whose text1 holds the name and
		// text2 the details.
		View item = list.getAdapter().getView(row, null, list);
		return ((TextView) item.findViewById(android.R.id.text1)).getText() + " |"
				+ ((TextView) item.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void searchShowsTheChordNameAndDrawsItsFingering() {
		start();
		assertEquals("Chord", chordText());
		search("C", "m", "7");
		assertEquals("Cm7", chordText());
		// Done runs automatically once a full chord is tapped: the search bars hide and the bottom
		// toolbar returns.
		assertEquals(View.GONE, view(R.id.search_toolbars).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.bottom_toolbar).getVisibility());
		// x31313: low E muted, finger 1 barres fret 1 over strings 3 to 5, fingers 2 to 4 at fret 3.
		assertEquals(Arrays.asList("1 1/3-5", "2 3/2", "3 3/4", "4 3/6", "X 0/1"), marks());
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-xhdpi")
	public void searchTabsTakeTheirSizesOnceScaledOnADenseScreen() {
		start();
		click(R.id.searchayout);
		TextView tab = (TextView) ((SlidingTabLayout) view(R.id.second_sliding_tabs)).GetSlidingTabStrip().getChildAt(0);
		// At xhdpi's density of 2 these are 40 by 36 dp and text of 14; scaling a second time
		// would double them again.
		assertEquals(80, tab.getLayoutParams().width);
		assertEquals(72, tab.getLayoutParams().height);
		assertEquals(28, tab.getTextSize(), 0);
	}

	@Test
	public void searchStagesBassBackAndNamesThatAreNoChordYet() throws Exception {
		start();
		click(R.id.searchayout);
		click(R.id.bass_button);
		// Bass before a root is refused with a toast, and the name stays empty while the search is
		// open.
		assertEquals("Choose a root note first", ShadowToast.getTextOfLatestToast());
		assertEquals("", chordText());

		tap("C", "m");
		assertEquals("Cm", chordText());
		// Each back removes the last stage and shows its tabs again, down to the root notes, whose
		// first tab is Ab.
		click(R.id.back_button);
		assertEquals("C", chordText());
		assertEquals("m", tabs().get(0));
		click(R.id.back_button);
		assertEquals("", chordText());
		assertEquals("Ab", tabs().get(0));

		tap("C", "sus");
		assertEquals("Csus", chordText());
		click(R.id.done_button);
		assertEquals(View.VISIBLE, view(R.id.search_toolbars).getVisibility());
		// Csus names no chord yet, so done keeps the search open and the neck shows no markers.
		assertEquals(Collections.emptyList(), marks());

		click(R.id.back_button);
		click(R.id.bass_button);
		assertEquals("C/", chordText());
		tap("G");
		assertEquals("C/G", chordText());
		click(R.id.done_button);
		assertEquals("C/G", chordText());
		assertEquals(View.GONE, view(R.id.search_toolbars).getVisibility());
		// C with G on the low E string at fret 3, which sounds first.
		assertEquals(Arrays.asList("0 0/4", "0 0/6", "1 1/5", "2 2/3", "3 3/1", "4 3/2"), marks());
		// The slash bass, MIDI 43, sounds lowest and first.
		assertEquals(notes(43, 48, 52, 55, 60, 64), strum(4));
	}

	@Test
	public void nextPreviousAndVariationsStepThroughTheFingerings() {
		start();
		search("G");
		click(R.id.done_button);
		// 320003, then 320033; the counter and the bar count the variations down and start again.
		List<String> first = marks();
		assertEquals(Arrays.asList("0 0/3", "0 0/4", "0 0/5", "1 2/2", "2 3/1", "3 3/6"), first);
		assertEquals("2", text(R.id.VariationsText));
		// Each tap shows the next variation, and the counter and the progress bar count down from
		// 2 to 1 and then start again at 2.
		click(R.id.variationLayout);
		assertEquals(Arrays.asList("0 0/3", "0 0/4", "1 2/2", "2 3/1", "3 3/5", "4 3/6"), marks());
		assertEquals("1", text(R.id.VariationsText));
		// mProgress is private to CircularProgressBar, so it is read by reflection.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(view(R.id.custom_progressBar), "mProgress"));
		click(R.id.variationLayout);
		assertEquals("2", text(R.id.VariationsText));
		assertEquals(first, marks());
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(view(R.id.custom_progressBar), "mProgress"));

		click(R.id.nextLayout);
		click(R.id.nextLayout);
		List<String> below = marks();
		// The third next reaches the barre shape; prev then returns exactly to the shape before
		// it.
		click(R.id.nextLayout);
		// The barre G at fret 3.
		assertEquals(Arrays.asList("1 3/1-6", "2 4/4", "3 5/2", "4 5/3"), marks());
		click(R.id.prevLayout);
		assertEquals(below, marks());
		assertEquals("G", chordText());
	}

	@Test
	public void labelsCycleFromFingersToNoteNamesToDegreesAndBack() {
		start();
		search("C");
		click(R.id.done_button);
		assertEquals("Notes", text(R.id.notesText));
		// The button names the label mode the next tap brings: notes, then degrees (R, 3, 5), then
		// fingers.
		click(R.id.notesLayout);
		assertEquals(Arrays.asList("C 1/5", "C 3/2", "E 0/6", "E 2/3", "G 0/4", "X 0/1"), marks());
		assertEquals("Tones", text(R.id.notesText));
		click(R.id.notesLayout);
		assertEquals(Arrays.asList("3 0/6", "3 2/3", "5 0/4", "R 1/5", "R 3/2", "X 0/1"), marks());
		assertEquals("Fingers", text(R.id.notesText));
		click(R.id.notesLayout);
		assertEquals(Arrays.asList("0 0/4", "0 0/6", "1 1/5", "2 2/3", "3 3/2", "X 0/1"), marks());
		assertEquals("Notes", text(R.id.notesText));
	}

	@Test
	public void touchingTheStringsPlaysTheShownChordWithTheSavedTuningAndCapo() throws Exception {
		// Drop D, high E muted, capo at fret 2.
		MainActivityTest.prefs().edit().putInt("saved_capopos", 2).putString("saved_current_tuning", "[-2, 0, 0, 0, 0, 99]").commit();
		start();
		// Only five notes sound because the high string is muted in this tuning.
		assertEquals(notes(40, 47, 52, 57, 61), strum(5));
		Sounds.listen();
		// A tap on string 3 at fret 5 sounds a single note.
		touch(MotionEvent.ACTION_DOWN, 53);
		touch(MotionEvent.ACTION_UP, 53);
		assertEquals(notes(52), Sounds.notes(activity.getCacheDir()));
		List<int[]> played = Sounds.played(activity.getCacheDir());
		// 24 is MainActivity's default selectedMidi, since no saved_default_midi is set here.
		assertEquals(24, played.get(0)[0]);

		search("G");
		click(R.id.done_button);
		// G over the capo: frets 3 to 5 sound G B G B D, the muted strings stay silent.
		assertEquals(Arrays.asList("0 2/2", "1 3/5", "2 4/4", "3 5/1", "4 5/3", "X 2/6", "X 2/6"), marks());
		assertEquals(notes(43, 47, 55, 59, 62), strum(6));
	}

	@Test
	public void zoomBarRescalesTheNeckAndTheNextStartKeepsIt() {
		start();
		ZoomableRelativeLayout neck = (ZoomableRelativeLayout) view(R.id.mZLayout);
		float before = neck.mScaleFactor;
		click(R.id.zoomLayout);
		SeekBar bar = (SeekBar) view(R.id.scaleSeekbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		float y = bar.getHeight() / 2f;
		// The drag runs along the bar's width, from x 1 to the far end; the zoom is read before
		// the finger lifts, so it applies while dragging.
		drag(bar, MotionEvent.ACTION_DOWN, 1, y);
		drag(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
		drag(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y);
		ShadowLooper.idleMainLooper();
		float zoomed = neck.mScaleFactor;
		assertTrue(zoomed + " > " + before, zoomed > before);
		drag(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, y);
		ShadowLooper.idleMainLooper();
		// Lifting the finger saves the scale that the next start reads back.
		assertEquals(zoomed, MainActivityTest.prefs().getFloat("saved_scaleAmount", 0), 0.001f);

		start();
		assertEquals(zoomed, ((ZoomableRelativeLayout) view(R.id.mZLayout)).mScaleFactor, 0.001f);
	}

	private static void drag(View bar, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		bar.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void favouritesAreAddedLoadedRemovedAndKeptForThePlayScreen() throws Exception {
		MainActivityTest.prefs().edit().putInt("saved_capopos", 2).putString("saved_current_tuning", "[-2, 0, 0, 0, 0, 0]").commit();
		start();
		search("D");
		click(R.id.done_button);
		click(R.id.variationLayout);
		String saved = shown();
		click(R.id.favoritesLayout);
		assertEquals(View.VISIBLE, view(R.id.favorites_layout).getVisibility());
		click(R.id.add_image);
		assertEquals(1, favourites());
		// The list counts positions from 0.
		assertEquals("D |Position: 0 Capo: 2 Variation: 1 Tuning: D A D G B E ", favourite(0));
		// Five more adds are tried, but without premium only five favourites are kept and the
		// refusal is shown as a toast.
		for (int i = 0; i < 5; i++) {
			click(R.id.nextLayout);
			click(R.id.add_image);
		}
		assertEquals(5, favourites());
		assertEquals("Only 5 favourites without premium", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) view(R.id.favorites_list);
		list.setItemChecked(0, true);
		click(R.id.remove_image);
		assertEquals(4, favourites());
		// Removing the checked row also shrinks the saved set.
		assertEquals(4, MainActivityTest.prefs().getStringSet("saved_favorite_chords", null).size());

		// Capo and tuning are reset, so only loading the favourite can bring them back.
		MainActivityTest.prefs().edit().putInt("saved_capopos", 0).putString("saved_current_tuning", "0,0,0,0,0,0").commit();
		start();
		click(R.id.favoritesLayout);
		assertEquals(4, favourites());
		list = (ListView) view(R.id.favorites_list);
		// Loading row 3 restores its tuning, which the toast names, and the capo; shown() must
		// then match the state saved first.
		list.performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper();
		assertEquals("Current tuning: D A D G B E ", ShadowToast.getTextOfLatestToast());
		click(R.id.favoritesLayout);
		assertEquals(saved, shown());

		// The Play screen, drawer entry 2, reads the same saved favourites.
		MainActivityTest.open(activity, 2);
		ListView play = (ListView) MainActivityTest.screen(activity).getView().findViewById(R.id.favorites_list);
		assertEquals(4, play.getAdapter().getCount());
		assertEquals("D", play.getAdapter().getItem(3));
	}

	@Test
	public void backClosesSearchThenFavouritesThenLeaves() {
		start();
		search("C");
		// Back first closes the search and brings the chord name and full neck opacity back; then
		// it closes favourites; only then does it leave.
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.search_toolbars).getVisibility());
		assertEquals("Chord", chordText());
		assertEquals(1f, view(R.id.mZLayout).getAlpha(), 0f);
		click(R.id.favoritesLayout);
		activity.onBackPressed();
		assertEquals(View.GONE, view(R.id.favorites_layout).getVisibility());
		assertEquals(false, activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotationKeepsTheChordAndLandscapeSearchesFromTheMenu() throws Exception {
		// Built without start(): the default screen is entry 0, Chord Finder.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		finder = (ChordFinderFragment) MainActivityTest.screen(activity);
		ShadowLooper.idleMainLooper();
		search("A", "m");
		click(R.id.done_button);
		String portrait = chordText() + " " + marks();
		// Adding the landscape qualifier and recreating gives a layout with no search button, so
		// the search is opened from the menu.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		activity = controller.get();
		finder = (ChordFinderFragment) MainActivityTest.screen(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(null, view(R.id.searchayout));
		assertEquals(portrait, chordText() + " " + marks());

		shadowOf(activity).clickMenuItem(R.id.menu_search);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, view(R.id.search_toolbars).getVisibility());
		tap("E", "7");
		click(R.id.done_button);
		assertEquals("E7", chordText());
	}

	@Test
	public void previousBeforeTheFirstPositionEndsWhateverTheCapoAndKeepsTheChordPlayable() throws Exception {
		// Capo 3: Edim is first found at frets 5 to 7; before it the search wraps to the last
		// position that the capo leaves, frets 13 to 15.
		MainActivityTest.prefs().edit().putInt("saved_capopos", 3).commit();
		start();
		search("E", "dim");
		click(R.id.done_button);
		assertEquals(Arrays.asList("1 5/3", "2 5/5", "3 6/6", "4 7/2", "X 4/1", "X 4/4"), marks());
		// With capo 3, prev wraps to the last position the capo leaves.
		click(R.id.prevLayout);
		assertEquals("Edim [1 14/3, 2 15/4, 3 15/6, X 13/1, X 13/2, X 13/5] [64, 70, 79]", shown());

		// No capo: nothing comes before C#13's first position, which stays shown and sounding, and
		// its variations still follow.
		MainActivityTest.prefs().edit().putInt("saved_capopos", 0).commit();
		start();
		search("C#", "13");
		click(R.id.done_button);
		String first = shown();
		assertEquals("C#13 [1 3/3, 2 4/2, 3 4/4, 4 6/5-6, X 2/1] [49, 53, 59, 65, 70]", first);
		// Without a capo, prev before the first position changes nothing.
		click(R.id.prevLayout);
		assertEquals(first, shown());
		click(R.id.variationLayout);
		assertEquals("C#13 [1 4/2, 2 4/3, 3 4/4, 4 6/5-6, X 3/1] [49, 54, 59, 65, 70]", shown());
		assertEquals("3", text(R.id.VariationsText));
	}

	@Test
	public void aStringMutedByOneChordSoundsInTheNext() throws Exception {
		start();
		search("C");
		click(R.id.done_button);
		// C mutes the low string, and E, shown next, sounds all six strings again.
		assertEquals(notes(48, 52, 55, 60, 64), strum(4));
		search("E");
		click(R.id.done_button);
		assertEquals(notes(40, 47, 52, 56, 59, 64), strum(4));
	}
}

/*
 * Robolectric tests that start MainActivity and check which fragment fills the content frame,
 * first with no settings saved and then with a saved default screen. The static helpers are shared
 * with OptionsTest and PlayTest: launch starts the app, open taps a drawer entry, screen reads the
 * fragment now shown, and prefs reads the app's settings file.
 */
package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Ordered by drawer position, so entry i of drawer_array must open SCREENS[i]; the first test
	 * pairs the two arrays by index.
	 */
	private static final Class<?>[] SCREENS = { ChordFinderFragment.class, ReverseFragment.class,
			PlayFragment.class, TunningFragment.class, SelectFragment.class, OptionsFragment.class,
			StoreFragment.class, AboutFragment.class };

	static Fragment screen(MainActivity activity) {
		// Null when no fragment has been added to the frame yet.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The app's settings file. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.mimeza.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);
	}

	/** Starts the app as Android does and lets its screen set itself up. */
	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work queued on the main thread during setup, so the screen is complete when the
		// caller looks at it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void open(MainActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The position doubles as the row id, and the null view is enough for the drawer's item
		// listener.
		drawer.performItemClick(null, position, position);
		// Fragment transactions are committed asynchronously, so they are run here to make the new
		// screen findable straight away.
		activity.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startsOnChordFinderAndEveryDrawerEntryOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(screen(activity) instanceof ChordFinderFragment);
		assertEquals("Chord Finder", activity.getTitle().toString());
		String[] titles = activity.getResources().getStringArray(R.array.drawer_array);
		// Walks from the last entry back to 0 so that every click changes the screen, ending back
		// on Chord Finder, which was already showing at start.
		for (int i = SCREENS.length - 1; i >= 0; i--) {
			open(activity, i);
			assertEquals(SCREENS[i], screen(activity).getClass());
			assertEquals(titles[i], activity.getTitle().toString());
		}
	}

	@Test
	public void startsOnTheSavedDefaultScreen() {
		// Written before launch so that MainActivity reads it during setup; 3 is TunningFragment's
		// index in SCREENS.
		prefs().edit().putInt("saved_default_fragment", 3).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen(activity) instanceof TunningFragment);
	}
}

/*
 * Tests three drawer screens and the launch rating prompt of MainActivity through
 * MainActivityTest's launch, open and prefs helpers. Guitar choice is checked by the resource each
 * neck image was made from, and premium by setting mIsPremium directly. Store and licence actions
 * are checked by the toast, dialog or started Intent they leave. The rating tests seed
 * launch_count and date_firstlaunch before a launch, then use the latest showing AlertDialog to
 * see whether the prompt came up and what its buttons did to those values.
 */
package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Select Guitar, Store and About (drawer entries 4, 6, 7) and the rating prompt at launch. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * One day in milliseconds, 86,400,000, for dating the first launch.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static int neckImage(MainActivity activity, int screen) {
		MainActivityTest.open(activity, screen);
		ImageView image = (ImageView) activity.findViewById(R.id.imageView1);
		// The drawable's source resource id shows which guitar's neck that screen draws.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void selectGuitarRefusesTheSecondWithoutPremiumAndShowsItOnTheNecksWithPremium() {
		MainActivity activity = MainActivityTest.launch();
		MainActivityTest.open(activity, 4);
		ImageView first = (ImageView) activity.findViewById(R.id.image1);
		ImageView second = (ImageView) activity.findViewById(R.id.image3);
		assertTrue(first.isSelected());
		assertFalse(second.isSelected());

		second.performClick();
		assertEquals("This guitar needs premium", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isSelected());
		// A refused choice writes no saved guitar.
		assertFalse(MainActivityTest.prefs().contains("saved_selected_guitar"));
		assertEquals(R.drawable.tele_01, neckImage(activity, 0));

		// Premium is set on the activity itself, and screen 4 is reopened so its views are built
		// with the flag on.
		activity.mIsPremium = true;
		MainActivityTest.open(activity, 4);
		second = (ImageView) activity.findViewById(R.id.image3);
		second.performClick();
		assertTrue(second.isSelected());
		assertFalse(((ImageView) activity.findViewById(R.id.image1)).isSelected());
		assertEquals(1, MainActivityTest.prefs().getInt("saved_selected_guitar", 0));
		assertEquals(R.drawable.gibbig5_01, neckImage(activity, 0));
		// The chosen neck shows on screens 0, 2 and 3 alike.
		assertEquals(R.drawable.gibbig5_01, neckImage(activity, 2));
		assertEquals(R.drawable.gibbig5_01, neckImage(activity, 3));

		MainActivityTest.open(activity, 4);
		assertTrue(activity.findViewById(R.id.image3).isSelected());
		activity.findViewById(R.id.image1).performClick();
		assertEquals(0, MainActivityTest.prefs().getInt("saved_selected_guitar", 1));
		assertEquals(R.drawable.tele_01, neckImage(activity, 0));
	}

	@Test
	public void storeBannerAsksForPremiumAndTheRefusalIsToldWhilePremiumIsThanked() {
		MainActivity activity = MainActivityTest.launch();
		MainActivityTest.open(activity, 6);
		activity.findViewById(R.id.buy_add_layout).performClick();
		// The purchase attempt reports failure in this environment, and premium stays off.
		assertEquals("The purchase could not be made", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.mIsPremium);

		activity.mIsPremium = true;
		MainActivityTest.open(activity, 6);
		TextView banner = (TextView) activity.findViewById(R.id.buy_add_text);
		assertEquals("Thank you for your support!", banner.getText().toString());
	}

	@Test
	public void aboutApacheLinkOpensTheLicenceNotice() {
		MainActivity activity = MainActivityTest.launch();
		MainActivityTest.open(activity, 7);
		activity.findViewById(R.id.apacheButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The notice is the first view in the dialog's content, and its first child holds the
		// licence text.
		ViewGroup notice = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) notice.getChildAt(0)).getText().toString()
				.contains("Licensed under the Apache License, Version 2.0"));
	}

	private static AlertDialog prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert was made or the latest one is dismissed, so assertNull means no
		// prompt is up.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static MainActivity launchAfter(long launches, long firstLaunchAgo) {
		// Subtracting firstLaunchAgo from now dates the first launch that far in the past.
		MainActivityTest.prefs().edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
		return MainActivityTest.launch();
	}

	@Test
	public void ratingPromptShowsOnTheFifthLaunchADayAfterTheFirstAndRateOpensTheStorePage() {
		// Three earlier launches plus this one make four, and no prompt shows; the next launch is
		// the fifth, and it does.
		launchAfter(3, 2 * DAY);
		assertNull(prompt());
		MainActivity activity = MainActivityTest.launch();
		AlertDialog dialog = prompt();
		assertTrue(dialog != null);
		dialog.findViewById(R.id.Button1).performClick();
		assertFalse(dialog.isShowing());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.mimeza", store.getDataString());
		// After Rate, ten launches over ten days still bring no prompt.
		launchAfter(10, 10 * DAY);
		assertNull(prompt());
	}

	@Test
	public void rateWithNoStoreAppKeepsThePromptUp() {
		// With activity checking on, starting an Intent that no activity handles fails, which
		// stands for a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launchAfter(4, 2 * DAY);
		AlertDialog dialog = prompt();
		dialog.findViewById(R.id.Button1).performClick();
		assertTrue(dialog.isShowing());
		// The flag stays off, so the prompt can come back later.
		assertFalse(MainActivityTest.prefs().getBoolean("dontshowagain", false));
	}

	@Test
	public void ratingPromptWaitsADayAndLaterCountsAgainWhileNoNeverAsksAgain() {
		// Six launches at almost the same moment: the count reaches 6, but less than a day has
		// passed, so nothing shows.
		for (int i = 0; i < 6; i++) {
			MainActivityTest.launch();
		}
		assertNull(prompt());
		assertEquals(6, MainActivityTest.prefs().getLong("launch_count", 0));

		// A day and a minute old, and the fifth launch: the prompt shows.
		launchAfter(4, DAY + 60000);
		prompt().findViewById(R.id.Button2).performClick();
		assertNull(prompt());
		// Button2 resets the count to 0 and dates the first launch to now, so the wait starts
		// over.
		assertEquals(0, MainActivityTest.prefs().getLong("launch_count", -1));
		assertTrue(System.currentTimeMillis() - MainActivityTest.prefs().getLong("date_firstlaunch", 0) < 60000);
		MainActivityTest.launch();
		assertNull(prompt());
		assertEquals(1, MainActivityTest.prefs().getLong("launch_count", 0));

		launchAfter(4, 2 * DAY);
		// Button3 sets dontshowagain, so even ten launches over ten days bring no prompt.
		prompt().findViewById(R.id.Button3).performClick();
		assertNull(prompt());
		launchAfter(10, 10 * DAY);
		assertNull(prompt());
		assertTrue(MainActivityTest.prefs().getBoolean("dontshowagain", false));
	}
}

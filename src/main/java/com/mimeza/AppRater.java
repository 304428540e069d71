/*
 * Decides when to ask the user to rate the app, keeping a launch counter, the first-launch time
 * and a don't-show-again flag in a shared preferences file. app_launched runs on each launch.
 * After five launches and one day since the first launch, it shows a dialog whose three buttons
 * open the store page, restart the wait, or stop prompting for good.
 */
package com.mimeza;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class AppRater {
	private final static String APP_PNAME = "com.mimeza";

	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so the current time starts the
		// waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 1 * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before it is
			// added to the long.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				// Keeps the count above the threshold, so the prompt returns on later launches
				// until a button resets or stops it.
				editor.putLong("launch_count", 6);
			}
		}

		editor.apply();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.app_rater_layout, null);
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();

		Button okBtn = (Button) view.findViewById(R.id.Button1);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					return;	// no store app: the prompt stays for Later or No
				}
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				alertDialog.dismiss();
			}
		});


		Button laterBtn = (Button) view.findViewById(R.id.Button2);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Later restarts the wait: a fresh first-launch time and a zero count mean five
				// more launches and another day before the next prompt.
				long date_firstLaunch = System.currentTimeMillis();

				editor.putLong("date_firstlaunch", date_firstLaunch);
				editor.putLong("launch_count", 0);
				editor.commit();

				alertDialog.dismiss();
			}
		});

		Button noBtn = (Button) view.findViewById(R.id.Button3);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				alertDialog.dismiss();
			}
		});


		alertDialog.show();

	}
}

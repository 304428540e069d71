/*
 * The app's only activity. It loads the saved settings into the fields that the screens read and
 * write, shows one screen at a time from the navigation drawer (drawer_array gives the titles, the
 * index goes to the screen as ARG_PLANET_NUMBER), plays the notes the screens ask for as one-note
 * MIDI files written by MidiMaker, applies the colours chosen in Options and asks the billing
 * service for premium.
 */
package com.mimeza;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import billing.BillingService;

public class MainActivity extends FragmentActivity {

	// Set only by the billing service.
	boolean mIsPremium = false;
	boolean soundEnable = true;
	boolean isLeftHanded = false;
	boolean isStringsFlipped = false;
	boolean showNotes = false;
	float mSoundVolume = 1.0f;
	float mScaleAmount = 0.0f;
	float mScaleAmountPlay = 0.0f;
	int selectedMidi = 24;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private Fragment mFragment;
	private BillingService mBilling;
	private int mNoteCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences settings = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		soundEnable = settings.getBoolean("saved_soundEnable", soundEnable);
		isLeftHanded = settings.getBoolean("saved_leftHanded", isLeftHanded);
		isStringsFlipped = settings.getBoolean("saved_flipStrings", isStringsFlipped);
		showNotes = settings.getBoolean("saved_shownotes_play", showNotes);
		mSoundVolume = settings.getFloat("saved_soundVolume", mSoundVolume);
		mScaleAmount = settings.getFloat("saved_scaleAmount", mScaleAmount);
		mScaleAmountPlay = settings.getFloat("saved_scaleAmountPlay", mScaleAmountPlay);
		selectedMidi = settings.getInt("saved_default_midi", selectedMidi);

		mBilling = new BillingService();
		mIsPremium = mBilling.isPremiumOwned();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(mDrawerList.getContext(), android.R.layout.simple_list_item_activated_1,
				getResources().getStringArray(R.array.drawer_array)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (settings.contains("saved_color")) {
			ChangeColor(settings.getInt("saved_color", 0));
		}
		if (settings.contains("saved_bg_color")) {
			ChangeBGColor(settings.getInt("saved_bg_color", 0));
		}

		if (savedInstanceState == null) {
			selectItem(settings.getInt("saved_default_fragment", 0));
			AppRater.app_launched(this);
		} else {
			mFragment = getFragmentManager().findFragmentById(R.id.content_frame);
			showChordText(mFragment.getArguments().getInt(ChordFinderFragment.ARG_PLANET_NUMBER));
		}
	}

	/** Chord names show only above the screens that name chords. */
	private void showChordText(int position) {
		findViewById(R.id.chord_text).setVisibility(position <= 2 ? View.VISIBLE : View.GONE);
	}

	/** Opens the drawer entry at position, after letting the current screen release what it holds. */
	private void selectItem(int position) {
		releaseFragment();
		Fragment fragment;
		switch (position) {
		case 0: fragment = new ChordFinderFragment(); break;
		case 1: fragment = new ReverseFragment(); break;
		case 2: fragment = new PlayFragment(); break;
		case 3: fragment = new TunningFragment(); break;
		case 4: fragment = new SelectFragment(); break;
		case 5: fragment = new OptionsFragment(); break;
		case 6: fragment = new StoreFragment(); break;
		default: fragment = new AboutFragment(); break;
		}
		Bundle args = new Bundle();
		args.putInt(ChordFinderFragment.ARG_PLANET_NUMBER, position);
		fragment.setArguments(args);
		showChordText(position);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mFragment = fragment;
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private void releaseFragment() {
		if (mFragment instanceof ChordFinderFragment) {
			((ChordFinderFragment) mFragment).Destroy();
		} else if (mFragment instanceof ReverseFragment) {
			((ReverseFragment) mFragment).StopAnim();
			((ReverseFragment) mFragment).Destroy();
		} else if (mFragment instanceof PlayFragment) {
			((PlayFragment) mFragment).Destroy();
		} else if (mFragment instanceof TunningFragment) {
			((TunningFragment) mFragment).Destroy();
		} else if (mFragment instanceof OptionsFragment) {
			((OptionsFragment) mFragment).Destroy();
		}
		mFragment = null;
	}

	/** The shown screen releases what it holds (a playing metronome, say) with the activity, as on a rotation. */
	@Override
	protected void onDestroy() {
		releaseFragment();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		// Not consumed here, so the screens see their own items and home too.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		boolean normalBack = true;
		if (mFragment instanceof ChordFinderFragment) {
			normalBack = ((ChordFinderFragment) mFragment).onBackPressedz();
		} else if (mFragment instanceof ReverseFragment) {
			normalBack = ((ReverseFragment) mFragment).onBackPressedz();
		} else if (mFragment instanceof PlayFragment) {
			normalBack = ((PlayFragment) mFragment).onBackPressedz();
		} else if (mFragment instanceof TunningFragment) {
			normalBack = ((TunningFragment) mFragment).onBackPressedz();
		}
		if (normalBack) {
			releaseFragment();
			super.onBackPressed();
		}
	}

	/** Plays one note; each call has its own file and player, so notes called together sound together. */
	public void playNote(long note, int instrument) {
		MidiMaker midi = new MidiMaker();
		midi.setDirecyory(getCacheDir().getAbsolutePath());
		String name = nextFileName();
		if (midi.start(name, note, 1, instrument)) {
			play(name);
		}
	}

	/** Plays the notes one after another. */
	public void playArpegio(List<Long> notes, int instrument) {
		MidiMaker midi = new MidiMaker();
		midi.setDirecyory(getCacheDir().getAbsolutePath());
		String name = nextFileName();
		if (midi.startArpegio(name, notes, 2, instrument)) {
			play(name);
		}
	}

	private String nextFileName() {
		mNoteCount = (mNoteCount + 1) % 32;
		return "note" + mNoteCount;
	}

	private void play(String name) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(getCacheDir().getAbsolutePath() + "/" + name + ".mid");
			player.setVolume(mSoundVolume, mSoundVolume);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
		}
	}

	/** The accent colour from Options, on the action bar and the drawer. */
	public void ChangeColor(int color) {
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		mDrawerList.setBackgroundColor(color);
	}

	/** The background colour behind the screens. */
	public void ChangeBGColor(int color) {
		findViewById(R.id.content_frame).setBackgroundColor(color);
		findViewById(R.id.chord_text).setBackgroundColor(color);
		findViewById(R.id.seekBar1).setBackgroundColor(color);
	}

	/** Asks the billing service to sell premium. */
	public void LaunchPurchase() {
		mBilling.purchasePremium(this, new BillingService.PurchaseListener() {
			@Override
			public void onPurchaseFinished(boolean paid) {
				mIsPremium = paid;
				if (!paid) {
					Toast.makeText(MainActivity.this, R.string.purchase_refused, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

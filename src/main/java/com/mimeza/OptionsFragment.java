/*
 * Builds the settings screen. onCreateView inflates the layout and reads each saved value from one
 * private SharedPreferences file. It copies each value into a public field of the hosting
 * MainActivity and into the matching checkbox, seekbar, spinner or color dialog. It then wires
 * listeners that write every later change back to both the activity field and the preference file.
 * The activity fields hold the live values and the preference keys are what outlive the process,
 * so each key string used when loading must match the one used when saving. Changes to volume or
 * sound type replay a short arpeggio through LoadSounds, and the owner must call Destroy to
 * release the color picker's listener.
 */
package com.mimeza;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends Fragment {
	/**
	 * Argument key for an index into R.array.drawer_array, which onCreateView uses to pick the
	 * action bar title. A missing key reads as 0 through getInt's default.
	 */
	public static final String ARG_PLANET_NUMBER = "planet_number";
	
	private MainActivity mActivity;
	private CheckBox mBassButton;
	private CheckBox mLeftHandButton;
	private CheckBox mShowNotesButton;
	private CheckBox mFlipStringsButton;
	private TextView mScaleText;
	private SeekBar volumeSeekbar;
	private Spinner bgSpinner;
	/**
	 * Sound-type code passed with each LoadSounds arpeggio. The second spinner keeps it in step
	 * with MainActivity.selectedMidi and the saved_default_midi preference.
	 */
	private int selectedMidi = 24;
	private int eId = 0;
	private int aId = 1;
	private int dId = 2;
	private int gId = 3;
	private int bId = 4;
	private int e2Id = 5;
	private float mSoundVolumez = 0f;
    private SharedPreferences settings;
    /**
     * Lets the second spinner's first onItemSelected store its value without playing anything.
     * Every later selection also calls LoadSounds.
     */
    public boolean firstRun = true;
    /**
     * Accent-color picker, created along with the fragment so its selected swatch and listener
     * carry over between openings. Destroy detaches and clears it.
     */
    private ColorPickerDialog2 colorPickerDialog = new ColorPickerDialog2();
    /**
     * Holds the accent color while that dialog is set up and when it is reset. onCreateView later
     * reassigns it to the background color.
     */
    private int selectedColor = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.options_layout, container, false);
        // getArguments() must be non-null, and the index must fall within the drawer array,
        // because it selects the screen title from that array.
        int i = getArguments().getInt(ARG_PLANET_NUMBER);
        String title = getResources().getStringArray(R.array.drawer_array)[i];
 
        getActivity().setTitle(title);
        // The cast must succeed, because every handler below reads and writes MainActivity fields
        // through mActivity.
        mActivity = (MainActivity)getActivity();
        mSoundVolumez = mActivity.mSoundVolume;
        
        mBassButton = (CheckBox) rootView.findViewById(R.id.checkBox1);
        RelativeLayout soundBtn = (RelativeLayout) rootView.findViewById(R.id.checkBoxLayout);
        soundBtn.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
                SoundEnableClick(v);
            }
        });
        
        mLeftHandButton = (CheckBox) rootView.findViewById(R.id.checkBoxLeft);
        RelativeLayout leftHandBtn = (RelativeLayout) rootView.findViewById(R.id.checkBoxLayoutLeft);
        leftHandBtn.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
                LeftHandedClick(v);
            }
        });
        
        mFlipStringsButton = (CheckBox) rootView.findViewById(R.id.checkFlipStrings);
        RelativeLayout flipStringsBtn = (RelativeLayout) rootView.findViewById(R.id.flipStringsLayout);
        flipStringsBtn.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
                FlipStrings(v);
            }
        });
        
        mShowNotesButton = (CheckBox) rootView.findViewById(R.id.checkBoxNotes);
        RelativeLayout layoutNotesBtn = (RelativeLayout) rootView.findViewById(R.id.checkBoxLayoutNotes);
        layoutNotesBtn.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
                ShowNotesClick(v);
            }
        });
        
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        Context mCont = this.getActivity().getApplicationContext();
        // Uses the application context so the preferences handle does not hold on to the activity.
        // MODE_PRIVATE keeps the file within the app.
        settings = mCont.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Each saved boolean falls back to the activity's current value, so on first launch
        // MainActivity's own default stands. The loaded value is written back to the activity and
        // mirrored on its checkbox.
        mActivity.soundEnable = settings.getBoolean("saved_soundEnable", mActivity.soundEnable);
        if(!mActivity.soundEnable)
        	mBassButton.setChecked(false);
        else mBassButton.setChecked(true);
        
        mActivity.isLeftHanded = settings.getBoolean("saved_leftHanded", mActivity.isLeftHanded);
        if(!mActivity.isLeftHanded)
        	mLeftHandButton.setChecked(false);
        else mLeftHandButton.setChecked(true);
        
        mActivity.isStringsFlipped = settings.getBoolean("saved_flipStrings", mActivity.isStringsFlipped);
        if(!mActivity.isStringsFlipped)
        	mFlipStringsButton.setChecked(false);
        else mFlipStringsButton.setChecked(true);
        
        mActivity.showNotes = settings.getBoolean("saved_shownotes_play", mActivity.showNotes);
        if(!mActivity.showNotes)
        	mShowNotesButton.setChecked(false);
        else mShowNotesButton.setChecked(true);
                
        volumeSeekbar = (SeekBar) rootView.findViewById(R.id.seekBar1);
        // Progress runs from 0 to 100 and maps linearly to a volume from 0.0 to 1.0.
        volumeSeekbar.setMax(100);
        
        // Adding 0.5 before the int cast rounds to nearest. A volume of 0.736 gives 73.6 + 0.5 =
        // 74.1, so 74, where plain truncation would give 73.
        int progress = (int)(mActivity.mSoundVolume * 100.0f + 0.5f);
        volumeSeekbar.setProgress(progress);
        // The listener is attached after setProgress, so setting the initial position does not
        // fire onProgressChanged.
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving only when the drag ends avoids a preference write on every tick. The
                // arpeggio then plays at the new volume.
                SharedPreferences.Editor editor = settings.edit();
                editor.putFloat("saved_soundVolume", mActivity.mSoundVolume);
                editor.apply();
                LoadSounds();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            	// Updates the live volume on every change, including programmatic ones; progress
            	// 35 sets 0.35.
            	mActivity.mSoundVolume = (float)progress / 100.0f;
            }
        });
        
        // Scale
        mScaleText = (TextView) rootView.findViewById(R.id.reset_scale_text);
        // The reset row is dimmed when both scale values are already zero, showing there is
        // nothing to reset.
        if(mActivity.mScaleAmount == 0.0f && mActivity.mScaleAmountPlay == 0.0f)
        	mScaleText.setAlpha(0.5f);
        RelativeLayout scaleReset = (RelativeLayout) rootView.findViewById(R.id.reset_scaleLayout);
        scaleReset.setOnClickListener(new View.OnClickListener() {
			   
            public void onClick(View v) {
            	// Same test as when the row is dimmed, so a click while already reset writes
            	// nothing.
            	if(mActivity.mScaleAmount == 0.0f && mActivity.mScaleAmountPlay == 0.0f)
                	return;
            	
            	// Both the preferences and the activity fields are zeroed, so the reset takes
            	// effect now and also survives a restart.
            	SharedPreferences.Editor editor = settings.edit();
            	editor.putFloat("saved_scaleAmount", 0.0f);
            	editor.putFloat("saved_scaleAmountPlay", 0.0f);
            	editor.apply();
            	
            	mActivity.mScaleAmount = 0.0f;
            	mActivity.mScaleAmountPlay = 0.0f;
            	mScaleText.setAlpha(0.5f);
            }
        });
        
        Spinner spinner1 = (Spinner) rootView.findViewById(R.id.spinner1);
        // Stored values 1 to 3 select the same spinner position and 0 selects the first item. Any
        // other stored value leaves the spinner on its layout default.
        int selectedfrag = settings.getInt("saved_default_fragment", 0);
        if (selectedfrag != 0) {
            switch(selectedfrag){
            	case 1:
                	spinner1.setSelection(1);
            		break;
            	case 2:
                	spinner1.setSelection(2);
            		break;
            	case 3:
                	spinner1.setSelection(3);
            		break;
            }
        } else {
        	spinner1.setSelection(0);
        }
        
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View convertView,
					int position, long id) {
				// The position is stored as is, so this mapping and the load mapping above must
				// both follow the spinner's entry order.
				switch(position)
                {
                    case 0:
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("saved_default_fragment", 0);
                        editor.apply();
                    break;
                    case 1:
                        SharedPreferences.Editor editor2 = settings.edit();
                        editor2.putInt("saved_default_fragment", 1);
                        editor2.apply();
                    break;
                    case 2:
                        SharedPreferences.Editor editor4 = settings.edit();
                        editor4.putInt("saved_default_fragment", 2);
                        editor4.apply();
                    break;
                    case 3:
                        SharedPreferences.Editor editor3 = settings.edit();
                        editor3.putInt("saved_default_fragment", 3);
                        editor3.apply();
                    break;
                }
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
        
        Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spinner2);
        
        // The default of 24 matches the field's initial value and spinner position 0.
        int selectedmidi = settings.getInt("saved_default_midi", 24);
        selectedMidi = selectedmidi;
        // Stored codes map to positions in entry order: 24 to 28 go to 0 to 4, 31 to 5, 32 to 6
        // and 1 to 7, so a saved 31 selects position 5. An unlisted code leaves the spinner
        // unchanged, while selectedMidi still holds that code.
        switch(selectedmidi){
        	case 24:
        		spinner2.setSelection(0);
        		break;
        		
        	case 25:
        		spinner2.setSelection(1);
        		break;
        		
        	case 26:
        		spinner2.setSelection(2);
        		break;
        		
        	case 27:
        		spinner2.setSelection(3);
        		break;
        		
        	case 28:
        		spinner2.setSelection(4);
        		break;
        	
        	case 31:
        		spinner2.setSelection(5);
        		break;
        	
        	case 32:
        		spinner2.setSelection(6);
        		break;
        	
        	case 1:
        		spinner2.setSelection(7);
        		break;
        }
       
        
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View convertView,
					int position, long id) {
                SharedPreferences.Editor editor = settings.edit();
				// Inverse of the load mapping: position 5 stores 31 and position 7 stores 1. Each
				// case updates the field, the preference and MainActivity.selectedMidi together.
				switch(position)
                {
                    case 0:
                        selectedMidi = 24;
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 1:
                        selectedMidi = 25;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 2:
                        selectedMidi = 26;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 3:
                        selectedMidi = 27;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 4:
                        selectedMidi = 28;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 5:
                        selectedMidi = 31;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 6:
                        selectedMidi = 32;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;

                    case 7:
                        selectedMidi = 1;
                        editor = settings.edit();
                        editor.putInt("saved_default_midi", selectedMidi);
                        editor.apply();
                        mActivity.selectedMidi = selectedMidi;
                    break;
                }
				// Spinner delivers a selection once it is laid out, so the first callback only
				// stores the value and returns. This keeps the arpeggio from playing just because
				// the screen opened.
				if(firstRun){
					firstRun = false;
					return;
				}
				
				LoadSounds();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
        
        bgSpinner = (Spinner) rootView.findViewById(R.id.spinnerbg);
        
        // Only 0 and 1 are recognized. Any other stored value leaves the spinner on its layout
        // default.
        int selectedbg = settings.getInt("saved_default_bg", 0);

        if (selectedbg != 0) {
            switch(selectedbg){
            	case 1:
                	bgSpinner.setSelection(1);
            		break;
            }
        } else {
        	bgSpinner.setSelection(0);
        }
        
        ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() {

            public void colorChanged(int color) {
            	SharedPreferences.Editor editor = settings.edit();
                editor.putInt("saved_color", color);
                editor.apply();
                ((MainActivity)getActivity()).ChangeColor(color);
            }
        };
        
        // The saved accent color, with orangenew as the fallback, is handed to the picker as its
        // current selection.
        selectedColor = settings.getInt("saved_color", getResources().getColor(R.color.orangenew));
        
        colorPickerDialog.initialize(
                R.string.color_picker_default_title,
                new int[] {
                		getResources().getColor(R.color.orangenew),
                		getResources().getColor(R.color.materialbluegrey),
                		getResources().getColor(R.color.red),
                		getResources().getColor(R.color.palette_pink),
                		getResources().getColor(R.color.palette_darkcyan),
                		getResources().getColor(R.color.palette_cyan2),
                		getResources().getColor(R.color.materialdeeppurple),
                		getResources().getColor(R.color.materialgreen),
                		getResources().getColor(R.color.materialindigo),
                		getResources().getColor(R.color.materiallightgreen),
                		getResources().getColor(R.color.black),
                		getResources().getColor(R.color.materialpurple),
                		getResources().getColor(R.color.materialred),
                		getResources().getColor(R.color.materialteal),
                		getResources().getColor(R.color.selectguitarbg)
                }, selectedColor, 3, 2);
        
        // Picking a swatch saves it under saved_color and applies it at once through
        // MainActivity.ChangeColor.
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
            	SharedPreferences.Editor editor = settings.edit();
                editor.putInt("saved_color", color);
                editor.apply();
                ((MainActivity)getActivity()).ChangeColor(color);
            }
        });
        
        RelativeLayout colorBtn = (RelativeLayout) rootView.findViewById(R.id.color_picker_layout);
        colorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Users without premium get a short toast instead of the dialog. The toast is
				// skipped while the activity is finishing, and the click returns either way.
				if(!mActivity.mIsPremium) {
					String text = getResources().getString(R.string.premium_only);
		    		int duration = Toast.LENGTH_SHORT;
		    		if (getActivity().isFinishing() == false) {
		    			Toast toast = Toast.makeText((MainActivity)getActivity(), text, duration);
		    			toast.show();
		    		}
					return;
				}
				// Shown through the activity's support fragment manager, so MainActivity must
				// provide getSupportFragmentManager.
				colorPickerDialog.show(((MainActivity)getActivity()).getSupportFragmentManager(), "colorpicker");
            }
        });
        
        RelativeLayout colorResetBtn = (RelativeLayout) rootView.findViewById(R.id.color_reset_layout);
        colorResetBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
                // Reset puts orangenew both in the preference and in the live UI.
                editor.putInt("saved_color", getResources().getColor(R.color.orangenew));
                editor.apply();
                ((MainActivity)getActivity()).ChangeColor(getResources().getColor(R.color.orangenew));
                selectedColor = getResources().getColor(R.color.orangenew);
                // Setting the dialog's mSelectedColor keeps the picker's current choice in line
                // with the reset the next time it opens.
                colorPickerDialog.mSelectedColor = selectedColor;
            }
        });
        
        // A local variable, because only the click handler below uses it. A new instance is made
        // each time the view is created.
        ColorPickerDialog2 bgColorPickerDialog = new ColorPickerDialog2();
        // selectedColor is reused here, so from this point it holds the background color (default
        // white) rather than the accent color.
        selectedColor = settings.getInt("saved_bg_color", getResources().getColor(R.color.white));
        
        bgColorPickerDialog.initialize(
                R.string.color_picker_default_title,
                new int[] {
                		getResources().getColor(R.color.lightskyblue),
                		getResources().getColor(R.color.red),
                		getResources().getColor(R.color.bg_darkblue),
                		getResources().getColor(R.color.bg_purple),
                		getResources().getColor(R.color.bg_green),
                		getResources().getColor(R.color.gray),
                		getResources().getColor(R.color.bg_defaultcolor)
                }, selectedColor, 3, 2);
        
        // Saves the pick under saved_bg_color and applies it at once through
        // MainActivity.ChangeBGColor.
        bgColorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
            	SharedPreferences.Editor editor = settings.edit();
                editor.putInt("saved_bg_color", color);
                editor.apply();
                ((MainActivity)getActivity()).ChangeBGColor(color);
            }
        });
        
        RelativeLayout selectBackground = (RelativeLayout) rootView.findViewById(R.id.selectBackground);
        selectBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same premium gate and finishing check as the accent color row.
				if(!mActivity.mIsPremium) {
					if (getActivity().isFinishing() == false) {
						String text = getResources().getString(R.string.premium_only);
						Toast toast = Toast.makeText((MainActivity)getActivity(), text, Toast.LENGTH_SHORT);
						toast.show();
					}
					return;
				}
				bgColorPickerDialog.show(((MainActivity)getActivity()).getSupportFragmentManager(), "colorpicker");
            }
        });
        
		return rootView;
	}
	
	/**
	 * The click is caught by the surrounding row, not the checkbox, so the check state is flipped
	 * here by hand. It is then copied to the activity and saved under the key onCreateView reads.
	 */
	public void SoundEnableClick(View v) {
		if(mBassButton.isChecked()) {
    		mBassButton.setChecked(false);
    	}
    	else
    		mBassButton.setChecked(true);
    	
		MainActivity parentActivity = (MainActivity)getActivity();
    	parentActivity.soundEnable = mBassButton.isChecked();
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("saved_soundEnable", parentActivity.soundEnable);
        editor.apply();
	}
	
	/**
	 * Same flip, copy and save sequence, using saved_flipStrings.
	 */
	public void FlipStrings(View v) {
		if(mFlipStringsButton.isChecked()) {
    		mFlipStringsButton.setChecked(false);
    	}
    	else
    		mFlipStringsButton.setChecked(true);
    	
		MainActivity parentActivity = (MainActivity)getActivity();
    	parentActivity.isStringsFlipped = mFlipStringsButton.isChecked();
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("saved_flipStrings", parentActivity.isStringsFlipped);
        editor.apply();
	}
	
	/**
	 * Same flip, copy and save sequence, using saved_leftHanded.
	 */
	public void LeftHandedClick(View v) {
		if(mLeftHandButton.isChecked()) {
    		mLeftHandButton.setChecked(false);
    	}
    	else
    		mLeftHandButton.setChecked(true);
    	
		MainActivity parentActivity = (MainActivity)getActivity();
		parentActivity.isLeftHanded = mLeftHandButton.isChecked();
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("saved_leftHanded", parentActivity.isLeftHanded);
        editor.apply();
	}
	
	/**
	 * Same sequence using saved_shownotes_play. It saves the checkbox state directly, which equals
	 * the activity field set just before.
	 */
	public void ShowNotesClick(View v) {
		if(mShowNotesButton.isChecked()) {
    		mShowNotesButton.setChecked(false);
    	}
    	else
    		mShowNotesButton.setChecked(true);
		
		MainActivity parentActivity = (MainActivity)getActivity();
    	parentActivity.showNotes = mShowNotesButton.isChecked();
    	SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("saved_shownotes_play", mShowNotesButton.isChecked());
        editor.apply();
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Plays an arpeggio of six fixed ascending values with the current selectedMidi, as audible
	 * feedback after a volume or sound-type change. It does nothing while sound is disabled.
	 */
	private void LoadSounds() {
		if(mActivity.soundEnable == false)
			return;	
		
		List<Long> list = new ArrayList<Long>();
		list.add(40L);
		list.add(45L);
		list.add(50L);
		list.add(55L);
		list.add(59L);
		list.add(64L);
		
		// selectedMidi is this fragment's copy, set by the second spinner or read from preferences
		// in onCreateView.
		mActivity.playArpegio(list, selectedMidi);
	}
	 
	/**
	 * Detaches the accent picker's listener so the dialog no longer points back into this
	 * fragment. Call this only when the view is being torn down, since the color row's click
	 * handler uses colorPickerDialog.
	 */
	public void Destroy() {
		if(colorPickerDialog != null) {
			colorPickerDialog.setOnColorSelectedListener(null);
			colorPickerDialog = null;
		}
	}
}

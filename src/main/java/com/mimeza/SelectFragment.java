/*
 * Shows a two-choice guitar picker and stores the choice in the app's private shared preferences
 * under "saved_selected_guitar", with 0 for the first button and 1 for the second. onCreateView
 * reads the saved value to mark the matching button, then wires click listeners that move the
 * selection and write it back with apply. The second choice depends on the hosting MainActivity's
 * mIsPremium flag, and a refusal is shown through MakeToast. After layout, a posted task brings
 * the activity's ad container to the front.
 */
package com.mimeza;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SelectFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	
	private MainActivity mActivity;
	private Toast toast;
	private View rootView;
	private SharedPreferences settings;
	/**
	 * Defaults to 0, so a missing preference selects the first button; the same value is the
	 * fallback passed to getInt.
	 */
	private int selectedGuitar = 0;

	
	
    /**
     * Not an override here; only the posted Runnable in onCreateView calls it, and the flag is
     * ignored. It lifts the activity's ad container above sibling views when the activity's layout
     * has one.
     */
    public void onWindowFocusChanged(boolean hasFocus) 
	{
        RelativeLayout layout = (RelativeLayout)mActivity.findViewById(R.id.adView);
        if(layout != null)layout.bringToFront();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.select_layout, container, false);
		// The argument index picks this screen's title from drawer_array.
		int i = getArguments().getInt(ARG_PLANET_NUMBER);
		String title = getResources().getStringArray(R.array.drawer_array)[i];
		getActivity().setTitle(title);
		// The cast is needed for mIsPremium in the second listener, so the host must be a
		// MainActivity.
		mActivity = (MainActivity) getActivity();

		Context context = getActivity().getApplicationContext();
		// Both listeners write to this same file and key, so the choice survives recreation of the
		// fragment.
		settings = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		selectedGuitar = settings.getInt("saved_selected_guitar", selectedGuitar);
		
		final ImageButton mTele = (ImageButton) rootView.findViewById(R.id.image1);
		final ImageButton mGibson = (ImageButton) rootView.findViewById(R.id.image3);

		// A saved value other than 0 or 1 leaves neither button selected.
		if(selectedGuitar == 0)
			mTele.setSelected(true);
		if(selectedGuitar == 1)
			mGibson.setSelected(true);
		
		mTele.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Clicking the already selected button returns early, so no redundant preference
				// write happens.
				if (view.isSelected())return;
				view.setSelected(true);
				if (view.isSelected()){
					mGibson.setSelected(false);
					selectedGuitar = 0;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("saved_selected_guitar", selectedGuitar);
					editor.apply();
				}
			}			
		});
		
		mGibson.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Non-premium users get a toast, and both the selection and the stored preference
				// stay unchanged.
				if(!mActivity.mIsPremium)
				{
					MakeToast(getString(R.string.select_guitar_warning));
					return;
				}
				if (view.isSelected())return;
				view.setSelected(true);
				if (view.isSelected()){
					mTele.setSelected(false);
					selectedGuitar = 1;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("saved_selected_guitar", selectedGuitar);
					editor.apply();
				}
			}						
		});	
		
		// Posting defers the call until the view has been laid out; the isAdded check skips it if
		// the fragment was removed before the task ran.
		rootView.post(new Runnable() {	    
		    @Override public void run() {
		    	if(!isAdded()) return;
		    	onWindowFocusChanged(true);
		    	}
		    });
		
		setHasOptionsMenu(true);
		return rootView;
	}
	

	private void MakeToast( String message ) {
		// Skips the toast while the activity is finishing; otherwise it restyles the default toast
		// view with a translucent background and white text.
		if (!getActivity().isFinishing()) {
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
			View v = toast.getView();
			v.setBackgroundResource(R.color.blacktrans);
			TextView tv = (TextView) v.findViewById(android.R.id.message);
			tv.setTextColor(Color.WHITE);
			toast.show();
		}
	}	 
}

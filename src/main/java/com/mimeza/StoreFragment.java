/*
 * Store screen that either thanks a premium user or lets a free user start a purchase. onAttach
 * keeps the host as a MainActivity, and onCreateView sets the title from drawer_array and then
 * checks mIsPremium once: premium dims the banner text, otherwise a tap on the banner layout calls
 * LaunchPurchase.
 */
package com.mimeza;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StoreFragment extends Fragment {

	public static final String ARG_PLANET_NUMBER = "planet_number";
	public MainActivity activity;	
	public TextView mRemoveAddText;
	
	@Override
	public void onAttach(Activity actyvtiy) {
		super.onAttach(actyvtiy);
		activity =(MainActivity)actyvtiy;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.store_layout, container, false);
		int i = getArguments().getInt(ARG_PLANET_NUMBER);
		String title = getResources().getStringArray(R.array.drawer_array)[i];
		getActivity().setTitle(title);
		
		final MainActivity mActivity =(MainActivity)getActivity();
		RelativeLayout addLayout = (RelativeLayout)view.findViewById(R.id.buy_add_layout);
		mRemoveAddText = (TextView)view.findViewById(R.id.buy_add_text);
		// This method reads the premium state only while building the view; in the premium branch
		// no click listener is set, so the banner does nothing on tap.
		if(mActivity.mIsPremium)
		{
			mRemoveAddText.setText(R.string.thans_for_support);
			mRemoveAddText.setAlpha(0.5f);
		}else{
			addLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.LaunchPurchase();
				}
			});
		}
		return view;
	}
}

/*
 * Builds the about screen: it inflates its layout, sets the activity title from the drawer titles
 * array at the index given as a fragment argument, and makes an underlined text view open a
 * centered, full-width dialog with its own layout.
 */
package com.mimeza;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class AboutFragment extends Fragment {

	// The fragment argument holding the index into the drawer titles.
	public static final String ARG_PLANET_NUMBER = "planet_number";

	public AboutFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.about_layout, container, false);
		// The fragment needs an arguments bundle. A missing key reads as 0, so the first drawer
		// title is used.
		int i = getArguments().getInt(ARG_PLANET_NUMBER);

		String title = getResources().getStringArray(R.array.drawer_array)[i];

		getActivity().setTitle(title);

		// The dialog is built each time the view is created but only shown on click. The cast
		// requires the host activity to be a MainActivity.
		final Dialog custoDialog = new Dialog((MainActivity)this.getActivity());
		custoDialog.setContentView(R.layout.apache_dialog_layout);
		Window window = custoDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		TextView btn = (TextView) rootView.findViewById(R.id.apacheButton);
		SpannableString content = new SpannableString(getString(R.string.apache_button));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		btn.setText(content);
		btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                custoDialog.show();
            }
        });

		return rootView;

	}
}

/*
 * Adapts a list of string-to-string maps for a list view, letting the stock ArrayAdapter inflate
 * favorites_list_item rows.
 */
package com.mimeza;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesAdapter extends ArrayAdapter<HashMap<String, String>> {

	public FavoritesAdapter(Context context,
			ArrayList<HashMap<String, String>> notes) {
		super(context, R.layout.favorites_list_item, notes);
	}

}

/*
 * ArrayAdapter of chord titles that hold HTML (for example C<small>m</small>). Each row is the
 * platform's activated list item, so the checked row of a singleChoice list stays marked, and
 * shows its title through Html.fromHtml, in list order.
 */
package com.mimeza;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {

	public MySimpleArrayAdapter(Context context, List<String> titles) {
		super(context, android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView text = ViewHolder.get(row, android.R.id.text1);
		text.setText(Html.fromHtml(getItem(position)));
		return row;
	}
}

/*
 * Colour picker dialog: a title and the given colours as round swatches in a grid of `columns`
 * columns, the selected one marked. A tap records the colour in mSelectedColor, tells the
 * listener and closes the dialog. Size 1 gives large swatches, any other size small ones. The
 * colours are kept across a re-creation of the dialog; the listener is not, so a dialog restored
 * by the system only closes on a tap.
 */
package com.mimeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ColorPickerDialog2 extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	private static final String KEY_TITLE_ID = "title_id";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_SELECTED_COLOR = "selected_color";
	private static final String KEY_COLUMNS = "columns";
	private static final String KEY_SIZE = "size";

	public int mSelectedColor;

	private int mTitleResId;
	private int[] mColors = new int[0];
	private int mColumns = 1;
	private int mSize;
	private ColorPickerSwatch.OnColorSelectedListener mListener;

	public ColorPickerDialog2() {
	}

	public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
		mTitleResId = titleResId;
		mColors = colors;
		mSelectedColor = selectedColor;
		mColumns = columns;
		mSize = size;
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// A second tap before the first dialog closes would add the fragment twice.
		if (isAdded()) {
			return;
		}
		super.show(manager, tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mTitleResId = savedInstanceState.getInt(KEY_TITLE_ID);
			mColors = savedInstanceState.getIntArray(KEY_COLORS);
			mSelectedColor = savedInstanceState.getInt(KEY_SELECTED_COLOR);
			mColumns = savedInstanceState.getInt(KEY_COLUMNS);
			mSize = savedInstanceState.getInt(KEY_SIZE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TITLE_ID, mTitleResId);
		outState.putIntArray(KEY_COLORS, mColors);
		outState.putInt(KEY_SELECTED_COLOR, mSelectedColor);
		outState.putInt(KEY_COLUMNS, mColumns);
		outState.putInt(KEY_SIZE, mSize);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = requireActivity();
		float density = getResources().getDisplayMetrics().density;
		int swatchSize = Math.round((mSize == 1 ? 64 : 48) * density);
		int margin = Math.round(4 * density);

		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(Math.max(1, mColumns));
		for (int color : mColors) {
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = swatchSize;
			params.height = swatchSize;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(new ColorPickerSwatch(activity, color, color == mSelectedColor, this), params);
		}

		ScrollView scroll = new ScrollView(activity);
		int padding = Math.round(16 * density);
		scroll.setPadding(padding, padding, padding, padding);
		scroll.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(scroll);
		if (mTitleResId != 0) {
			builder.setTitle(mTitleResId);
		}
		return builder.create();
	}

	@Override
	public void onColorSelected(int color) {
		mSelectedColor = color;
		if (mListener != null) {
			mListener.onColorSelected(color);
		}
		dismiss();
	}
}

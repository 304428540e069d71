/*
 * Holds only the colour-change callback that OptionsFragment names; the dialog itself is
 * ColorPickerDialog2.
 */
package com.mimeza;

public class ColorPickerDialog {

	/**
	 * Told the newly chosen colour.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private ColorPickerDialog() {
	}
}

/*
 * Sits between a ThemeRadioButton and that button's own check listener: each check change is
 * passed to checkedChangeListener when it is set, and then the button's colors are reapplied.
 */
package hu.pelradex.view;

import android.widget.CompoundButton;

class RadioCheckChangeWrapper implements CompoundButton.OnCheckedChangeListener {
	final ThemeRadioButton radioButton;

	RadioCheckChangeWrapper(ThemeRadioButton radioButton) {
		this.radioButton = radioButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (radioButton.checkedChangeListener != null) {
			radioButton.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
		}
		radioButton.applyColors();
	}
}

/*
 * Used on the phone radio button: when that button changes, it sets the SD button to the opposite
 * state and saves the storage-on-SD flag as the negation of the phone button's state.
 */
package hu.pelradex.view;

import android.widget.CompoundButton;

import hu.pelradex.services.AppPreferences;

class SdCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ThemeDialog dialog;
	final ThemeRadioButton sdButton;

	SdCheckedListener(ThemeDialog dialog, ThemeRadioButton sdButton) {
		this.dialog = dialog;
		this.sdButton = sdButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		sdButton.setChecked(!isChecked);
		AppPreferences.getInstance().putBoolean("PreferencesDbStorageOnSdCard", !isChecked);
	}
}

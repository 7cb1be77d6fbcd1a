/*
 * Used on the SD card radio button: when that button changes, it sets the phone button to the
 * opposite state and saves the storage-on-SD flag as the SD button's new state.
 */
package hu.pelradex.view;

import android.widget.CompoundButton;

import hu.pelradex.services.AppPreferences;

class PhoneCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ThemeRadioButton phoneButton;
	final ThemeDialog dialog;

	PhoneCheckedListener(ThemeDialog dialog, ThemeRadioButton phoneButton) {
		this.dialog = dialog;
		this.phoneButton = phoneButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		phoneButton.setChecked(!isChecked);
		AppPreferences.getInstance().putBoolean("PreferencesDbStorageOnSdCard", isChecked);
	}
}

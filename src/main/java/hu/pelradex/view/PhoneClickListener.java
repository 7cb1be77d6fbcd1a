/*
 * Lets a tap on the phone option's text label check the phone radio button; the tap only ever
 * checks it, never unchecks it.
 */
package hu.pelradex.view;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
	final ThemeRadioButton phoneButton;
	final ThemeDialog dialog;

	PhoneClickListener(ThemeDialog dialog, ThemeRadioButton phoneButton) {
		this.dialog = dialog;
		this.phoneButton = phoneButton;
	}

	@Override
	public void onClick(View v) {
		phoneButton.setChecked(true);
	}
}

/*
 * Lets a tap on the SD option's text check the SD radio button, but only if external storage was
 * mounted when the dialog was built.
 */
package hu.pelradex.view;

import android.view.View;

class SdClickListener implements View.OnClickListener {
	final ThemeDialog dialog;
	final boolean externalStorageAvalable;
	final ThemeRadioButton sdButton;

	SdClickListener(ThemeDialog dialog, boolean externalStorageAvalable, ThemeRadioButton sdButton) {
		this.dialog = dialog;
		this.externalStorageAvalable = externalStorageAvalable;
		this.sdButton = sdButton;
	}

	@Override
	public void onClick(View v) {
		if (externalStorageAvalable) {
			sdButton.setChecked(true);
		}
	}
}

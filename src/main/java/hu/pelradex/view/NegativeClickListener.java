/*
 * Dismisses the dialog when its negative button is clicked, then forwards the click to the
 * dialog's negativeListener if one was set.
 */
package hu.pelradex.view;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final ThemeDialog dialog;

	NegativeClickListener(ThemeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (dialog.negativeListener != null) {
			dialog.negativeListener.onClick(v);
		}
	}
}

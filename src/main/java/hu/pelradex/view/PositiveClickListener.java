/*
 * Dismisses the dialog when its positive button is clicked, then forwards the click to the
 * dialog's positiveListener if one was set.
 */
package hu.pelradex.view;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	final ThemeDialog dialog;

	PositiveClickListener(ThemeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (dialog.positiveListener != null) {
			dialog.positiveListener.onClick(v);
		}
	}
}

/*
 * Closes the checker's activity when the user declines re-downloading a corrupt database.
 */
package hu.pelradex.services;

import android.view.View;

class ExitOnErrorListener implements View.OnClickListener {

	final UpdateChecker owner;

	ExitOnErrorListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.finish();
	}
}

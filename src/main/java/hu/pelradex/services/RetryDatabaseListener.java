/*
 * Handles "yes" on the corrupt-database dialog by rerunning the check as a FIRST download with
 * version "0".
 */
package hu.pelradex.services;

import android.view.View;

class RetryDatabaseListener implements View.OnClickListener {
	
	final UpdateChecker owner;
	
	RetryDatabaseListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.updateType = UpdateMode.FIRST;
		owner.checkUpdate("0");
	}
}

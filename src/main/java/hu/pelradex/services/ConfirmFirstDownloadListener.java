/*
 * On confirming the first download, switches the checker to FIRST mode and runs the update check
 * with version "0".
 */
package hu.pelradex.services;

import android.view.View;

class ConfirmFirstDownloadListener implements View.OnClickListener {
	
	final UpdateChecker owner;
	
	ConfirmFirstDownloadListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.updateType = UpdateMode.FIRST;
		owner.checkUpdate("0");
	}
}

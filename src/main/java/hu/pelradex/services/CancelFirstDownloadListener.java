/*
 * Click handler for the "no" button of the first-download prompt: it closes the checker's activity
 * and downloads nothing.
 */
package hu.pelradex.services;

import android.view.View;

class CancelFirstDownloadListener implements View.OnClickListener {
	
	final UpdateChecker owner;
	
	CancelFirstDownloadListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.finish();
	}
}

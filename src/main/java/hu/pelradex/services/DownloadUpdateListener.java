/*
 * Click handler for the download button of the new-database dialog: it logs an analytics event,
 * then starts the download task through the checker.
 */
package hu.pelradex.services;

import android.view.View;

class DownloadUpdateListener implements View.OnClickListener {
	
	final UpdateChecker owner;
	
	DownloadUpdateListener(UpdateChecker owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().trackEvent("app", "downloadUpdate", null, 0);
		owner.startDownload();
	}
}

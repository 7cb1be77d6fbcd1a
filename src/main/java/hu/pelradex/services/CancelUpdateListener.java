/*
 * Click handler for declining a found database update: it only records an analytics event and
 * starts no download.
 */
package hu.pelradex.services;

import android.view.View;

class CancelUpdateListener implements View.OnClickListener {
	
	final UpdateChecker owner;
	
	CancelUpdateListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().trackEvent("app", "cancelUpdate", null, 0);
	}
}

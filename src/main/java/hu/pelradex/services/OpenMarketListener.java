/*
 * Opens the store page for this app's own package when the user accepts the app-update dialog. The
 * choice is first logged under both the app and update analytics categories.
 */
package hu.pelradex.services;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenMarketListener implements View.OnClickListener {

	final CheckUpdateTask owner;

	OpenMarketListener(CheckUpdateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().trackEvent("app", "downloadApp", null, 0);
		AnalyticsTracker.getInstance().trackEvent("update", "downloadApp", null, 0);
		owner.owner.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
				+ owner.owner.activity.getPackageName())));
	}
}

/*
 * Handles OK on the update-check error dialog: a failed first download closes the activity, while
 * any other mode reports failure to the waiting listener.
 */
package hu.pelradex.services;

import android.view.View;

class RetryOrExitListener implements View.OnClickListener {
	
	final CheckUpdateTask owner;
	
	RetryOrExitListener(CheckUpdateTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(owner.owner.updateType == UpdateMode.FIRST) {
			owner.owner.activity.finish();
		} else {
			owner.owner.listener.onFailure();
		}
	}
		
}

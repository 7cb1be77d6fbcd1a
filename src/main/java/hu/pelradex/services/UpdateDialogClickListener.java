/*
 * Handles the button of the update error dialog: in FIRST mode it finishes the host activity,
 * otherwise it calls the host listener's onFailure.
 */
package hu.pelradex.services;

import android.view.View;

class UpdateDialogClickListener implements View.OnClickListener {
	final UpdateTask task;
	UpdateDialogClickListener(UpdateTask task) {
		super();
		this.task = task;
	}
	@Override
	public void onClick(View v) {
		if (task.host.updateType == UpdateMode.FIRST) {
			// exit
			task.host.activity.finish();
		} else {
			task.host.listener.onFailure();
		}
	}
}

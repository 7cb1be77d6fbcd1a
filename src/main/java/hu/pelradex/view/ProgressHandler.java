/*
 * Redraws a ThemeDialog's progress views from its maxProgress and progress fields each time a
 * message arrives, skipping views that stay null until showProgress runs. The text shows whole
 * kilobytes: for example, 1,234,567 bytes divided by 1024 gives 1205, shown as "1 205" when the
 * locale groups digits with commas.
 */
package hu.pelradex.view;

import android.os.Handler;
import android.os.Message;

import hu.pelradex.activity.R;

class ProgressHandler extends Handler {
	final ThemeDialog dialog;

	ProgressHandler(ThemeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (dialog.progressView != null) {
			dialog.progressView.setMax(dialog.maxProgress);
			dialog.progressView.setProgress(dialog.progress);
		}
		if (dialog.percentView != null) {
			// Shows the progress in kilobytes, with spaces as thousands separators
			String progress = String.format("%,d", dialog.progress / 1024).replace(",", " ");
			dialog.percentView.setText(dialog.getContext().getString(R.string.db_downloaded_size, progress));
		}
	}
}

/*
 * Each time a message arrives, shows the activity's loadProgress in its progress bar and as a
 * percent label; a null view is skipped.
 */
package hu.pelradex.activity;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler
{
	final WebViewActivity activity;

	ProgressHandler(WebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage (Message msg)
	{
		if ( activity.progressView != null )
			activity.progressView.setProgress(activity.loadProgress);
		
		if ( activity.progressPercent != null )
			activity.progressPercent.setText(activity.loadProgress + " %");
	}
}

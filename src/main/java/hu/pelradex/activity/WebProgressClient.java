/*
 * Copies each WebView progress value into the activity and posts an empty message to its handler
 * so the views update. The loading view is hidden at 100 or more.
 */
package hu.pelradex.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient
{
	final WebViewActivity activity;

	WebProgressClient(WebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		activity.loadProgress = newProgress;
		activity.handler.sendMessage(activity.handler.obtainMessage());
		
		if ( activity.loadProgress >= 100 )
			activity.loadingView.setVisibility(View.GONE);
	}
}

package hu.pelradex.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebNavigationClient extends WebViewClient
{
	final WebViewActivity activity;

	WebNavigationClient(WebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Any load in progress is stopped before both branches.
		activity.webView.stopLoading();
		
		// Load the URL in this view unless the activity handles it itself.
		if ( !activity.openMarketIfOwnApp(url) )
		{
			activity.webView.loadUrl(url);
			return true;
		}
		
		return false;
	}		
}

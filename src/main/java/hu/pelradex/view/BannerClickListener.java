/*
 * Opens the banner's advert in WebViewActivity when it is tapped. The URL and context are read
 * from the banner at click time, so the URL passed by the latest showText or showImage call is the
 * one opened.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.view.View;

import hu.pelradex.activity.R;
import hu.pelradex.activity.WebViewActivity;

class BannerClickListener implements View.OnClickListener {

	final BannerView banner;

	BannerClickListener(BannerView banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		Intent webviewIntent = new Intent(banner.context, WebViewActivity.class);
		webviewIntent.putExtra("IntentParamWebviewTrackUrl", "/webview/ad");
		webviewIntent.putExtra("IntentParamWatchListUrl", banner.adUrl);
		webviewIntent.putExtra("IntentParamWebviewIcon", R.drawable.icon_ad);
		webviewIntent.putExtra("IntentParamWebviewTitle", banner.context.getString(R.string.advert));
		banner.context.startActivity(webviewIntent);        
	}
}

/*
 * Screen that shows a web page in a WebView with a loading overlay, or sends certain URLs to a
 * store details page instead. The URL, title, home icon and analytics path come from intent
 * extras. A navigation client and a progress client, both given this activity, are attached to the
 * WebView. The more menu is turned off, and each resume reports the screen to analytics.
 */
package hu.pelradex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import hu.pelradex.R;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.view.PieProgressView;

public class WebViewActivity extends BaseActivity {

    Handler handler = new ProgressHandler(this);

    WebView webView;
    
    View loadingView;
    TextView progressPercent;
    PieProgressView progressView;
    

    int loadProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // específikus esetek
        if (openMarketIfOwnApp(getIntent().getStringExtra("IntentParamWatchListUrl"))) {
            // finish has already been called, so the page views are never set up.
            return;
        }
        
        // egyebek
        setTitle(getIntent().getStringExtra("IntentParamWebviewTitle"));
        // A missing icon extra falls back to the empty logo.
        setHomeDrawable(getIntent().getIntExtra("IntentParamWebviewIcon", R.drawable.actionbar_empty_logo));
        
        loadingView = findViewById(R.id.webview_loading);
        progressView = (PieProgressView) findViewById(R.id.webview_loading_progress);
        progressPercent = (TextView) findViewById(R.id.webview_loading_progress_percent);
        webView = (WebView) findViewById(R.id.web_view_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebNavigationClient(this));
        webView.loadUrl(getIntent().getStringExtra("IntentParamWatchListUrl"));
        webView.setWebChromeClient(new WebProgressClient(this));

        // No fragment loads here, so there is no update check to wait for.
        onUpdateCheckFinished();
    }

    @Override
    protected boolean showsMoreMenu() {
        // With no more menu, the base class builds no popup, and its menu fields stay null on this
        // screen.
        return false;
    }

    /**
     * Checks the URL for two fixed substrings in order, so a URL containing both goes to the
     * partner app's page. On a match it opens the store page and finishes this screen; for
     * example, a URL containing "pelradex" opens this app's own page and returns true.
     */
    final boolean openMarketIfOwnApp(String url) {
        boolean found = true;
        
        if (url.contains("partnerapp")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.partnerapp")));
            finish();
        } else if (url.contains("pelradex")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        } else {
            found = false;
        }

        return found;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String trackUrl = getIntent().getStringExtra("IntentParamWebviewTrackUrl");
        // Screens opened without a tracking path report the default path.
        if (trackUrl == null) {
            trackUrl = "/webview";
        }
        AnalyticsTracker.getInstance().trackScreen(trackUrl);
    }
}

/*
 * Click handler for the about screen. Each of three views logs an analytics event in the about
 * category, then opens a fixed web page in an external viewer through ACTION_VIEW.
 */
package hu.pelradex.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import hu.pelradex.R;

class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;
    
    AboutClickListener(AboutActivity a) { activity = a; }
    
    @Override
    public void onClick(View v) {
        // Views with any other ID match no case and do nothing. The event is tracked before the
        // page is opened.
        switch (v.getId()) {
            case R.id.about_app_logo: {
                activity.analytics.trackEvent("about", "apppage", null, 0L);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://timetable.example/")));
                break;
            }
            case R.id.about_trn: {
                activity.analytics.trackEvent("about", "designerpage", null, 0L);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://designer.example/")));
                break;
            }
            case R.id.about_lanneria: {
                activity.analytics.trackEvent("about", "developerpage", null, 0L);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/")));
                break;
            }
        }
    }
}

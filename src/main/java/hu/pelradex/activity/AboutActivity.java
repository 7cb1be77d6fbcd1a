/*
 * Shows the about screen: the app name, the installed version read from the package manager, two
 * theme-aware link views, a logo and a list of options. Everything is built once in onCreate. A
 * tap on a list row reaches onItemClick, which logs an analytics event and then starts an outside
 * intent: the store page, a support e-mail or a social page in the browser. The logo and both link
 * views share one click listener. The version string is kept in a field because the e-mail subject
 * reuses it later.
 */
package hu.pelradex.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.R;
import hu.pelradex.adapter.AboutOptionsAdapter;
import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.util.AppUtils;

public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView optionsList;
    /**
     * Filled in onCreate and read again in onItemClick for the e-mail subject; holds "0.0" when
     * the package lookup fails.
     */
    private String versionName;
    /**
     * One instance serves the logo and the two link views wired up in onCreate.
     */
    private final View.OnClickListener linkClickListener = new AboutClickListener(this);
    AnalyticsTracker analytics;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        analytics = AnalyticsTracker.getInstance();
        setContentView(R.layout.about_activity);

        setTitle(R.string.settings_about_title);
        setHomeDrawable(R.drawable.icon_about);

        ((TextView) findViewById(R.id.about_app_name)).setTypeface(PelraDex.fontMedium);

        try {
            // Asks for this activity's own package, so the label shows the installed app's
            // versionName.
            ComponentName comp = new ComponentName(this, getClass());
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The fallback keeps the version label and the e-mail subject from showing null.
            versionName = "0.0";
        }

        ((TextView) findViewById(R.id.about_app_version)).setText(getString(R.string.about_version, versionName));
        ((TextView) findViewById(R.id.about_app_version)).setTypeface(PelraDex.fontLight);

        optionsList = (ListView) findViewById(R.id.about_options);
        optionsList.setAdapter(new AboutOptionsAdapter(this));
        optionsList.setOnItemClickListener(this);

        // The two link views below use the same listener as the logo. Each link view's top
        // drawable is the plain variant on a light theme and the _white variant otherwise.
        findViewById(R.id.about_app_logo).setOnClickListener(linkClickListener);

        ((TextView) findViewById(R.id.about_lanneria)).setCompoundDrawablesWithIntrinsicBounds(0,
                getThemeManager().isLightTheme() ? R.drawable.about_lanneria : R.drawable.about_lanneria_white, 0, 0);
        findViewById(R.id.about_lanneria).setOnClickListener(linkClickListener);

        ((TextView) findViewById(R.id.about_trn)).setCompoundDrawablesWithIntrinsicBounds(0,
                getThemeManager().isLightTheme() ? R.drawable.about_trn : R.drawable.about_trn_white, 0, 0);
        findViewById(R.id.about_trn).setOnClickListener(linkClickListener);

        AppUtils.getInstance().setTypefaceForViews(new View[] {findViewById(R.id.about_lanneria), findViewById(R.id.about_trn)},
                PelraDex.fontLight);

        // No fragment loads here, so there is no update check to wait for.
        onUpdateCheckFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on creation, so coming back to the screen counts as
        // another view.
        analytics.trackScreen("/about");
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The case numbers map adapter positions to actions: 0 review, 1 e-mail, 2 and 3 social
        // pages. Any other position matches no case and does nothing.
        switch (position) {
            case 0:
                analytics.trackEvent("about", "review", null, 0L);
                // Opens the store details page for this app through a market: URI built from its
                // package name.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case 1:
                analytics.trackEvent("about", "email", null, 0L);
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                String[] recipient = { "support@transitapp.example" };
                email.putExtra(Intent.EXTRA_EMAIL, recipient);
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_email_subject, versionName));
                // The body starts with blank lines for the user's message, then a device block. It
                // holds brand and device uppercased with '+' turned into spaces, the build display
                // name, the OS release and the route engine's data version, or "-" when
                // getRouteEngine returns null.
                email.putExtra(
                    Intent.EXTRA_TEXT,
                    "\n\n-----\nModel: " + (android.os.Build.BRAND + " " + android.os.Build.DEVICE).replace("+", " ").toUpperCase()
                        + "\nSystem Name: " + android.os.Build.DISPLAY + "\nSystem Version:  " + android.os.Build.VERSION.RELEASE
                        + "\nDb Version: " + (PelraDex.getRouteEngine() == null ? "-" : PelraDex.getRouteEngine().getVersion().getVersion()));
                // Wrapped in a chooser, so the user picks which app sends the mail.
                this.startActivity(Intent.createChooser(email, getString(R.string.about_email_chooser_title)));
                break;
            case 2:
                analytics.trackEvent("about", "facebook", null, 0L);
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/transitapp")));
                break;
            case 3:
                analytics.trackEvent("about", "twitter", null, 0L);
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/TransitApp")));
                break;
        }
    }
}

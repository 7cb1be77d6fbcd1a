/*
 * Sends screen views and events to Google Analytics and controls when queued hits are dispatched.
 * init builds the shared instance, which sets fixed fields on the tracker, reads the statistics
 * setting and the current network type, and then sets the dispatch period. setNetworkType and
 * setStatisticsEnabled both recompute the period, so dispatch follows connectivity and the user's
 * choice. sendStartupEvents sends a one-off batch of device and version events the first time it
 * is called on an instance.
 */
package hu.pelradex.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import hu.pelradex.activity.R;
import hu.pelradex.util.AppUtils;
import hu.pelradex.util.InstallationId;
import hu.lanneria.drouteengine.DRouteEngine;

public class AnalyticsTracker {

    private Context context;
    private Tracker tracker;
    private boolean statisticsEnabled;
    private Integer networkType;
    private boolean sentStartupEvents = false;
    /**
     * Null until init runs; getInstance does not create it.
     */
    private static AnalyticsTracker sInstance;

    public static void init(Context context) {
        sInstance = new AnalyticsTracker(context);
    }

    public static AnalyticsTracker getInstance() {

        return sInstance;
    }

    public AnalyticsTracker(Context context) {
        this.context = context;
        tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
        setTrackerFields();
        // Statistics default to enabled when the setting was never stored.
        statisticsEnabled = AppPreferences.getInstance().getBoolean(String.valueOf(R.id.SettingsStatistics), true);
        // May be null, which updateDispatchInterval treats as no network.
        networkType = ConnectivityChangeReceiver.getNetworkType(context);
        GAServiceManager.getInstance().d();
        updateDispatchInterval();
    }

    private void setTrackerFields() {
        tracker.set("&aid", context.getPackageName());
        tracker.set("&cid", InstallationId.getInstallationId(context));
        tracker.set("&an", context.getString(R.string.app_name));
        try {
            // On a failed package lookup the app version field is simply left unset.
            tracker.set("&av", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e) { }

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Sent as width x height in pixels of the default display, read once at construction, for
        // example 720x1280.
        tracker.set("&sr", display.getWidth() + "x" + display.getHeight());
    }

    public void setNetworkType(Integer type) {
        networkType = type;
        updateDispatchInterval();
    }

    public void setStatisticsEnabled(boolean statisticsEnabled) {
        this.statisticsEnabled = statisticsEnabled;
        updateDispatchInterval();
    }

    private synchronized void updateDispatchInterval() {
        GAServiceManager dispatcher = GAServiceManager.getInstance();
        // Dispatch runs only with a known network and either WiFi or statistics on; mobile data
        // with statistics off, or a null network type, stops it.
        if (networkType != null && (networkType == ConnectivityManager.TYPE_WIFI || statisticsEnabled)) {
            dispatcher.dispatchLocalHits();
            // Queued hits are sent now, then every 1800 seconds.
            dispatcher.setLocalDispatchPeriod(1800);
        }
        else {
            // A period of -1 turns periodic dispatch off, so hits stay queued until the condition
            // holds again.
            dispatcher.setLocalDispatchPeriod(-1);
        }
    }

    public void trackScreen(String screenName)
    {
        // Each screen view carries the selected theme in the &sd field and the screen name in &cd;
        // a theme never stored is sent as an empty string.
        tracker.send(MapBuilder.createAppView().set("&sd", AppPreferences.getInstance().getString("PreferencesSelectedTheme", "")).set("&cd", screenName).build());
    }

    public void trackEvent(String category, String action, String label, long value) {
        tracker.send(MapBuilder.createEvent(category, action, label, value).build());
    }

    public void sendStartupEvents(DRouteEngine engine) {
        try
        {
            if (! sentStartupEvents) {
                // The flag is set before any event is sent, so even an exception part way keeps
                // the batch from being sent again.
                sentStartupEvents = true;
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String bpmId = "UNKNOWN";
                // Without a device ID the label stays UNKNOWN; otherwise it is the md5 of the ID,
                // so the raw ID is not sent.
                if (telManager.getDeviceId() != null)
                {
                    bpmId =  AppUtils.md5(telManager.getDeviceId());
                }
                if (bpmId != null) {
                    trackEvent("app", "bpmid", bpmId, 0);
                }
                trackEvent("app", "instid", InstallationId.getInstallationId(context), 0);
                trackEvent("app", "os", Build.VERSION.RELEASE, 0);
                String model = Build.BRAND + " " + Build.DEVICE;
                // Plus signs in brand and device are turned into spaces.
                model = model.replace("+", " ");
                trackEvent("app", "model", model, 0);

                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                trackEvent("app", "appVersion", appVersion, 0);

                // The database version is sent only when the engine's SQLite part is loaded.
                if(engine.isLoaded(DRouteEngine.DB_PART_SQLITE))
                {
                    String dbVersion = String.valueOf(engine.getVersion().getVersion());
                    trackEvent("app", "dbVersion", dbVersion, 0);
                }
            }
        }
        catch(PackageManager.NameNotFoundException e) {}
    }
}

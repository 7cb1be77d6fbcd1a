/*
 * Application subclass that, at process start, loads four asset fonts into static fields,
 * initializes the preference, utility and analytics singletons, and resyncs push registration when
 * AppUtils reports a version change. It then opens the native route engine on a database directory
 * chosen by a preference. It keeps itself and the application context in statics, so code without
 * a Context can reach them. The engine lifecycle methods are synchronized on this instance, so
 * reopen, load and loaded checks do not interleave.
 */
package hu.pelradex;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.a.a.d;

import hu.pelradex.services.AnalyticsTracker;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.PushManager;
import hu.pelradex.util.AppUtils;
import hu.pelradex.util.Logger;
import hu.lanneria.drouteengine.DRouteEngine;

import java.io.File;
import java.io.IOException;

public class PelraDex extends Application {
    /**
     * Set only by the first onCreate, so getInstance and getRouteEngine work only after onCreate
     * has run.
     */
    private static PelraDex instance;
    private static Context appContext;
    private DRouteEngine routeEngine;

    public static DRouteEngine getRouteEngine() {
        return instance.routeEngine;
    }

    public static PelraDex getInstance() {
        return instance;
    }

    /**
     * Any open engine is closed and dropped before a new one is built, so a failed construction
     * leaves routeEngine null rather than closed; the other engine methods here check for null.
     */
    public synchronized void reopenRouteEngine() {
        if (routeEngine != null) {
            try {
                routeEngine.close();
            } catch (IOException e) {
                d.a(e);
            }
            routeEngine = null;
        }

        AppPreferences preferences = AppPreferences.getInstance();
        boolean useSd = preferences.getBoolean("PreferencesDbStorageOnSdCard", false);
        // With the preference off (the default) the database lives in internal storage, with it on
        // in the app's external files directory; both use a "database" subfolder.
        File fileDirectory = useSd ? getExternalFilesDir(null) : getFilesDir();
        File databaseDirectory = new File(fileDirectory, "database");
        try {
            routeEngine = new DRouteEngine(getBaseContext(), databaseDirectory);
        } catch (UnsatisfiedLinkError e) {
            routeEngine = null;
            d.a(e);
        }
    }

    /**
     * Returns true after loading the requested parts, but null, not false, when there is no engine
     * or no database; an IOException from load propagates.
     */
    public synchronized Boolean loadDatabase(int dbParts) throws IOException {
        Boolean result = null;
        if (routeEngine != null && routeEngine.databaseExists()) {
            routeEngine.load(dbParts);
            result = true;
        }
        return result;
    }

    public synchronized boolean isDatabaseLoaded(int dbParts) {
        return routeEngine != null && routeEngine.isLoaded(dbParts);
    }

    public static Typeface fontLight;
    public static Typeface fontRegular;
    public static Typeface fontBold;
    public static Typeface fontMedium;

    public static boolean uiStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (instance == null) {
            instance = this;
        }

        appContext = getApplicationContext();
        d.a(this);

        try {
            fontLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
            fontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            fontBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            fontMedium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        } catch (Exception e) {
            d.a(e);
            // Whichever font failed, all four are reassigned, regular and light to the normal
            // default and medium and bold to the bold default.
            fontLight = fontRegular = Typeface.defaultFromStyle(Typeface.NORMAL);
            fontMedium = fontBold = Typeface.defaultFromStyle(Typeface.BOLD);
        }

        try {
            AppPreferences.getInstance().init(getBaseContext());
            AppUtils.getInstance().init(getBaseContext());
            AnalyticsTracker.init(getBaseContext());

            if (AppUtils.getInstance().hasVersionChanged()) {
                PushManager pushManager = new PushManager(getBaseContext());
                pushManager.syncPushRegistration();
            }

            // Runs after AppPreferences.init because it reads the storage preference from it; any
            // failure in this block is rethrown unchecked and stops startup.
            reopenRouteEngine();
        } catch (Exception e) {
            d.a(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void onTerminate() {
        try {
            if (routeEngine != null) {
                routeEngine.close();
            }
        } catch (IOException e) {
            Logger.logError("Error while closing dRouteEngine", e);
        }
        super.onTerminate();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

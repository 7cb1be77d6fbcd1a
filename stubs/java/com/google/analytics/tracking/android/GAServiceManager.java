// Stand-in for Google Analytics v3's GAServiceManager: hits are logged when sent, so there is nothing to dispatch.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    /**
     * Only logs; no dispatch period is kept.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.i("GAv3", "dispatch period " + seconds);
    }

    // Force local dispatch.
    public void d() {
    }

    public void dispatchLocalHits() {
    }
}

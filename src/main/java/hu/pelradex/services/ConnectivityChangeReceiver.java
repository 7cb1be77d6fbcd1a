/*
 * Reports the type of the active network to AnalyticsTracker on every broadcast it receives.
 * getNetworkType reads ConnectivityManager and returns null when nothing is connected, so the
 * tracker also learns when the connection is lost.
 */
package hu.pelradex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the analytics tracker the type of the current network whenever it changes.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver
{
    /** The ConnectivityManager.TYPE_* of the active network, or null when there is no connection. */
    public static Integer getNetworkType(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // An active network whose isConnected is false still counts as no connection. The Integer
        // return type lets null carry that case.
        return info != null && info.isConnected() ? info.getType() : null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AnalyticsTracker.getInstance().setNetworkType(getNetworkType(context));
    }
}

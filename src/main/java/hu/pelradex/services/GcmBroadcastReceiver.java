/*
 * Takes each incoming message intent, retargets it at GcmIntentService and passes it to
 * startWakefulService, which starts the service under a wake lock, then marks the broadcast as
 * handled with RESULT_OK.
 */
package hu.pelradex.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages and hands them to GcmIntentService, holding a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}

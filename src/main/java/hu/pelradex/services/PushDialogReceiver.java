/*
 * Adapts a ResultCallback into a receiver. The callback given to the constructor gets the intent's
 * "message" extra, which is null when the broadcast carries none.
 */
package hu.pelradex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.pelradex.callback.ResultCallback;

/**
 * Hands a push message broadcast by GcmIntentService to the activity in the foreground.
 */
public class PushDialogReceiver extends BroadcastReceiver
{
    private final ResultCallback callback;

    public PushDialogReceiver(ResultCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        callback.onResult(intent.getStringExtra("message"));
    }
}

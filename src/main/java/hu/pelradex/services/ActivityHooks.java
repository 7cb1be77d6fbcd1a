/*
 * Supplies fixed default answers to an activity's state queries: no pending action, not cancelled,
 * not loading, visible and ready, advert flag false, and activity results never handled. The only
 * behaviour is subscribe, which runs whatever callback was passed to setCallback, so setCallback
 * must come first; close does nothing.
 */
package hu.pelradex.services;

import android.app.Activity;
import android.content.Intent;

import java.io.Closeable;
import java.util.Calendar;

/**
 * Hooks for an activity; the default implementations return fixed values.
 */
public class ActivityHooks implements Closeable
{

    private Activity activity;
    private Runnable callback;

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public boolean hasPendingAction()
    {
        return false;
    }

    public boolean isAdvertEnabled()
    {
        return false;
    }

    public boolean isCancelled()
    {
        return false;
    }

    public Calendar getExpiration()
    {
        // Each call builds a new Calendar at the current moment, so getExpiration and
        // getCurrentTime return practically the same time.
        return Calendar.getInstance();
    }

    public Calendar getCurrentTime()
    {
        return Calendar.getInstance();
    }

    public boolean isLoading()
    {
        return false;
    }

    public boolean isVisible()
    {
        return true;
    }

    public boolean isReady()
    {
        return true;
    }

    public ActivityHooks(Activity activity)
    {
        this.activity = activity;
    }

    public void setCallback(Runnable callback)
    {
        this.callback = callback;
    }

    public void subscribe()
    {
        // With no callback set, subscribe does nothing; otherwise it runs the callback
        // synchronously on the caller's thread, once per call.
        if (callback != null)
        {
            callback.run();
        }
    }

    @Override
    public void close() {}
}

/*
 * Handles incoming push messages on the service's worker thread. A message equal to
 * NewVersionMessage sets the pending database update flag; any other message adds one to the
 * stored watchlist count. The message is then broadcast to the running app when the foreground
 * flag is set, or shown as a system notification otherwise. The watchlist notification reads the
 * count and the list of earlier messages from preferences, so the count must be raised before
 * showNotification runs.
 */
package hu.pelradex.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import hu.pelradex.activity.R;
import hu.pelradex.activity.UpdateActivity;
import hu.pelradex.activity.WatchListActivity;

import java.util.Random;

/**
 * This service is called when a GCM message arrives. A "NewVersionMessage" marks
 * a pending database update, any other message increases the watchlist update count.
 * If the app is in foreground, a broadcast intent is sent, otherwise a notification is shown.
 */
public class GcmIntentService extends IntentService
{

    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        // Intents with no extras or no message key skip all handling but still release the wake
        // lock below.
        if(!intent.getExtras().isEmpty() && intent.getExtras().getString("message") != null)
        {
            if(intent.getExtras().getString("message").equals("NewVersionMessage"))
                AppPreferences.getInstance().putBoolean("PreferencesDbUpdateNotInstalled", true);
            else
            {
                // For example, a stored count of 2 becomes 3, and a missing count becomes 1.
                int count = AppPreferences.getInstance().getInt("PreferencesPushWatchlistCount", 0);
                count++;
                AppPreferences.getInstance().putInt("PreferencesPushWatchlistCount", count);
            }

            // The foreground flag is read from preferences, and is false when never set.
            if (AppPreferences.getInstance().getBoolean("PreferencesAppInForeground", false))
            {
                Intent pushIntent = new Intent();
                // The broadcast carries the original message in its message extra.
                pushIntent.setAction(getString(R.string.push_dialog_action));
                pushIntent.putExtra("message", intent.getExtras().getString("message"));
                sendBroadcast(pushIntent);
            }
            else
            {
                showNotification(intent.getExtras().getString("message"));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Shows a system notification for the given message.
     * @param message Notification text
     */
    private void showNotification(String message)
    {
        try
        {
            // Binds the preferences to the application context in case they were not initialised
            // in this process.
            AppPreferences.getInstance().init(getApplicationContext());

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.app_name));

            Intent intent;
            int notificationId;

            if (message.equals("NewVersionMessage"))
            {
                intent = new Intent(this, UpdateActivity.class);
                intent.putExtra("IntentPushNotificationValue", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A time-based action keeps this intent distinct from earlier ones.
                intent.setAction("UpdateActivity" + System.currentTimeMillis()); // to ensure unique intents

                mBuilder.setContentText(getString(R.string.push_update_message));
                mBuilder.setSmallIcon(R.drawable.icon_notification2);
                // A fixed ID makes each update notification replace the previous one.
                notificationId = R.id.notification_update;
            }
            else
            {
                intent = new Intent(this, WatchListActivity.class);

                mBuilder.setSmallIcon(R.drawable.icon_watchlist_update);
                int watchlistCount = AppPreferences.getInstance().getInt("PreferencesPushWatchlistCount", 0);
                // With exactly one pending message, its text is shown and the stored message list
                // is reset to just this message.
                if(watchlistCount == 1)
                {
                    mBuilder.setContentText(message);
                    AppPreferences.getInstance().putString("PreferencesPushWatchlistMessages", message);
                    notificationId = R.id.notification_watchlist;
                }
                else
                {
                    // With several pending, the text shows the count from the resource string and
                    // the expanded view lists all messages; for example, a count of 3 with stored
                    // "A\nB" and message C stores and shows "A\nB\nC".
                    mBuilder.setContentText(Html.fromHtml(getString(R.string.push_watchlist_message, watchlistCount)));
                    String msg = AppPreferences.getInstance().getString("PreferencesPushWatchlistMessages", "") + "\n" + message;
                    AppPreferences.getInstance().putString("PreferencesPushWatchlistMessages", msg);

                    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                    bigStyle.bigText(msg);

                    mBuilder.setStyle(bigStyle);
                    notificationId = R.id.notification_watchlist;
                }
            }

            // The light blinks in the parsed color, 400 ms on and 4000 ms off.
            mBuilder.setLights(Color.parseColor("#994DB849"), 400, 4000);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // A random request code gives each notification its own PendingIntent.
            mBuilder.setContentIntent(PendingIntent.getActivity(this, new Random().nextInt(), intent, 0));
            // The notification is removed when tapped.
            mBuilder.setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
        catch(Exception e){}
    }
}

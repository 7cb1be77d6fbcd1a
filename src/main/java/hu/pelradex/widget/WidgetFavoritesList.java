/*
 * Drives a widget that lists the user's favorites through a remote adapter service, or shows an
 * empty message when the stored favorite count is zero. onUpdate themes and fills the views for
 * each widget id and arms a minute alarm. onReceive turns that alarm and system time or time zone
 * changes into refreshWidgets, which reruns onUpdate for every placed widget and makes the list
 * reload. Enabling the first widget arms the alarm and disabling the last cancels it.
 */
package hu.pelradex.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.FavoritesEditActivity;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.services.WidgetFavoritesListAdapterService;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.util.WidgetHelper;

import java.util.Calendar;

public class WidgetFavoritesList extends AppWidgetProvider {
    /**
     * The alarm intent is built from this action and onReceive compares against it, so both must
     * see the same value.
     */
    public static String clockUpdateAction = "hu.pelradex.widget.WIDGET_FAVORITES_LIST_ACTION_CLOCK_UPDATE";

    /**
     * Created lazily in onUpdate because it needs a Context; applyTheme dereferences it, so it
     * must be set before theming.
     */
    private ThemeHelper helper;
    private WidgetHelper iconHelper = WidgetHelper.getInstance();
    private AppPreferences prefs = AppPreferences.getInstance();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if(helper==null){
            helper = new ThemeHelper(context);
        }
        // Updates also follow a reboot or an app update, which drop the alarm; with no widget
        // placed, nothing is armed.
        if (appWidgetIds.length > 0) {
            scheduleClockUpdate(context);
        }

        for ( int appWidgetId : appWidgetIds ) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_favorites_list);

            applyTheme(views,context,appWidgetId);

            // A count of zero hides the list and edit button and shows the empty message; any
            // other value, even a negative one, takes the list branch.
            int FavCount = prefs.getInt("FavCount",0);
            if(FavCount==0){
                views.setViewVisibility(R.id.widget_favorites_list,View.GONE);
                views.setViewVisibility(R.id.widget_favorites_list_empty,View.VISIBLE);
                views.setViewVisibility(R.id.header_edit,View.GONE);
            } else {
                views.setViewVisibility(R.id.widget_favorites_list,View.VISIBLE);
                views.setViewVisibility(R.id.widget_favorites_list_empty,View.GONE);
                views.setViewVisibility(R.id.header_edit,View.VISIBLE);

                Intent serviceIntent = new Intent(context, WidgetFavoritesListAdapterService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Extras are ignored when intents are compared, so embedding the intent's own URI
                // as its data makes each widget's service intent distinct and keeps widgets from
                // sharing one adapter.
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(appWidgetId, R.id.widget_favorites_list, serviceIntent);
            }

            // Set header click
            PendingIntent pendingIntent;
            Intent favoritesIntent = new Intent(context, FavoritesActivity.class);
            // Request code 0 is reused for every activity intent; they stay separate only because
            // their target components differ, and the two FavoritesActivity intents resolve to one
            // shared PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, 0, favoritesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.header_title, pendingIntent);
            views.setOnClickPendingIntent(R.id.header_icon, pendingIntent);

            Intent editIntent = new Intent(context, FavoritesEditActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.header_edit, pendingIntent);

            Intent favoritesActivity = new Intent(context, FavoritesActivity.class);
            PendingIntent favoritesActivityIntent = PendingIntent.getActivity(context, 0, favoritesActivity, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.widget_favorites_list, favoritesActivityIntent);

            appWidgetManager.updateAppWidget( appWidgetId, views );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The alarm and clock or time zone changes redraw all widgets; the lifecycle actions
        // handled here bypass the base class, so its onEnabled and onDisabled are not reached.
        if (clockUpdateAction.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            refreshWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            scheduleClockUpdate(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(clockUpdateIntent(context));
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Rounds now down to the whole minute and adds one, so 10:15:42.300 gives a first tick at
     * 10:16:00.000, then every 60000 ms. RTC does not wake the device, and the same PendingIntent
     * replaces any earlier alarm.
     */
    private void scheduleClockUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);
        long startTime = calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC, startTime, DateUtils.MINUTE_IN_MILLIS, clockUpdateIntent(context));
    }

    /**
     * The fixed action and request code 0 make every call match, so cancel finds the alarm that
     * was armed.
     */
    private PendingIntent clockUpdateIntent(Context context) {
        Intent clockUpdate = new Intent(clockUpdateAction);
        return PendingIntent.getBroadcast(context, 0, clockUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reruns onUpdate for every placed id of this provider, which also re-arms the alarm when any
     * exist, then signals a data change so the adapter reloads its rows.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refreshWidgets(Context context) {
        ComponentName widget = new ComponentName(context.getPackageName(), WidgetFavoritesList.class.getName());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(widget);
        onUpdate(context, widgetManager, widgetIds);
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_favorites_list);
    }

    /**
     * Colours come from the selected theme unless its name is NoTheme; the applied name is then
     * stored under a per-widget key.
     */
    private void applyTheme(RemoteViews views, Context context, int widgetId) {
        String currentTheme = prefs.getString("PreferencesSelectedTheme", "");
        String lastTheme = prefs.getString("WidgetLastThemeName" + widgetId, "NoTheme");

        if (!currentTheme.equals("NoTheme")) {
            views.setInt(R.id.header, "setBackgroundColor", helper.getThemeColor(currentTheme, R.attr.c1));
            views.setTextColor(R.id.header_title, helper.getThemeColor(currentTheme, R.attr.c4));
            views.setImageViewBitmap(R.id.header_icon,iconHelper.recolorBitmap(context, R.drawable.icon_favorites_active, helper.getThemeColor(currentTheme, R.attr.c4)));
            views.setImageViewBitmap(R.id.header_edit,iconHelper.recolorBitmap(context, R.drawable.icon_edit, helper.getThemeColor(currentTheme, R.attr.c4)));
            views.setInt(R.id.widget_favorites_list, "setBackgroundColor", helper.getThemeColor(currentTheme, R.attr.c0));
            views.setTextColor(R.id.widget_favorites_list_empty, helper.getThemeColor(currentTheme, R.attr.c2_alpha50));
            views.setInt(R.id.widget_favorites_list_empty, "setBackgroundColor", helper.getThemeColor(currentTheme, R.attr.c0));

            prefs.putString("WidgetLastThemeName" + widgetId, currentTheme);
        }
    }
}

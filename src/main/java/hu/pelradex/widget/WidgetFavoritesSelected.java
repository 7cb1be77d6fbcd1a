/*
 * Renders widgets that each show one favorite, picked by the name, stop and direction texts stored
 * per widget id, together with its route colours and next departure text. onUpdate loads favorites
 * and next trips once through a FavoriteListAdapter. Then, for each widget id, it themes the
 * views, writes the stored texts and copies values from any matching favorite. onReceive and the
 * alarm helpers follow the same minute-refresh cycle as the list widget, and an options change
 * also refreshes and re-arms.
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
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.FavoritesActivity;
import hu.pelradex.activity.R;
import hu.pelradex.adapter.FavoriteListAdapter;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.Logger;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.util.WidgetHelper;
import hu.lanneria.drouteengine.Favorite;

import java.util.Calendar;

/**
 * Widget provider showing one chosen favorite with its stops and its next departure. It is
 * refreshed every minute by an alarm and on time or time zone changes.
 */
public class WidgetFavoritesSelected extends AppWidgetProvider {
    /**
     * This action differs from the list widget's, so the two providers' alarm intents never match
     * and cancelling one leaves the other armed.
     */
    public static String clockUpdateAction = "hu.pelradex.widget.WIDGET_FAVORITES_SELECTED_ACTION_CLOCK_UPDATE";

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

        // Built once per update and shared by every widget id in the loop below, so favorites and
        // next trips are computed a single time.
        FavoriteListAdapter favorites = new FavoriteListAdapter(context);
        favorites.setRouteEngine(PelraDex.getRouteEngine());
        // Without favorites there may be no timetable yet, so the engine is not asked.
        if (prefs.getInt("FavCount", 0) > 0) {
            favorites.refreshFavorites();
            // Next trips are computed from helper.newCalendar(), so the lazy helper creation at
            // the top must run first.
            favorites.refreshNextTrips(helper.newCalendar());
        }

        for ( int appWidgetId : appWidgetIds ) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_favorites_selected);

            applyTheme(views,context,appWidgetId);

            // Per-widget keys join a prefix and the widget id, so each placed widget keeps its own
            // selection.
            String name = AppPreferences.getInstance().getString("WidgetSelName"+appWidgetId,"");
            String from = AppPreferences.getInstance().getString("WidgetSelFrom"+appWidgetId,"");
            String to = AppPreferences.getInstance().getString("WidgetSelTo"+appWidgetId,"");
            views.setTextViewText(R.id.widget_favorites_selected_item_name, name);
            // The suffixes are added for display only; the match below compares the raw stored
            // values.
            views.setTextViewText(R.id.widget_favorites_selected_item_from, from+" állomásról");
            views.setTextViewText(R.id.widget_favorites_selected_item_to, to+" felé");
            // Colours and the next departure come from the favorite with the stored texts.
            for (int i = 0; i < favorites.getCount(); i++) {
                Favorite favorite = (Favorite) favorites.getItem(i);
                // A favorite matches only when route short name, stop name and direction name all
                // equal the stored texts; if several match, the last one wins because each
                // overwrites the views, and with no match the layout defaults remain.
                if (name.equals(favorite.getRoute().getShortName()) && from.equals(favorites.getStopName(favorite)) && to.equals(favorites.getDirectionName(favorite))) {
                    views.setTextColor(R.id.widget_favorites_selected_item_name, favorites.getForegroundColor(favorite.getRoute().getType(), name));
                    views.setImageViewBitmap(R.id.widget_favorites_selected_item_name_bg, iconHelper.createTransportIcon(favorites.getBackgroundColorId(favorite.getRoute())));
                    views.setTextViewText(R.id.widget_favorites_selected_item_next, favorites.getNextTripText(favorite));
                }
            }

            Intent favoritesIntent = new Intent(context, FavoritesActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, favoritesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_favorites_selected_item, pendingIntent);

            appWidgetManager.updateAppWidget( appWidgetId, views );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("WidgetSelected Action: "+action);

        if (clockUpdateAction.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            refreshWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            refreshWidgets(context);
            scheduleClockUpdate(context);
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
     * Same timing as the list widget: 08:03:17 gives a first tick at 08:04:00, then one every
     * minute; re-arming with the same PendingIntent replaces the previous alarm.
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
     * The fixed request code 0 and action make every call yield a matching PendingIntent, which is
     * what lets cancel find the armed alarm.
     */
    private PendingIntent clockUpdateIntent(Context context) {
        Intent clockUpdate = new Intent(clockUpdateAction);
        return PendingIntent.getBroadcast(context, 0, clockUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reruns onUpdate for all placed ids of this provider, then sends a data-changed notice; an
     * empty id array skips both the alarm and the loop.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refreshWidgets(Context context) {
        ComponentName widget = new ComponentName(context.getPackageName(), WidgetFavoritesSelected.class.getName());
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(widget);
        onUpdate(context, widgetManager, widgetIds);
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds,R.id.widget_favorites_list);
    }


    private void applyTheme(RemoteViews views, Context context, int widgetId) {
        String currentTheme = prefs.getString("PreferencesSelectedTheme", "");
        String lastTheme = prefs.getString("WidgetLastThemeName"+widgetId, "NoTheme");

        // Skipped entirely for the theme named NoTheme, which leaves the layout defaults and the
        // stored last theme untouched.
        if(!currentTheme.equals("NoTheme")){

            views.setInt(R.id.widget_favorites_selected_frame, "setBackgroundColor", helper.getThemeColor(currentTheme, R.attr.c1));
            views.setInt(R.id.widget_favorites_selected_panel, "setBackgroundColor", helper.getThemeColor(currentTheme, R.attr.c0));

            // The item background drawable is looked up by a name built from the snake-case theme
            // name; getIdentifier returns 0 when none exists, and that 0 is passed to
            // setBackgroundResource unchanged.
            String resourceName = "list_item_selector_background_" +helper.toSnakeCase(currentTheme);
            int defaultDrawable = context.getResources().getIdentifier(resourceName,
                    "drawable", context.getPackageName());
            views.setInt(R.id.widget_favorites_selected_item, "setBackgroundResource", defaultDrawable);
            views.setTextColor(R.id.widget_favorites_selected_item_from, helper.getThemeColor(currentTheme, R.attr.c3));
            views.setTextColor(R.id.widget_favorites_selected_item_to, helper.getThemeColor(currentTheme, R.attr.c3));
            views.setTextColor(R.id.widget_favorites_selected_item_next, helper.getThemeColor(currentTheme, R.attr.c2_alpha50));

            prefs.putString("WidgetLastThemeName"+widgetId, currentTheme);
        }
    }
}

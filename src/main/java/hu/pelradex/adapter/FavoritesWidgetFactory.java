/*
 * Feeds the rows of a home-screen collection widget that lists the user's favorite routes. Android
 * calls onDataSetChanged to reload: the FavoriteListAdapter is pointed at the app's current route
 * engine, its favorites are reloaded, and next departures are computed against a fresh calendar.
 * getCount and getViewAt then read from that same adapter. Each row gets a route badge, from and
 * to stop texts, and next-trip text, all colored from the theme saved in preferences. Each row
 * also gets a click fill-in intent that carries the row position.
 */
package hu.pelradex.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.util.WidgetHelper;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Route;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoritesWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    
    private Context context = null;
    /**
     * Shared helper that draws the colored badge bitmap behind the route's short name.
     */
    private WidgetHelper colors = WidgetHelper.getInstance();
    private ThemeHelper themeHelper;
    /**
     * Holds the favorites and their next trips between refreshes; every count and row read in this
     * class comes from it.
     */
    private final FavoriteListAdapter favorites;
    
    public FavoritesWidgetFactory(Context context) {
        this.context = context;
        this.themeHelper = new ThemeHelper(context);
        this.favorites = new FavoriteListAdapter(context);
    }
    
    @Override
    public void onCreate() { }

    @Override
    public void onDataSetChanged() {
        // The engine is fetched again on each refresh, so the adapter always uses the instance
        // PelraDex currently holds. Favorites must be reloaded before next trips are computed for
        // them.
        favorites.setRouteEngine(PelraDex.getRouteEngine());
        favorites.refreshFavorites();
        favorites.refreshNextTrips(themeHelper.newCalendar());
    }

    @Override
    public void onDestroy() { }

    @Override
    public int getCount() {
    	return favorites.getCount();
    }

    @Override
    @SuppressLint("NewApi")
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_favorites_list_item);
        AppPreferences appPrefs = AppPreferences.getInstance();
        // An unset preference gives an empty theme name, and every color and background lookup
        // below uses that same value.
        String theme = appPrefs.getString("PreferencesSelectedTheme", "");

        Bitmap titleBg;
        // Assumes the adapter's items are Favorite objects in the same order as getCount reports.
        Favorite favorite = (Favorite) favorites.getItem(position);
        Route route = favorite.getRoute();

        row.setTextViewText(R.id.widget_favorites_list_item_name, route.getShortName());
        row.setTextColor(R.id.widget_favorites_list_item_name, favorites.getForegroundColor(route.getType(), route.getShortName()));
        // The badge background is a generated bitmap, not a color, so it is set on a separate
        // image view behind the name text.
        titleBg = colors.createTransportIcon(favorites.getBackgroundColorId(route));
        row.setImageViewBitmap(R.id.widget_favorites_list_item_name_bg, titleBg);

        row.setTextViewText(R.id.widget_favorites_list_item_from, favorites.getStopName(favorite) + context.getString(R.string.transport_from));
        row.setTextColor(R.id.widget_favorites_list_item_from, themeHelper.getThemeColor(theme, R.attr.c3));
        row.setTextViewText(R.id.widget_favorites_list_item_to, favorites.getDirectionName(favorite) + context.getString(R.string.transport_to));
        row.setTextColor(R.id.widget_favorites_list_item_to, themeHelper.getThemeColor(theme, R.attr.c3));

        row.setTextViewText(R.id.widget_favorites_list_item_next, favorites.getNextTripText(favorite));
        row.setTextColor(R.id.widget_favorites_list_item_next, themeHelper.getThemeColor(theme, R.attr.c2_alpha50));

        row.setInt(R.id.widget_favorites_list_item_separator, "setBackgroundColor", themeHelper.getThemeColor(theme, R.attr.c2_alpha50));
        // The row selector drawable is found by name, for example "list_item_selector_background_"
        // plus the snake-cased theme name. getIdentifier returns 0 when no drawable has that name.
        String resName = "list_item_selector_background_" + themeHelper.toSnakeCase(theme);
        row.setInt(R.id.widget_favorites_list_item, "setBackgroundResource", context.getResources().getIdentifier(resName, "drawable", context.getPackageName()));

        Intent fillInIntent = new Intent();
        // Only the position is sent; the handler of the widget's click template must map it back
        // to a favorite in the same order.
        fillInIntent.putExtra("POSITION", position);
        row.setOnClickFillInIntent(R.id.widget_favorites_list_item, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds is false, so the host cannot track rows by id
        // across refreshes.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
}

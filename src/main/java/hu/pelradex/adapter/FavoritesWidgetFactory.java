package hu.pelradex.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.util.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the rows of the favorites collection widget.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoritesWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    
    private Context context = null;
    private WidgetHelper colors = WidgetHelper.getInstance();
    private ThemeHelper prefs;
    /**
     * One instance serves every getViewAt call of this factory. It formats 24-hour "HH:mm" in the
     * default time zone.
     */
    private final SimpleDateFormat timeFormat;
    
    public FavoritesWidgetFactory(Context context) {
        this.context = context;
        this.prefs = new ThemeHelper(context);
        this.timeFormat = new SimpleDateFormat("HH:mm");
    }
    
    @Override
    public void onCreate() { }

    @Override
    public void onDataSetChanged() { }

    @Override
    public void onDestroy() { }

    @Override
    public int getCount() {
    	// The row count comes only from the "FavCount" preference. When it is unset the widget
    	// shows no rows.
    	AppPreferences prefs = AppPreferences.getInstance();
    	return prefs.getInt("FavCount", 0);
    }

    @Override
    @SuppressLint("NewApi")
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_favorites_list_item);
        AppPreferences appPrefs = AppPreferences.getInstance();
        String theme = appPrefs.getString("PreferencesSelectedTheme", "");

        Bitmap titleBg;
        String routeName = "" + position;

        row.setTextViewText(R.id.widget_favorites_list_item_name, routeName);
        row.setTextColor(R.id.widget_favorites_list_item_name, context.getResources().getColor(R.color.transport_fg));
        titleBg = colors.createTransportIcon(R.color.transport_bg_bus_express);
        row.setImageViewBitmap(R.id.widget_favorites_list_item_name_bg, titleBg);

        row.setTextViewText(R.id.widget_favorites_list_item_from,
                "Kelenf\u00f6ldi vas\u00fat\u00e1llom\u00e1s M \u00e1llom\u00e1sr\u00f3l");
        row.setTextColor(R.id.widget_favorites_list_item_from, prefs.getThemeColor(theme, R.attr.c3));
        row.setTextViewText(R.id.widget_favorites_list_item_to, "\u00d6rs Vez\u00e9r tere M+H fel\u00e9");
        row.setTextColor(R.id.widget_favorites_list_item_to, prefs.getThemeColor(theme, R.attr.c3));

        row.setTextViewText(R.id.widget_favorites_list_item_next, timeFormat.format(new Date()));
        row.setTextColor(R.id.widget_favorites_list_item_next, prefs.getThemeColor(theme, R.attr.c2_alpha50));

        row.setInt(R.id.widget_favorites_list_item_separator, "setBackgroundColor", prefs.getThemeColor(theme, R.attr.c2_alpha50));
        String resName = "list_item_selector_background_" + prefs.toSnakeCase(theme);
        // getIdentifier returns 0 when the theme has no such drawable, and
        // setBackgroundResource(0) then clears the background.
        row.setInt(R.id.widget_favorites_list_item, "setBackgroundResource", context.getResources().getIdentifier(resName, "drawable", context.getPackageName()));

        Intent fillInIntent = new Intent();
        // The extra is merged into the click template intent so the handler knows which row was
        // tapped.
        fillInIntent.putExtra("POSITION", position);
        row.setOnClickFillInIntent(R.id.widget_favorites_list_item, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // All ids are 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
}

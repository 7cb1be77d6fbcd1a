/*
 * List adapter over ten fixed menu keys, each of which finds its icon and title by resource name.
 * The key passed to setSelected is disabled and drawn in the dimmed accent colour, so the current
 * screen cannot be picked again. Rows also carry a badge: settings shows an update marker, the
 * watchlist shows a count, and any other row gets an empty badge that keeps its space only while
 * AppUtils reports pending items. Row views are recycled through MenuItemHolder tags.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.AppUtils;
import hu.pelradex.util.ThemeHelper;

public class MenuAdapter extends BaseAdapter {
    private ThemeHelper colors;
    private Context context;
    private LayoutInflater inflater;

    private String[] menuKeys;
    /**
     * Empty by default, which matches no key, so every row starts enabled.
     */
    private String selectedId = "";
    public MenuAdapter(Context context, ThemeHelper colors) {
        this.context = context;

        this.colors = colors;

        inflater = LayoutInflater.from(context);
        menuKeys = new String[]{ "favorites", "bus", "tram", "metro", "troley", "night", "suburban", "other", "watchlist", "settings" };
    }

    public void setSelected(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false because isEnabled returns false for the selected row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !menuKeys[position].equals(selectedId);
    }

    @Override
    public int getCount() {
        return menuKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return menuKeys[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item;
        try {
            MenuItemHolder holder = null;
            // A new row gets its child views cached in a holder stored as the tag; a recycled row
            // reads that holder back instead of searching its views again.
            if (convertView == null) {
                item = inflater.inflate(R.layout.menu_item, null);
                holder = new MenuItemHolder(this);
                holder.icon = (ImageView) item.findViewById(R.id.menu_item_icon);
                holder.title = (TextView) item.findViewById(R.id.menu_item_title);
                holder.warning = (TextView) item.findViewById(R.id.menu_item_warning);
                holder.separator = item.findViewById(R.id.menu_item_separator);

                item.setTag(holder);
            } else {
                item = convertView;
                holder = (MenuItemHolder) item.getTag();
            }

            String key = menuKeys[position];
            // Resource names are built from the key, e.g. "bus" gives drawable icon_bus_compact
            // and string menu_bus; getIdentifier returns 0 for a missing name, and the lookup that
            // follows then throws into the catch below.
            int imageResource = context.getResources().getIdentifier(
                    "icon_" + key + "_compact", "drawable", context.getPackageName());
            Drawable imageDrawable = context.getResources().getDrawable(imageResource);

            imageDrawable.setColorFilter(
                    isEnabled(position) ? colors.getAccentColor() : colors.getAccentAlpha50Color(),
                    PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageDrawable(imageDrawable);

            int titleId = context.getResources().getIdentifier("menu_" + key, "string", context.getPackageName());
            holder.title.setText(context.getResources().getString(titleId));
            holder.title.setTextColor(isEnabled(position) ? colors.getTertiaryColor() : colors.getAccentAlpha50Color());
            holder.title.setTypeface(PelraDex.fontRegular);

            if (key.equals("settings")) {
                AppPreferences preferences = AppPreferences.getInstance();
                if (preferences.getBoolean("PreferencesDbUpdateNotInstalled", false)) {
                    holder.warning.setVisibility(View.VISIBLE);
                    holder.warning.setText("1");
                } else {
                    // INVISIBLE keeps the badge's layout space while hidden and GONE removes it,
                    // so a row reserves that space only while something is pending.
                    holder.warning.setVisibility(AppUtils.getInstance().getPendingCount() > 0 ? View.INVISIBLE : View.GONE);
                }
            } else if (key.equals("watchlist")) {
                AppPreferences preferences = AppPreferences.getInstance();
                int watchlistCount = preferences.getInt("PreferencesPushWatchlistCount", 0);
                if (watchlistCount > 0) {
                    holder.warning.setVisibility(View.VISIBLE);
                    holder.warning.setText("" + watchlistCount);
                } else {
                    holder.warning.setVisibility(AppUtils.getInstance().getPendingCount() > 0 ? View.INVISIBLE : View.GONE);
                }
            } else {
                holder.warning.setVisibility(AppUtils.getInstance().getPendingCount() > 0 ? View.INVISIBLE : View.GONE);
            }

            // Hides the separator below the last key, at position 9.
            holder.separator.setVisibility(position >= menuKeys.length - 1 ? View.GONE : View.VISIBLE);

        } catch (Exception ex) {
            // A failure while binding yields an empty placeholder View in place of the row.
            item = new View(context);
        }
        return item;
    }
}

/*
 * Backs a settings ListView with a fixed list built in the constructor, mixing String section
 * headers and ListItem rows; instanceof on each entry decides its view type, its enabled state and
 * which holder binds it. Row views are recycled through SettingsHeaderHolder and
 * SettingsItemHolder, stored as view tags, and checkbox states are read from AppPreferences on
 * every bind, keyed by the row id. The listener given through setCheckedListener is attached to
 * each checkbox while binding, so it should be set before the list is shown; updateItemType
 * changes a row's type later and refreshes the list.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.model.ItemType;
import hu.pelradex.model.ListItem;
import hu.pelradex.services.AppPreferences;
import hu.pelradex.view.ThemeCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private AppPreferences preferences;
    private Drawable checkDrawable;
    private Drawable frameDrawable;

    /**
     * Entries are shown in insertion order; Strings are headers and ListItems are selectable rows.
     */
    private List items = new ArrayList();

    /**
     * Null until setCheckedListener is called; it is attached at bind time, so rows bound before a
     * change keep the previous listener until they are rebound.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    private ThemeHelper themeColors;

    public SettingsAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.preferences = AppPreferences.getInstance();

        // Four headers and eight rows follow, and their insertion order is the order shown on
        // screen.
        items.add(context.getString(R.string.settings_header_notif));

        items.add(new ListItem(R.id.SettingsAutoUpdate, context.getString(R.string.settings_auto_update_title), ItemType.CHECKBOX));
        items.add(new ListItem(R.id.SettingsTransportObserver, context.getString(R.string.settings_transport_observer_title), ItemType.CHECKBOX));

        items.add(context.getString(R.string.settings_header_timetable));

        // The warning marker reflects the preference only at construction time; later changes go
        // through updateItemType.
        items.add(new ListItem(R.id.SettingsUpdate, context.getString(R.string.settings_update_title), (preferences.getBoolean("PreferencesDbUpdateNotInstalled", false)) ? ItemType.WARNING : ItemType.NONE));
        items.add(new ListItem(R.id.SettingsDbLocation, context.getString(R.string.settings_db_location_title), ItemType.NONE));

        items.add(context.getString(R.string.settings_header_presence));

        items.add(new ListItem(R.id.SettingsTheme, context.getString(R.string.settings_theme_title), ItemType.NONE));
        items.add(new ListItem(R.id.SettingsAdvertisement, context.getString(R.string.settings_about_advertisement), ItemType.NONE));

        items.add(context.getString(R.string.app_name));

        items.add(new ListItem(R.id.SettingsAbout, context.getString(R.string.settings_about_title), ItemType.NONE));

        // Statistics
        items.add(new ListItem(R.id.SettingsStatistics, context.getString(R.string.settings_statistic_title), context.getString(R.string.settings_statistic_subtitle), ItemType.CHECKBOX));

        // Loaded once and shared by every checkbox row.
        checkDrawable = context.getResources().getDrawable(R.drawable.checkbox);
        frameDrawable = context.getResources().getDrawable(R.drawable.checkbox_frame);

        themeColors = new ThemeHelper(ctx);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so not every entry is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only ListItem entries respond to clicks; header strings return false.
        return (items.get(position) instanceof ListItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns: 0 for a header string, 1 for a
        // ListItem.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (items.get(position) instanceof ListItem)? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0, so callers identify a row through getItem and its ListItem id
        // instead.
        return 0;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    /**
     * Updates only the first ListItem with this id and refreshes the list; an unknown id changes
     * nothing and triggers no refresh.
     */
    public void updateItemType(int id, ItemType type){
        for (int i = 0; i < items.size(); i++){
            if (items.get(i) instanceof ListItem &&
                    ((ListItem) items.get(i)).getId() == id){
                ((ListItem) items.get(i)).setType(type);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try{
            // Recycling relies on getItemViewType: the list only passes back a convertView of the
            // same type, so the tag cast below matches the holder class.
            switch(getItemViewType(position)) {
                case 0: {
                    SettingsHeaderHolder headerHolder;
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.settings_header, null);
                        headerHolder = new SettingsHeaderHolder(this);
                        headerHolder.titleView = (TextView) view.findViewById(R.id.settingsHeaderTitle);
                        view.setTag(headerHolder);
                    } else {
                        view = convertView;
                        headerHolder = (SettingsHeaderHolder)convertView.getTag();
                    }

                    // The first header gets half the top padding, e.g. a 24px dimension gives 12px
                    // at position 0 and 24px for every later header.
                    int pad = context.getResources().getDimensionPixelSize(R.dimen.settings_header_top_padding);
                    headerHolder.titleView.setText(((String)items.get(position)).toUpperCase());
                    headerHolder.titleView.setPadding(0, (position == 0)?pad/2:pad, 0, 0);
                    headerHolder.titleView.setTypeface(PelraDex.fontLight);
                }
                break;
                case 1: {
                    SettingsItemHolder itemHolder;
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.settings_item, null);
                        itemHolder = new SettingsItemHolder(this);
                        itemHolder.titleView = (TextView) view.findViewById(R.id.settingsItemTitle);
                        itemHolder.subtitleView = (TextView) view.findViewById(R.id.settingsItemSubTitle);
                        itemHolder.warningView = (TextView) view.findViewById(R.id.settingsItemWarning);
                        itemHolder.checkBox = (ThemeCheckBox) view.findViewById(R.id.settingsItemEnabled);
                        itemHolder.separatorView = view.findViewById(R.id.settingsItemSeparator);
                        view.setTag(itemHolder);
                    } else {
                        view = convertView;
                        itemHolder = (SettingsItemHolder)convertView.getTag();
                    }

                    // View type 1 is only returned for ListItem entries, so this cast holds.
                    ListItem item = (ListItem)getItem(position);
                    // The database location item shows SD card / phone storage in its title
                    if(item.getId() == R.id.SettingsDbLocation) {
                        // Read on every bind, so the title follows the storage preference whenever
                        // the row is redrawn.
                        boolean sdCardEnabled = AppPreferences.getInstance().getBoolean("PreferencesDbStorageOnSdCard", false);
                        String sdText = (sdCardEnabled) ? context.getString(R.string.sd_card) : context.getString(R.string.phone_storage);
                        itemHolder.titleView.setText(item.getTitle() + ": " + sdText);
                    } else {
                        itemHolder.titleView.setText(item.getTitle());
                    }
                    itemHolder.titleView.setTypeface(PelraDex.fontRegular);
                    // TextUtils.isEmpty treats null and empty alike, hiding the subtitle line for
                    // both.
                    if(TextUtils.isEmpty(item.getSubtitle())){
                        itemHolder.subtitleView.setVisibility(View.GONE);
                    } else {
                        itemHolder.subtitleView.setText(item.getSubtitle());
                        itemHolder.subtitleView.setVisibility(View.VISIBLE);
                        itemHolder.subtitleView.setTypeface(PelraDex.fontLight);
                    }
                    itemHolder.warningView.setVisibility((item.getType() == ItemType.WARNING)?View.VISIBLE:View.GONE);

                    // The checkbox is hidden for rows that are not CHECKBOX, but the steps below
                    // still bind its state and listener for every row.
                    itemHolder.checkBox.setVisibility((item.getType() == ItemType.CHECKBOX)?View.VISIBLE:View.GONE);
                    // A non-focusable checkbox lets the row itself keep receiving list item
                    // clicks.
                    itemHolder.checkBox.setFocusable(false);
                    itemHolder.checkBox.setFocusableInTouchMode(false);
                    // The checkbox takes the row id, which as a decimal string is also the key of
                    // its stored preference below.
                    itemHolder.checkBox.setId(item.getId());
                    // Statistics enabled by default
                    boolean defState = (item.getId() == R.id.SettingsStatistics);
                    // Restoring the stored value silently keeps recycled or rebound rows from
                    // firing the listener for a change the user did not make.
                    setCheckedSilently(
                            itemHolder.checkBox,
                            AppPreferences.getInstance().getBoolean(item.getId() + "", defState));
                    // Attached after the silent restore, so it sees only later toggles.
                    itemHolder.checkBox.setOnCheckChangeListener(checkedListener);
                    itemHolder.checkBox.setDrawables(frameDrawable, checkDrawable);
                    itemHolder.checkBox.setCheckColor(themeColors.getTertiaryColor());
                    itemHolder.checkBox.setFrameColor(themeColors.getTertiaryAlpha50Color());

                    if (position < items.size() - 1 && getItemViewType(position + 1) == 0){
                        itemHolder.separatorView.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.separatorView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                // No other view type exists; an empty View is returned as a fallback.
                default:
                    view = new View(context);
                    break;
            }
        } catch (Exception e) {
            view = new View(context);
        }

        return view;
    }

    /**
     * Detaches the checkbox's current listener, sets the state and reattaches the same listener,
     * so the change fires no callback; a null listener passes through unchanged.
     */
    private void setCheckedSilently(ThemeCheckBox cb, boolean checked) {
        CompoundButton.OnCheckedChangeListener l = cb.getOnCheckedChangeListener();
        cb.setOnCheckChangeListener(null);
        cb.setChecked(checked);
        cb.setOnCheckChangeListener(l);
    }
}

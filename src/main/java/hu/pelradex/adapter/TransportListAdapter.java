/*
 * Base list adapter for rows that each describe a transport route. Subclasses supply getRoute and
 * may override the start and end names, the item layout and the third text field, while the base
 * binds a coloured badge with the short name plus from/to texts. The full list is kept in allItems
 * and the shown subset in visibleItems, which TransportListFilter computes from short names and
 * writes back through package-private fields. notifyDataSetChanged goes through setItems, so a
 * data change re-runs the active filter. The route engine is not set here; owners pass it in with
 * setRouteEngine.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.view.TransportListItem;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Route;

import java.util.Collections;
import java.util.List;

public abstract class TransportListAdapter extends BaseAdapter implements Filterable {
    /**
     * setItems replaces null with an empty list, so once it has run the filter can iterate this
     * safely.
     */
    List allItems;
    /**
     * The rows shown: allItems itself when no filter applies, otherwise the filter's result list.
     */
    List visibleItems;
    DRouteEngine routeEngine;
    /**
     * Active filter text, null when there is none; the filter stores an empty text as null.
     */
    CharSequence filterText;

    private TransportListFilter filter;

    protected Context context;
    private LayoutInflater inflater;
    protected ThemeHelper formatter;

    private final String baseStopPrefix;
    private final String baseSuffix;
    private final String dotSuffix;
    private final String dashReplacement;

    private final String dotReplacement;
    private final String dashText;
    private final String fromLabel;
    private final String toLabel;

    /** 1 - 3 karaktere van */
    private final float largeIconFontSize;
    /** 4 - 5 karaktere van */
    private final float mediumIconFontSize;
    /** legalább 6 karaktere van */
    private final float smallIconFontSize;

    /** max 3 karakter hosszú jelzést a legnagyobb betűvel jelenítünk meg */
    private final int smallLengthLimit = 3;
    /** 4 - 5 karakteres jelzéseket közepes betűvel */
    private final int mediumLengthLimit = 5;

    /**
     * The raw short name that marks the funicular; getDisplayName swaps it for
     * funicularDisplayName, and the background lookup matches the raw name against the same
     * resource.
     */
    private final String funicularName;
    /** különleges jelzés a siklón - ez lesz a megjelenített név */
    private final String funicularDisplayName;
    public TransportListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        formatter = new ThemeHelper(context);

        Resources resources = context.getResources();
        funicularName = resources.getString(R.string.transport_funicular);
        funicularDisplayName = resources.getString(R.string.transport_funicular_display);

        baseStopPrefix = resources.getString(R.string.transport_base_prefix);
        baseSuffix = resources.getString(R.string.transport_base_suffix);
        dotSuffix = resources.getString(R.string.transport_dot_suffix);
        dashReplacement = resources.getString(R.string.transport_dash_replace);

        // Each dot in a label becomes baseSuffix followed by the dot prefix, so the part before a
        // dot ends the same way an undotted label does.
        dotReplacement = baseSuffix + resources.getString(R.string.transport_dot_prefix);
        dashText = resources.getString(R.string.transport_dash);
        fromLabel = resources.getString(R.string.transport_from);
        toLabel = resources.getString(R.string.transport_to);

        largeIconFontSize = resources.getDimension(R.dimen.transport_list_icon_font_large);
        mediumIconFontSize = resources.getDimension(R.dimen.transport_list_icon_font_medium);
        smallIconFontSize = resources.getDimension(R.dimen.transport_list_icon_font_small);
    }

    @Override
    public void notifyDataSetChanged() {
        // Going through setItems re-applies the current filter; calling super alone would keep the
        // visibleItems computed before the change.
        setItems(allItems);
    }

    protected void setItems(List items) {
        if (items == null) {
            items = Collections.emptyList();
        }

        allItems = items;

        // Until the filter runs again, every item is visible
        visibleItems = items;

        if (filterText == null || "".equals(filterText)) {
            super.notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
            CharSequence oldFilterText = filterText;
            // filterText is cleared first because publishResults applies results only when the
            // text differs from the stored one, so a fresh result for the same text would
            // otherwise be dropped; Filter.filter runs asynchronously, and the unfiltered list
            // shows until it publishes.
            filterText = null;
            getFilter().filter(oldFilterText);
        }
    }

    // Notifies the views without re-applying the filter
    void notifyVisibleItemsChanged() {
        // Used by the filter after it sets visibleItems; the overridden notifyDataSetChanged would
        // reset visibleItems to allItems and start filtering again.
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return visibleItems != null ? visibleItems.size() : 0;
    }

    @Override
    public synchronized Object getItem(int position) {
        return visibleItems.get(position);
    }

    protected int getItemLayoutId() {
        return R.layout.transport_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast as they come, so every layout returned by getItemLayoutId must
        // have a TransportListItem root.
        TransportListItem listItem = (TransportListItem) convertView;

        if (convertView == null) {
            listItem = (TransportListItem) inflater.inflate(getItemLayoutId(), parent, false);
        }

        Object item = getItem(position);

        bindItem(listItem, item, position);

        return listItem;
    }

    protected void bindItem(TransportListItem view, Object item, int position) {
        bindNameView(view.getName(), item);
        bindStops(view.getFrom(), view.getTo(), item);
        // By default the third field is emptied; subclasses override clearView to fill it.
        clearView(view.getNext(), item);
    }

    protected abstract Route getRoute(Object item);

    private void bindNameView(final TextView view, Object item) {
        Route route = getRoute(item);

        final String transportType = route.getType();

        final String _name = getShortNameOrEmpty(route);
        final String _displayName = getDisplayName(route);

        String result = formatLabel(_displayName);

        view.setText(Html.fromHtml(result));
        view.setTypeface(PelraDex.fontMedium);

        // The size is chosen from the display name, not the built HTML, so markup does not count
        // toward the length.
        setTextSizeForLength(view, _displayName);

        view.setTextColor(getForegroundColor(transportType, _name));

        // mutate gives this row its own drawable state, so the colour does not tint other views
        // sharing the background; the cast needs the name view's background to be a
        // GradientDrawable.
        GradientDrawable bgDrawable = (GradientDrawable) view.getBackground().mutate();
        bgDrawable.setColor(context.getResources().getColor(getBackgroundColorId(route)));
    }

    public int getBackgroundColorId(Route route) {
        String _name = getShortNameOrEmpty(route);
        // A short name ending in E or containing "E." counts as express, e.g. "100E"; only the bus
        // colour uses this flag.
        return getBackgroundColorId(route.getType(), _name, _name.endsWith("E") || _name.contains("E."));
    }

    private String getShortNameOrEmpty(Route route) {
        String shortName = route.getShortName();
        return shortName == null ? "" : shortName;
    }

    private String getDisplayName(Route route) {
        String _name = getShortNameOrEmpty(route);
        if (funicularName.equals(_name)) {
            return funicularDisplayName;
        }
        return _name;
    }

    private String formatLabel(String _displayName) {
        // Example with display name "12.3": the prefixed text contains a dot, so each dot becomes
        // dotReplacement and dotSuffix is appended; without a dot, baseSuffix is appended instead.
        String result = baseStopPrefix + _displayName;

        if (result.contains(".")) {
            result = result.replace(".", dotReplacement) + dotSuffix;
        } else {
            result = result + baseSuffix;
        }

        // the "." character is not counted
        int count = _displayName.length();
        // Only one dot is subtracted, even if the name has several.
        if (count > 0 && _displayName.indexOf('.') != -1)
            count--;

        // With "12.3" the counted length is 3, so nothing is replaced; longer names have dashText
        // replaced across the whole label, including the resource fragments around the name.
        if (count > smallLengthLimit) {
            result = result.replace(dashText, dashReplacement);
        }
        return result;
    }

    private void setTextSizeForLength(TextView view, String _displayName) {
        // the "." character is not counted
        int count = _displayName.length();
        if (count > 0 && _displayName.indexOf('.') != -1)
            count--;

        // Examples: "M1" counts 2 and "12.3" counts 3, both large; "1234" is medium; "123456" is
        // small; an empty name counts 0 and gets the large size.
        if (count <= smallLengthLimit)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeIconFontSize);
        else if (count <= mediumLengthLimit)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumIconFontSize);
        else
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallIconFontSize);
    }

    /**
     * Returns a colour resource id, not a colour. Metro and suburban names are matched by prefix.
     * Unknown types, metro names not starting with M1 to M4 and unmatched "other" names keep
     * transport_bg, while unmatched suburban names get the suburban default.
     */
    private int getBackgroundColorId(String transportType, String _shortName, boolean express) {
        int colorId = R.color.transport_bg;

        if ("bus".equals(transportType)) {
            colorId = express ? R.color.transport_bg_bus_express : R.color.transport_bg_bus;
        } else if ("night".equals(transportType)) {
            colorId = R.color.transport_bg_night;
        } else if ("metro".equals(transportType)) {
            if (_shortName.startsWith("M1"))
                colorId = R.color.transport_bg_metro_m1;
            else if (_shortName.startsWith("M2"))
                colorId = R.color.transport_bg_metro_m2;
            else if (_shortName.startsWith("M3"))
                colorId = R.color.transport_bg_metro_m3;
            else if (_shortName.startsWith("M4"))
                colorId = R.color.transport_bg_metro_m4;
        } else if ("suburban".equals(transportType)) {
            if (_shortName.startsWith("H5")) {
                colorId = R.color.transport_bg_suburban_h5;
            } else if (_shortName.startsWith("H6")) {
                colorId = R.color.transport_bg_suburban_h6;
            } else if (_shortName.startsWith("H7")) {
                colorId = R.color.transport_bg_suburban_h7;
            } else if (_shortName.startsWith("H8")) {
                colorId = R.color.transport_bg_suburban_h8;
            } else if (_shortName.startsWith("H9")) {
                colorId = R.color.transport_bg_suburban_h9;
            } else {
                colorId = R.color.transport_bg_suburban;
            }
        } else if ("tram".equals(transportType)) {
            colorId = R.color.transport_bg_tram;
        } else if ("troley".equals(transportType)) {
            colorId = R.color.transport_bg_troley;
        } else if ("other".equals(transportType)) {
            if (_shortName.startsWith("D11")) {
                colorId = R.color.transport_bg_other_d11;
            } else if (_shortName.startsWith("D12")) {
                colorId = R.color.transport_bg_other_d12;
            } else if (_shortName.startsWith("D13")) {
                colorId = R.color.transport_bg_other_d13;
            } else if (context.getResources().getString(R.string.transport_funicular).equals(_shortName)) {
                colorId = R.color.transport_bg_other_funicular;
            }
        }

        return colorId;
    }

    /**
     * Unlike getBackgroundColorId this returns a resolved colour value; only the exact metro name
     * M1 and every tram get their own colours.
     */
    public int getForegroundColor(String transportType, String _shortName) {
        int foregroundColor = R.color.transport_fg;

        if ("metro".equals(transportType) && "M1".equals(_shortName)) {
            foregroundColor = R.color.transport_fg_metro_m1;
        } else if ("tram".equals(transportType)) {
            foregroundColor = R.color.transport_fg_tram;
        }

        return context.getResources().getColor(foregroundColor);
    }

    private void bindStops(TextView fromView, TextView toView, Object item) {
        // Each text is built by the theme helper from a stop name and its from or to label.
        fromView.setText(formatter.buildSpannable(getStartName(item), fromLabel));
        toView.setText(formatter.buildSpannable(getEndName(item), toLabel));
    }

    protected String getStartName(Object item) {
        return getRoute(item).getStart().getName();
    }

    protected String getEndName(Object item) {
        return getRoute(item).getEnd().getName();
    }

    protected void clearView(TextView view, Object item) {
        if (view != null)
            view.setText("");
    }

    public DRouteEngine getRouteEngine() {
        return routeEngine;
    }

    /**
     * The constructor leaves the engine null; subclasses that fetch or save need this called
     * first.
     */
    public void setRouteEngine(DRouteEngine routeEngine) {
        this.routeEngine = routeEngine;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TransportListFilter(this);
        }
        return filter;
    }
}

/*
 * Shows one stop's timetable for a route, direction and day as a list of rows, one row per hour
 * that has departures, each listing minute cells. reloadTrips fetches the trips from the
 * DRouteEngine, works out whether the day is before, equal to or after today, and marks the next
 * departure as selected. It then slices the trips into per-hour groups. getView binds an hour
 * header and minute TextViews, colored as past, current or future relative to the selection. Each
 * minute cell's background comes from a prebuilt table indexed by flag bits. The same route,
 * direction and stop also form a Favorite that can be checked, saved or removed through the
 * engine. setEngine and setRoute must be called before reloadTrips.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.services.PushManager;
import hu.pelradex.services.WatchlistManager;
import hu.pelradex.util.ThemeHelper;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Legend;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Stop;
import hu.lanneria.drouteengine.Trip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TripListAdapter extends BaseAdapter {

    /**
     * Applied to the legend layer of past-trip backgrounds that have no next layer.
     */
    private ColorFilter legendHighlightFilter;
    private ThemeHelper theme;

    /**
     * Sixteen slots, one per combination of the four flag bits that applyBackground computes.
     */
    private LayerDrawable[] minuteBackgrounds;

    /**
     * Index in hourGroups of the group holding the selected trip. findSelectedTrip sets it to
     * Integer.MAX_VALUE when no trip remains today, and buildHourGroups then replaces that with
     * the last group's index.
     */
    private int selectedIndex;
    private Trip selectedTrip;
    /**
     * -1, 0 or 1 from computeDayOffset. Any value other than 0 makes every trip count as past or
     * future in compareToSelection.
     */
    private int dayOffset;

    private Context context;
    private LayoutInflater inflater;

    private DRouteEngine engine;
    private Route route;
    private Direction direction;
    private Stop stop;
    private Calendar calendar;
    /**
     * Trips as filled by the engine, kept in Trip order for the binary searches. hourGroups holds
     * subList views into this list, so the groups must be rebuilt after any change to it.
     */
    private List trips;
    private List hourGroups;

    private View.OnClickListener minuteClickListener;
    private View.OnClickListener tripClickListener;

    private ColorFilter nextFilter, legendFilter, lowfloorFilter;

    /**
     * Describes the shown route, direction and stop, so isFavorite, saveFavorite and
     * deleteFavorite act on what is on screen.
     */
    private Favorite favorite;

    private int normalColor;
    private int pastColor;
    private final String startLabel;
    private final String endLabel;
    private final String extraLabel;
    private final String skipLabel;

    public TripListAdapter(Context context) {
        this.minuteBackgrounds = new LayerDrawable[16];
        this.favorite = new Favorite();
        this.trips = new ArrayList();
        this.hourGroups = new ArrayList(24);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.theme = new ThemeHelper(context);
        this.startLabel = context.getString(R.string.trip_legend_start);
        this.endLabel = context.getString(R.string.trip_legend_end);
        this.extraLabel = context.getString(R.string.trip_legend_extra);
        this.skipLabel = context.getString(R.string.trip_legend_skip);
        loadBackgrounds();
    }

    // Index bits: 0x01 low floor, 0x02 next trip, 0x04 has legend, 0x08 past trip.
    private void loadBackgrounds() {
        // Must run first, because applyLayerFilters reads the filters it creates.
        initColorFilters();
        Resources resources = context.getResources();
        // Slot 0 is never filled, so a trip with none of the four flags gets a null background.
        // Bit 0x08 adds nothing to the resource name, so slots 9 to 15 load the same drawables as
        // slots 1 to 7 and differ only in the past filters applied.
        for (int j = 1; j < minuteBackgrounds.length; j++) {
            StringBuilder backgroundName = new StringBuilder("trip_list_minute_bg");
            if ((j & 0x01) != 0) {
                backgroundName.append("_lowfloor");
            }
            if ((j & 0x02) != 0) {
                backgroundName.append("_next");
            }
            if ((j & 0x04) != 0) {
                backgroundName.append("_legend");
            }
            int resId = resources.getIdentifier(backgroundName.toString(), "drawable",
                    context.getPackageName());
            // A flag combination with no matching drawable leaves its slot null.
            if (resId != 0) {
                LayerDrawable background;
                background = (LayerDrawable) resources.getDrawable(resId);
                applyLayerFilters(background, (j & 0x08) == 0x08);
                minuteBackgrounds[j] = background;
            }
        }
    }

    private ColorFilter legendNextFilter, lowfloorLegendFilter;

    private int currentColor;

    private void initColorFilters() {
        // currentColor is also the text color of the selected minute, so its legend tint matches
        // the text.
        this.currentColor = theme.getSenaryColor();
        this.normalColor = theme.getTertiaryColor();
        this.pastColor = theme.getTertiaryAlpha50Color();
        this.legendNextFilter = new PorterDuffColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
        this.legendFilter = new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        this.lowfloorFilter = new PorterDuffColorFilter(theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
        this.lowfloorLegendFilter = new PorterDuffColorFilter(theme.getAccentAlpha25Color(), PorterDuff.Mode.MULTIPLY);
        this.nextFilter = new PorterDuffColorFilter(theme.getQuinaryColor(), PorterDuff.Mode.MULTIPLY);
        this.legendHighlightFilter = new PorterDuffColorFilter(theme.getAccentAlpha50Color(), PorterDuff.Mode.MULTIPLY);
    }

    private void applyLayerFilters(LayerDrawable background, boolean past) {
        // A background counts as "next" if it contains the next layer; this takes priority over
        // past when tinting the legend layer.
        boolean next = (background.findDrawableByLayerId(R.id.trip_list_minute_bg_layer_next) != null);
        for (int j = 0; j < background.getNumberOfLayers(); j++) {
            Drawable layer = background.getDrawable(j);
            switch (background.getId(j)) {
                case R.id.trip_list_minute_bg_layer_legend:
                    if (next) {
                        layer.setColorFilter(legendNextFilter);
                    } else if (past) {
                        layer.setColorFilter(legendHighlightFilter);
                    } else {
                        layer.setColorFilter(legendFilter);
                    }
                    break;
                case R.id.trip_list_minute_bg_layer_lowfloor:
                    // Past low-floor layers use the 25% alpha accent instead of 50%, which dims
                    // them.
                    if (past) {
                        layer.setColorFilter(lowfloorLegendFilter);
                    } else {
                        layer.setColorFilter(lowfloorFilter);
                    }
                    break;
                case R.id.trip_list_minute_bg_layer_next:
                    layer.setColorFilter(nextFilter);
                    break;
                default:
                    // Clearing the filter on any other layer keeps it untinted.
                    layer.setColorFilter(null);
                    break;
            }
        }
    }

    public void reloadTrips() {
        // Callers must set a route first; engine is also dereferenced below without a check.
        if (route == null) {
            throw new NullPointerException("No Route instance given!");
        }
        if (direction == null) {
            // Missing values get defaults: forward direction, the first stop for that direction,
            // and the current time.
            direction = Direction.FORWARD;
        }
        if (stop == null) {
            if (direction == Direction.FORWARD) {
                stop = route.getStart();
            } else {
                stop = route.getReversedStart();
            }
        }
        if (calendar == null) {
            calendar = theme.newCalendar();
        }
        // The order matters: findSelectedTrip reads dayOffset, and buildHourGroups reads
        // selectedTrip and selectedIndex.
        computeDayOffset();
        // Id 0 marks the favorite as not yet stored. The other fields are refreshed on every
        // reload.
        favorite.setFavoriteId(0L);
        favorite.setRoute(route);
        favorite.setDirection(direction);
        favorite.setStop(stop);
        trips.clear();
        engine.fetchTrips(route, direction, stop, calendar, trips);
        findSelectedTrip();
        buildHourGroups();
    }

    public boolean isFavorite() {
        return engine.isFavorite(favorite);
    }

    public void saveFavorite() {
        favorite.setPosition(engine.getFavoriteCount());
        engine.addFavorite(favorite);
        (new PushManager(context)).syncFavorites(engine);
        WatchlistManager schedule = new WatchlistManager(context, null);
        schedule.deleteWatchlist();
    }

    public void deleteFavorite() {
        engine.removeFavorite(favorite);
        (new PushManager(context)).syncFavorites(engine);
        WatchlistManager schedule = new WatchlistManager(context, null);
        schedule.deleteWatchlist();
    }

    /**
     * Compares whole local days (the calendar's against today in the app's time zone) and yields
     * -1, 0 or 1. A calendar set two days ahead still gives 1.
     */
    private void computeDayOffset() {
        // For example, local millis of calendar and today divided into days 19001 and 19000
        // compare to 1, and days 18999 and 19000 compare to -1.
        dayOffset = Long.valueOf(theme.getLocalMillis(calendar) / DateUtils.DAY_IN_MILLIS).compareTo(
                Long.valueOf(theme.getLocalMillis(theme.newCalendar()) / DateUtils.DAY_IN_MILLIS));
    }

    /**
     * Splits trips into consecutive per-hour sublists by searching for the start of each next
     * hour. For example, with trips in hours 5, 5, 6 and 8, the keys 21600, 25200, 28800 and 32400
     * give insertion points 2, 3, 3 and 4. The groups are then [0,2), [2,3) and [3,4), and hour 7
     * is left out because it is empty.
     */
    private void buildHourGroups() {
        int startIndex, j, endIndex;
        hourGroups.clear();
        if (trips.isEmpty()) {
            // Listeners are still notified when nothing was fetched, so the list empties.
            notifyDataSetChanged();
        } else {
            startIndex = ((Trip)trips.get(0)).getHour();
            endIndex = ((Trip)trips.get(trips.size() - 1)).getHour() + 1;
            j = 0;
            TripKey hourKey = new TripKey();
            for (int hourIndex = startIndex; hourIndex < endIndex; ++hourIndex) {
                // The key is the first second of the following hour, so the search result marks
                // the end of the current hour's trips.
                hourKey.setSeconds((hourIndex + 1) * 3600);
                List subList;
                startIndex = Collections.binarySearch(trips, hourKey);
                // A negative result encodes the insertion point as -(point) - 1, and this converts
                // it back.
                startIndex = startIndex < 0 ? -startIndex - 1 : startIndex;
                if (j != startIndex) {
                    // Records which group holds the selected trip, matched by the trip's hour.
                    if (selectedTrip != null && hourIndex == selectedTrip.getHour()) {
                        selectedIndex = hourGroups.size();
                        subList = trips.subList(j, startIndex);
                    } else {
                        subList = trips.subList(j, startIndex);
                    }
                    hourGroups.add(subList);
                } else {
                    startIndex = j;
                }
                j = startIndex;
            }
            if (java.lang.Integer.MAX_VALUE == selectedIndex) {
                // No trip remains today, so the list is positioned on the last hour group, or on 0
                // if there are no groups.
                selectedIndex = !hourGroups.isEmpty() ? hourGroups.size() - 1 : 0;
            }
            notifyDataSetChanged();
        }
    }

    private void findSelectedTrip() {
        int i;
        // On any day other than today nothing is selected and the list starts at the top.
        if (dayOffset != 0) {
            selectedTrip = null;
            selectedIndex = 0;
        } else {
            long miliseconds;
            // Seconds since local midnight, in the range 0 to 86399.
            miliseconds = ((theme.getLocalMillis(calendar) / 1000L) % 86400L);
            TripKey hourKey = new TripKey();
            // For example, 08:30 local gives 30600, so the key is 117000 seconds. The first trip
            // at or after it becomes the selection.
            hourKey.setSeconds((int)(86400 + miliseconds));
            i = Collections.binarySearch(trips, hourKey);
            if (i < 0) {
                i = -i - 1;
            }
            if (i < trips.size()) {
                selectedTrip = (Trip)trips.get(i);
                selectedIndex = 0;
            } else {
                selectedTrip = null;
                selectedIndex = java.lang.Integer.MAX_VALUE;
            }
        }
    }

    @Override
    public int getCount() {
        return hourGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return getHourTrips(position);
    }

    public List getHourTrips(int index) {
        return (List)hourGroups.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        View groupView;
        if (view == null) {
            groupView = inflater.inflate(R.layout.trip_list_item, parent,
                    false);
        } else {
            groupView = view;
        }
        ViewGroup tripGroupView = (ViewGroup) groupView;
        tripGroupView.setOnClickListener(tripClickListener);
        List hourTrips = getHourTrips(index);
        // Groups are never empty, because buildHourGroups skips hours with no trips.
        assert !hourTrips.isEmpty() : "no trips in hour list";
        bindHourHeader(hourTrips, tripGroupView);
        bindMinuteViews(hourTrips, tripGroupView);
        return groupView;
    }

    private void bindHourHeader(List hourTrips, ViewGroup tripGroupView) {
        TextView hourText = (TextView) tripGroupView.getChildAt(0);
        assert hourText.getId() == R.id.trip_list_hour : "invalid trip_list_item layout";
        hourText.setText(context.getString(R.string.trip_hour,
                ((Trip) hourTrips.get(0)).getHour() % 24));
        // The header is dimmed only when the hour's last trip is before the selection, that is,
        // when the whole hour has passed.
        if (compareToSelection((Trip)hourTrips.get(hourTrips.size() - 1)) < 0) {
            hourText.setTextColor(pastColor);
        } else {
            hourText.setTextColor(normalColor);
        }
        hourText.setTypeface(PelraDex.fontMedium);
    }

    /**
     * Reuses existing minute views starting at child 1 and inflates more only when the row has too
     * few. Views left over from a longer hour are hidden with GONE rather than removed.
     */
    private void bindMinuteViews(List hourTrips, ViewGroup tripGroupView) {
        TextView minuteText;
        int index = 1;
        for (Trip trip : (List<Trip>) hourTrips) {
            if (index < tripGroupView.getChildCount()) {
                minuteText = (TextView) tripGroupView.getChildAt(index);
                minuteText.setVisibility(View.VISIBLE);
            } else {
                minuteText = (TextView) inflater.inflate(R.layout.trip_list_minute, tripGroupView,
                        false);
                tripGroupView.addView(minuteText);
            }
            index++;
            bindMinuteView(trip, minuteText);
        }
        for (; index < tripGroupView.getChildCount(); index++) {
            tripGroupView.getChildAt(index).setVisibility(View.GONE);
        }
    }

    private void bindMinuteView(Trip trip, TextView minuteText) {
        // The trip and its legend are stored as tags so the minute click listener can read them
        // from the clicked view.
        minuteText.setTag(R.id.trip_list_trip_tag, trip);
        minuteText.setText(context.getString(R.string.trip_minute,
                trip.getMinute()));
        applyMinuteColor(trip, minuteText);
        applyBackground(trip, minuteText);
        setLegendTag(trip, minuteText);
        minuteText.setOnClickListener(minuteClickListener);
    }

    /**
     * Returns dayOffset for other days, -1 for every trip when today has no selection, and
     * otherwise the trip's order relative to the selected trip.
     */
    private int compareToSelection(Trip trip) {
        return (dayOffset != 0) ? dayOffset : (selectedTrip != null) ? trip
                .compareTo(selectedTrip) : -1;
    }

    private void applyMinuteColor(Trip trip, TextView minuteText) {
        int delta = compareToSelection(trip);
        if (delta < 0) {
            minuteText.setTextColor(pastColor);
        } else if (delta == 0) {
            minuteText.setTextColor(currentColor);
        } else {
            minuteText.setTextColor(normalColor);
        }
        minuteText.setTypeface(PelraDex.fontLight);
    }

    /**
     * Builds the minuteBackgrounds index from the trip's flags. For example, a
     * wheelchair-accessible past trip with a legend gives 0x01 | 0x04 | 0x08 = 13, which is the
     * "_lowfloor_legend" drawable with past tints.
     */
    private void applyBackground(Trip trip, TextView minuteText) {
        int delta = compareToSelection(trip);
        int backgroundIndex = 0;
        if (trip.isWheelchairAccessible()) {
            backgroundIndex |= 0x01;
        }
        if (!trip.getLegend().isEmpty()) {
            backgroundIndex |= 0x04;
        }
        if (trip.equals(selectedTrip)) {
            backgroundIndex |= 0x02;
        }
        if (delta < 0) {
            backgroundIndex |= 0x08;
        }
        minuteText.setBackgroundDrawable(minuteBackgrounds[backgroundIndex]);
    }

    private void setLegendTag(Trip trip, TextView tripMinute) {
        tripMinute.setTag(R.id.trip_legend_tag, buildLegend(trip));
    }

    /**
     * Returns null when the trip has no legend. Otherwise it builds a header with the trip time,
     * then the start, skipped, extra and end sections in that order, each a styled label followed
     * by styled names, and ends with a footer.
     */
    private Spannable buildLegend(Trip trip) {
        Legend legend = trip.getLegend();
        SpannableStringBuilder legendBuilder;
        if (legend.isEmpty()) {
            legendBuilder = null;
        } else {
            legendBuilder = new SpannableStringBuilder();
            
            String lbl = context.getString(R.string.trip_legend_header,
                    trip.getHour() % 24,
                    trip.getMinute());
            appendStopSpan(legendBuilder, lbl);


            if (legend.getStart() != null) {
                appendStopSpan(legendBuilder, startLabel);
                appendNameSpan(legendBuilder, legend.getStart().getName());
            }
            if (!legend.getSkip().isEmpty()) {
                appendStopSpan(legendBuilder, skipLabel);
                appendNameSpan(legendBuilder, joinStopNames(legend.getSkip()));
            }
            if (!legend.getExtra().isEmpty()) {
                appendStopSpan(legendBuilder, extraLabel);
                appendNameSpan(legendBuilder, joinStopNames(legend.getExtra()));
            }
            if (legend.getEnd() != null) {
                appendStopSpan(legendBuilder, endLabel);
                appendNameSpan(legendBuilder, legend.getEnd().getName());
            }
            String legendFooter = context.getString(R.string.trip_legend_footer);
            legendBuilder.append(legendFooter);
        }
        return legendBuilder;
    }

    private void appendStopSpan(SpannableStringBuilder builder, String stopName) {
        int labelIndex = builder.length();
        builder.append(stopName);
        // The span covers only the text just appended, from the builder's old length to its new
        // length.
        builder.setSpan(theme.getDateSpan(), labelIndex, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void appendNameSpan(SpannableStringBuilder builder, String stopName) {
        int labelIndex = builder.length();
        builder.append(stopName);
        builder.setSpan(theme.getWeekdaySpan(), labelIndex, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * The delimiter goes only between names; an empty list yields an empty string.
     */
    private String joinStopNames(List stops) {
        String delimiterText = context.getString(R.string.trip_legend_stop_delimiter);
        StringBuilder stopNames = new StringBuilder();
        for (Stop stop : (List<Stop>) stops) {
            if (stopNames.length() > 0) {
                stopNames.append(delimiterText);
            }
            stopNames.append(stop.getName());
        }
        return stopNames.toString();
    }

    public CharSequence getSelectedTitle() {
        // Null when nothing is selected, or when the selected trip has no legend.
        return selectedTrip != null ? buildLegend(selectedTrip) : null;
    }

    public void setTripClickListener(View.OnClickListener tripClickListener) {
        this.tripClickListener = tripClickListener;
    }

    public void setMinuteClickListener(View.OnClickListener minuteClickListener) {
        this.minuteClickListener = minuteClickListener;
    }

    public DRouteEngine getEngine() {
        return engine;
    }

    public void setEngine(DRouteEngine engine) {
        this.engine = engine;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Stop getStop() {
        return this.stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * These getters return the same filter instances that tint the minute backgrounds.
     */
    public ColorFilter getLowfloorFilter() {
        return lowfloorFilter;
    }

    public ColorFilter getLegendFilter() {
        return legendFilter;
    }

    public ColorFilter getNextFilter() {
        return nextFilter;
    }
}

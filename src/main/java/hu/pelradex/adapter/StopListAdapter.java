package hu.pelradex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.pelradex.PelraDex;
import hu.pelradex.activity.R;
import hu.pelradex.util.ThemeHelper;
import hu.pelradex.view.SegmentPosition;
import hu.pelradex.view.StopPosView;
import hu.pelradex.view.TripTimeState;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Stop;

/**
 * Shows the stops of one route direction. Rows before currentIndex are drawn as past and the rest
 * as upcoming.
 */
public class StopListAdapter extends BaseAdapter {
    private StopListState state = new StopListState();

    private Context context;
    private LayoutInflater inflater;
    private ThemeHelper themeColors;

    private int pastColor;
    private int upcomingColor;

    private DRouteEngine routeEngine;

    @Override
    public Object getItem(int position) {
        return getStop(position);
    }

    public StopListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        themeColors = new ThemeHelper(context);
        loadColors();
    }

    private void loadColors() {
        // Color of the current and upcoming stops
        upcomingColor = themeColors.getTertiaryColor();
        // Color of the past stops
        pastColor = themeColors.getTertiaryAlpha50C0Color();
    }

    /**
     * Builds a new state from the current route, direction and stop, and fetches its stops and
     * times. The shown state is not changed; the result takes effect through setState.
     * setRouteEngine must have been called first. A missing route throws, and a missing direction
     * falls back to FORWARD.
     */
    public StopListState snapshotState() {
        // Copy of the current state
        StopListState newState = new StopListState();

        newState.route = this.state.route;
        newState.direction = this.state.direction;
        newState.stop = this.state.stop;

        if(newState.route == null) {
            throw new NullPointerException("No Route instance given!");
        }
        if(newState.direction == null) {
            // If no direction is given, use the forward direction
            newState.direction = Direction.FORWARD;
        }

        // Get stops
        routeEngine.fetchStops(newState.route, newState.direction, newState.stops, newState.times);

        // Index of the selected stop, -1 if it is not on the list
        newState.currentIndex = newState.stops.indexOf(newState.stop);

        return newState;
    }

    /**
     * Set the state of the adapter for displaying the stops
     * @param newState the new state to switch to
     */
    public void setState(StopListState newState) {
        if(newState == null) {
            throw new NullPointerException("Null state for adapter!");
        }

        this.state = newState;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // stops and times are parallel lists, so both must have the same length.
        return this.state.stops.size();
    }

    public Stop getStop(int position) {
        return this.state.stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.state.stops.get(position).getSid();
    }

    /**
     * Creates a view for a stop.
     * @param position the index of the stop
     * @param convertView view to use as convert view
     * @param parent the parent view which is using us
     * @return the created row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = this.inflater.inflate(R.layout.stop_list_item, parent, false);
        }

        bindAverage(position, (TextView) row.findViewById(R.id.stop_list_avg));
        bindPosition(position, (StopPosView) row.findViewById(R.id.stop_list_pos));
        bindName(position, (TextView) row.findViewById(R.id.stop_list_name));

        return row;
    }

    /**
     * Updates the average label.
     * @param position Index of stop
     * @param avg The label to update
     */
    private void bindAverage(int position, TextView avg) {
        // With a current stop, each value is relative to it. For example, 750 at this row and 120
        // at the current stop gives 630, and 630 / 60 shows "10". Division truncates toward zero,
        // and earlier stops can show negative values.
        Integer btime = state.times.get(position);
        if (state.currentIndex != -1){
            btime = (btime - state.times.get(state.currentIndex));
        }
        avg.setText(btime / 60 + "");
        avg.setTypeface(PelraDex.fontLight);

        // With currentIndex -1 no row counts as past, so every row uses the upcoming color.
        if(position < state.currentIndex){
            avg.setTextColor(pastColor);
        } else {
            avg.setTextColor(upcomingColor);
        }
    }

    /**
     * Updates the widget which shows the position of the stop
     * on the tree.
     * @param position Index of stop
     * @param pos The position view
     */
    private void bindPosition(int position, StopPosView pos) {
        // State of the view
        // Where the current stop is on the route
        if (position < state.currentIndex){
            // This stop was in the past
            pos.setState(TripTimeState.PAST);
        } else if (position == state.currentIndex){
            // This stop is the one currently used by the Route
            pos.setState(TripTimeState.PRESENT);
        } else {
            // Holds because the branches above cover smaller and equal positions. With
            // currentIndex -1, every row is FUTURE.
            assert position > state.currentIndex;
            // This stop is a future one
            pos.setState(TripTimeState.FUTURE);
        }

        // The position of the stop in relation to all of them
        if (position == 0){
            // On a one-stop list the first check wins, so the only row is BEGIN, never END.
            pos.setPos(SegmentPosition.BEGIN);
        } else if (position == getCount() - 1){
            pos.setPos(SegmentPosition.END);
        } else {
            pos.setPos(SegmentPosition.MIDDLE);
        }

        // Redraw the view
        pos.refreshDrawableState();
    }

    /**
     * Updates the label which shows the stop name.
     * @param position Index of stop
     * @param name The label which shows the stop name
     */
    private void bindName(int position, TextView name) {
        name.setText(getStop(position).getName());
        if(position < state.currentIndex){
            // Past stop
            name.setTextColor(pastColor);
            name.setTypeface(PelraDex.fontLight);
        } else {
            // Future stop
            name.setTextColor(upcomingColor);
            name.setTypeface(PelraDex.fontMedium);
        }
    }

    public void setRouteEngine(DRouteEngine engine) {
        this.routeEngine = engine;
    }

    public Route getRoute() {
        return state.route;
    }

    /**
     * The setters edit the shown state in place without refetching stops. The list changes only
     * after snapshotState and setState.
     */
    public void setRoute(Route r) {
        state.route = r;
    }

    public Direction getDirection() {
        return state.direction;
    }

    public void setDirection(Direction d) {
        state.direction = d;
    }

    public void setStop(Stop s) {
        state.stop = s;
    }

    public int getCurrentIndex() {
        return state.currentIndex;
    }
}

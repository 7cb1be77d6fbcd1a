/*
 * Shows the stops of the route and direction given in the fragment arguments. onEngineAttached
 * gives the adapter the route, direction and stop and takes a snapshot of its state. onEngineReady
 * restores that snapshot, scrolls to the current stop and tracks the screen. Scrolling needs both
 * a current index and a measured offset. LayoutReadyListener and onEngineReady each call
 * restoreScrollPosition, and whichever runs with both available does the scroll.
 */
package hu.pelradex.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hu.pelradex.activity.R;
import hu.pelradex.adapter.StopListAdapter;
import hu.pelradex.adapter.StopListState;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Stop;

/**
 * Fragment for stop list
 */
public class StopListFragment extends BaseFragment {
    ListView listView;
    StopListAdapter adapter;
    /**
     * Volatile so the snapshot written in onEngineAttached is visible to onEngineReady, even if
     * they run on different threads.
     */
    private volatile StopListState selectionState;
    /** Distance from the top at which the current stop is placed; -1 until the list is laid out */
    int scrollOffset = -1;

    /**
     * Does nothing while the current stop is unknown (-1) or the list has not been laid out (-1).
     */
    final void restoreScrollPosition() {
        final int currentIndex = adapter.getCurrentIndex();
        if (currentIndex != -1 && scrollOffset != -1)
            listView.setSelectionFromTop(currentIndex, scrollOffset);
    }

    /**
     * Fragment constructor
     *
     * @param args fragment arguments
     */
    public static StopListFragment newInstance(Bundle args) {
        StopListFragment f = new StopListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflateLayout(inflater, R.layout.stop_list_fragment, container, false);
        listView = (ListView) rootView;
        listView.setOnItemClickListener(new StopPickedListener(this));
        adapter = new StopListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        return rootView;
    }

    @Override
    public void refresh() {
        // This list loads all engine data before showing stops.
        load(DRouteEngine.DB_PART_ALL, false);
    }

    @Override
    public void onEngineAttached(DRouteEngine routeEngine) {
        adapter.setRouteEngine(routeEngine);
        // The arguments must be present; the route, direction and stop are read from them by key.
        final Bundle args = getArguments();
        adapter.setRoute((Route) args.get("hu.pelradex.ROUTE"));
        adapter.setDirection((Direction) args.get("hu.pelradex.DIRECTION"));
        adapter.setStop((Stop) args.get("hu.pelradex.STOP"));
        selectionState = adapter.snapshotState();
    }

    @Override
    public void onEngineReady(DRouteEngine routeEngine) {
        adapter.setState(selectionState);
        restoreScrollPosition();
        trackScreen();
    }

    @Override
    protected String getTrackingPath() {
        // Null while no route is set; otherwise the path includes the route type.
        return adapter.getRoute() != null ? "/" + adapter.getRoute().getType() + "/schedules/stops" : null;
    }
}

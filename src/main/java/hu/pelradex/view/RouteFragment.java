/*
 * Lists routes of one type, taken from the "hu.pelradex.ROUTE.type" argument, through a
 * RouteSearchAdapter. Routes are fetched when the engine attaches, and the list and empty view are
 * refreshed when the engine is ready. Tapping a route opens TripListActivity with the route as an
 * extra. Search openings and routes shown from a search are reported to the tracker.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hu.pelradex.activity.TripListActivity;
import hu.pelradex.adapter.RouteSearchAdapter;
import hu.lanneria.drouteengine.DRouteEngine;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Route;

import java.io.Serializable;

public class RouteFragment extends TransportListFragment {
	public static RouteFragment newInstance(Bundle args) {
		RouteFragment fragment = new RouteFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void createAdapter() {
		adapter = new RouteSearchAdapter(getActivity());
	}

	/**
	 * Returns null when the fragment has no arguments, and in that case onSearchExpanded records
	 * no event.
	 */
	private String getRouteType() {
		Bundle args = getArguments();
		if (args != null) {
			return args.getString("hu.pelradex.ROUTE.type");
		}
		return null;
	}

	@Override
	public void onSearchExpanded() {
		super.onSearchExpanded();
		String routeType = getRouteType();
		if (routeType != null) {
			tracker.trackEvent(routeType, "search", null, 0L);
		}
	}

	@Override
	public void refresh() {
		load(DRouteEngine.DB_PART_ALL, false);
	}

	@Override
	public void onEngineAttached(DRouteEngine engine) {
		// The superclass is set up first, so the adapter can then load routes of this fragment's
		// type.
		super.onEngineAttached(engine);
		((RouteSearchAdapter) adapter).fetchRoutes(getRouteType());
	}

	@Override
	public void onEngineReady(DRouteEngine engine) {
		((RouteSearchAdapter) adapter).notifyDataSetChanged();
		updateEmptyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// A tap is tracked only while a search query is set: the query is the category, the
		// route's short name is the label and the forward direction id is the value.
		if (((RouteSearchAdapter) adapter).getQuery() != null) {
			tracker.trackEvent(((RouteSearchAdapter) adapter).getQuery(), "show", ((Route) ((RouteSearchAdapter) adapter).getItem(position)).getShortName(),
					Direction.FORWARD.getDirectionId());
		}
	}

	@Override
	protected Intent createIntent(int position) {
		Intent intent = new Intent(getActivity(), TripListActivity.class);
		// The adapter item is cast to Serializable so it can be put into the intent, and
		// TripListActivity reads it back under the same key.
		intent.putExtra("hu.pelradex.ROUTE", (Serializable) ((RouteSearchAdapter) adapter).getItem(position));
		return intent;
	}

	@Override
	protected String getTrackingPath() {
		// Reports no tracking path before the adapter exists or while no query is set; otherwise a
		// query such as "12" gives "/12".
		return (adapter == null || ((RouteSearchAdapter) adapter).getQuery() == null ? null : "/" + ((RouteSearchAdapter) adapter).getQuery());
	}
}

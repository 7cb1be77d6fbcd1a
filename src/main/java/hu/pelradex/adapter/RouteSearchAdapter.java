/*
 * Keeps the routes found for a search query and feeds them to the inherited list adapter:
 * fetchRoutes asks the route engine and stores the result and the query, and notifyDataSetChanged
 * hands the stored routes to setItems.
 */
package hu.pelradex.adapter;

import android.content.Context;

import hu.lanneria.drouteengine.Route;

import java.util.List;

/**
 * Holds routes, which were searched by the user.
 *
 * The search query is matched: See fetchRoutes.
 */
public class RouteSearchAdapter extends TransportListAdapter {
    private List<Route> routes;
    private String query;

    public RouteSearchAdapter(Context context){
        super(context);
    }

    public void fetchRoutes(String query){
        // Without an engine the previous routes and query stay in place.
        if (routeEngine != null){
            this.routes = routeEngine.fetchRoutes(query);
            this.query = query;
        } else {
            com.a.a.d.c("Couldn't fetch routes!");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        setItems(this.routes);
    }

    @Override
    public long getItemId(int pos){
        return ((Route) getItem(pos)).getSid();
    }

    @Override
    protected Route getRoute(Object o){
        return (Route) o;
    }

    public String getQuery() {
        return this.query;
    }
}

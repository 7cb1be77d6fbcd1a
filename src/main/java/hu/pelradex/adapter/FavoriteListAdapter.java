/*
 * Read-only favorites list: the favorites list is handed to the base adapter in the constructor,
 * so allItems and favorites are the same object that the engine fetch methods receive. Rows show
 * the favorite's stop as start, the end stop of its direction as destination, and the next
 * departure in the field the base class would clear. The refresh methods do not notify the view;
 * callers call notifyDataSetChanged, which also re-applies any filter.
 */
package hu.pelradex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.a.a.d;

import hu.pelradex.activity.R;
import hu.lanneria.drouteengine.Direction;
import hu.lanneria.drouteengine.Favorite;
import hu.lanneria.drouteengine.Route;
import hu.lanneria.drouteengine.Trip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavoriteListAdapter extends TransportListAdapter {

    protected List favorites = new ArrayList();

    @Override
    protected Route getRoute(Object item) {
        return getFavoriteRoute((Favorite) item);
    }

    @Override
    protected void clearView(TextView view, Object item) {
        setNextTripText(view, (Favorite) item);
    }

    @Override
    protected String getStartName(Object item) {
        return getStopName((Favorite) item);
    }

    @Override
    protected String getEndName(Object item) {
        return getDirectionName((Favorite) item);
    }

    public FavoriteListAdapter(Context context) {
        super(context);

        setItems(favorites);
    }

    public synchronized void refreshFavorites() {
        if (routeEngine != null && !routeEngine.isClosed())
            routeEngine.fetchFavorites(favorites);
        else {
            d.c("Couldn't fetch favorites!");
        }
    }

    /**
     * Modifies the items in the favorites list.
     */
    public synchronized void refreshNextTrips(Calendar now) {
        // an IndexOutOfBoundsException while fetching is only logged
        try {
            if (routeEngine != null && !routeEngine.isClosed())
                routeEngine.fetchFavoriteNextTrips(favorites, now);
            else {
                d.c("Couldn't fetch next start times!");
            }
        } catch (IndexOutOfBoundsException e) {
            d.a(e);
        }
    }

    /**
     * Smallest getSeconds among favorites that have a next trip, e.g. 300, none and 120 give 120;
     * with no favorites or no trips it stays Integer.MAX_VALUE.
     */
    public synchronized int getEarliestNextTripSeconds() {
        // Set to infinity - to get the minimum of the available items
        int nextSeconds = Integer.MAX_VALUE;
        for (Favorite favorite : (List <Favorite>) favorites) {
            nextSeconds = favorite.getNextTrip() != null ? Math.min(nextSeconds, favorite.getNextTrip().getSeconds()) : nextSeconds;
        }

        return nextSeconds;
    }

    @Override
    public long getItemId(int position) {
        // Uses the favorite's database id, so the id follows the favorite when rows move.
        return ((Favorite) getItem(position)).getFavoriteId();
    }

    public String getStopName(Favorite favorite) {
        return favorite.getStop().getName();
    }

    public String getDirectionName(Favorite favorite) {
        // Backward favorites show the route's reversed end, or a missing-direction text when the
        // route has none; any other direction shows the normal end.
        return favorite.getDirection() == Direction.BACKWARD ?
                ( favorite.getRoute().getReversedEnd() != null
                        ? favorite.getRoute().getReversedEnd().getName()
                        : context.getString(R.string.transport_missing_direction) )
                : favorite.getRoute().getEnd().getName();
    }

    protected void setNextTripText(TextView view, Favorite favorite) {
        if (view != null) {
            view.setText(getNextTripText(favorite));
        }
    }

    public String getNextTripText(Favorite favorite) {
        Trip nextTrip = favorite.getNextTrip();
        // The hour is taken modulo 24, so hour 25, minute 5 is formatted as 1 and 5; no next trip
        // gives an empty string.
        return nextTrip != null ? context.getString(R.string.favorite_list_next, nextTrip.getHour() % 24, nextTrip.getMinute()) : "";
    }

    protected Route getFavoriteRoute(Favorite favorite) {
        return favorite.getRoute();
    }
}

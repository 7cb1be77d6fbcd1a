/*
 * Timer task that recomputes next trips from the current time, redraws the favorites list and
 * schedules its own next run.
 */
package hu.pelradex.view;

import hu.pelradex.adapter.FavoriteListAdapter;

class FavoritesRefresher implements Runnable {
    final FavoritesFragment owner;

    FavoritesRefresher(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When the engine is missing or closed nothing is rescheduled, so the refresh cycle stops
        // until something posts it again.
        if (((FavoriteListAdapter) owner.adapter).getRouteEngine() != null && !((FavoriteListAdapter) owner.adapter).getRouteEngine().isClosed()) {
            owner.calendar.setTimeInMillis(System.currentTimeMillis());
            ((FavoriteListAdapter) owner.adapter).refreshNextTrips(owner.calendar);
            ((FavoriteListAdapter) owner.adapter).notifyDataSetChanged();
            owner.scheduleRefresh();
        }
    }
}

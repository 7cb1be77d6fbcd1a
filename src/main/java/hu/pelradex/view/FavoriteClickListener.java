/*
 * Toggles the favorite for the adapter's current selection, taking the button's selected state as
 * the current state. It also keeps a running FavCount in app preferences, asks widgets to refresh,
 * and logs an add or remove event.
 */
package hu.pelradex.view;

import android.view.View;

import hu.pelradex.services.AppPreferences;
import hu.pelradex.util.Logger;
import hu.pelradex.util.WidgetHelper;

class FavoriteClickListener implements View.OnClickListener {

    final TripListFragment fragment;

    FavoriteClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until the adapter has an engine, the same condition under which
        // updateFavoriteButton enables the button.
        if(fragment.adapter.getEngine() != null) {
            String action;
            int count = AppPreferences.getInstance().getInt("FavCount", 0);
            // The button's selected state, not a fresh query, decides the action. The count moves
            // by one either way and is not clamped, so it can fall below zero.
            if(fragment.favoriteButton.isSelected()) {
                fragment.adapter.deleteFavorite();
                fragment.favoriteButton.setSelected(false);
                action = "remove";
                AppPreferences.getInstance().putInt("FavCount", --count);
            } else {
                fragment.adapter.saveFavorite();
                fragment.favoriteButton.setSelected(true);
                action = "add";
                AppPreferences.getInstance().putInt("FavCount", ++count);
            }
            Logger.log("New count: " + AppPreferences.getInstance().getInt("FavCount", 0));
            WidgetHelper.getInstance().notifyWidgets(fragment.getActivity());
            if(fragment.adapter.getRoute() != null)
                fragment.tracker.trackEvent("favorites", action, fragment.adapter.getRoute().getShortName(), 0L);
        }
    }

}

/*
 * Opens the stop list screen for the fragment's current route, direction and stop, and logs a
 * showStops event when both stop and route are known.
 */
package hu.pelradex.view;

import android.content.Intent;
import android.view.View;

import hu.pelradex.activity.StopListActivity;

class StopClickListener implements View.OnClickListener {

    final TripListFragment fragment;

    StopClickListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.adapter.getStop() != null && fragment.adapter.getRoute() != null)
            fragment.tracker.trackEvent("schedules", "showStops", fragment.adapter.getRoute().getShortName(), fragment.adapter.getStop().getSid());
        // The result returns through TripListFragment.onActivityResult under request code 1, which
        // reads back the same three extra keys.
        Intent stopIntent = new Intent(fragment.getActivity(), StopListActivity.class);
        stopIntent.putExtra("hu.pelradex.ROUTE", fragment.adapter.getRoute());
        stopIntent.putExtra("hu.pelradex.DIRECTION", fragment.adapter.getDirection());
        stopIntent.putExtra("hu.pelradex.STOP", fragment.adapter.getStop());
        // NO_HISTORY keeps the stop list out of the back stack once the user leaves it.
        stopIntent.setFlags(stopIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        fragment.startActivityForResult(stopIntent, 1);
    }

}
